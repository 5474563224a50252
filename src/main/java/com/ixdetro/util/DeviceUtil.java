/*
 * Converts density units, reads screen sizes and supplies a device id that stays the same across
 * calls. getUniqueID prefers the system ANDROID_ID. Otherwise it creates a random id once, stores
 * it through PrefUtil, and returns that stored value on later calls.
 */
package com.ixdetro.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

/**
 * 设备相关工具
 */
public class DeviceUtil {

	private static final String KEY_DEVICE_UUID = "key_device_uuid";

	/** 部分老设备共用的无效 ANDROID_ID */
	private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. Example: 1 dp at
		// density 2.75 gives 3.25, which becomes 3.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDisplayW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕真实宽度，包含导航栏等系统装饰
	 */
	public static int getRealDisplayW(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	/**
	 * 屏幕真实高度，包含导航栏等系统装饰
	 */
	public static int getRealDisplayH(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			// The real metrics include the system bars; the fallback copies the resource metrics,
			// which can be smaller.
			wm.getDefaultDisplay().getRealMetrics(dm);
		} else {
			dm.setTo(context.getResources().getDisplayMetrics());
		}
		return dm;
	}

	/**
	 * 设备唯一标识：优先 ANDROID_ID，取不到时用首次生成并保存在偏好里的 UUID
	 */
	public static synchronized String getUniqueID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An id that is empty or equals the known shared constant is discarded, and the stored
		// fallback is used instead.
		if (TextUtils.isEmpty(id) || INVALID_ANDROID_ID.equals(id)) {
			id = PrefUtil.getString(context, KEY_DEVICE_UUID, null);
			if (TextUtils.isEmpty(id)) {
				// Removing the dashes leaves 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				// The class lock keeps two threads from each generating and storing a different
				// id.
				PrefUtil.putString(context, KEY_DEVICE_UUID, id);
			}
		}
		return id;
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
