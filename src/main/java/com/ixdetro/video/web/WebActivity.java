/*
 * Shows a URL in a WebView with a bottom bar for close, back, forward, refresh and a pop-up menu,
 * and starts itself through the static launch overloads. Those overloads pack the URL and flags
 * into intent extras, which onCreate reads back before it builds the views and loads the page. The
 * web view gets a WebClient that serves both as its WebViewClient and as the JavaScript object
 * "Android". The back key, the menu clicks and the progress callback share mPopupWindow and the
 * forward button's state. An open pop-up always takes the first click or back press and is only
 * closed by it.
 */
package com.ixdetro.video.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.controller.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity {
	
	private static final String TAG = WebActivity.class.getSimpleName();
	
	public static final int LOAD_URL = 0x0;
	public static final int EVENT_SET_LIVE = 0x1;
	public static final int NEXT_STATUS_DISABLE = -1;
	public static final int NEXT_STATUS_ENABLE = 1;
	private static final String KEY_URL = "key_url";
	private static final String KEY_HIDE_BOTTOM_BAR = "hide_bottom_bar";
	private static final String KEY_HIDE_TOP_BAR = "hide_top_bar";	
	private static final String KEY_FROM_SPLASH = "key_form_splash";

	private WebView mWebView;
	private String mUrl;
	/**
	 * Created empty in onCreate; nothing in this class reads or adds to them.
	 */
	private List<String> mHistoryURLs;
	private List<String> mOldURLs;
	private WebClient mWebClient;

	private PopupWindow mPopupWindow;
	private ProgressBar mProgress; 
	private RelativeLayout mWebViewPlaceHolderView;

	/**
	 * One-argument form: the bottom bar is shown, the launch is not marked from splash, and
	 * HideTopbar defaults to true.
	 */
	public static void launch(Context context,String url){
		launch(context, url,false,false,true);
	}
	
	public static void launch(Context context,String url,boolean HideBottomBar){
		launch(context, url, HideBottomBar,false,true);
	}
	
	public static void launch(Context context,String url,boolean HideBottomBar,boolean HideTopbar){
		// Arguments move position here because the private overload takes isFromSplash before
		// HideTopbar. For example, launch(ctx, u, true, false) calls launch(ctx, u, true, false,
		// false), which shows the top bar and marks the launch as not from splash.
		launch(context, url, HideBottomBar,false,HideTopbar);
	}
	
	public static void lanchExitToHome(Context context,String url) {
		launch(context, url, false, true,true);
	}
	
	/**
	 * Does nothing for a null or empty URL, so onCreate can rely on a non-empty KEY_URL in the
	 * extras whenever it is started from here.
	 */
	private static void launch(Context context,String url,boolean HideBottomBar,boolean isFromSplash,boolean HideTopbar){
		if(!TextUtils.isEmpty(url)){
			Bundle bundle= new Bundle();
			bundle.putString(KEY_URL, url);
			bundle.putBoolean(KEY_HIDE_BOTTOM_BAR, HideBottomBar);
			bundle.putBoolean(KEY_HIDE_TOP_BAR, HideTopbar);
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtras(bundle);
			intent.putExtra(KEY_FROM_SPLASH, isFromSplash);
			context.startActivity(intent);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
	
		// getExtras() is dereferenced directly, so an intent started without extras crashes here;
		// the launch methods always add them.
		mUrl=getIntent().getExtras().getString(KEY_URL);
		// Only the bottom bar flag is read back; the top bar and splash extras stay in the intent.
		mHideBottomBar = getIntent().getExtras().getBoolean(KEY_HIDE_BOTTOM_BAR);
		
		mHistoryURLs=new ArrayList<String>();
		mOldURLs = new ArrayList<String>();
		initView();
		loadUrl(mUrl);
	}

	private View mClose;
	private View mGoBackButton;
	private View mGoForwardButton;
	private View mRefreshButton;
	private View mMoreButton;
		
	private void initView() {
		
		mWebViewPlaceHolderView = (RelativeLayout) findViewById(R.id.webview_placeholder);
		
		mWebView = (WebView) findViewById(R.id.web_view);
		
		mClose=findViewById(R.id.web_close);
		mProgress=(ProgressBar)findViewById(R.id.web_loading);
		mGoBackButton=findViewById(R.id.web_goback);
		mGoForwardButton=findViewById(R.id.web_goforward);
		mRefreshButton=findViewById(R.id.web_refresh);
		mMoreButton=findViewById(R.id.web_more);
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				boolean downloadRs = WebViewUtil.downloadFileSysDownloadManager(WebActivity.this, url, mimetype);
				if(downloadRs){
					ToastUtil.showToast(WebActivity.this, R.string.downloading_wait);
				}else{
					// fall back to an external app when the system download manager fails
					try {
						Intent intent=new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Gives the web view focus so key input reaches page fields.
		mWebView.requestFocusFromTouch();
		
		mClose.setOnClickListener(new MenuOptionListion());
		mGoBackButton.setOnClickListener(new MenuOptionListion());
		mGoForwardButton.setOnClickListener(new MenuOptionListion());
		mRefreshButton.setOnClickListener(new MenuOptionListion());
		mMoreButton.setOnClickListener(new MenuOptionListion());
				
		initWebViewSetting();
		// Forward starts disabled because a fresh page has no forward history.
		setNextEnable(false);
		
		// The bottom menu and its split line are hidden together, so the page fills the space.
		if(mHideBottomBar || isMadeskDomain()){
			findViewById(R.id.web_menu_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_split_line).setVisibility(View.GONE);
		}
	}
	
	private boolean isMadeskDomain() {
		// Always false here, so zoom is always enabled and the bottom bar only hides when the flag
		// asks for it.
		return false;
	}

	private void initWebViewSetting(){
		mWebView.getSettings().setJavaScriptEnabled(true);
		if(! isMadeskDomain())  {
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setSupportZoom(true);
		}
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);		
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebClient = new WebClient(this);
		mWebView.setWebViewClient(mWebClient);
		// The same WebClient object handles page navigation and serves as window.Android for
		// scripts, so both roles share its state.
		mWebView.addJavascriptInterface(mWebClient, "Android");
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible below 80% progress and is hidden from 80 on. At that
				// point, if the loaded URL equals the start URL ignoring case, history is cleared
				// so that back cannot go to anything loaded before the start page.
				if(newProgress<80){
					mProgress.setVisibility(View.VISIBLE);
				}else{
					if(mUrl.equalsIgnoreCase(view.getUrl())){
						view.clearHistory();
					}
					mProgress.setVisibility(View.GONE);
					WebActivity.this.setProgressBarIndeterminateVisibility(false);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void reload() {
		dismissPopuwindows();
		if (mWebView != null) {
			try {
				// Clears the view before reloading so the old content does not stay on screen
				// while the page loads again.
				mWebView.clearView();
				mWebView.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
			LogUtil.i(this, "webActivity loadUrl="+url);
		}
	}

	/**
	 * Returns true only when there was history to go back to. It turns the forward button on once
	 * a forward entry exists, but never turns it off.
	 */
	public boolean goBack() {
		boolean goback = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			goback = true;
			if(mWebView.canGoForward()){
				setNextEnable(true);
			}
		}
		LogUtil.i(TAG, "goback = " + goback);
		return goback;
	}



	/**
	 * Returns false whenever no forward entry is left after the step, even if a step was just
	 * taken. For example, with history A, B and the current page A, it goes to B, finds nothing
	 * further, disables the button and returns false.
	 */
	public boolean goForward() {
		boolean result = true;
		boolean goForward = mWebView.canGoForward();
		LogUtil.i(TAG, "goForward = " + goForward);
		if(goForward){
			mWebView.goForward();
		}
		if(mWebView.canGoForward()){
			setNextEnable(true);
		}else{
			setNextEnable(false);
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Returns true only when a showing pop-up was closed, which lets callers treat the event as
	 * handled.
	 */
	private boolean dismissPopuwindows() {
		boolean result = false;
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			result = true;
		}
		return result;
	}


	/**
	 * mFlagNext counts LOAD_URL messages sent to handler; mFlagPre is never changed in this class.
	 */
	private int mFlagNext = 0;
	private int mFlagPre = 0;
	
	/**
	 * Toggles the outer clickable view and swaps the background drawable of the inner
	 * web_goforward_btn view, so the image tracks the enabled state.
	 */
	private void setNextEnable(boolean bl) {
		if(bl){
			mGoForwardButton.setEnabled(true);
			findViewById(R.id.web_goforward_btn).setBackgroundResource(R.drawable.web_select_wbvmenu_next);
		}else{
			mGoForwardButton.setEnabled(false);
			findViewById(R.id.web_goforward_btn).setBackgroundResource(R.drawable.web_view_unclick_go);
		}
	}
	
	private boolean mHideBottomBar = false;

	private void setPreEnable(boolean bl) {
		if(bl){
			mGoBackButton.setEnabled(true);
			findViewById(R.id.web_goback_btn).setBackgroundResource(R.drawable.web_select_wbvmenu_pre);
		}else{
			mGoBackButton.setEnabled(false);
			findViewById(R.id.web_goback_btn).setBackgroundResource(R.drawable.web_menu_pre_disable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The order matters: an open pop-up is closed first, then page history is tried, and
			// only when neither applies does the default back handling close the activity.
			if (!(dismissPopuwindows() || goBack())) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		LogUtil.i(TAG, "finish");
		super.finish();
	}

	@Override
	public void onDestroy() {
		try {
			dismissPopuwindows();
			// The web view is taken out of its parent before being destroyed. Errors are caught as
			// well as exceptions, so super.onDestroy still runs.
			mWebViewPlaceHolderView.removeView(mWebView);
			WebViewUtil.destoryWebView(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	
	class MenuOptionListion implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// While the pop-up is open, any menu click only closes it and does nothing else.
			if(dismissPopuwindows()) return;
			LogUtil.i(TAG, "onClick");
			switch (v.getId()) {
			case R.id.web_close:
				finish();
				break;
			case R.id.web_goback:
				// With no page history left, the back button closes the window instead.
				if (!goBack()) {
					finish();
				}
				break;
			case R.id.web_goforward:
				goForward();
				break;
			case R.id.web_refresh:
				reload();
				break;
			case R.id.web_more:
				View view = WebViewUtil.createPopMenuView(WebActivity.this, mWebView.getUrl(), mWebView.getTitle(),new WebViewUtil.OnPopClickListener(){
					@Override
					public void onClick(View view) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				});
				mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				// The y offset is the bottom menu's height, which places the pop-up just above the
				// bar instead of over it.
				mPopupWindow.showAtLocation(mMoreButton, Gravity.BOTTOM, 0, findViewById(R.id.web_menu_layout).getHeight());
				break;
			}
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity. Only LOAD_URL does anything; other messages go to the default handling.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_URL:
				mFlagNext++;
				break;
			}
			super.handleMessage(msg);
		}
	};
}
