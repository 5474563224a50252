/*
 * A ViewPager that hands page events to a single outside listener through protected hooks that
 * subclasses can override, and tracks whether the user is dragging. onFinishInflate installs an
 * inner listener on the superclass that calls onScrolled, onSelected and onScrollStateChanged.
 * Those hooks update mDragging and pass each event on to mListener. Since the inner listener is
 * set only in onFinishInflate, forwarding works for pagers inflated from a layout.
 */
package com.ixdetro.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 导航用ViewPager，将页面切换事件转发给外部监听器
 * 
 *
 */
public class NavViewPager extends BaseViewPager {
    /**
     * True only from SCROLL_STATE_DRAGGING until the next settling or idle state.
     */
    protected boolean mDragging = false;
    protected ViewPager.OnPageChangeListener mListener;

    public NavViewPager(Context context) {
        super(context);
    }

    public NavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDragging() {
        return mDragging;
    }

    protected void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    protected void onSelected(int position) {
        if (mListener != null)
            mListener.onPageSelected(position);
    }

    protected void onScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                mDragging = false;
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                mDragging = true;
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                mDragging = false;
                break;
        }

        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                NavViewPager.this.onScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                NavViewPager.this.onSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                NavViewPager.this.onScrollStateChanged(state);
            }
        });
    }
}
