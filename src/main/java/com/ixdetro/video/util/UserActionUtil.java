/*
 * Reports two user actions to the server and applies the score that comes back. actionShare posts
 * the user id with the video and share type held in ShareUtil, and isUpgradeApp sends one upgrade
 * report whenever the installed version code is higher than the stored one. Both parse the reply
 * into a ScoreBean and store it through UserManager. They then compare its credits with the score
 * held before, to pick the UI update on the current OnUpdateScoreListener. Only actionShare also
 * records in preferences whether the share raised the score.
 */
package com.ixdetro.video.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.iListener.OnUpdateScoreListener;
import com.ixdetro.video.model.ScoreBean;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.view.HomeFragment;

import org.apache.http.Header;

/**
 * 用户使用App过程中的一些操作,累积积分
 */
public class UserActionUtil {
	public static final String tag = UserActionUtil.class.getSimpleName();

	/**
	 * Preference key written after each share reply: false when the share raised the credits, true
	 * when it left them the same or lower.
	 */
	public static final String KEY_TODAY_MAX_SHARE = "key_today_max_share";

	/**
	 * Sends nothing when there is no user id or no pending shared video id; otherwise posts one
	 * share report for ShareUtil.sShareVid.
	 */
	public static void actionShare(final Context context) {
		if (TextUtils.isEmpty(UserManager.getUserId()) || TextUtils.isEmpty(ShareUtil.sShareVid))
			return;
		RequestParams params = new RequestParams();
		params.put("uid", UserManager.getUserId());
		params.put("vid", ShareUtil.sShareVid);
		params.put("d", ShareUtil.sShareType);
		HttpClientSingleton.getInstance().post(context, UrlUtil.getUserShareActionUrl(), params,
				new JsonHttpResponseHandler<ScoreBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content,
										  final ScoreBean response) {
						LogUtil.i(tag, "onSuccess content = " + content);
						if (response != null) {
							LogUtil.i(tag, "refreshScrore response.credits = " + response.credits
									+ " UserManager.getUserScore = " + UserManager.getUserScore());
							// A UserActivity context routes score updates to that activity's
							// instance; any other context routes them to the home fragment's
							// static instance.
							OnUpdateScoreListener listener = context instanceof UserActivity ? UserActivity.sInstance
									: HomeFragment.sFragment;
							// Read before setUserScoreBean, so the comparison is against the score
							// held before this reply was stored.
							int oldCredits = UserManager.getUserScore();
							UserManager.setUserScoreBean(response);
							// Example: old score 100 and reply credits 110 shows the gold-coin
							// window and writes false. Credits 90 animate the count down and write
							// true, and credits 100 just reset the text and write true.
							if (response.credits > oldCredits) {
								PrefUtil.putBoolean(context, KEY_TODAY_MAX_SHARE, false);
								GoldCoinsViewManager.showWindow(listener, response.cretext);
							} else if (response.credits < oldCredits) {
								listener.updateViewContentAnimation();
								PrefUtil.putBoolean(context, KEY_TODAY_MAX_SHARE, true);
							} else {
								listener.updateViewContent();
								PrefUtil.putBoolean(context, KEY_TODAY_MAX_SHARE, true);
							}
							// The server's credit message is also toasted, whichever branch ran
							// above.
							if(!TextUtils.isEmpty(response.cretext)) {
								Toast.makeText(context, response.cretext, Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable e,
										  String content, ScoreBean errorResponse) {
						LogUtil.i(tag, "onFailure statusCode = " + statusCode);
						if (e != null) {
							e.printStackTrace();
						}
					}

					@Override
					protected ScoreBean parseResponse(String content)
							throws Throwable {
						// Turns the raw body into the ScoreBean that onSuccess receives as
						// response.
						return ScoreBean.getMetaInfo()
								.getItemFromJson(content);
					}
				});
		// Cleared right after the request is queued, since params already hold the id; a later
		// call with no new share returns at the first check.
		ShareUtil.sShareVid = null;
	}

	/**
	 * 判断是否升级App版本
	 */
	public static void isUpgradeApp(final Context context){
		int appCode = CtxUtil.getVersionCode(context);
		// A default of -1 means a first install with no stored code counts as an upgrade.
		int oldAppCode = PrefUtil.getInt(context, "key_app_version", -1);
		// Example: stored 5, installed 6 stores 6 and reports; the next launch sees 6 > 6 as false
		// and sends nothing.
		if (appCode > oldAppCode) {
			// Stored before the request is sent, so later launches on this version skip the report
			// whatever the reply was.
			PrefUtil.putInt(context, "key_app_version", appCode);
			HttpClientSingleton.setUserAgent(context);
			RequestParams params = new RequestParams();
			params.put("uid", UserManager.getUserId());
			params.put("version", appCode+"");
			params.put("action", "upgrade");
			HttpClientSingleton.getInstance().get(context, UrlUtil.getAppActionUrl(), params,
					new JsonHttpResponseHandler<ScoreBean>() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content,
											  final ScoreBean response) {
							LogUtil.i(tag, "onSuccess content = " + content);
							if (response != null) {
								LogUtil.i(tag, "refreshScrore response.credits = " + response.credits
										+ " UserManager.getUserScore = " + UserManager.getUserScore());
								OnUpdateScoreListener listener = context instanceof UserActivity ? UserActivity.sInstance
										: HomeFragment.sFragment;
								int oldCredits = UserManager.getUserScore();
								UserManager.setUserScoreBean(response);
								// Same three-way score handling as actionShare, but no share flag
								// is written.
								if (response.credits > oldCredits) {
									GoldCoinsViewManager.showWindow(listener, response.cretext);
								} else if (response.credits < oldCredits) {
									listener.updateViewContentAnimation();
								} else {
									listener.updateViewContent();
								}
								if(!TextUtils.isEmpty(response.cretext)) {
									Toast.makeText(context, response.cretext, Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e,
											  String content, ScoreBean errorResponse) {
							LogUtil.i(tag, "onFailure statusCode = " + statusCode);
							if (e != null) {
								e.printStackTrace();
							}
						}

						@Override
						protected ScoreBean parseResponse(String content)
								throws Throwable {
							return ScoreBean.getMetaInfo()
									.getItemFromJson(content);
						}
					});
		}
	}

}
