/*
 * Web page helpers: queue a download with the system DownloadManager, tear down a WebView, and
 * build the page's two-item "more" menu, whose single click handler tells the items apart by view
 * id.
 */
package com.ixdetro.video.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.util.ShareUtil;

public class WebViewUtil {

	private static final String TAG = WebViewUtil.class.getSimpleName();

	public interface OnPopClickListener {
		void onClick(View v);
	}

	/**
	 * Hands the file to the system DownloadManager, saved under the public Downloads folder.
	 * @return true when the download is queued, false when it could not be
	 */
	public static boolean downloadFileSysDownloadManager(Context context, String url, String mimetype) {
		try {
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (downloadManager == null) {
				return false;
			}
			// The name comes from the URL and the MIME type; a URL ending in /report.pdf with
			// application/pdf gives report.pdf, which is used both as the notification title and
			// as the file name under Downloads.
			String fileName = URLUtil.guessFileName(url, null, mimetype);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setMimeType(mimetype);
			request.setTitle(fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			long id = downloadManager.enqueue(request);
			LogUtil.i(TAG, "downloadFileSysDownloadManager id = " + id + " url = " + url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void destoryWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		ViewParent parent = webView.getParent();
		// The view is detached first, because destroy is meant for a WebView already removed from
		// the view hierarchy; afterwards the view must not be used again.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.stopLoading();
		webView.clearHistory();
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * The "more" menu of a web page: open it in the browser, or share it. A tap on an item calls
	 * listener.onClick first (WebActivity dismisses its popup there), then does the item's work.
	 */
	public static View createPopMenuView(final Activity activity, final String url, final String title, final OnPopClickListener listener) {
		// Inflated with no parent, because the caller places the view in a popup.
		View view = LayoutInflater.from(activity).inflate(R.layout.web_op_menu, null);
		View.OnClickListener onItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The listener runs even when the URL is empty, so the popup is still dismissed
				// when there is nothing to open or share.
				if (TextUtils.isEmpty(url)) {
					return;
				}
				// The second item shares through ShareUtil, passing the page title twice and the
				// URL; any other item opens the URL in an outside app.
				if (v.getId() == R.id.web_menu_item2) {
					ShareUtil.initShareWeb(activity, null, title, title, url);
					return;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		view.findViewById(R.id.web_menu_item1).setOnClickListener(onItem);
		view.findViewById(R.id.web_menu_item2).setOnClickListener(onItem);
		return view;
	}
}
