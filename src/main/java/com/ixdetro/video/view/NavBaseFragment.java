/*
 * Base for fragments hosting navigation pages: mPrimaryIndex is the selected page index shared
 * with subclasses, -1 until one is chosen, and refreshData is a no-op for subclasses to override.
 */
package com.ixdetro.video.view;

import com.ixdetro.util.LogUtil;

public class NavBaseFragment extends BaseFragment implements IRefreshPage {
    private static final String tag = NavBaseFragment.class.getSimpleName();
    protected int mPrimaryIndex = -1;
    private String mPreviousURL = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void visibleHint(boolean isVisibleToUser){
        LogUtil.i(tag,"visibleHint isVisibleToUser = " + isVisibleToUser);
    }

    @Override
    public void refreshData() {
    }

}
