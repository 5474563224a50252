/*
 * Holds one AsyncHttpClient for the whole app, created lazily because the nested holder class is
 * only initialized when getInstance first runs. setUserAgent changes the header on that shared
 * client.
 */
package com.ixdetro.video.util;

import android.content.Context;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.video.config.Const;

public class HttpClientSingleton {

	private static class SingletonHolder {
		private static final AsyncHttpClient INSTANCE = new AsyncHttpClient();
	}
	
	public static final AsyncHttpClient getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private HttpClientSingleton() {
	}
	
	// 设置User-Agent
	public static final void setUserAgent(Context context) {
		if (context != null) {
			getInstance().setUserAgent(Const.UserAgent.userAgent(context));
		}
	}
}
