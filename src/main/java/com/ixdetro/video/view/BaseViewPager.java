/*
 * A ViewPager with a flag that, when off, stops it from taking gestures from its pages and from
 * handling touches itself, so taps and scrolls still reach the children while drags no longer
 * change pages.
 */
package com.ixdetro.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off, e.g. while a page pulls to refresh.
 */
public class BaseViewPager extends ViewPager {

    private boolean mPageScrollEable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false ignores touch events, so the pages cannot be swiped; setCurrentItem still works.
     */
    public void setPageScrollEable(boolean scrollEable) {
        mPageScrollEable = scrollEable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPageScrollEable) {
            // False leaves the gesture with the child views.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPageScrollEable) {
            // False reports the event as unused, so it passes up to the parent.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
