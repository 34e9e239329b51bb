/*
 * Adds a 3dp horizontal ProgressBar as a child of the WebView. It also installs a WebChromeClient
 * that copies the page load progress into the bar and hides it at 100.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** A WebView with a thin progress bar along its top while a page loads. */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The four-argument LayoutParams sets x and y to 0, which pins the bar to the top-left.
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
		// Setting another WebChromeClient later replaces this one and stops the bar from updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				bar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
			}
		});
	}
}
