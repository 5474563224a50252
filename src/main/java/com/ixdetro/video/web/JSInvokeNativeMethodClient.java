/*
 * Exposes device, app, network and user details and a set of UI actions to page JavaScript through
 * @JavascriptInterface methods, most of which hand straight off to the util and manager classes
 * using mContext. Bridge calls do not run on the main thread, so each method that touches views,
 * dialogs or the web view posts a Runnable to the context's main looper. Those methods return once
 * the work is posted, before it runs. Window actions open, finish or reload a WebActivity, and
 * finishing and reloading only happen when mContext is one.
 */
package com.ixdetro.video.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdetro.dialog.CustomAlertDialog;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.model.manager.UserManager;

public class JSInvokeNativeMethodClient extends WebViewClient {

	/**
	 * Read by nearly every bridge method and never assigned in this class, so it must be set
	 * before the page calls in; with null, the methods that post to the main looper throw.
	 */
	protected Context mContext;
	protected Handler handler;
	/**
	 * Only enableZoom reads this, and it skips the settings change while the field is null.
	 */
	protected WebView mWebView;

	/**
	 * Holds the most recently shown dialog so its positive button can dismiss it; each showDialog
	 * call overwrites it.
	 */
	private CustomAlertDialog mDialog = null;

	@JavascriptInterface
	public String getChannel() {
		return CtxUtil.getUmengChannel(mContext);
	}

	@JavascriptInterface
	public String getVersionName() {
		return CtxUtil.getVersionName(mContext);
	}

	@JavascriptInterface
	public int getVersionCode() {
		return CtxUtil.getVersionCode(mContext);
	}

	@JavascriptInterface
	public String getSysVersionName() {
		return android.os.Build.VERSION.RELEASE;
	}

	@JavascriptInterface
	public int getSysVersionCode() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@JavascriptInterface
	public int getDisplayW() {
		return DeviceUtil.getDisplayW(mContext);
	}

	@JavascriptInterface
	public int getDisplayH() {
		return DeviceUtil.getDisplayH(mContext);
	}

	@JavascriptInterface
	public int getRealDisplayW() {
		return DeviceUtil.getRealDisplayW(mContext);
	}

	@JavascriptInterface
	public int getRealDisplayH() {
		return DeviceUtil.getRealDisplayH(mContext);
	}

	@JavascriptInterface
	public void ToastClient(final String msg) {
		// Bridge calls arrive on the web view's bridge thread; the toast is shown on the main thread.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(mContext, msg);
			}
		});
	}

	@JavascriptInterface
	public String getDID() {
		return DeviceUtil.getUniqueID(mContext);
	}
	
	@JavascriptInterface
	public String getUid() {
		return UserManager.getUserId();
	}
	
	@JavascriptInterface
	public String getNetworkType() {
		return NetUtil.getNetworkType(mContext);
	}
	
	@JavascriptInterface
	public boolean hasConnection() {
		return NetUtil.hasConnection(mContext);
	}
	
	@JavascriptInterface
	public boolean isWifiConnected() {
		return NetUtil.isWifiConnected(mContext);
	}
	
	@JavascriptInterface
	public boolean isMobileConnected() {
		return NetUtil.isMobileConnected(mContext);
	}
	
	@JavascriptInterface
	public boolean vibrate(long milliseconds){
		return CtxUtil.vibrate(mContext, milliseconds);
	}

	@JavascriptInterface
	public boolean enableZoom(final boolean enable){
		if(mWebView!=null){
			// Bridge calls arrive on the web view's bridge thread; its settings are changed on the
			// main thread.
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mWebView.getSettings().setBuiltInZoomControls(enable);
					mWebView.getSettings().setSupportZoom(enable);
				}
			});
		}
		return true;
	}
	
	@JavascriptInterface
	public boolean goHome(){
		// The result is true unless CtxUtil.launchHome throws.
		boolean result = false;
		try {
			result = true;
			CtxUtil.launchHome(mContext);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public boolean showDialog(final String title,final String msg,final String btnDesc){
		boolean result = false;
		try {
			result = true;
			// Bridge calls arrive on the web view's bridge thread; the dialog is built and shown on
			// the main thread.
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					CustomAlertDialog.Builder  builder = new CustomAlertDialog.Builder(mContext);
					builder.setMessage(msg);
					builder.setTitle(title);
					builder.setPositiveButton(btnDesc, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the field after dismissing keeps a later click from acting
							// on a dialog that is already gone.
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
								mDialog = null;
							}
						}
					});
					mDialog = builder.show();
				}
			});
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean responseProtocol(String url) {

		boolean hasInstalledApps = false;
		if (!TextUtils.isEmpty(url) && mContext != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
				hasInstalledApps = true;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return hasInstalledApps;
	}

	@JavascriptInterface
	public boolean closeWindow(){
		boolean result = false;
		if(mContext instanceof WebActivity){
			result = true;
			((WebActivity)mContext).finish();
		}
		return result;
	}
	

	@JavascriptInterface
	public boolean openWebWindow(String url) {

		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			result = true;
			WebActivity.launch(mContext, url);
		}
		return result;
	}

	@JavascriptInterface
	public boolean openWebWindow(String url, boolean HideBottomBar) {

		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			result = true;
			WebActivity.launch(mContext, url, HideBottomBar);
		}
		return result;
	}

	@JavascriptInterface
	public boolean openWebWindow(String url, boolean HideBottomBar,
			boolean HideTopbar) {

		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			result = true;
			WebActivity.launch(mContext, url, HideBottomBar, HideTopbar);
		}
		return result;
	}

	@JavascriptInterface
	public boolean refreshPage() {

		boolean result = false;
		try {
			if (mContext instanceof WebActivity) {
				Handler handler = new Handler(mContext.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						((WebActivity) mContext).reload();
					}
				});
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean isInstalledApp(String packageName){
		return CtxUtil.isAppInstalled(mContext,packageName);
	}
	
	@JavascriptInterface
	public boolean openApp(String packageName){
		return CtxUtil.launchAppFormPackage(mContext,packageName);
	}
	
	@JavascriptInterface
	public String currentAppsPkg(){
		return CtxUtil.getCurrentAppPackage(mContext);
	}
	
	@JavascriptInterface
	public boolean isSupportLocalScore(){
		// Fixed at true, so pages can always call getUserScore.
		return true;
	}
	
	@JavascriptInterface
	public int getUserScore(){
		return UserManager.getUserScore();
	}
}
