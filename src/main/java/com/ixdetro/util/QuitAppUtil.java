/*
 * Guards against leaving by accident: the first back press stores the activity by weak reference,
 * along with the uptime, and shows a toast; a second press on the same activity less than 2000 ms
 * later finishes it.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.os.SystemClock;

import com.ixdetro.video.R;

import java.lang.ref.WeakReference;

/**
 * 首页按返回键退出：第一次提示"再按一次退出"，2 秒内在同一界面再按一次才结束
 */
public class QuitAppUtil {

	private static final long QUIT_INTERVAL = 2000;

	private static WeakReference<Activity> sPressedActivity;

	private static long sPressedTime;

	public static void quitApp(Activity activity) {
		if (activity == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		Activity last = sPressedActivity == null ? null : sPressedActivity.get();
		// The activities are compared by identity, so a press on another screen restarts the wait.
		// Presses at 1000 and 2500 finish the activity; presses at 1000 and 3000 do not.
		if (last == activity && now - sPressedTime < QUIT_INTERVAL) {
			sPressedActivity = null;
			activity.finish();
		} else {
			sPressedActivity = new WeakReference<Activity>(activity);
			sPressedTime = now;
			ToastUtil.showToast(activity, R.string.press_back_again_quit);
		}
	}
}
