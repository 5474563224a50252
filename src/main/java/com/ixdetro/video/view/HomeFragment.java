/*
 * Home screen fragment with three video pages in a NavViewPager and a NavBarLayoutView tab bar,
 * plus a top bar showing the user's score. Tab taps and swipes both pass through mPrimaryIndex, so
 * the page left gets onSwitchOut and the page entered gets onSwitchIn once per change. Each change
 * also sends paired Umeng page start and end events by tab name. The fragment is also the score
 * listener for UserActionUtil, updating the score text directly or with a counting animation. A
 * tap on the score opens the credit page once its URL is fetched behind a cancelable loading
 * dialog.
 */
package com.ixdetro.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.dialog.CustomAlertDialog;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.controller.BaseActivity;
import com.ixdetro.video.controller.CreditActivity;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.iListener.OnUpdateScoreListener;
import com.ixdetro.video.model.DuibaBean;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.model.adapter.NavPagerAdapter;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.UmengAnaUtil;
import com.ixdetro.video.util.UrlUtil;
import com.ixdetro.video.view.common.PageWithTabFactory;
import com.ixdetro.video.view.video.VideoPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: App 首页，三页面均带滑动栏
 */
public class HomeFragment extends NavBaseFragment implements View.OnClickListener,NavBarLayoutView.OnTabChangeListener ,ViewPager.OnPageChangeListener,OnUpdateScoreListener {

    /**
     * Replaced by each launch call; UserActionUtil uses it as the score listener whenever its
     * context is not a UserActivity.
     */
    public static HomeFragment sFragment;

    public static void launch(final BaseActivity activity) {
        sFragment = new HomeFragment();
        activity.addFirstFragment(sFragment);
    }

    /**
     * args supplies HomeActivity.KEY_APP_START, which onCreate reads from the arguments.
     */
    public static void launch(final BaseActivity activity, Bundle args) {
        sFragment = new HomeFragment();
        sFragment.setArguments(args);
        activity.addFirstFragment(sFragment);
    }

