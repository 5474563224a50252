/*
 * A ListView that, once a vertical drag passes the touch slop, reports each step of the drag to an
 * associated Scrollable so another layout can scroll along with it, and that can report whether
 * its content rests at the top or bottom edge. dispatchTouchEvent records the down position and
 * clears the last position on ACTION_DOWN, and onTouchEvent then works out per-move distances from
 * that shared state on ACTION_MOVE. The padding helpers convert dp to pixels through DeviceUtil.
 */
package com.ixdetro.video.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdetro.util.DeviceUtil;

public class InnerListView extends ListView {

	private Scrollable mAssociateScrollable;//关联的可滚动布局

	/**
	 * -Integer.MAX_VALUE is a marker meaning no distance has been reported yet in the current
	 * gesture.
	 */
	private float mLastY = -Integer.MAX_VALUE;//最后一次滚动的坐标
	private float mDownY;//按下的坐标
	private int mTouchSlop;//滚动的间距

	public InnerListView(Context context) {
		super(context);
		setCacheColorHint(Color.WHITE);// 设置背景色
		initView(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(Color.WHITE);// 设置背景色
		initView(context);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCacheColorHint(Color.WHITE);// 设置背景色
		initView(context);
	}

	protected void initView(Context context) {
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(mLayoutParams);// 设置布局参数
		setClipToPadding(false);// 设置下边距不遮挡
		setDivider(null);// 去除分割线
		setVerticalScrollBarEnabled(true);//设置垂直是否显示滚动条
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		setSelector(android.R.color.transparent);//设置点击和 选中 条目时背景颜色
	}

	/**
	 * 设置四边相同的内边距(dp)
	 * @param padding 内边距(dp)
	 */
	public void setPaddingDp(float padding){
		int padding2 = DeviceUtil.dip2px(getContext(),padding);
		setPadding(padding2, padding2, padding2, padding2);
	}

	/**
	 * 分别设置四边的内边距(dp)
	 */
	public void setPaddingDp(float paddingLeft_dp, float paddingTop_dp, float paddingRight_dp, float paddingBottom_dp) {
		setPadding(
				DeviceUtil.dip2px(getContext(), paddingLeft_dp),
				DeviceUtil.dip2px(getContext(), paddingTop_dp),
				DeviceUtil.dip2px(getContext(), paddingRight_dp),
				DeviceUtil.dip2px(getContext(), paddingBottom_dp)
		);
	}


	public void setAssociateScrollable(Scrollable scrollable) {
		mAssociateScrollable = scrollable;
	}

	/**
	 * 分发滚动事件
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		// Recording the down here, before super passes it to children, captures the start point
		// even when a child consumes the down event.
		case MotionEvent.ACTION_DOWN:
			onTouchDown(ev);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 滚动事件
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE://移动
			onTouchMove(ev);
			break;
		}

		// If the system handler throws, the event is reported as not consumed.
		boolean rev=false;
		try {
			rev=super.onTouchEvent(ev);
		} catch (Exception e) {
			// 系统处理触摸事件出错时不消费该事件
			e.printStackTrace();
		}
		return rev;
	}

	protected void onTouchDown(MotionEvent ev) {
		// The cast drops the fractional part of the raw coordinate.
		mDownY = (int) ev.getRawY();
		mLastY = -Integer.MAX_VALUE;
	}

	protected void onTouchMove(MotionEvent ev) {
		float y = ev.getRawY();//移动的坐标
		float moveY = y - mDownY;//偏移坐标
		// Example with slop 8 and down at 500: a move to 520 gives moveY 20, yy 8, dis 8-20=-12,
		// the distance past the slop. A next move to 530 gives dis 520-530=-10. A negative dis
		// means the finger moved down; a positive one means it moved up.
		if (Math.abs(moveY) > mTouchSlop) {
			float yy = mTouchSlop;
			if (moveY > 0) {
				yy = mTouchSlop;
			} else {
				yy = -mTouchSlop;
			}
			float dis = 0;
			if (mLastY != -Integer.MAX_VALUE) {
				dis = mLastY - y;//移动的距离
			} else {
				dis = yy - moveY;//移动的距离
			}
			if (mAssociateScrollable != null) {//通知关联的布局滚动
				mAssociateScrollable.onScroll(dis);
			}
			// Later moves are measured from this point, so each report covers only the step since
			// the previous one.
			mLastY = y;
		}
	}

	/**
	 * 判断是否在顶部
	 */
	public boolean atTop() {
		boolean result = false;

		// 滑动的管理
		int mVisibleCount = getChildCount();// 可见的页面数
		if (mVisibleCount != 0) {
			int top = getChildAt(0).getTop();// 第一个可见页面的顶部位置
			int pos = getFirstVisiblePosition();// 当item就是0，很显然就是第一个了
			int lvDivHeight = getListPaddingTop();// 列表顶部内边距
			// True only when item 0 is shown and its top has not scrolled above the top padding.
			if (pos == 0 && top >= lvDivHeight) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断是否在底部
	 */
	public boolean atBottom() {
		boolean result = false;

		// 滑动的管理
		int mVisibleCount = getChildCount();// 可见的页面数
		if (mVisibleCount != 0) {

			int bottom = getChildAt(mVisibleCount - 1).getBottom();// 最后一个可见页面的底部位置
			int pos = getFirstVisiblePosition() ;// 第一个可见的位置
			int lvDivHeight = getListPaddingBottom();// 列表底部内边距
			int totalItemCount = getCount();
			// The last item is visible when the first position plus the child count equals the
			// count, and its bottom must lie within the height minus the bottom padding.
			if( pos + mVisibleCount == totalItemCount && bottom <= getHeight() - lvDivHeight) {
				result = true;
			}
		}

		return result;
	}

}
