/*
 * initView and initViewWrapWidth rebuild all tabs from the factories, giving each tab a click
 * listener bound to its position. A click goes to onTabClick, which compares that position with
 * mCurrentIndex to tell a repeat tap from a switch. setCurrentTab keeps the children's selected
 * state and mCurrentIndex in step, and can be called from code without notifying the listener.
 */
package com.ixdetro.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetro.video.view.common.PageWithTabFactory;

import java.util.List;

/**
 * Tab bar: one tab per page factory, built by the factory's createTab. The selected tab has the
 * selected state; a tap on another tab selects it and reports onTabSelected, a tap on the current
 * tab reports onTabDoubleTap.
 */
public class NavBarLayoutView extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabSelected(int index);

        void onTabDoubleTap();
    }

    private OnTabChangeListener mListener;
    /**
     * -1 means no tab is selected yet, so the first tap on any tab, even position 0, counts as a
     * selection.
     */
    private int mCurrentIndex = -1;

    public NavBarLayoutView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public NavBarLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Tabs share the bar's width equally.
     */
    public void initView(List<PageWithTabFactory> factories) {
        addTabs(factories, true);
    }

    /**
     * Tabs are as wide as their content.
     */
    public void initViewWrapWidth(List<PageWithTabFactory> factories) {
        addTabs(factories, false);
    }

    private void addTabs(List<PageWithTabFactory> factories, boolean equalWidth) {
        // Rebuilding replaces the old tabs and clears the selection; the caller must call
        // setCurrentTab again to mark a tab.
        removeAllViews();
        mCurrentIndex = -1;
        for (int i = 0; i < factories.size(); i++) {
            View tab = factories.get(i).createTab(getContext());
            LayoutParams params;
            if (equalWidth) {
                // Width 0 with weight 1 splits the bar evenly: four tabs on a 1080 px bar get 270
                // px each.
                params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            } else {
                params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A final copy gives each listener its own position.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            addView(tab, params);
        }
    }

    private void onTabClick(int index) {
        if (index == mCurrentIndex) {
            if (mListener != null) {
                mListener.onTabDoubleTap();
            }
        } else {
            // The selection changes before the listener runs, so the listener already sees the new
            // tab.
            setCurrentTab(index);
            if (mListener != null) {
                mListener.onTabSelected(index);
            }
        }
    }

    /**
     * Marks the tab at index as selected and every other tab as not selected.
     */
    public void setCurrentTab(int index) {
        mCurrentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
    }
}
