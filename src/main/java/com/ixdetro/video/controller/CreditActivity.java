/*
 * Opens the score-centre page in the WebActivity screen. launch starts this activity with the URL
 * in an intent extra, and does nothing at all when the URL is null or empty.
 */
package com.ixdetro.video.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdetro.video.web.WebActivity;

/**
 * The score centre: the page behind the redirect URL of /user/duiba, shown in the app's web page
 * screen (WebActivity, with its JavaScript bridge and menu bar).
 */
public class CreditActivity extends WebActivity {

	// WebActivity.onCreate reads the page URL from this extra
	private static final String KEY_URL = "key_url";

	public static void launch(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(context, CreditActivity.class);
			intent.putExtra(KEY_URL, url);
			context.startActivity(intent);
		}
	}
}
