/*
 * Binds the client to a WebActivity by setting the inherited context and web view fields; the view
 * is found by its id in the activity's layout.
 */
package com.ixdetro.video.web;

import android.webkit.WebView;

import com.ixdetro.video.R;

/**
 * The WebActivity's WebViewClient and its JavaScript interface "Android": the methods of
 * JSInvokeNativeMethodClient work on the activity and its WebView.
 */
public class WebClient extends JSInvokeNativeMethodClient {

	/**
	 * The activity must already have its content view (WebActivity creates this in initView).
	 */
	public WebClient(WebActivity activity) {
		mContext = activity;
		mWebView = (WebView) activity.findViewById(R.id.web_view);
	}
}
