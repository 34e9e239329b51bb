/*
 * Shows a URL from the intent in a WebView under a title from the intent, and routes special links
 * to a phone dialog or a map screen. initData reads the extras, sets up the WebView, installs a
 * WebViewClient that handles every navigation itself, then loads the URL. The isclose flag is
 * flipped on each non-phone navigation and read by the return button. It decides whether that
 * button closes the screen or steps back in the WebView history.
 */
package com.belvirix.dlife.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.util.StringUtils;

/**
 * 所有显示url的详情页
 */
public class OnlineBuyActivity extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;//标题
	@BindID(id = R.id.detail_web_view)
	private ProgressWebView detail_web_view;
	@BindID(id = R.id.head_return)
	private Button head_return;//标题返回按钮
	@BindID(id = R.id.kaifa_img)
	private ImageView kaifa_img;//右边的开发中的图片
	private String head_name;
	private String url;//web加载的网址
	private String longitude;//经度
	private String latitude;//纬度
	/**
	 * When true, the return button finishes the screen; it starts true and toggles on each
	 * intercepted non-phone link.
	 */
	private boolean isclose = true;

	@Override
	public int initLayoutView() {
		return R.layout.activity_onlinebuy;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		detail_web_view.getSettings().setJavaScriptEnabled(true);
		// head_name and url are dereferenced below, so the caller must supply both; latitude and
		// longitude are only passed on to the map screen and may be null.
		head_name = getIntent().getStringExtra("head_name");
		url = getIntent().getStringExtra("url");
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		head_title.setText(head_name);
		
		// These three titles show the in-development image on the right.
		if (head_name.equals("团购信息") || head_name.equals("房屋租售")
				|| head_name.equals("装饰装修")) {
			kaifa_img.setVisibility(View.VISIBLE);
		}
		
		if ((url.equals("http://203.0.113.10/qujing_api/app/workingManual.htm?accessId=YOUR_ACCESS_ID"))
				|| (url.equals("http://203.0.113.10/qujing_api/app/lifeList.htm?accessId=YOUR_ACCESS_ID"))) {
			Log.i("TAG",
					((url.equals("http://203.0.113.10/qujing_api/app/workingManual.htm?accessId=YOUR_ACCESS_ID")))
							+ "1111");
			Log.i("TAG",
					((url.equals("http://203.0.113.10/qujing_api/app/lifeList.htm?accessId=YOUR_ACCESS_ID")))
							+ "2222");
			isclose = true;
		}
		
		detail_web_view.getSettings().setJavaScriptEnabled(true);
		detail_web_view.getSettings().setDomStorageEnabled(true);
		// File access is turned off both for the page and for content loaded from file URLs.
		detail_web_view.getSettings().setAllowFileAccess(false);
		detail_web_view.getSettings().setAllowFileAccessFromFileURLs(false);
		detail_web_view.getSettings().setAllowUniversalAccessFromFileURLs(false);
		//自适应屏幕
		WebSettings ws = detail_web_view.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置webview支持缩放
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		
		detail_web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("tel:") && !url.startsWith("http://tel:")) {
					AppContext app = (AppContext) AppContext.getInstance();
					// The flag alternates rather than counting depth: the first link sets it false
					// and a second link sets it true again, so after two links the return button
					// closes the screen.
					if (isclose) {
						isclose = false;
					} else {
						isclose = true;
					}
					if (url
							.equals("http://203.0.113.10/qujing_api/app/telphone")) {
						// The number dialed is the phone stored on the user's house record.
						showPhoneDialog(app.userHouse.phone);
					} else if (url.equals("http://203.0.113.10/qujing_api/app/shopMap")) {
						Intent intent = new Intent(OnlineBuyActivity.this,
								MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						startActivity(intent);
					} else {
						view.loadUrl(url);
					}
				} else {
					// The substring from the last colon still includes the colon, so it is never
					// empty here; for "tel:12345" it gives ":12345", and substring(1) leaves
					// "12345".
					if (!StringUtils.isEmpty(url.substring(url.lastIndexOf(':')))) {
						showPhoneDialog(url.substring(url.lastIndexOf(':')).substring(
								1));
					}
				}
				// Returning true stops the WebView from loading the link itself; only the explicit
				// loadUrl call above loads it.
				return true;
			}
		});
		detail_web_view.loadUrl(url);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//后退的处理
				
				if (isclose) {
					finish();
				} else {
					isclose = true;
					detail_web_view.goBack();
				}
			}
		});
	}

	// 询问是否拨打电话
	public void showPhoneDialog(final String phoneNumber) {
		DialogBuildUtils.with().createHintDialog(OnlineBuyActivity.this)
				.setTitle("提示:").setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL dials at once after the user confirms, which needs the
						// CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri
								.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();
	}
}
