// Stand-in for the Baidu map SDK's MapView: a plain view that holds its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();
	private final boolean zoomControlsEnabled;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		zoomControlsEnabled = options.zoomControlsEnabled;
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The SDK frees its renderer here; this plain view holds none. */
	public void onDestroy() {
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
