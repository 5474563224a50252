/*
 * Base activity for the app's screens. It hooks Umeng analytics and push into the lifecycle, stops
 * the shared video player whenever a screen pauses and swaps the root fragment. It also forwards
 * QQ share results to a listener that reports failure or cancel with a toast.
 */
package com.ixdetro.video.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.util.AnalysisUtil;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.util.UserActionUtil;
import com.ixdetro.video.view.BaseFragment;
import com.ixdetro.video.view.video.VideoPlayerView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity {

	/**
	 * Support fragment manager set in onCreate; addFirstFragment needs onCreate to have run.
	 */
	private FragmentManager mFM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.setLogLevel(8);
		PushAgent.getInstance(this).onAppStart();
		mFM = getSupportFragmentManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UserActionUtil.actionShare(this);
		LogUtil.i(this, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		LogUtil.i(this, "onPause");
		AnalysisUtil.eventVideoShow(this);
		// The player is static and shared, so any screen pausing stops it.
		if (VideoPlayerView.sPlayerView != null) {
			VideoPlayerView.sPlayerView.stop();
		}
	}

	public void addFirstFragment(final BaseFragment fragment) {

		// 移除所有
		for (int i = mFM.getBackStackEntryCount(); i > 0; i--) {
			mFM.popBackStack();
		}

		FragmentTransaction ft = mFM.beginTransaction();
		ft.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
		// Allows the commit even after state has been saved, at the cost of losing it if the
		// activity is restored.
		ft.commitAllowingStateLoss();
	}

	private static final String tag = BaseActivity.class.getSimpleName();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mQQShareListener != null) {
			// QQ 分享回调的请求码
			if (requestCode == 10103) {
				Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
			}
			LogUtil.i(tag, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
		}
	}

	protected IUiListener mQQShareListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
			// Error and cancel both clear the pending share id before the toast; completion does
			// nothing.
			ShareUtil.sShareVid = null;
			ToastUtil.showToast(BaseActivity.this, R.string.share_fail);
		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onCancel() {
			ShareUtil.sShareVid = null;
			ToastUtil.showToast(BaseActivity.this, R.string.share_cancel);
		}
	};

}
