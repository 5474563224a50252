/*
 * Reports video statistics to the server. event sends one vid by GET, events sends any number of
 * vids joined by commas by POST, and eventVideoShow drains the shared VideoBean.showVids
 * collection into one Show report. Every request goes through the shared client from
 * HttpClientSingleton to the URL that UrlUtil builds for the action type, and responses are only
 * logged.
 */
package com.ixdetro.video.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.model.VideoBean;

public class AnalysisUtil {

	public static final String tag = AnalysisUtil.class.getSimpleName();
	
	/**
	 * Does nothing when context is null or vid is empty. The action travels in the URL query from
	 * getAnaUrl, so only the vid is sent as a parameter.
	 */
	public static void event(Context context, String vid, UrlUtil.AnaActionType type) {
		if (context != null && !TextUtils.isEmpty(vid)) {
			RequestParams params = new RequestParams();
			params.put("vid", vid); // 视频vid
			
			HttpClientSingleton.getInstance().get(context, UrlUtil.getAnaUrl(type), params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					LogUtil.i(tag, "onSuccess content = " + content);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					LogUtil.i(tag, "onFailure statusCode = " + statusCode);
					if (error != null) {
						error.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * The ids are copied out and the collection is cleared before the request starts, so each
	 * shown vid is reported once and is not put back if the request fails. An empty collection
	 * gives a zero-length array, which events ignores.
	 */
	public static void eventVideoShow(Context context) {
		if (VideoBean.showVids != null) {
			String vids[] = new String[VideoBean.showVids.size()];
			VideoBean.showVids.toArray(vids);
			VideoBean.showVids.clear();
			events(context, UrlUtil.AnaActionType.Show, vids);
		}
	}
	
	public static void events(Context context, UrlUtil.AnaActionType type, String... vids) {
		if (context != null && vids != null && vids.length != 0) {
			RequestParams params = new RequestParams();
			// Every id is followed by a comma, so {"a","b"} becomes "a,b," with a trailing comma.
			String vidsString = "";
			for (String string : vids) {
				vidsString += string + ",";
			}
			params.put("vids", vidsString); // 视频vid 字符串。 多个 vid 之间用逗号隔开。
			params.put("action", UrlUtil.getAnaAction(type));
			
			HttpClientSingleton.getInstance().post(context, UrlUtil.getAnaUrl(type), params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
				
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					LogUtil.i(tag, "onSuccess content = " + content);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					LogUtil.i(tag, "onFailure statusCode = " + statusCode);
					if (error != null) {
						error.printStackTrace();
					}
				}
			});
		}
	}
}
