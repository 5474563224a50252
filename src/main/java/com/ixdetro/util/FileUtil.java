/*
 * Writes one Serializable object to a named file in the app's private files directory and reads it
 * back with Java object streams, using the same name for both. Failures are printed and turned
 * into false or null instead of thrown, so callers must check the result; reading a name that was
 * never written returns null without opening anything.
 */
package com.ixdetro.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象序列化到应用私有目录（getFilesDir）下的文件
 */
public class FileUtil {

	/**
	 * 序列化对象到文件 name，成功返回 true
	 */
	public static boolean serializableToFile(Context context, String name, Serializable obj) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream replaces any earlier file of this name, so each save holds exactly
			// one object.
			out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 从文件 name 读回对象；文件不存在或读取失败返回 null
	 */
	public static Object unSerializableFromFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
