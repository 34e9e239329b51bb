/*
 * Supplies the three intro images shown by BeginActivity, one per position from imgIds. Tapping
 * the image at position 2, the last one, stores isfirst = 0 in the "first" preferences, then opens
 * LoginActivity and finishes BeginActivity. WelcomeActivity reads that value, so later launches
 * skip the intro.
 */
package com.belvirix.dlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.dlife.activity.BeginActivity;
import com.belvirix.dlife.activity.LoginActivity;
import com.belvirix.wisdomqujing.R;

public class BeginImgFlowAdapter extends BaseAdapter{

	private BeginActivity context;
	private int[] imgIds = {R.drawable.begin1, R.drawable.begin2, R.drawable.begin4};
	public BeginImgFlowAdapter(BeginActivity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return imgIds.length;
	}

	@Override
	public Object getItem(int position) {
		// No data object is needed, since images come straight from imgIds by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.begin_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView)convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The position goes into the holder, and the holder becomes the image's tag, so the click
		// listener reads the position the view is bound to now.
		viewHold.position = position;
		viewHold.flowImg.setImageResource(imgIds[position]);
			
		viewHold.flowImg.setTag(viewHold);
		viewHold.flowImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold) v.getTag();
				// Only the last page, index 2, acts on a tap. Taps on earlier pages are ignored.
				if(viewHold.position==2){
					SharedPreferences preferences = context.getSharedPreferences("first", Context.MODE_PRIVATE);
					// commit writes synchronously, so the flag is saved before login starts and
					// this activity finishes.
					preferences.edit().putInt("isfirst", 0).commit();
					context.startActivity(new Intent(context, LoginActivity.class));
					context.finish();
				}
			}});
		return convertView;
	}
		
	private final class ViewHold {
		public ImageView flowImg;
		public int position;
	}
	
}
