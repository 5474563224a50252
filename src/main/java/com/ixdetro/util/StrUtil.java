/*
 * Reads the top-level "code" and "msg" of a JSON reply; text that fails to parse, null included,
 * is printed and gives -1 or "".
 */
package com.ixdetro.util;

import org.json.JSONObject;

/**
 * 服务端 JSON 应答的公共字段
 */
public class StrUtil {

	/**
	 * 顶层 "code"；缺失或无法解析时为 -1
	 */
	public static int getCodeFromJSON(String json) {
		try {
			return new JSONObject(json).optInt("code", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 顶层 "msg"；缺失或无法解析时为空串
	 */
	public static String getMsgFromJSON(String json) {
		try {
			return new JSONObject(json).optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
