/*
 * Sends custom MobclickAgent events with the app version name and channel attached. anaVideoOp and
 * anaOtherOp differ only in the event key and in whether the action goes under video_action or
 * other_action.
 */
package com.ixdetro.video.util;

import android.content.Context;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.video.config.UmengKey;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnaUtil {

	public static void anaVideoOp(Context context, String action) {
		// A new map is built for every call, so attributes from one event never carry into the
		// next.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", CtxUtil.getVersionName(context)); // 版本名
		map.put("channel", CtxUtil.getUmengChannel(context)); // 友盟渠道
		map.put("video_action", action); // 各种操作纬度
		MobclickAgent.onEvent(context, UmengKey.EventKey.Video_op, map);
	}
	
	public static void anaOtherOp(Context context, String action) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", CtxUtil.getVersionName(context)); // 版本名
		map.put("channel", CtxUtil.getUmengChannel(context)); // 友盟渠道
		map.put("other_action", action); // 各种操作纬度
		MobclickAgent.onEvent(context, UmengKey.EventKey.Other_op, map);
	}
}
