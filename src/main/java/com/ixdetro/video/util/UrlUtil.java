/*
 * Builds every server endpoint as a path appended to one host, and maps AnaActionType values to
 * the action strings that the statistics endpoint and AnalysisUtil send.
 */
package com.ixdetro.video.util;

public class UrlUtil {
	
	public static final boolean IS_TEST = false;

	public static final String HOST_MAIN_TEST = "http://ab.service.clipshare.example/v1";
	public static final String HOST_MAIN = "http://service.clipshare.example/v1";
	
	/**
	 * With IS_TEST false, the host comes from the video.host system property and falls back to
	 * HOST_MAIN when the property is unset.
	 */
	public static String getHostMain() {
		if (IS_TEST) {
			return HOST_MAIN_TEST;
		}
		return System.getProperty("video.host", HOST_MAIN);
	}
	
	public static String getItemListUrl() {
		return getHostMain() + "/video/video";
	}
	
	public static String getLoginUrl() {
		return getHostMain() + "/user/login";
	}
	
	public static String getUserModifyUrl() {
		return getHostMain() + "/user/update";
	}
	
	public static String getUserShareItemListUrl() {
		return getHostMain() + "/user/video?vtype=share";
	}
	
	public static String getUserFavItemListUrl() {
		return getHostMain() + "/user/video?vtype=favor";
	}
	
	public static String getUserFavActionUrl() {
		return getHostMain() + "/user/video/favor";
	}
	
	public static String getUserShareActionUrl() {
		return getHostMain() + "/user/video/share";
	}
	
	public static String getAppActionUrl() {
		return getHostMain() + "/user/aboutapp";
	}
	
	public static String getUserScore() {
		return getHostMain() + "/user/score";
	}
	
	public static String getDuibaUrl() {
		return getHostMain() + "/user/duiba";
	}
	
	/**
	 * A null type gives an empty action string.
	 */
	public static String getAnaAction(AnaActionType type) {
		String action = "";
		if (type == AnaActionType.Share) {
			action = "share";
		} else if (type == AnaActionType.Favor) {
			action = "favor";
		} else if (type == AnaActionType.Play) {
			action = "play";
		} else if (type == AnaActionType.Replay) {
			action = "replay";
		} else if (type == AnaActionType.Pause) {
			action = "pause";
		} else if (type == AnaActionType.Show) {
			action = "show";
		}
		return action;
	}
	
	/**
	 * 视频事件
	 */
	public static String getAnaUrl(AnaActionType type) {
		// The action rides in the query string; for Play the URL ends in /video/stat?action=play.
		// AnalysisUtil's POST also sends it as a parameter.
		return getHostMain() + "/video/stat?action=" + getAnaAction(type);
	}
	
	/**
	 * getAnaAction compares values by identity, so a new constant needs its own branch there or it
	 * maps to an empty action.
	 */
	public static enum AnaActionType {
		Share, // 分享
		Favor, // 收藏
		Play, // 播放
		Replay, // 重播
		Pause, // 停止了播放
		Show, // 显示的
		;
	}
}
