/*
 * Shows the user's cell page in an embedded WebView with its header bar hidden, and turns phone
 * links on that page into a confirm-then-call dialog. initData runs initMap once; initMap
 * configures the WebView, installs a client that handles every navigation itself, and loads the
 * page for the cell id held on the app-wide context.
 */
package com.belvirix.dlife.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.StringUtils;

public class CellInforFragment extends ZDevFragment{

	@BindID(id = R.id.detail_web_view)
	private ProgressWebView detail_web_view;
	@BindID(id = R.id.head_lin)
	private RelativeLayout head_lin;
	
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_onlinebuy;
	}
	
	@Override
	public void initData() {
		initMap();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initMap() {
		head_lin.setVisibility(View.GONE);
		
		detail_web_view.getSettings().setJavaScriptEnabled(true);
		detail_web_view.getSettings().setDomStorageEnabled(true);
		detail_web_view.getSettings().setAllowFileAccess(true);
		WebSettings webSettings = detail_web_view.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		AppContext context = (AppContext) AppContext.getInstance();
		// Every branch returns true, so the WebView never navigates on its own. Phone links open
		// the dial prompt, one fixed endpoint dials the stored house phone, one map URL is
		// ignored, and any other URL is loaded into this same view.
		detail_web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TAG", url);
				// Phone links open a dial prompt instead of loading
				if (url.startsWith("tel:") || url.startsWith("http://tel:")) {
					if (!StringUtils.isEmpty(url.substring(url.lastIndexOf(':')))) {
						
						showPhoneDialog(url.substring(url.lastIndexOf(':')).substring(1));
					}
				} else if(url.equals("http://203.0.113.1/dlife_api/app/telphone")){
					
					AppContext context = (AppContext) AppContext.getInstance();
					showPhoneDialog(context.userHouse.phone);
				} else if(!url.equals("http://203.0.113.2/qujing_api/app/shopMap")){
					
					view.loadUrl(url);
				}
				return true;
			}
		});
		detail_web_view.loadUrl("http://203.0.113.2/qujing_api/app/cellInfo.htm?cellId="+context.userHouse.cellId);
	}
	
	@Override
	public void initViewListener() {
		
	}

	/**
	 * The left button sends ACTION_CALL, which dials at once rather than opening the dialer and
	 * needs the CALL_PHONE permission. The right button gets no listener.
	 */
	public void showPhoneDialog(final String phoneNumber){
		
		DialogBuildUtils.with()
		.createHintDialog(getActivity())
		.setTitle("提示:")
		.setMessage("是否拨打: "+phoneNumber)
		.setLeftButton("拨打", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+phoneNumber));
				startActivity(intent);
			}
		})
		.setRigthButton("取消",null)
		.create()
		.show();
	}
}
