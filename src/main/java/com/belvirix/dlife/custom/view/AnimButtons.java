/*
 * Radial menu layout: after inflation it gathers five buttons and a menu button, and after a size
 * change the menu button toggles the five between stacked on it and fanned over a quarter circle.
 * Each move runs a TranslateAnimation whose end handler shifts the button to new margins, so the
 * next animation starts there. Clicking a fanned button enlarges it, shrinks the rest, and passes
 * its index to the OnButtonClickListener.
 */
package com.belvirix.dlife.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvirix.wisdomqujing.R;

public class AnimButtons extends RelativeLayout{
	
	private  int leftMargin = 0;
	
	private int bottomMargin = 0;
	
	private Button[] btns;
	
	public Button btn_menu;
	
	private LayoutParams params;
	
	private Context context;
	
	/**
	 * Angle between neighbouring buttons: π / ((5 - 1) * 2) = π/8, so indices 0 to 4 span 0 to
	 * π/2.
	 */
	private float angle;
	/**
	 * Side in pixels given to each button's params after it moves, and subtracted when finding the
	 * top margin.
	 */
	private final int buttonWidth = 88;
	private final int r = 260 ;
	
	private final int maxTimeSpent = 200;//单位ms
	
	private final int minTimeSpent = 80;
	
	/**
	 * Per-button step in animation time; with five buttons it is (200 - 80) / 5 = 24 ms.
	 */
	private int intervalTimeSpent;
	
	private boolean isOpen = false;
	
	private OnButtonClickListener onButtonClickListener;
	
	public AnimButtons(Context context) {
		super(context);
		this.context = context;
	}
	
	public AnimButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Runs after XML inflation; it inflates the child layout into this view and wires the buttons
	 * that onSizeChanged then relies on.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.anim_buttons, this);
		
		initButtons(view);
	}
	
	private void initButtons(View view) {
		btns = new Button[5];
		
		btns[0] = (Button) view.findViewById(R.id.btn_with);
		btns[1] = (Button) view.findViewById(R.id.btn_place);
		btns[2] = (Button) view.findViewById(R.id.btn_music);
		btns[3] = (Button) view.findViewById(R.id.btn_thought);
		btns[4] = (Button) view.findViewById(R.id.btn_sleep);
		
		btn_menu = (Button) view.findViewById(R.id.btn_menu);
		leftMargin = ((RelativeLayout.LayoutParams) btn_menu.getLayoutParams()).leftMargin;
		bottomMargin = ((RelativeLayout.LayoutParams) btn_menu.getLayoutParams()).bottomMargin;
		for (int i = 0; i < btns.length; i++) {
			// All five take the menu button's params, so they start stacked on it.
			btns[i].setLayoutParams(btn_menu.getLayoutParams());
			btns[i].setTag(String.valueOf(i));
			btns[i].setOnClickListener(clickListener);
		}
		intervalTimeSpent = (maxTimeSpent - minTimeSpent) / btns.length;
		angle = (float) Math.PI / ((btns.length - 1) * 2);
	}
	
	
	/**
	 * Once the size is known, sets up the menu button to fan the buttons out and back in.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Top margin of the stacked position: view height minus button size minus bottom margin,
		// e.g. 800 - 88 - 20 = 692; the listener captures it and is replaced on each size change.
		final int topMargin = getMeasuredHeight() - buttonWidth - bottomMargin;
		btn_menu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View clickView) {
				if(!isOpen) {
					System.out.println("ppp;;;pp2p2p2");
					isOpen = true;
				for (int i = 0; i < btns.length; i++) {
					
					
					// Open offsets: i = 2 gives 260·sin(π/4) ≈ 184 right and 184 up; i = 0 goes
					// straight up, i = 4 straight right; durations grow as 80 + 24·i.
					float xLenth = (float) (r * Math.sin(i * angle));
					float yLenth = (float) (r * Math.cos(i * angle));
					
					btns[i].startAnimation(animTranslate(xLenth, -yLenth, leftMargin + (int) xLenth, topMargin - (int) yLenth, btns[i], minTimeSpent + (intervalTimeSpent * i)));
				}
			}else{
				isOpen = false;
				for (int i = 0; i < btns.length; i++) {
					
					
					float xLenth = (float) (r * Math.sin(i * angle));
					float yLenth = (float) (r * Math.cos(i * angle));
					
					// Closing moves each button from its fanned spot back to the stacked margins,
					// with durations 200 - 24·i, so i = 4 returns in 104 ms.
					btns[i].startAnimation(animTranslate(-xLenth, yLenth, leftMargin , topMargin, btns[i], maxTimeSpent - (intervalTimeSpent * i)));
				}
			}
			}
		});
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag set in initButtons is the index as a string.
			int i = Integer.parseInt((String)v.getTag());
			// The chosen button grows to double size and the others shrink to nothing; animScale
			// does not fill after, so all return to normal size when it ends.
			for(int j = 0; j < btns.length; j++) {
				if(j == i) {
					btns[j].startAnimation(animScale(2,2));
				}else {
					btns[j].startAnimation(animScale(0f,0f));
				}
			}
			if(onButtonClickListener != null)
				onButtonClickListener.onButtonClick(v, i);
		}
	};
	
	private Animation animScale(float x, float y) {
		Animation animation = new ScaleAnimation(1f, x, 1f, y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		animation.setInterpolator(context,android.R.anim.accelerate_decelerate_interpolator);
		animation.setDuration(400);
		animation.setFillAfter(false);
		
		return animation;
	}
	
	private Animation animTranslate(float x,float y, final int lastX, final int lastY, final Button button, long durationMillis) {
		
		Animation animation = new TranslateAnimation(0f, x, 0f, y);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Without moving the real view the button would snap back after the translation; the
			// new params carry only left and top margins and no alignment rules, which is why
			// onSizeChanged works out topMargin from the height.
			public void onAnimationEnd(Animation animation) {
				params = new LayoutParams(0,0);
				params.height = buttonWidth;
				params.width = buttonWidth;
				params.setMargins(lastX, lastY, 0, 0);
				button.setLayoutParams(params);
				button.clearAnimation();
			}
		});
		animation.setDuration(durationMillis);
		return animation;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}
	
	public interface OnButtonClickListener{
		public void onButtonClick(View v, int i);
	}
	
}
