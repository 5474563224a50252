/*
 * A list page of video items built on the shared item list view, with factories that each create
 * one kind of tab: its page, layout, arguments and tab view. The page shows a no-result image on
 * an empty result and restores the list color on reset. It sends a video-show analytics event each
 * time list scrolling comes to rest.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;
import com.ixdetro.video.model.ItemBean;
import com.ixdetro.video.model.ItemMetaInfo;
import com.ixdetro.video.model.adapter.ItemListAdapter;
import com.ixdetro.video.util.AnalysisUtil;
import com.ixdetro.video.view.common.ItemListView;
import com.ixdetro.video.view.common.PageWithTabFactory;

import java.util.ArrayList;

public class VideoPage<T extends ItemBean> extends ItemListView {
	public static final String tag = VideoPage.class.getSimpleName();

	/**
	 * Every factory here asks for ITEM_LIMIT items per request, with no banner and null tags. They
	 * differ only in order string, URL and tab name.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForVideoNew(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
		return new VideoPage.Factory<>(metaInfo, requestURL, Const.PARAMS.ITEM_LIMIT, Const.PARAMS.ORDER_NEWEST, false, hasFilter, null, R.string.tab_name_new);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForVideoFavor(ItemMetaInfo<T> metaInfo, String requestURL,boolean hasFilter) {
		return new VideoPage.Factory<>(metaInfo, requestURL, Const.PARAMS.ITEM_LIMIT, Const.PARAMS.ORDER_FAVOR, false, hasFilter, null, R.string.tab_name_favor);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForVideoShare(ItemMetaInfo<T> metaInfo, String requestURL,boolean hasFilter) {
		return new VideoPage.Factory<>(metaInfo, requestURL, Const.PARAMS.ITEM_LIMIT, Const.PARAMS.ORDER_SHARE, false, hasFilter, null, R.string.tab_name_share);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserVideoShare(ItemMetaInfo<T> metaInfo, String requestURL,boolean hasFilter) {
		// Both user pages, shared and favorited, sort newest first; only the URL and tab name tell
		// them apart.
		return new VideoPage.Factory<>(metaInfo, requestURL, Const.PARAMS.ITEM_LIMIT, Const.PARAMS.ORDER_NEWEST, false, hasFilter, null, R.string.tab_name_mineshare);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserVideoFav(ItemMetaInfo<T> metaInfo, String requestURL,boolean hasFilter) {
		return new VideoPage.Factory<>(metaInfo, requestURL, Const.PARAMS.ITEM_LIMIT, Const.PARAMS.ORDER_NEWEST, false, hasFilter, null, R.string.tab_name_minefav);
	}


	public VideoPage(Context context) {
		// Delegates with null attributes, as when the page is built in code by the factory.
		this(context, null);
	}

	public VideoPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onGridItemClicked(View view, int position, long itemId) {
		// Grid item clicks are only logged here.
		LogUtil.i(this, "onGridItemClicked", "position="+position);
	}

	@Override
	protected void handleEmptyResult() {
		super.handleEmptyResult();
		// After the base class handles the empty result, the background is replaced with the
		// no-result image.
		setBackgroundResource(R.drawable.no_result);
	}
	
	@Override
	protected void resetBackground() {
		// Puts back the plain list color that the empty-result image replaced, without calling the
		// base version.
		setBackgroundColor(getResources().getColor(R.color.video_list_bg));
	}
	
	public ItemListAdapter getItemListAdapter(){
		// Exposes the inherited adapter so callers can read the loaded items.
		return mItemAdapter;
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		super.onSwitchIn(oldIndex);
	}
	
	@Override
	public void onSwitchOut(int newIndex) {
		super.onSwitchOut(newIndex);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// The event fires on every return to idle, so each stop after a fling or drag sends one
		// event.
		if(scrollState == SCROLL_STATE_IDLE){
			AnalysisUtil.eventVideoShow(getContext());
		}
	}

	@SuppressWarnings("rawtypes")
	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {
		protected ArrayList<String> mTags;
		protected boolean mHasBanner;
		protected boolean mHasFilter;
		protected int mTabNameResId;

		/**
		 * The first four values go to the base factory; banner, filter, tags and tab name are kept
		 * for the arguments and the tab view.
		 */
		public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder, boolean hasBanner, boolean hasFilter, ArrayList<String> tags, int tabNameResId) {
			super(metaInfo, requestURL, requestCount, requestOrder);
			this.mHasBanner = hasBanner;
			this.mHasFilter = hasFilter;
			this.mTags = tags;
			this.mTabNameResId = tabNameResId;
		}

		@Override
		protected int getTabNameResId() {
			return mTabNameResId;
		}
		
		@Override
		protected Bundle makeArguments(Bundle args) {
			Bundle bundle = super.makeArguments(args);
			// Any page reading these values must use these exact keys; tags may be null, since
			// every factory method here passes null.
			bundle.putBoolean("HasBanner", mHasBanner);
			bundle.putBoolean("HasFilter", mHasFilter);
			bundle.putSerializable("Tags", mTags);
			return bundle;
		}

		@Override
		protected ItemListView<T> makePage(Context context) {
			VideoPage<T> page = new VideoPage<T>(context);
			// The color is set when the page is built so it matches the one resetBackground
			// restores.
			page.setBackgroundColor(context.getResources().getColor(R.color.video_list_bg));
			return page;
		}
		
		@Override
		protected View makeView(Context context) {
			// Inflated with no parent, so the root's layout params are not resolved here.
			return LayoutInflater.from(context).inflate(R.layout.pull_refresh_listview, null);
		}
		
		@Override
		public View createTab(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View tabSelectedView = view.findViewById(R.id.tab_selected_v);
			// The selection indicator's background comes from the inherited tab background
			// resource.
			tabSelectedView.setBackgroundResource(getTabBgResId());
			TextView tabNameTV = (TextView) view.findViewById(R.id.tab_name);
			tabNameTV.setText(getTabNameResId());
			// A color state list lets the tab text change color with the tab's selected or pressed
			// state.
			tabNameTV.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
			tabNameTV.setBackgroundResource(R.color.bg_head);
			return view;
		}
	}
}
