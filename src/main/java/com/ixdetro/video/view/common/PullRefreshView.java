/*
 * A pull-to-refresh container that links a classic pull-down header frame to an item list found
 * among its inflated children, and passes navigation-page and refresh calls on to that list. When
 * the content allows a pull, the refresh starts: it locks paging of the home pager and asks the
 * list for data. When the list reports it has finished, the header closes and paging is unlocked
 * again. Until inflation finishes the list field is null, and each forwarded call then only writes
 * a log line.
 */
package com.ixdetro.video.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.view.HomeFragment;
import com.ixdetro.video.view.INavPage;
import com.ixdetro.video.view.IRefreshPage;
import com.ixdetro.video.view.NavViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PullRefreshView extends RelativeLayout implements INavPage, IRefreshPage {

	private static final String tag = PullRefreshView.class.getSimpleName();
	private ItemListView mListView;
	private PtrClassicFrameLayout mPtrFL;

	public PullRefreshView(Context context) {
		super(context);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children only exist once inflation has finished, so the lookups in initView have to
		// run here and not in a constructor.
		initView();
	}

	private void initView() {
		// Both lookups depend on the inflated layout holding these ids with these types; if an id
		// is missing, the listener calls below throw on a null reference.
		mListView = (ItemListView) findViewById(R.id.page);
		mPtrFL = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		mListView.setRequestDataListener(new ItemListView.RequestDataListener() {

			@Override
			public void onSuccess(boolean isExhausted) {

			}

			@Override
			public void onFail() {
				ToastUtil.showToast(getContext(), R.string.op_failed);
			}

			@Override
			public void onFinish() {
				// Paging is locked in onRefreshBegin and only released here, so it stays locked
				// until the list calls onFinish.
				mPtrFL.refreshComplete();
				setPageScrollEable(true);
			}
		});
		mPtrFL.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// The library's default check allows a pull only while the content cannot scroll
				// further up, meaning the list is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				LogUtil.i(tag, "onRefreshBegin");
				// Horizontal paging is turned off first so a swipe during the refresh cannot move
				// to another page before the data returns.
				setPageScrollEable(false);
				refreshData();
			}
		});
	}
	
	/**
	 * Reaches the pager through the static fragment reference; it does nothing if the fragment or
	 * its pager is absent.
	 */
	public void setPageScrollEable(boolean scrollEable){
		if (HomeFragment.sFragment != null) {
			NavViewPager pager = HomeFragment.sFragment.getViewPager();
			if (pager != null) {
				pager.setPageScrollEable(scrollEable);
			}
		}
	}

	@Override
	public void onAttachPager(ViewPager vp) {
		LogUtil.i(tag, "onAttachPager");
		// The same null guard is used by every forwarding method below, because these calls can
		// come in before onFinishInflate has set the list.
		if (mListView == null) {
			LogUtil.i(tag, "onAttachPager mListView is null");
		} else {
			mListView.onAttachPager(vp);
		}
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		LogUtil.i(tag, "onSwitchIn");
		if (mListView == null) {
			LogUtil.i(tag, "onAttachPager mListView is null");
		} else {
			mListView.onSwitchIn(oldIndex);
		}
	}

	@Override
	public void onSwitchOut(int newIndex) {
		LogUtil.i(tag, "onSwitchOut");
		if (mListView == null) {
			LogUtil.i(tag, "onAttachPager mListView is null");
		} else {
			mListView.onSwitchOut(newIndex);
		}
	}

	@Override
	public void onScrollTop() {
		LogUtil.i(tag, "onScrollTop");
		if (mListView == null) {
			LogUtil.i(tag, "onAttachPager mListView is null");
		} else {
			mListView.onScrollTop();
		}
	}

	@Override
	public void onScrollIDLE() {
		LogUtil.i(tag, "onScrollIDLE");
		if (mListView == null) {
			LogUtil.i(tag, "onAttachPager mListView is null");
		} else {
			mListView.onScrollIDLE();
		}
	}

	@Override
	public void refreshData() {
		LogUtil.i(tag, "refreshData");
		if (mListView == null) {
			LogUtil.i(tag, "onAttachPager mListView is null");
		} else {
			mListView.refreshData();
		}
	}

}
