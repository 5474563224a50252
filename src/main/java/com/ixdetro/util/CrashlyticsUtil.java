/*
 * Logs caught and uncaught exceptions through android.util.Log. startCrashlytic wraps the current
 * default handler in a CrashHandler, which logs each crash and then forwards it, so the earlier
 * crash behaviour is kept.
 */
package com.ixdetro.util;

import android.content.Context;
import android.util.Log;

/**
 * 崩溃上报的本地替身：不连任何服务，只把异常写进日志。
 * 直接用 android.util.Log 而不经 LogUtil，因为 BaseActivity 把 LogUtil 的级别设成了全部关闭，
 * 崩溃记录不应随之丢失。
 */
public class CrashlyticsUtil {

	private static final String tag = CrashlyticsUtil.class.getSimpleName();

	/**
	 * 安装未捕获异常处理器：先记录，再交给原来的处理器；重复调用只安装一次
	 */
	public static synchronized void startCrashlytic(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This test stops a second call from wrapping a CrashHandler inside another one and
		// logging every crash twice.
		if (current instanceof CrashHandler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
	}

	public static void logException(Throwable e) {
		if (e != null) {
			Log.e(tag, "logException", e);
		}
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler mPrevious;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			Log.e(tag, "uncaught exception in thread " + t.getName(), e);
			// When no earlier handler existed, the crash is only logged here and nothing else
			// handles it.
			if (mPrevious != null) {
				mPrevious.uncaughtException(t, e);
			}
		}
	}
}
