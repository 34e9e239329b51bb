/*
 * Shows a map centred on the user's residential cell, with markers for the cell and its nearby
 * shops and a slide-in popup for the tapped marker. Control runs as a chain. initData shows a
 * progress dialog and builds the map, the first location fix calls getCellLatLng, its success
 * places the cell marker and calls getBusinessPos, and that callback adds the shop markers and
 * dismisses the dialog. Each marker carries a Bundle with "name" and "phone", which the marker
 * click listener reads to fill the popup. The navigate button later reads the cellInfor field that
 * the first request fills.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.dlife.activity.MapActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BusinessPosList;
import com.belvirix.dlife.bean.CellInfor;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

public class CellMapFragment extends ZDevFragment {

	@BindID(id = R.id.map_view_Container)
	private LinearLayout map_view_Container;
	@BindID(id = R.id.map_pop_name)
	private TextView map_pop_name;
	@BindID(id = R.id.map_pop_phone)
	private TextView map_pop_phone;
	@BindID(id = R.id.map_pop_go)
	private ImageButton map_pop_go;
	@BindID(id = R.id.map_pop_detail)
	private ImageButton map_pop_detail;
	@BindID(id = R.id.map_popwin)
	private LinearLayout map_navigation_bar;
	@BindID(id = R.id.pop_exist_btn)
	private ImageButton pop_exist_btn;
	
	private Dialog dialog;
	private Animation enterAnim;
	private Animation existAnim;
	
	private MapView mMapView;
	/**
	 * Set in initMap; every overlay and camera call goes through it, so initMap must run before
	 * any request callback fires.
	 */
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	// 是否首次定位
	private boolean isFirstLoc = true;
	
	/**
	 * Both beans are filled by the request callbacks. cellInfor stays null until the cell request
	 * succeeds.
	 */
	private BusinessPosList businessPosList;
	private CellInfor cellInfor;
	
	@Override
	public int initLayoutView() {
		return R.layout.fragment_cellmap;
	}
	@Override
	public void initData() {
		dialog = DialogBuildUtils.with().createProgressDialog(getActivity()).setMessage("正在加载...").create();
		
		enterAnim = AnimationUtils.loadAnimation(getActivity() ,R.anim.popup_enter);
		existAnim = AnimationUtils.loadAnimation(getActivity() ,R.anim.popup_exit);

		
		// The dialog stays up until a callback of getCellLatLng or getBusinessPos dismisses it.
		dialog.show();

		initMap();
	}
	
	
	/**
	 * Fetches the cell record for the current cell id. On success it parses the latitude and
	 * longitude strings as doubles and adds the cell marker, tagged with the house phone. It then
	 * pans there and sets zoom 14, and only after that requests the shops.
	 */
	private void getCellLatLng(){
		
		AppContext context = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.2/qujing_api/params/findCellInfoById.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("cellId", context.userHouse.cellId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				cellInfor = BeanUtils.json2Bean(response, CellInfor.class);
				// A null bean or null data counts as failure. That dismisses the dialog and ends
				// the chain before any shop request is made.
				if (cellInfor == null || cellInfor.data == null) {
					onFailure();
					return;
				}
				
				AppContext context = (AppContext) AppContext.getInstance();
				
				BitmapDescriptor bitmapFocus = BitmapDescriptorFactory
						.fromResource(R.drawable.map_newworld_p);
				Marker cellMarker = addOverlayToMap(Double.parseDouble(cellInfor.data.latitude),Double.parseDouble(cellInfor.data.longitude),bitmapFocus);
				Bundle bundles = new Bundle();
				bundles.putString("name", cellInfor.data.cellName);
				bundles.putString("phone", context.userHouse.phone);
				cellMarker.setExtraInfo(bundles);
				// Same point as the marker. animateMapStatus pans to it, then setMapStatus applies
				// zoom 14 directly.
				LatLng ll = new LatLng(Double.parseDouble(cellInfor.data.latitude),Double.parseDouble(cellInfor.data.longitude));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
				mBaiduMap.setMapStatus(msu);
				
				getBusinessPos();
				
			}
			
			@Override
			public void onFailure() {
				dialog.dismiss();
				NewDataToast.makeText(getActivity(), "获取小区信息失败，请重试...").show();
			}
		});
	}
	/**
	 * Adds the marker at zIndex 10, below the shop markers, which start at 11. It returns the
	 * marker so the caller can attach the popup Bundle.
	 */
	public Marker addOverlayToMap(double latitude,double longitude,BitmapDescriptor bitmap) {
		
		Marker mMarker;
		LatLng points = new LatLng(latitude, longitude);
		OverlayOptions option = new MarkerOptions().zIndex(10).position(points)
				.icon(bitmap);
		mMarker = (Marker) (mBaiduMap.addOverlay(option));
		return mMarker;
	}
    /**
     * Creates the MapView in code without zoom controls, fills the container with it and wires the
     * click listeners. It then starts location updates; the listener registered here is what later
     * starts the network requests.
     */
    private void initMap() {
    	BaiduMapOptions options = new BaiduMapOptions();
    	options.zoomControlsEnabled(false);
        mMapView = new MapView(getActivity() , options);
        // fill the whole container
        map_view_Container.addView(mMapView ,LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng point) {
			}
		});
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// Relies on every marker getting a Bundle right after it is created. An empty
				// phone hides the phone line with INVISIBLE, so the popup keeps its layout.
				Bundle bundle = marker.getExtraInfo();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
				map_pop_name.setText(bundle.getString("name"));
				if(StringUtils.isEmpty(bundle.getString("phone"))){
					map_pop_phone.setVisibility(View.INVISIBLE);
				}else{
					map_pop_phone.setVisibility(View.VISIBLE);
					map_pop_phone.setText("电话:"+bundle.getString("phone"));
				}
				map_navigation_bar.setVisibility(View.VISIBLE);
				map_navigation_bar.startAnimation(enterAnim);
				return true;
			}
		});

         // 开启定位图层
         mBaiduMap.setMyLocationEnabled(true);
         mLocClient = new LocationClient(getActivity());
         mLocClient.registerLocationListener(new MyLocationListenner());
         LocationClientOption option = new LocationClientOption();
         option.setOpenGps(true); // 打开gps
         option.setCoorType("bd09ll"); // 设置坐标类型
         // Requests a fix every 10000 ms, that is every 10 s. Only the first fix triggers the data
         // requests, because of isFirstLoc.
         option.setScanSpan(10000);
         mLocClient.setLocOption(option);
         mLocClient.start();
	}
    
   
	
	@Override
	public void initViewListener() {
		
		
		// Passes the cell's coordinates whichever marker was tapped. It reads cellInfor, which is
		// set only once the cell request has succeeded.
		map_pop_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MapActivity.class);
				intent.putExtra("latitude", cellInfor.data.latitude);
				intent.putExtra("longitude", cellInfor.data.longitude);
				startActivity(intent);
			}
		});
		
		map_pop_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContext context = (AppContext) AppContext.getInstance();
				Intent intent = new Intent(getActivity() , OnlineBuyActivity.class);
				// Opens the same cell page, keyed by the current cell id, in a separate activity
				// with its own title.
				intent.putExtra("url", "http://203.0.113.2/qujing_api/app/cellInfo.htm?cellId="+context.userHouse.cellId);
				intent.putExtra("head_name", "详情");
				startActivity(intent);
			}
		});
		
		pop_exist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the popup and plays the exit animation. The show path in the marker
				// listener plays the enter animation.
				map_navigation_bar.setVisibility(View.GONE);
				map_navigation_bar.startAnimation(existAnim);
			}
		});
	}
	
	private void getBusinessPos(){
	
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity() , "http://203.0.113.2/qujing_api/shop/findAllPeripheralShopList.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		AppContext context = (AppContext) AppContext.getInstance();
		get.setValue("cellId", context.userHouse.cellId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				businessPosList = BeanUtils.json2Bean(response, BusinessPosList.class);
				if (businessPosList == null) {
					onFailure();
					return;
				}
				System.out.println("the state: "+businessPosList.header.state);
				// Only state "0000" places shop markers; any other state shows the server's msg.
				// The dialog is dismissed in both cases.
				if("0000".equals(businessPosList.header.state)){
					doMarkPoi();
				}else{
					NewDataToast.makeText(getActivity(), businessPosList.header.msg).show();
				}
				dialog.dismiss();
			}
			
			@Override
			public void onFailure() {
				dialog.dismiss();
				NewDataToast.makeText(getActivity(), "当前小区周边没有发现商家信息").show();
			}
		});
	}
	
	private void doMarkPoi() {

		// Each shop gets zIndex i+11, so three shops get 11, 12 and 13, all above the cell
		// marker's 10. Coordinates are parsed from strings, as in the cell request.
		for (int i = 0; i < businessPosList.data.size(); i++) {
			BusinessPosList.BusinessPos poi = businessPosList.data.get(i);
			BitmapDescriptor bitmapFocus = BitmapDescriptorFactory
					.fromResource(R.drawable.map_newworld_p);
			
			Marker mMarker;
			LatLng points = new LatLng(Double.parseDouble(poi.latitude), Double.parseDouble(poi.longitude));
			OverlayOptions option = new MarkerOptions().zIndex(i+11).position(points)
					.icon(bitmapFocus);
			mMarker = (Marker) (mBaiduMap.addOverlay(option));
			
			Bundle bundles = new Bundle();
			bundles.putString("name", poi.shopName);
			bundles.putString("phone", poi.phone1);
			mMarker.setExtraInfo(bundles);
			
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Skips a null fix, or one that arrives before the map exists.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Every fix updates the my-location layer. Only the first fix also flips isFirstLoc
			// and starts the cell request, which begins the data chain.
			mBaiduMap.setMyLocationData(locData);
			
			if (isFirstLoc) {
				isFirstLoc = false;
				getCellLatLng();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
    /**
     * Both objects are created in initMap, so this assumes initData has already run. The location
     * client is stopped before the map view is destroyed.
     */
    @Override
    public void onDestroy() {
        mLocClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }
	
}
