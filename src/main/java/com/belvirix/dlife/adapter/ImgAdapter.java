/*
 * Fills an image grid with thirty rows, each showing one of three bundled wall drawables picked at
 * random. No data set backs it: getItem and getItemId return constants. getView inflates
 * flow_image_item against the parent without attaching it, then picks the picture.
 */
package com.belvirix.dlife.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.DynamicHeightImageView;

import java.util.Random;

public class ImgAdapter extends BaseAdapter {

	public Activity context;

	public ImgAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 30;
	}

	@Override
	public Object getItem(int position) {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_image_item, parent, false);
			hold = new ViewHold();
			hold.flowImg = (DynamicHeightImageView) convertView
					.findViewById(R.id.flow_item_Img);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		Random random = new Random();
		int min = 1;
		int max = 3;
        // nextInt(3) yields 0 to 2, the modulo by 3 leaves it unchanged, and adding 1 gives 1 to
        // 3; a draw of 2 selects wall_three. A new pick is made on every bind, so a row may change
        // picture when scrolled back into view.
        int wall = random.nextInt(max)%(max-min+1) + min;

        if(wall == 1) {
        	hold.flowImg.setImageResource(R.drawable.wall_one);
        }else if(wall == 2) {
        	hold.flowImg.setImageResource(R.drawable.wall_two);
        }else if(wall == 3) {
        	hold.flowImg.setImageResource(R.drawable.wall_three);
        }
		return convertView;
	}

	private final class ViewHold {
		public DynamicHeightImageView flowImg;
	}
}
