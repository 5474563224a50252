/*
 * A paged list view that loads items over HTTP and shows a loading header above the list and a
 * loading footer below it. It also passes item clicks to a listener. init reads a Bundle into
 * metadata and request parameters, then adds the header and footer and builds an ItemListAdapter
 * over the shared mItems list. requestItems replays a cached response, redraws items it already
 * holds, or sends a first-page request whose handler rebuilds the adapter. After that, the
 * adapter's loading callbacks drive the footer text. Results that arrive while the list is not
 * scroll-idle are held until onScrollIDLE, and the nested Factory writes the Bundle keys that init
 * reads.
 */
package com.ixdetro.video.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;
import com.ixdetro.video.model.ItemBean;
import com.ixdetro.video.model.ItemMetaInfo;
import com.ixdetro.video.model.adapter.BaseGridListViewAdapter;
import com.ixdetro.video.model.adapter.ItemListAdapter;
import com.ixdetro.video.model.manager.LoadingViewManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.HttpClientSingleton;
import com.ixdetro.video.view.INavPage;
import com.ixdetro.video.view.IRefreshPage;
import com.ixdetro.video.view.video.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 列表页面
 */
public class ItemListView<T extends ItemBean> extends InnerListView implements INavPage, BaseGridListViewAdapter.GridItemClickListener,
						AbsListView.OnScrollListener, IRefreshPage {
	/**
	 * Log tag used by the scroll and video-stop logging.
	 */
	private static final String tag = ItemListView.class.getSimpleName();


	/**
	 * Receives the clicked view, the live mItems list and the position reported by the adapter's
	 * grid click.
	 */
	public interface OnItemClickListener<T> {

		void onItemClick(View v, ArrayList<T> items, int pos);

	}

	/**
	 * Replaced by a new instance on every initAdapter call, so the footer's retry always reaches
	 * whichever adapter is current.
	 */
	protected ItemListAdapter<T> mItemAdapter;

	protected int mExtraSkip;

	/**
	 * Hidden until the adapter starts loading; it then shows the loading, failed (tappable retry)
	 * or no-more state.
	 */
	protected LoadingFooterView mFooterView;

	/**
	 * Null when LoadingViewManager could not create it; code here either checks for null or hands
	 * it to LoadingViewManager.
	 */
	protected LinearLayout mLoadingView;
	/**
	 * Cleared before each first-page request; onSwitchIn requests only while this is false.
	 */
	protected boolean mNoMore;

	/**
	 * Passed to every adapter and to click listeners, and seeded from the "Items" bundle entry.
	 * While it is non-empty, requestItems only redraws and sends nothing.
	 */
	protected ArrayList<T> mItems = new ArrayList<T>();


	/**
	 * Must be set through init before getPadding, parsing or tab creation runs, since all of them
	 * read it without a null check.
	 */
	protected ItemMetaInfo<T> mMetaInfo;

	/**
	 * When non-null, requestItems builds the adapter from this JSON instead of requesting, then
	 * sets it to null.
	 */
	protected String mResponse;
	// 请求相关
	protected AsyncHttpClient mHttpClient;
	/**
	 * No first-page request is sent while this is null.
	 */
	protected String mRequestURL;
	/**
	 * Comes from res.version in the last response; initAdapter adds it as a parameter, and
	 * requestItems clears it before each first-page request.
	 */
	protected String mVersion;
	/**
	 * Passed to each adapter built in initAdapter; resetParams trims it back to limit, order, uid
	 * and channel.
	 */
	protected RequestParams mRequestParams = new RequestParams();
	/**
	 * Set before a first-page request and cleared in the handler's onFinish, so requestItems
	 * ignores calls while a request is in flight.
	 */
	protected boolean mRequesting = false;
	/**
	 * Any value other than POST, GET or PUT falls through to a DELETE sent without parameters.
	 */
	protected AsyncHttpClient.HTTP_TYPE mRequestType = AsyncHttpClient.HTTP_TYPE.GET; // 默认是GET

	/**
	 * Set to -1 when the bundle has no entry; no pager current item matches that, so onAttachPager
	 * then never requests.
	 */
	protected int mPageIndex;


	protected OnItemClickListener<T> mItemClickListener;


	protected RequestDataListener mRequestDataListener;

	/**
	 * onSuccess gets true only for a non-null, non-empty list; onFinish is called from the
	 * handler's onFinish.
	 */
	public static interface RequestDataListener {
		void onSuccess(boolean result);

		void onFail();

		void onFinish();
	}


	/**
	 * Set to false by onSwitchIn and onSwitchOut and back to true by onScrollIDLE; while it is
	 * false, results wait in mRequestDatas.
	 */
	protected boolean mIsScrollIdle = true;
	/**
	 * A newer held result overwrites an older one; the holder is cleared once the result is
	 * applied.
	 */
	protected List<T> mRequestDatas = null;


	/**
	 * Uses the shared HTTP client and registers itself as its own scroll listener, so onScroll can
	 * stop the video player.
	 */
	public ItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setCacheColorHint(Color.parseColor("#00000000")); // 关闭列表项从默认颜色迁移到选择颜色时的过渡效果

		mHttpClient = HttpClientSingleton.getInstance();


		setOnScrollListener(this);
	}

	public ItemListView(Context context) {
		this(context, null);

			setCacheColorHint(Color.parseColor("#00000000")); // 关闭列表项从默认颜色迁移到选择颜色时的过渡效果
	}

	/**
	 * Order matters. initParams fills mMetaInfo, the URL and the parameters that initFooterView's
	 * initAdapter call hands to the first adapter.
	 */
	public void init(Bundle args) {
		initParams(args); // 初始化相关配置的参数

		initHeaderView();

		initFooterView();
	}

	/**
	 * 列表的间距（像素）
	 */
	protected int getPadding() {
		// mMetaInfo.padding is in dp; for example, 8 dp on a 2.0-density screen gives 16 px.
		return DeviceUtil.dip2px(getContext(), mMetaInfo.padding);
	}

	/**
	 * 设置上、下两个间距
	 */
	protected void setPaddingTopAndBottom() {
		setPadding(0, getPadding(), 0, getPadding());
	}

	/**
	 * 重置上、下两个间距
	 */
	protected void resetPaddingTopAndBottom() {
		setPadding(0, 0, 0, 0);
	}

	/**
	 * 重置顶部间距
	 */
	protected void resetTopPadding() {
		setPadding(0, 0, 0, getPadding());
	}

	/**
	 * 重置底部间距
	 */
	protected void resetBottomPadding() {
		setPadding(0, getPadding(), 0, 0);
	}


	/**
	 * 在头部添加一个高度为间距的空白视图
	 */
	protected void addHeaderViewBottomMargin() {
		View view = new View(getContext());

		AbsListView.LayoutParams lpMargin = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, getPadding());

		view.setLayoutParams(lpMargin);

		addHeaderView(view);
	}

	/** 初始化FooterView */
	protected void initFooterView() {
		// Inflating with a null parent drops the layout's own params, so explicit params using
		// loading_footer_height are set below.
		mFooterView = (LoadingFooterView) LayoutInflater.from(getContext()).inflate(R.layout.list_loading_footer, null);
		mFooterView.setLoadFailedSendRequestListener(new LoadingFooterView.LoadFailedSendRequestListener() {
			@Override
			public void onClick(View v) { // 设置点击后的动作
				// Retry goes through the adapter's own request rather than the first-page path in
				// requestItems.
				mItemAdapter.requestItems();
			}
		});
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.loading_footer_height);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		mFooterView.setLayoutParams(lp);
		mFooterView.setGravity(Gravity.CENTER);
		// isSelectable is true so the footer row can take clicks.
		addFooterView(mFooterView, null, true);

		mFooterView.setVisibility(View.GONE);

		// Builds an empty adapter right away so the list has one before any data arrives.
		initAdapter(null);
	}

	protected void initLoadingView() {
		try {
			// Any failure, Errors included, is logged and leaves mLoadingView null; an
			// OutOfMemoryError also asks for garbage collection.
			mLoadingView = LoadingViewManager.createLoadingView(getContext());
		} catch (Exception e) {
			mLoadingView = null;
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			mLoadingView = null;
			CrashlyticsUtil.logException(e);
			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
		}
		if (mLoadingView != null) {
			addHeaderView(mLoadingView);
			mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
					requestItems();
				}
			});
			mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a connection this behaves like the retry button; without one it opens
					// the system settings screen instead.
					if (NetUtil.hasConnection(getContext())) {
						LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
						requestItems();
					} else {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						getContext().startActivity(intent);
					}
				}
			});
		}
	}

	protected void setLoadingText(String text) {
		// Text is only changed while the header is not GONE. closeLoadingView hides an inner root,
		// not the header, so the text can still change after a close.
		if ((mLoadingView != null) && (mLoadingView.getVisibility() != View.GONE)) {
			TextView textView = (TextView)mLoadingView.findViewById(R.id.loading_textview);
			textView.setText(text);
		}
	}

	public void closeLoadingView() {
		if (mLoadingView != null) {
			// Hides only the inner root, so the header row stays in the list.
			mLoadingView.findViewById(R.id.loading_layout_inner_root).setVisibility(View.GONE);
		}
	}

	public void openLoadingView() {
		if (mLoadingView != null) {
			setLoadingText(getContext().getResources().getString(R.string.loading));
			mLoadingView.findViewById(R.id.loading_layout_inner_root).setVisibility(View.VISIBLE);
		}
	}






	/** 初始化参数 */
	@SuppressWarnings("unchecked")
	protected void initParams(Bundle args) {
		// Null args leave the defaults: no meta info, no URL and page index 0.
		if (args != null) {
			mMetaInfo = (ItemMetaInfo<T>) args.getSerializable(Const.PARAMS.KEY_META_INFO);

			mPageIndex = args.getInt("PageIndex", -1);

			ArrayList<T> items = (ArrayList<T>) args.getSerializable("Items");

			if (items != null) {
				// Added into the existing list rather than replacing it, since adapters hold this
				// list.
				mItems.addAll(items);
			}

			mRequestURL = args.getString("RequestURL");

			int requestCount = args.getInt("RequestCount");
			String requestOrder = args.getString("RequestOrder");


			// A count of 0 or less, including a missing key, puts no limit.
			if (requestCount > 0) {
				mRequestParams.put("limit", String.valueOf(requestCount));
			}
			mRequestParams.put("order", requestOrder);

			addChannelForSearch();
		}
	}

	protected void addChannelForSearch() {
		mRequestParams.put("channel", CtxUtil.getUmengChannel(getContext()));
	}

	/** 重置请求参数 */
	protected void resetParams() {
		// Keeps limit and order across the clear. For example, {limit=20, order=new, first=1,
		// version=3} becomes {limit=20, order=new}, plus uid when a user id exists and then
		// channel.
		String order = mRequestParams.get("order");
		String limit = mRequestParams.get("limit");
		mRequestParams.removeAll();
		if (limit != null) {
			mRequestParams.put("limit", limit);
		}
		mRequestParams.put("order", order);
		if (!TextUtils.isEmpty(UserManager.getUserId())) {
			mRequestParams.put("uid", UserManager.getUserId());
		}
		LogUtil.w("ItemListView", "Reset Request Params");
		addChannelForSearch();
	}

	/**
	 * resetParams runs before every first-page request, so a parameter added here lasts only until
	 * the next such request.
	 */
	public void addRequestParam(String key, String value) {
		mRequestParams.put(key, value);
	}

	public void removeRequestParams(String key) {
		mRequestParams.remove(key);
	}

	/** 添加点击事件监听 */
	public void setOnItemClickListener(OnItemClickListener<T> listener) {
		mItemClickListener = listener;
	}

	public void setRequestDataListener(RequestDataListener listener) {
		mRequestDataListener = listener;
	}


	/**
	 * 初始化列表头部的控件信息
	 */
	protected void initHeaderView() {

		initLoadingView();
	}


	private void startLoadingView() {
		mFooterView.setText(R.string.loading);
		mFooterView.setVisibility(View.VISIBLE);
	}

	private void finishLoadingView(int result) {
		// SUCCESED means more is loading, FAILED means the load failed and the footer stays
		// tappable for retry, NOMORE means there is nothing more. Any other value leaves the
		// footer unchanged.
		switch (result) {
			case ItemListAdapter.LoadingListener.SUCCESED:
				// Restores the load row after an earlier no-more state before the loading text
				// shows again.
				mFooterView.showNoMore(false);
				startLoadingView();
				break;

			case ItemListAdapter.LoadingListener.FAILED:
				mFooterView.setText(R.string.load_failed);
				break;

			case ItemListAdapter.LoadingListener.NOMORE:
				mFooterView.setText(R.string.no_more);
				mFooterView.showNoMore(true);
				break;
		}
	}

	/** 数据加载控制类 */
	protected void initAdapter(List<T> items) {
		LogUtil.i(this, "initAdapter", "items = " + items + " mRequestURL=" + mRequestURL);
		// add version
		if (!TextUtils.isEmpty(mVersion)) {
			// An empty version leaves any earlier version parameter in place.
			mRequestParams.put("version", mVersion);
		}

		mItemAdapter = new ItemListAdapter<T>(getContext(), mMetaInfo, HttpClientSingleton.getInstance(), mRequestURL,
						mRequestParams, mRequestType, mItems);

		mItemAdapter.setLoadingListener(new ItemListAdapter.LoadingListener() {
			@Override
			public void startLoading() {
				// The bottom padding is dropped while the footer shows, and the top padding is
				// kept.
				resetBottomPadding();
				startLoadingView();
			}

			@Override
			public void finishLoading(int result) {
				finishLoadingView(result);
			}
		});

		mItemAdapter.setOnGridClickListener(this);

		setAdapter(mItemAdapter);

		if (items != null) {
			mItemAdapter.addItems(items); // 获取数据后，在此将数据传给adapter
		}
	}

	@Override
	public void refreshData() {
		// Clears the items, hides the footer and resets the header to loading before a new
		// first-page request.
		mExtraSkip = 0;
		mItemAdapter.clearItems();
		mItemAdapter.notifyDataSetChanged();
		mFooterView.setVisibility(View.GONE);
		LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
		requestItems();
	}

	/**
	 * 请求第一页数据；已有缓存响应或数据时直接使用
	 */
	public void requestItems() {
		LogUtil.i("requestItems", "mRequestURL = " + this.mRequestURL + ", mRequesting=" + this.mRequesting + ", mResponse=" + this.mResponse);
		mRequestParams.printHead(); // 打印所有的请求头

		if (mResponse != null) { // 本地缓存 有数据
			// 一定先调用
			try {
				// Header parsing runs first, and its failure does not stop item parsing.
				parseJsonForHeaderView(mResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				List<T> items = mMetaInfo.getItemListFromJson(mResponse); // json 解析的
				initAdapter(items); // 初始化配置并填充数据
				// Cleared only after parsing succeeds, so a parse failure leaves mResponse to be
				// tried again on the next call.
				mResponse = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Items already held, such as ones from the bundle, are only redrawn.
			if (!mItems.isEmpty()) {
				if (mItemAdapter != null) {
					mItemAdapter.notifyDataSetChanged();
				}
			} else if (mHttpClient != null && mRequestURL != null && !mRequesting) {
				LogUtil.e(this, "Request data ");
				// 重设下参数
				mVersion = null;
				resetParams();
				mRequesting = true;
				// loading 开始
				LogUtil.e(this, "LoadingView", "loading_layout_inner_root start");
				if (mLoadingView == null) {
					// 未初始化过，第一次
					initLoadingView();
				} else {
					// 已初始化，显示 loading
					openLoadingView();
				}
				// Added after resetParams so the clear does not drop it.
				mRequestParams.put("first", "1");
				mNoMore = false;
				LogUtil.i("requestItems", "mRequestParams = " + mRequestParams.toString());
				if (mRequestType == AsyncHttpClient.HTTP_TYPE.POST) {
					mHttpClient.post(getContext(), mRequestURL, mRequestParams, getJsonHttpHandler());
				} else if (mRequestType == AsyncHttpClient.HTTP_TYPE.GET) {
					mHttpClient.get(getContext(), mRequestURL, mRequestParams, getJsonHttpHandler());
				} else if (mRequestType == AsyncHttpClient.HTTP_TYPE.PUT) {
					mHttpClient.put(getContext(), mRequestURL, mRequestParams, getJsonHttpHandler());
				} else {
					LogUtil.e(this, "this request way haven't instance");
					mHttpClient.delete(mRequestURL, getJsonHttpHandler());
				}
			}
		}
	}

	/**
	 * Notifies the listener, then either rebuilds the adapter and hides the header loading view,
	 * or, while not scroll-idle, holds the list for onScrollIDLE. When idle, a null list still
	 * rebuilds an empty adapter.
	 */
	protected void requestDatasSuccess(int statusCode, Header[] headers, String rawResponse, List<T> response) {
		LogUtil.i(this, "onSuccess", "statusCode = " + statusCode + ", content = " + rawResponse + "wallpapers=" + (response != null ? response.size() : 0));
		if (response != null && response.isEmpty()) {
			mNoMore = false;
		}
		if (mRequestDataListener != null) {
			mRequestDataListener.onSuccess(response != null && !response.isEmpty()); // 是否有数据
		}
		if (mIsScrollIdle == true) { // 滚动空闲时立即加载，否则暂存
			initAdapter(response);
			closeLoadingView();
			mRequestDatas = null;
		} else {
			mRequestDatas = response;
		}
	}

	/**
	 * 这是jsonHttpResponse中的操作设定
	 */
	protected JsonHttpResponseHandler<List<T>> getJsonHttpHandler() {
		// Each call clears the background and returns a new handler, so hasMultipleRes belongs to
		// one request.
		resetBackground();
		return new JsonHttpResponseHandler<List<T>>() {
			boolean hasMultipleRes = false;

			@Override
			public void onFinish() {
				super.onFinish();

				// Clearing the flag lets the next requestItems call send again.
				mRequesting = false;

				if (mRequestDataListener != null) {
					mRequestDataListener.onFinish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, List<T> response) {
				LogUtil.i(ItemListView.tag, "mRequestURL = " + ItemListView.this.mRequestURL);
				requestDatasSuccess(statusCode, headers, rawResponse, response);
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<T> errorResponse) {
				LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + e.toString());
				setLoadingText(getContext().getResources().getString(R.string.load_failed));
				// Puts the header into its failed state, which shows the retry button.
				showRequestFailed();
				if (mRequestDataListener != null) {
					mRequestDataListener.onFail();
				}
			}

			@Override
			protected List<T> parseResponse(String responseBody) throws Throwable {
				LogUtil.w("ItemListView", "responseBody = " + responseBody);
				boolean isHeadNotEmpty;
				try {
					// Any JSON error in this block only marks the header as empty; item parsing
					// below still runs.
					isHeadNotEmpty = parseJsonForHeaderView(responseBody);
					JSONObject jsonObject = new JSONObject(responseBody);
					if (jsonObject != null) {
						jsonObject = jsonObject.optJSONObject("res");
						if (jsonObject != null) {
							hasMultipleRes = jsonObject.optBoolean("hasmultiple");
						}
						if (jsonObject != null) {
							mVersion =  jsonObject.optString("version");
							// An absent or empty version leaves the adapter's parameters
							// unchanged.
							if (mItemAdapter != null && !TextUtils.isEmpty(mVersion)) {
								mItemAdapter.getRequestParams().put("version", mVersion);
							}
						}
					}
				} catch (Exception e) {
					isHeadNotEmpty = false;
					e.printStackTrace();
				}

				// ItemMetaInfo 是处理 json 的类
				List<T> result = mMetaInfo.getMetaItemListFromJson(responseBody);
				// Runs only when there are no items and the header had nothing either; an empty
				// list with header content is not treated as empty.
				if ((result == null || result.size() == 0) && !isHeadNotEmpty) { // 当请求数据为空项的时候的处理
					handleEmptyResult();
				}
				return result;
			}
		};
	}

	protected void showRequestFailed() {
		LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	protected void handleEmptyResult() {
	}

	/** 重置背景 */
	protected void resetBackground() {
		setBackgroundDrawable(null);
	}

	/**
	 * Returns false here, meaning no header content; together with the item list it decides
	 * whether handleEmptyResult runs.
	 */
	protected boolean parseJsonForHeaderView(String json) {
		return false;
	}

	@Override
	public void onAttachPager(ViewPager pager) { // 当前页被选中时请求数据
		int currentIndex = pager.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "mPageIndex=" + this.mPageIndex + ", currentIndex=" + currentIndex);
		// Only the page the pager currently shows requests its data.
		if (currentIndex == mPageIndex) {
			requestItems();
		}
	}

	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE mRequestDatas = " + mRequestDatas);
		mIsScrollIdle = true;
		if (mRequestDatas != null) {
			closeLoadingView();
			initAdapter(mRequestDatas);
			mRequestDatas = null;
		}
	}

	@Override
	public void onScrollTop() {
		LogUtil.i(this, "onScrollTop");

		smoothScrollToPosition(0);
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
		// The flag is set to false only after the request call, so a later result waits for the
		// next onScrollIDLE, while a cached response is applied at once inside requestItems.
		if (!mNoMore) {
			requestItems();
		}
		mIsScrollIdle = false;
	}

	@Override
	public void onSwitchOut(int newIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
		// Leaving the page stops any playing video.
		mIsScrollIdle = false;
		stopVideoPlayer();
	}

	/**--列表点击事件** */
	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		if (mItemClickListener!= null) {
			// Passes the live mItems list.
			mItemClickListener.onItemClick(v, mItems, position);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.i("ItemListView", "onScrollStateChanged", "scrollState = " + scrollState);
	}

	private int mPlayerTop;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (VideoPlayerView.sPlayerView == null) {
			mPlayerTop = 0;
		} else {
			Rect rect = new Rect();
			VideoPlayerView.sPlayerView.getLocalVisibleRect(rect);
			LogUtil.i(tag, "stopVideoPlayer =" + (mPlayerTop + 50 > rect.bottom) + " mPlayerTop = " + mPlayerTop + " rect.bottom = " + rect.bottom);
			if (mPlayerTop + 50 > rect.bottom) {
				stopVideoPlayer();
			}
			mPlayerTop = rect.top;
			LogUtil.i(tag, "onScroll rect = " + rect.left + " " + rect.top + " " + rect.right + " " +rect.bottom + " mPlayerTop = " + mPlayerTop);
		}
	}

	protected void stopVideoPlayer() {
		LogUtil.i(tag, "stopVideoPlayer VideoPlayerView.sPlayerView = " + VideoPlayerView.sPlayerView);
		// Clearing the static reference makes later scroll events see no player and reset
		// mPlayerTop.
		mPlayerTop = 0;
		if (VideoPlayerView.sPlayerView != null) {
			VideoPlayerView.sPlayerView.stop();
			VideoPlayerView.sPlayerView = null;
		}
	}

	/**
	 * Holds the list settings and writes them into the Bundle keys initParams reads. Subclasses
	 * supply either a layout whose page child is an ItemListView, or the list itself.
	 */
	public static abstract class Factory<T extends ItemBean> extends PageWithTabFactory {

		protected ItemMetaInfo<T> mMetaInfo;

		protected String mResponse;
		protected String mRequestURL;
		protected int mRequestCount;
		protected String mRequestOrder;

		protected Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder) {
			this(metaInfo, null, requestURL, requestCount, requestOrder);
		}

		protected Factory(ItemMetaInfo<T> metaInfo, String response, String requestURL, int requestCount, String requestOrder) {
			mMetaInfo = metaInfo;

			mResponse = response;

			mRequestURL = requestURL;
			mRequestCount = requestCount;
			mRequestOrder = requestOrder;
		}

		protected int getTabNameResId() {
			return mMetaInfo.nameResId;
		}

		protected int getTabBgResId() {
			return R.drawable.selector_tab_home;
		}

		protected int getTabColorResId() {
			return R.color.selector_tab_name_text;
		}

		/**
		 * PageIndex and Items are not written here, so they come only from the caller's args.
		 */
		protected Bundle makeArguments(Bundle args) {
			if (args == null) {
				args = new Bundle();
			}
			args.putSerializable(Const.PARAMS.KEY_META_INFO, mMetaInfo);
			args.putString("RequestURL", mRequestURL);
			args.putInt("RequestCount", mRequestCount);
			args.putString("RequestOrder", mRequestOrder);
			return args;
		}

		@Override
		public View createPage(Context context, Bundle args) {
			// A made view is initialized only when its page child is an ItemListView; otherwise
			// makePage's list is initialized and returned.
			View view = makeView(context);
			if (view != null) {
				View pageView = view.findViewById(R.id.page);
				if (pageView != null) {
					if (pageView instanceof ItemListView) {
						((ItemListView<T>) pageView).init(makeArguments(args));
					}
				}
			} else {
				ItemListView<T> page = makePage(context);
				page.init(makeArguments(args));
				view = page;
			}
			return view;
		}

		@Override
		public View createTab(Context context) {
			// Inflated with no parent; the selected background, name and text colour come from the
			// overridable resource getters.
			View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View selectedView = tabView.findViewById(R.id.tab_selected_v);
			selectedView.setBackgroundResource(getTabBgResId());

			TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
			tabName.setText(getTabNameResId());
			tabName.setTextColor(context.getResources().getColorStateList(getTabColorResId()));

			return tabView;
		}

		protected abstract View makeView(Context context);

		protected abstract ItemListView<T> makePage(Context context);

	}


}
