/*
 * A shared singleton whose two factory methods return builders. Each builder collects text and
 * listeners through chained setters, and create() assembles a LinearLayout that dialog() wraps in
 * a title-less Dialog with a white, 6dp-rounded background. The caller still has to show the
 * returned dialog.
 */
package com.lanrilor.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Builds the app's progress and hint dialogs in code. */
public class DialogBuildUtils {

	/**
	 * Holds no state, so one shared instance serves all callers.
	 */
	private static final DialogBuildUtils INSTANCE = new DialogBuildUtils();

	public static DialogBuildUtils with() {
		return INSTANCE;
	}

	public ProgressDialogBuilder createProgressDialog(Context context) {
		return new ProgressDialogBuilder(context);
	}

	public HintDialogBuilder createHintDialog(Context context) {
		return new HintDialogBuilder(context);
	}

	/**
	 * A widthRatio of 0 or less keeps the default window size. A positive ratio sets the width to
	 * that fraction of the screen and wraps the height, e.g. 0.85 on a 1080px screen gives 918px.
	 */
	private static Dialog dialog(Context context, View content, float widthRatio) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(context, 6));
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(bg);
		if (widthRatio > 0)
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private static int dp(Context context, int dp) {
		// Converts dp to pixels and truncates: 6dp at density 2.75 gives 16px.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	private static TextView text(Context context, String s, int sp) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextSize(sp);
		tv.setTextColor(Color.DKGRAY);
		// Each text block gets 12dp of bottom padding to separate it from the next one.
		tv.setPadding(0, 0, 0, dp(context, 12));
		return tv;
	}

	public static class ProgressDialogBuilder {
		private final Context context;
		private String message;

		ProgressDialogBuilder(Context context) {
			this.context = context;
		}

		public ProgressDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Dialog create() {
			LinearLayout root = new LinearLayout(context);
			root.setGravity(Gravity.CENTER_VERTICAL);
			int p = dp(context, 16);
			root.setPadding(p, p, p, p);
			root.addView(new ProgressBar(context));
			// Without a message the dialog shows only the spinner.
			if (message != null) {
				TextView tv = text(context, message, 16);
				// Replaces the bottom padding set by text() with 16dp of left padding, which
				// separates the text from the spinner.
				tv.setPadding(p, 0, 0, 0);
				root.addView(tv);
			}
			return dialog(context, root, 0);
		}
	}

	public static class HintDialogBuilder {
		private final Context context;
		private String title, message, leftText, rightText;
		private View contentView;
		private View.OnClickListener leftListener, rightListener;

		HintDialogBuilder(Context context) {
			this.context = context;
		}

		public HintDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public HintDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public HintDialogBuilder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public HintDialogBuilder setLeftButton(String text, View.OnClickListener listener) {
			leftText = text;
			leftListener = listener;
			return this;
		}

		public HintDialogBuilder setRigthButton(String text, View.OnClickListener listener) {
			rightText = text;
			rightListener = listener;
			return this;
		}

		public Dialog create() {
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			int p = dp(context, 16);
			// The bottom padding is halved to 8dp, below the button row.
			root.setPadding(p, p, p, p / 2);
			if (title != null) {
				TextView tv = text(context, title, 18);
				tv.setTextColor(Color.BLACK);
				root.addView(tv);
			}
			if (message != null)
				root.addView(text(context, message, 16));
			if (contentView != null)
				root.addView(contentView);
			// The dialog is created before the buttons so each button's handler can dismiss it.
			// The buttons are then added to root, which is already the dialog's content.
			Dialog dialog = dialog(context, root, 0.85f);
			LinearLayout buttons = new LinearLayout(context);
			// Each button present gets zero width and weight 1, so a single button fills the row
			// and two split it evenly. With neither button, an empty row is still added.
			if (leftText != null)
				buttons.addView(button(dialog, leftText, leftListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (rightText != null)
				buttons.addView(button(dialog, rightText, rightListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			root.addView(buttons);
			return dialog;
		}

		private Button button(final Dialog dialog, String text, final View.OnClickListener listener) {
			Button b = new Button(context);
			b.setText(text);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses first and then calls the caller's listener, so every button closes
					// the dialog, even one with a null listener.
					dialog.dismiss();
					if (listener != null)
						listener.onClick(v);
				}
			});
			return b;
		}
	}
}
