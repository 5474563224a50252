/*
 * Pairs analytics page-start and page-end calls with the fragment's resume and pause, each made
 * right after the superclass callback.
 */
package com.ixdetro.video.view;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's fragments (added through BaseActivity.addFirstFragment). A fragment whose
 * eventPage() is true is reported to analytics as one page under its simple class name while it
 * is resumed; one that reports its own pages (HomeFragment, per tab) returns false.
 */
public class BaseFragment extends Fragment {

    /**
     * Whether this fragment is counted as an analytics page on resume and pause.
     */
    public boolean eventPage() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // eventPage is asked again in onPause, so it must give the same answer on both sides, or a
        // start is left without an end.
        if (eventPage()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (eventPage()) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
