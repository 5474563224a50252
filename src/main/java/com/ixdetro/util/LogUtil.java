/*
 * Every public method funnels into log with a priority. log drops the message when that priority
 * is below the one static threshold, and otherwise prints it under a tag taken from a string or
 * from any caller object. The three-argument forms prefix the message with a method name and a
 * colon.
 */
package com.ixdetro.util;

import android.util.Log;

/**
 * 日志工具：tag 可以是字符串，也可以是调用者对象（取其类名）。
 * 只输出优先级不低于 setLogLevel 所设级别的日志，级别取 android.util.Log 的常量，
 * 大于 Log.ASSERT（如 8）即全部关闭。
 */
public class LogUtil {

	private static int sLogLevel = Log.VERBOSE;

	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	public static void i(Object tagOrThis, String msg) {
		log(Log.INFO, tagOrThis, msg);
	}

	public static void i(Object tagOrThis, String method, String msg) {
		log(Log.INFO, tagOrThis, method + ": " + msg);
	}

	public static void d(Object tagOrThis, String msg) {
		log(Log.DEBUG, tagOrThis, msg);
	}

	public static void d(Object tagOrThis, String method, String msg) {
		log(Log.DEBUG, tagOrThis, method + ": " + msg);
	}

	public static void w(Object tagOrThis, String msg) {
		log(Log.WARN, tagOrThis, msg);
	}

	public static void w(Object tagOrThis, String method, String msg) {
		log(Log.WARN, tagOrThis, method + ": " + msg);
	}

	public static void e(Object tagOrThis, String msg) {
		log(Log.ERROR, tagOrThis, msg);
	}

	public static void e(Object tagOrThis, String method, String msg) {
		log(Log.ERROR, tagOrThis, method + ": " + msg);
	}

	private static void log(int priority, Object tagOrThis, String msg) {
		// Log priorities run from VERBOSE 2 to ASSERT 7, so with a threshold of Log.WARN (5), i
		// (4) and d (3) are dropped while w and e print.
		if (priority >= sLogLevel) {
			// String.valueOf turns a null message into the text "null", so Log.println always gets
			// a message.
			Log.println(priority, getTag(tagOrThis), String.valueOf(msg));
		}
	}

	private static String getTag(Object tagOrThis) {
		if (tagOrThis == null) {
			return "LogUtil";
		}
		if (tagOrThis instanceof String) {
			return (String) tagOrThis;
		}
		// 匿名类的 getSimpleName 为空，退回到去掉包名的完整类名（如 ItemListView$3）
		String name = tagOrThis.getClass().getName();
		// For com.ixdetro.util.NetUtil this gives NetUtil; a name with no dot gives lastIndexOf
		// -1, so substring(0) keeps the whole name.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
