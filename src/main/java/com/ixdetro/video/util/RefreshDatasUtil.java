/*
 * Fetches the current user's score, stores it in UserManager, then lets the screen showing the
 * score react. A gain shows a popup, a loss plays an animation, and an unchanged score gets a
 * plain refresh, each followed by a toast. refresh is the entry point. refreshDuibaURL separately
 * renews rediurl on the user bean once four minutes have passed since its lastTime.
 */
package com.ixdetro.video.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.iListener.OnUpdateScoreListener;
import com.ixdetro.video.model.DuibaBean;
import com.ixdetro.video.model.ScoreBean;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.view.HomeFragment;

import org.apache.http.Header;

public class RefreshDatasUtil {

	private static final String tag = RefreshDatasUtil.class.getSimpleName();
	
	public static void refresh(Context context) {
		refreshScrore(context);
	}
	
	private static void refreshScrore(final Context context) {
		RequestParams params = new RequestParams();
		LogUtil.i(tag, "getUserId = " + UserManager.getUserId());
		// Without a user id no request is made.
		if (!TextUtils.isEmpty(UserManager.getUserId())) {
			params.put("uid", UserManager.getUserId());

			HttpClientSingleton.getInstance().get(context, UrlUtil.getUserScore(), params, new JsonHttpResponseHandler<ScoreBean>() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawResponse, ScoreBean response) {
					if (response != null) {
						LogUtil.i(tag, "refreshScrore response.credits = " + response.credits + " UserManager.getUserScore = " + UserManager.getUserScore());
						LogUtil.i(tag, "refreshScrore response.credits = " + response.credits + " UserManager.getUserScore = " + UserManager.getUserScore());
						
						// The listener is UserActivity.sInstance when the caller is that activity,
						// and HomeFragment.sFragment in every other case.
						OnUpdateScoreListener listener = null;
						if (context instanceof UserActivity) {
							listener = UserActivity.sInstance;
						} else {
							listener = HomeFragment.sFragment;
						}
						// Read before setUserScoreBean stores the response; reading it afterwards
						// would compare the new score with itself and always take the equal
						// branch. Example: stored 50 and response 80 calls showWindow with
						// cretext.
						int oldCredits = UserManager.getUserScore();
						UserManager.setUserScoreBean(response);
						if (response.credits > oldCredits) {
							GoldCoinsViewManager.showWindow(listener, response.cretext);
						} else if (response.credits < oldCredits) {
							listener.updateViewContentAnimation();
						} else {
							listener.updateViewContent();
						}
						// With no credit text, the hint toast appears only when today's max-share
						// flag is unset and credits is below 100. Otherwise the server's cretext
						// is shown as the toast.
						if (TextUtils.isEmpty(response.cretext)) {
							boolean todayMaxShare = PrefUtil.getBoolean(context, UserActionUtil.KEY_TODAY_MAX_SHARE, false);
							if (!todayMaxShare && response.credits < 100) {
								ToastUtil.showToast(context, R.string.get_more_score_notice);
							}
						} else {
							ToastUtil.showToast(context, response.cretext);
						}
					}
				}
				
				@Override
				protected ScoreBean parseResponse(String responseBody) throws Throwable {
					return ScoreBean.getMetaInfo().getItemFromJson(responseBody);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, ScoreBean errorResponse) {
					LogUtil.i(tag, "onFailure statusCode = " + statusCode);
					if (e != null) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private static void refreshDuibaURL(final Context context) {
		if (UserManager.getBean() != null) {
			// 1000 * 60 * 4 = 240000 ms. A lastTime three minutes old gives diffNow 180000, so no
			// request is made.
			long fourMins = 1000 * 60 * 4; // 4分钟
			long currentTime = System.currentTimeMillis();
			long diffNow = currentTime - UserManager.getBean().lastTime;
			if (diffNow >= fourMins) {
				TaskManager.requestDuibaUrl(context, new OnHttpResponseListener<DuibaBean>() {

					@Override
					public void onSuccess(DuibaBean duibaBean) {
						if (duibaBean != null) {
							if (UserManager.getBean() != null) {
								UserManager.getBean().rediurl = duibaBean.rediurl;
							}
						}
					}

					@Override
					public void onFail() {
						LogUtil.i(tag, "onFailure");
					}
				});
			}
		}
	}
}