    /**
     * Looks the fragment up by its simple class name tag; findFragmentByTag gives null when no
     * fragment carries that tag.
     */
    public static HomeFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getSimpleName());
    }

    private static final String tag = HomeFragment.class.getSimpleName();


    /**
     * Order here fixes the tab and page index: 0 new, 1 share, 2 favor. mTabNames holds the
     * analytics name for the same index.
     */
    private List<PageWithTabFactory> pageFactories = new ArrayList<>();
    private NavPagerAdapter mAdapter;
    private NavBarLayoutView mNavBar;
    private NavViewPager mPager;

    /**
     * Index that last got onScrollIDLE after the pager settled, so repeated idle states on one
     * page notify it only once.
     */
    private int mOldIndex = -1;
    /** The page that onTabSelected switched out, for the onPageSelected that follows. */
    private int mTabOldIndex = -1;
    /**
     * True only when the launch arguments asked for it; cleared once the start-up gold-coin window
     * has been scheduled.
     */
    private boolean mIsAppStart;

    private View mMineView;
    private View mScoreLayoutView;
    private TextView mScoreView;
    private View mScoreImageView;

    private List<String> mTabNames = new ArrayList<>();

    private void initPageFactories() {
        // The empty check stops a repeated onCreate on the same instance from appending duplicate
        // tabs, and keeps mTabNames aligned with pageFactories.
        if(pageFactories.isEmpty()){
            pageFactories.add(VideoPage.getFactoryForVideoNew(VideoBean.getMetaInfo(),
                    UrlUtil.getItemListUrl(),false));
            pageFactories.add(VideoPage.getFactoryForVideoShare(VideoBean.getMetaInfo(),
                    UrlUtil.getItemListUrl(),false));
            pageFactories.add(VideoPage.getFactoryForVideoFavor(VideoBean.getMetaInfo(),
                    UrlUtil.getItemListUrl(),false));
            mTabNames.add("home_new");
            mTabNames.add("home_share");
            mTabNames.add("home_favor");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPageFactories();
        // The one-argument launch sets no arguments, so getArguments is null there and the flag
        // stays false.
        mIsAppStart = getArguments() != null && getArguments().getBoolean(HomeActivity.KEY_APP_START);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null, false);
        initView(view);
        // Shows the stored score as soon as the view exists, before any server reply.
        updateViewContent();
        return view;
    }

    private void initView(View view) {
        mMineView = view.findViewById(R.id.nav_topbar_mine_tv);
        mScoreLayoutView = view.findViewById(R.id.nav_topbar_score_layout);
        mScoreView = (TextView) view.findViewById(R.id.nav_topbar_score_tv);
        mScoreImageView = view.findViewById(R.id.nav_topbar_score_iv);

        mMineView.setOnClickListener(this);
        mScoreLayoutView.setOnClickListener(this);

        mPager = (NavViewPager) view.findViewById(R.id.pager_vp);
        mNavBar = (NavBarLayoutView) view.findViewById(R.id.home_nav_navbar);
        mNavBar.setBackgroundColor(getResources().getColor(R.color.bg_head));


        // Tabs are built from the same list the adapter uses, so tab i always matches page i.
        mNavBar.initViewWrapWidth(pageFactories);

        int index = 0;
        mNavBar.setCurrentTab(index);
        mNavBar.setOnTabChangeListener(this);
        mAdapter = new NavPagerAdapter(view.getContext(),pageFactories);
        mPager.setAdapter(mAdapter);

        mPager.setOffscreenPageLimit(1);
        // NavViewPager keeps this listener and forwards its own pager events to it.
        mPager.setOnPageChangeListener(this);

        mPager.setCurrentItem(index);

        mAdapter.notifyDataSetChanged();
        // The initial page is set up here rather than through onPageSelected: mPrimaryIndex is set
        // directly, page 0 gets onScrollIDLE, and analytics starts page 0 with no page to end.
        mPrimaryIndex = index;
        notifyCurrentPageScrollIDLE(index);
        analyticsPage(index, -1);
        // Left at -1, so the first idle state the pager reports notifies the current page again
        // even if it is still page 0.
        mOldIndex = -1;
    }

    @Override
    public Rect getScoreImageViewRect() {
        Rect rect = new Rect();
        // Fills the rect with the score icon's visible bounds in global coordinates, as the target
        // area for the listener's callers.
        mScoreImageView.getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public void updateViewContentAnimation() {
        LogUtil.i(tag, "updateViewContentAnimation mScoreViewText = " + (mScoreView == null ? null : mScoreView.getText())
                + " userscore = " + UserManager.getUserScore());
        if (mScoreView != null) {
            int duration = 500;
            String content = mScoreView.getText().toString();
            // Text that is not only digits, such as a minus sign, cannot be parsed, so the score
            // is set without animation.
            if(TextUtils.isDigitsOnly(content)){
                //动画
                int contentScore = Integer.parseInt(content);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(contentScore, UserManager.getUserScore());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object value = animation.getAnimatedValue();
                        LogUtil.i(tag,"updateViewContentAnimation onAnimationUpdate value = " + value);
                        if (value instanceof Integer) {
                            // Concatenating "" makes this the String overload; setText(int) would
                            // treat the number as a resource id.
                            mScoreView.setText(((Integer) value).intValue() + "");
                        }
                    }
                });
                valueAnimator.setTarget(mScoreView);
                valueAnimator.setDuration(duration);
                valueAnimator.start();
            }else{
                updateViewContent();
            }
        }
    }

    @Override
    public void updateViewContent() {
        LogUtil.i(tag,"updateViewContent mScoreViewText = " + (mScoreView == null ? null : mScoreView.getText())
                + " userscore = " + UserManager.getUserScore());
        if (mScoreView != null) {
            // The empty string turns the int into text, so setText does not look it up as a
            // resource id.
            mScoreView.setText(UserManager.getUserScore()+"");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.i(tag, "onCreateView mIsAppStart = " + mIsAppStart + " userBean = " + UserManager.getBean() +
                " scoreBean = " + (UserManager.getBean() == null ? "" : UserManager.getBean().scoreBean));
        try {
            // On app start, when the stored score bean has a credit message, the gold-coin window
            // is shown once after a 100 ms post. Every later resume only refreshes the score text.
            if (mIsAppStart && UserManager.getBean() != null && UserManager.getBean().scoreBean != null
                    && !TextUtils.isEmpty(UserManager.getBean().scoreBean.cretext)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoldCoinsViewManager.showWindow(HomeFragment.this, UserManager.getBean().scoreBean.cretext);
                    }
                }, 100);
                mIsAppStart = false;
            } else {
                updateViewContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Both top-bar buttons record their Umeng event before the login check, so taps are
        // counted even when logged out. A logged-out tap only shows the loading toast.
        switch (v.getId()) {
            case R.id.nav_topbar_mine_tv:
                UmengAnaUtil.anaOtherOp(v.getContext(), "open_user_center");
                if (!UserManager.isUserLogin()) {
                    ToastUtil.showToast(v.getContext(), R.string.loading_wait);//未登录显示
                    return;
                }
                UserActivity.launch(v.getContext());
                break;
            case R.id.nav_topbar_score_layout:
                UmengAnaUtil.anaOtherOp(v.getContext(), "open_score_center");
                if (!UserManager.isUserLogin()) {
                    ToastUtil.showToast(v.getContext(), R.string.loading_wait);//未登录显示
                    return;
                }
                requestDuiBaUrl(v.getContext());
                break;
        }
    }

    /**
     * Loading dialog for the credit-URL request; the callbacks act only while it is still showing,
     * so after Cancel a late result is ignored.
     */
    private CustomAlertDialog mRequestDuibaDialog;

    //积分中心
    private void requestDuiBaUrl(final Context context) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setIsLoadingDialog(true);
        builder.setMessage(R.string.loading_wait);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        mRequestDuibaDialog = builder.show();
        TaskManager.requestDuibaUrl(context, new OnHttpResponseListener<DuibaBean>() {

            @Override
            public void onSuccess(DuibaBean result) {
                // The dialog is dismissed first. A null result shows the failure toast, and
                // otherwise the credit page opens at result.rediurl.
                if (mRequestDuibaDialog != null && mRequestDuibaDialog.isShowing()) {
                    mRequestDuibaDialog.dismiss();
                    if (result == null) {
                        ToastUtil.showToast(context, R.string.op_failed);
                    } else {
                        CreditActivity.launch(context, result.rediurl);
                    }
                }
            }

            @Override
            public void onFail() {
                if (mRequestDuibaDialog != null && mRequestDuibaDialog.isShowing()) {
                    ToastUtil.showToast(context, R.string.op_failed);
                    mRequestDuibaDialog.dismiss();
                }
            }
        });

    }

    /**
     * getPage can give null for a page the adapter has not created, in which case nothing is
     * notified.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + index);
        INavPage newPage  = mAdapter.getPage(index);
        LogUtil.i(this, "ScrollIDLE page = " + newPage);
        if(newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " mOldIndex = "
                + mOldIndex + " mPager.getCurrentItem() = " + mPager.getCurrentItem());
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = " + currentItem + " mOldIndex = " + mOldIndex);
            // Example: a swipe from page 1 that springs back settles on 1 again, and since
            // mOldIndex is already 1 the page is not notified twice.
            if (mOldIndex != currentItem) {
                mOldIndex = currentItem;
                LogUtil.d(this, "onPageScrollStateChanged moldindex = " + mOldIndex);
                notifyCurrentPageScrollIDLE(currentItem);
            }
        }
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // After a tab tap, onTabSelected has already set mPrimaryIndex to this index and switched
        // the old page out. onSwitchOut is then skipped here, and the old page comes from
        // mTabOldIndex.
        int oldIndex = mPrimaryIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null)
                oldPage.onSwitchOut(index);
            mPrimaryIndex = index;
        } else {
            // Example: a tap on tab 2 while on 0 has already switched page 0 out and set
            // mTabOldIndex to 0. This call then switches page 2 in with prevIndex 0 and reports
            // analytics for 2 after 0.
            oldIndex = mTabOldIndex;
        }
        // Keeps the tab bar highlight in step when the change came from a swipe.
        mNavBar.setCurrentTab(index);
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null)
            newPage.onSwitchIn(oldIndex);
        analyticsPage(index,oldIndex);
    }

    private void analyticsPage(int index, int oldIndex) {
        LogUtil.i(tag,"analyticsPage index = " + index + " oldIndex = "
                + oldIndex + " tabnames size = " + mTabNames.size());
        // A page start is sent only for an index with a name, and an end only when the old index
        // is valid too, so the initial call with -1 ends nothing.
        if(index >= 0 && index < mTabNames.size()){
            MobclickAgent.onPageStart(mTabNames.get(index));
            if(oldIndex >= 0 && oldIndex < mTabNames.size()){
                MobclickAgent.onPageEnd(mTabNames.get(oldIndex));
            }
        }
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        int oldIndex = mPrimaryIndex;
        // Tapping the tab already shown does nothing here; the smooth scroll below leads to
        // onPageSelected, which finishes the switch.
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null)
                oldPage.onSwitchOut(index);
            mTabOldIndex = oldIndex;
            mPrimaryIndex = index;
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap scrolls the page at mPrimaryIndex back to the top.
        INavPage p = mAdapter.getPage(mPrimaryIndex);
        if (p != null) {
            p.onScrollTop();
        }
    }

    @Override
    public boolean eventPage() {
        return false;
    }

    /**
     * Gives null until onCreateView has created the adapter and pager.
     */
    public INavPage getCurrentPage() {
        if (mAdapter != null && mPager != null) {
            return mAdapter.getPage(mPager.getCurrentItem());
        }
        return null;
    }

    /**
     * 刷新当前页Page数据
     */
    public void refreshData() {
        // Only pages implementing IRefreshPage can reload; other pages are left unchanged.
        INavPage currentPage = getCurrentPage();
        if (currentPage != null && currentPage instanceof IRefreshPage) {
            ((IRefreshPage) currentPage).refreshData();
        }
    }

    public NavPagerAdapter getAdapter() {
        return mAdapter;
    }

    public NavViewPager getViewPager() {
        return mPager;
    }

    public interface onBackHomePageListener {
        public void onBack();
    }


}
