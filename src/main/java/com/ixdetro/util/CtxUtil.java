/*
 * Static helpers that read this app's package data through PackageManager and start the home
 * screen or other apps. The lookups catch their failures and fall back to fixed values, an empty
 * string or -1, so they never pass an exception to the caller. The launchers add
 * FLAG_ACTIVITY_NEW_TASK so that a context which is not an Activity can start them.
 */
package com.ixdetro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

/**
 * 应用与系统环境相关的工具
 */
public class CtxUtil {

	/** AndroidManifest.xml 中 application 的 meta-data 名 */
	private static final String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";

	/**
	 * 友盟渠道名，取自 manifest 的 meta-data；没有时返回空串
	 */
	public static String getUmengChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// get returns the raw value, so a numeric channel in the manifest comes back as a
			// number, and String.valueOf turns it into text: 123 becomes "123".
			if (metaData != null && metaData.get(KEY_UMENG_CHANNEL) != null) {
				return String.valueOf(metaData.get(KEY_UMENG_CHANNEL));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		// Flag 0 asks only for the basic package fields, which are enough for the version code and
		// version name.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * 版本号；取不到时为 -1
	 */
	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 版本名；取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = getPackageInfo(context).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 震动指定毫秒数；设备没有震动器时返回 false
	 */
	public static boolean vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator()) {
			return false;
		}
		// Needs the VIBRATE permission; without it the system throws SecurityException.
		vibrator.vibrate(milliseconds);
		return true;
	}

	/**
	 * 回到系统桌面
	 */
	public static void launchHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is required when context is not an Activity, as startActivity throws from an
		// application context without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (context == null || packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// Only NameNotFoundException is taken to mean the package is absent; other exceptions
			// reach the caller.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 按包名启动应用的入口 Activity；没有安装或没有入口时返回 false
	 */
	public static boolean launchAppFormPackage(Context context, String packageName) {
		if (context == null || packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// A null intent means the package is missing or has no launcher Activity.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null) {
				return false;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 当前应用的包名
	 */
	public static String getCurrentAppPackage(Context context) {
		return context.getPackageName();
	}
}
