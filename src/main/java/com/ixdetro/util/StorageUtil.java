/*
 * Finds the external storage root and a hidden avatar image file under it, returning null rather
 * than throwing when the root cannot be obtained.
 */
package com.ixdetro.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
	/**
	 * 获取SD卡根目录
	 * 
	 * @return
	 */
	public static File getExtStorageDir() {
		File result = null;
		try {
			result = Environment.getExternalStorageDirectory();
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
		return result;
	}

	/**
	 * 获取用户头像的本地路径
	 * 
	 * @return
	 */
	public static File getAvatarFile() {
		File extDir = getExtStorageDir();
		// A null root gives a null file, so callers must check.
		File result = extDir == null ? null : new File(extDir, AVATAR_FILE_NAME);
		return result;
	}

	final private static String AVATAR_FILE_NAME = ".capture_head.jpg";
}
