/*
 * Hosts HomeFragment, passing on whether the launch came from the splash screen, and runs update,
 * Weibo and upgrade checks on creation. Each resume refreshes data unless a share is pending, then
 * logs in if logged out.
 */
package com.ixdetro.video.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ixdetro.share.WeiBoUtil;
import com.ixdetro.util.QuitAppUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.util.RefreshDatasUtil;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.util.UserActionUtil;
import com.ixdetro.video.view.HomeFragment;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivity extends BaseActivity {

	public static final String KEY_APP_START = "key_app_start";

	private static final String tag = HomeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		initUmengConfig();
		boolean isAppStart = getIntent().getBooleanExtra(KEY_APP_START, false);
		Bundle data = new Bundle();
		data.putBoolean(KEY_APP_START, isAppStart);
		HomeFragment.launch(this, data);
		WeiBoUtil.getInstance().initWeibo(this, null);
		UserActionUtil.isUpgradeApp(this);
	}

	private void initUmengConfig() {
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onResume() {
		// Read before super.onResume() runs UserActionUtil.actionShare, so the check sees the
		// share id as it was on return.
		String shareVid = ShareUtil.sShareVid;
		super.onResume();
		if (TextUtils.isEmpty(shareVid)) {
			RefreshDatasUtil.refresh(this);
		}
		TaskManager.loginIfLogout(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first tries to dismiss the gold coins view; only if nothing was dismissed does
			// the app quit. Back is always consumed.
			if (!GoldCoinsViewManager.performDismissClick()) {
				QuitAppUtil.quitApp(this);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
