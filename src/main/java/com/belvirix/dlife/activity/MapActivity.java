/*
 * Reads "latitude" and "longitude" string extras from the intent and builds a Baidu MapView in
 * code inside the map frame. It then adds one marker at that point and centres the map there.
 */
package com.belvirix.dlife.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;

/**
 * 地图:以传入的经纬度为中心并标注
 */
public class MapActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.map)
	private FrameLayout map;

	@Override
	public int initLayoutView() {
		return R.layout.activity_map;
	}

	@Override
	public void initData() {
		head_title.setText("地图");
		// Both extras must be present and parse as decimal numbers; otherwise Double.parseDouble
		// throws and the screen does not open.
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
				Double.parseDouble(getIntent().getStringExtra("longitude")));
		// The map view is created in code rather than from the layout and is added to fill the
		// whole frame.
		MapView mapView = new MapView(this, new BaiduMapOptions());
		map.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		BaiduMap baiduMap = mapView.getMap();
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_newworld_p)));
		// newLatLng moves only the centre and leaves the zoom level unchanged.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
