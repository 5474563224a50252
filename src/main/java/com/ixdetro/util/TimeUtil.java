/*
 * Turns a timestamp, given as a string of seconds since the epoch, into display text. The public
 * methods parse the string and scale it to milliseconds. They then either compare it with the
 * current clock or format it with SimpleDateFormat, taking relative labels from string resources
 * in the supplied Context. A null context or a parse failure yields an empty string.
 */
package com.ixdetro.util;

import android.content.Context;

import com.ixdetro.video.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转字符串工具
 */
public class TimeUtil {

	/**
	 * All durations below are in milliseconds, to match System.currentTimeMillis().
	 */
	private static final long MIN = 60 * 1000;

	private static final long TEN_SEC = 10 * 1000;

	private static final long SEC = 1000;

	private static final long HOUR = 60 * 60 * 1000;

	private static final long DAY = 24 * HOUR;

	public static String createTimeMMDDYY(Context context, String atime) {
		String result = "";
		if (context != null) {
			try {
				// The cast applies before the multiply, so fractional seconds are dropped: "1.7"
				// becomes 1000 ms. The context is only checked for null here.
				long commentMillis = (long) Double.parseDouble(atime) * SEC;
				result = formatDateTimeMMDDYY(commentMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	public static String timeBeforeNow(String atime) {
		try {
			long commentMillis = (long) Double.parseDouble(atime) * SEC;
			long now = System.currentTimeMillis();
			// Whole hours elapsed, then whole days: 50 hours gives day 2 and "2天前", while 5 hours
			// gives day 0 and "5小时前".
			int hour = (int) Math.floor((now - commentMillis) / HOUR);
			int day = (int) Math.floor(hour / 24D);
			hour = hour % 24;
			String hourString = "";
			if (day > 0) {
				hourString = day + "天前";
			} else {
				hourString = hour + "小时前";
			}
			return hourString;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return "";

	}

	public static String createTime(Context context, String atime) {
		String result = "";
		if (context != null) {
			try {
				long commentMillis = (long) Double.parseDouble(atime) * SEC;
				result = createTime(context, commentMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private static String createTime(Context context, long commentMillis) throws Exception {
		long now = System.currentTimeMillis();
		long timeInterval = now - commentMillis;
		// Buckets by elapsed time: over an hour uses a clock time or date, over a minute counts
		// minutes, over ten seconds counts seconds, otherwise the NOW text. Exactly 60 seconds
		// fails the minute test and shows 60 seconds.
		if (timeInterval - HOUR > 0) {
			return formatDateTime(context, timeInterval, commentMillis);
		} else if (timeInterval - MIN > 0) {
			return createTime(context, timeInterval, MIN, R.string.MIN_AGO);
		} else if (timeInterval > TEN_SEC) {
			return createTime(context, timeInterval, SEC, R.string.SEC_AGO);
		} else {
			return createString(context, R.string.NOW);
		}
	}

	private static String createTime(Context context, long now, long baseTime, int formatId) {

		// Whole units elapsed before the suffix text, e.g. 150000 ms with base MIN gives 2.
		int s = (int) Math.floor(now / baseTime);
		return s + createString(context, formatId);
	}

	private static String createString(Context context, int resid) {
		return context.getResources().getString(resid);
	}

	private static String formatDateTime(Context context, long timeInterval, long commentMillis) throws Exception {
		String pattern = "HH:mm";
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		// Year and time of day must be read before setTime below reuses this Calendar for the
		// comment time. This value is the time since midnight, to the second.
		long todayTime = now.get(Calendar.HOUR_OF_DAY) * HOUR + now.get(Calendar.MINUTE) * MIN
				+ now.get(Calendar.SECOND) * SEC;
		now.setTime(new Date(commentMillis));

		// 今天时间
		long sinceMidnight = todayTime - timeInterval;
		// Positive means the comment falls after today's midnight. With now at 09:00, a comment 3
		// hours ago gives 6 hours, so only HH:mm is shown; 20 hours ago gives minus 11 hours,
		// which is under one day and takes the yesterday branch.
		if (sinceMidnight > 0) {
			return new SimpleDateFormat(pattern).format(now.getTime());
		}

		// 昨天
		if (-sinceMidnight < DAY) {
			pattern = createString(context, R.string.yesterday) + " HH:mm";
			return new SimpleDateFormat(pattern).format(now.getTime());
		}

		// Older than yesterday: the year is shown only when it differs from the current year.
		if (nowYear == now.get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
			return new SimpleDateFormat(pattern).format(now.getTime());
		} else {
			pattern = "yyyy-MM-dd HH:mm";
			return new SimpleDateFormat(pattern).format(now.getTime());
		}
	}

	/**
	 * Same year rule as formatDateTime, but date only, with Chinese month and day markers.
	 */
	private static String formatDateTimeMMDDYY(long commentMillis) throws Exception {
		String pattern = null;
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		now.setTime(new Date(commentMillis));

		if (nowYear == now.get(Calendar.YEAR)) {
			pattern = "MM月dd日";
			return new SimpleDateFormat(pattern).format(now.getTime());
		} else {
			pattern = "yyyy年MM月dd日";
			return new SimpleDateFormat(pattern).format(now.getTime());
		}
	}

}
