/*
 * Shows one image full screen. The pic extra is loaded into imageVie with loading and error
 * placeholder drawables, and a PhotoViewAttacher is attached to the view for zooming. When pic is
 * missing or empty, nothing is loaded and no attacher is created.
 */
package com.belvirix.dlife.activity;

import android.widget.ImageView;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PicActivity extends ZDevActivity {
	@BindID(id = R.id.imageVie)
	private ImageView imageVie;
	@Override
	public int initLayoutView() {
		return R.layout.activity_pic;
	}

	@Override
	public void initData() {
		String pic = getIntent().getStringExtra("pic");
		if(!StringUtils.isEmpty(pic)){
			ZImgLoaders.with(this).prepare()
			.placeHoldImg(R.drawable.loadingpici)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(pic)
			.into(imageVie)
			.start();
			new PhotoViewAttacher(imageVie);
		}
	}

	@Override
	public void initViewListener() {

	}

}
