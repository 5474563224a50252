/*
 * Synchronous HTTP helpers on HttpURLConnection, plus connectivity checks. Every request goes
 * through openConnection for fixed 15 s connect and 30 s read timeouts. requestPostData writes the
 * form with writeForm and decodes a 200 body with readText, while downloadFileToPath streams a 200
 * body to disk with copy. Both return null on any other code or exception and always disconnect.
 * The connectivity methods all read the one active NetworkInfo.
 */
package com.ixdetro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdetro.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 网络请求与网络状态工具；请求方法都是同步的，需在后台线程调用
 */
public class NetUtil {

	private static final String tag = NetUtil.class.getSimpleName();

	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * 以表单方式 POST，返回 200 时的响应体，其余情况返回 null
	 */
	public static String requestPostData(Context context, String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// RequestParams turns the pairs into the encoded body text; a null map simply adds no
			// pairs.
			RequestParams form = new RequestParams();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					form.put(entry.getKey(), entry.getValue());
				}
			}
			conn = openConnection(url);
			conn.setRequestMethod("POST");
			// The body must be written before getResponseCode, because asking for the code sends
			// the request and the output can no longer be written.
			writeForm(conn, form.toString());

			int code = conn.getResponseCode();
			// Any code other than 200, even another 2xx such as 204, is logged and treated as
			// failure.
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.w(tag, "requestPostData", "url = " + url + ", code = " + code);
				return null;
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return readText(conn.getInputStream(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 下载文件到 path，成功返回 path，失败返回 null 并删除残缺文件
	 */
	public static String downloadFileToPath(Context context, String url, String path) {
		HttpURLConnection conn = null;
		// The File is created before the try so the catch can delete what was written.
		File file = new File(path);
		try {
			conn = openConnection(url);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.w(tag, "downloadFileToPath", "url = " + url + ", code = " + code);
				return null;
			}
			File parent = file.getParentFile();
			// If mkdirs fails, opening the FileOutputStream throws and the catch handles it.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			// The nested try/finally blocks close out and then in even when copy throws; the
			// exception still reaches the outer catch.
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			// This runs for any exception, including one thrown before the file was opened, so a
			// file already at path is removed then as well.
			file.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 以表单方式写出请求体（form 为已编码的 k1=v1&k2=v2）
	 */
	public static void writeForm(HttpURLConnection conn, String form) throws IOException {
		// The length counts encoded bytes, not characters: "a=é" is 3 characters but 4 UTF-8
		// bytes.
		byte[] data = form.getBytes("UTF-8");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Fixed-length mode sends a Content-Length of exactly data.length and streams the body
		// without buffering it, so the bytes written must match that count.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 带连接与读取超时的连接
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		// The cast works only for http and https URLs; any other scheme throws ClassCastException
		// here.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * 读完并关闭 in，按 charset 解码；in 为 null 时返回 null
	 */
	public static String readText(InputStream in, String charset) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			// Decoding happens after all the bytes are collected, so a multi-byte character split
			// across two reads is still decoded whole.
			return bytes.toString(charset);
		} finally {
			// in is closed even when reading fails or the charset name is unknown.
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// read returns -1 only at end of stream, and each pass writes just the len bytes read; a
		// 20000-byte body can go out as 8192, 8192 and 3616.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null context or a missing service reads as "no network" in every public check.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 有可用网络（已连接或正在连接）
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Unlike hasConnection, this also counts a network that is still being set up.
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * 网络已连接
	 */
	public static boolean hasConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型："wifi"、"mobile"，其他类型为其小写类型名，未连接时为 "none"
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		// Locale.US keeps the lowercasing independent of the device language, so "ETHERNET" always
		// becomes "ethernet"; a null type name gives "unknown".
		return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase(Locale.US);
	}

	/**
	 * A Wi-Fi network that is still connecting gives false here, and the same holds for mobile
	 * below.
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
