/*
 * Shows the current user's profile (avatar, nickname, ID number, score) above a two-tab pager of
 * the user's favourite and shared videos. The tab bar and the ViewPager keep each other in step
 * through mPrimaryIndex and mTabOldIndex. Pages are told when they are switched out or in, when
 * scrolling settles and when to scroll to the top, and analytics page start and end are logged by
 * tab name. Clicks open the score centre, the avatar chooser, a nickname dialog that posts the new
 * name, or feedback. The OnUpdateScoreListener methods refresh the score text, either at once or
 * animated.
 */
package com.ixdetro.video.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.dialog.CustomAlertDialog;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.iListener.OnUpdateScoreListener;
import com.ixdetro.video.model.DuibaBean;
import com.ixdetro.video.model.UserBean;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.model.adapter.NavPagerAdapter;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.HttpClientSingleton;
import com.ixdetro.video.util.RefreshDatasUtil;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.util.UmengAnaUtil;
import com.ixdetro.video.util.UrlUtil;
import com.ixdetro.video.view.INavPage;
import com.ixdetro.video.view.NavBarLayoutView;
import com.ixdetro.video.view.NavViewPager;
import com.ixdetro.video.view.common.PageWithTabFactory;
import com.ixdetro.video.view.video.VideoPage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserActivity extends BaseActivity implements
        View.OnClickListener,
        NavBarLayoutView.OnTabChangeListener,
        ViewPager.OnPageChangeListener,
        OnUpdateScoreListener{

    public static final String tag = UserActivity.class.getSimpleName();

    /**
     * Holds the most recently created UserActivity; assigned at the start of onCreate.
     */
    public static UserActivity sInstance;

    /**
     * List order fixes the tab index, with favourites at 0 and shares at 1; mTabNames follows the
     * same order.
     */
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    private NavBarLayoutView mNavBar;

    private ImageView mUserAvatarIv;
    private TextView  mUserNameTv;
    private TextView  mUserNumberTv;
    private View mFeedbackView;
    private View mScoreImageView;
    private View mScoreLayoutView;
    private TextView mScoreView;
    private CustomAlertDialog mRequestDuibaDialog;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);

        // Must run before initView, because the nav bar and the adapter are built from
        // pageFactories and analyticsPage reads mTabNames.
        initPageFactories();
        initView();

        updateUserInfo();
    }

    private void initView() {
        mFeedbackView = findViewById(R.id.user_feedback_tv);
        mFeedbackView.setOnClickListener(this);

        mScoreLayoutView = findViewById(R.id.nav_topbar_score_layout);
        mScoreView = (TextView) findViewById(R.id.nav_topbar_score_tv);
        mScoreImageView = findViewById(R.id.nav_topbar_score_iv);
        mScoreLayoutView.setOnClickListener(this);

        mUserAvatarIv = (ImageView) findViewById(R.id.user_avatar_iv);
        mUserNameTv  = (TextView) findViewById(R.id.user_name_tv);
        mUserNumberTv = (TextView) findViewById(R.id.user_number_tv);

        mUserAvatarIv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);

        mPager = (NavViewPager) findViewById(R.id.user_pager_vp);
        int startIndex = 0;
        mNavBar = (NavBarLayoutView) findViewById(R.id.user_nav_navbar);
        mNavBar.setBackgroundColor(getResources().getColor(R.color.bg_head));
        mNavBar.initView(pageFactories);
        mNavBar.setCurrentTab(startIndex);
        mNavBar.setOnTabChangeListener(this);

        mAdapter = new NavPagerAdapter(this, pageFactories);
        mPager.setAdapter(mAdapter);
        // With two pages, a limit of 1 keeps both pages alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(startIndex);
        mAdapter.notifyDataSetChanged();

        // Setting the first item fires no idle scroll state, so the first page is told here.
        // analyticsPage(0, -1) only starts page 0, because -1 has no page to end. With mOldIndex
        // at -1, the next idle event counts as a change even on page 0.
        mPrimaryIndex = startIndex;
        notifyCurrentPageScrollIDLE(startIndex);
        analyticsPage(startIndex, -1);
        mOldIndex = -1;
    }

    /**
     * Guarded because the views exist only after initView. Called from onCreate, onResume and
     * after a nickname change, and it also refreshes the score.
     */
    public void updateUserInfo(){
        if(mUserNameTv != null && mUserNumberTv != null && mUserAvatarIv != null){
            mUserNameTv.setText("" + UserManager.getNickName());
            mUserNumberTv.setText("ID:" + UserManager.getUserNumber());
            GlideUtil.loadImage(this, UserManager.getAvatarUrl(), mUserAvatarIv);
            LogUtil.i(tag, "avatar url = " + UserManager.getAvatarUrl());

            updateViewContent();
        }
    }

    /**
     * Returns the score icon's visible bounds in screen coordinates, taken from
     * getGlobalVisibleRect.
     */
    @Override
    public Rect getScoreImageViewRect() {
        Rect rect = new Rect();
        mScoreImageView.getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public View getView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void updateViewContent(){
        LogUtil.i(tag, "updateViewContent mScoreViewText = " + mScoreView.getText() + " userscore = "
                + UserManager.getUserScore());
        if(mScoreView != null){
            mScoreView.setText("" + UserManager.getUserScore());
        }
    }

    @Override
    public void updateViewContentAnimation(){
        LogUtil.i(tag, "updateViewContentAnimation mScoreViewText = " + mScoreView.getText() + " userscore = "
                + UserManager.getUserScore());
        // Animates from the number now shown to the stored score over 500 ms. For example, if
        // "120" is shown and the score is 150, each frame writes a value from 120 to 150 into the
        // text. Text that is not all digits is replaced directly.
        if(mScoreView != null){
            int duration = 500;
            String content = mScoreView.getText().toString();
            if(TextUtils.isDigitsOnly(content)){
                int contentScore = Integer.parseInt(content);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(contentScore, UserManager.getUserScore());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object object = animation.getAnimatedValue();
                        LogUtil.i(tag, "updateViewContentAnimation onAnimationUpdate value = " + object);
                        if(object instanceof Integer){
                            mScoreView.setText("" + (int)object);
                        }
                    }
                });
                valueAnimator.setTarget(mScoreView);
                valueAnimator.setDuration(duration);
                valueAnimator.start();
            } else {
                updateViewContent();
            }
        }
    }

    @Override
    protected void onResume() {
        // The shared-video id is read before super.onResume(); data is refreshed only when no
        // shared video id is set.
        String vid = ShareUtil.sShareVid;
        super.onResume();

        updateUserInfo();
        if(TextUtils.isEmpty(vid)){
            RefreshDatasUtil.refresh(this);
        }

        // Handled by TaskManager with this activity as context, each time the activity resumes.
        TaskManager.loginIfLogout(this);
    }

    private void initPageFactories() {
        //收藏
        if(pageFactories.isEmpty()){
            pageFactories.add(VideoPage.getFactoryForUserVideoFav(
                    VideoBean.getMetaInfo(),
                    UrlUtil.getUserFavItemListUrl(),
                    false
            ));

            //上传
            pageFactories.add(VideoPage.getFactoryForUserVideoShare(
                    VideoBean.getMetaInfo(),
                    UrlUtil.getUserShareItemListUrl(),
                    false
            ));

            // Analytics names, kept at the same indexes as pageFactories.
            mTabNames.add("user_favor");
            mTabNames.add("user_share");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_topbar_score_layout:
                UmengAnaUtil.anaOtherOp(v.getContext(),"open_score_center");
                // The score centre needs a logged-in user; otherwise a loading toast shows and
                // nothing is requested.
                if (!UserManager.isUserLogin()){
                    ToastUtil.showToast(v.getContext(), R.string.loading_wait);
                    return;
                }
                requestDuiBaUrl(v.getContext());
                break;
            case R.id.user_avatar_iv:
                UmengAnaUtil.anaOtherOp(v.getContext(), "click_avatar");
                // true makes the chooser show its title and grow to its taller fixed height.
                TakePicSelectDialog.launch(v.getContext(),true);
                break;
            case R.id.user_name_tv:
                UmengAnaUtil.anaOtherOp(v.getContext(), "click_nickname");
                // The dialog's onChange posts the new name, then dismisses the dialog if it is
                // still showing.
                final NickNameModifyDialog dialog = new NickNameModifyDialog(this);
                dialog.setOnNickNameListener(new NickNameModifyDialog.OnNickNameListener() {
                    @Override
                    public void onChange(String nickName) {
                        modifyNickName(nickName);
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.user_feedback_tv:
                UmengAnaUtil.anaOtherOp(v.getContext(), "open_feedback");
                FeedbackAgent agent = new FeedbackAgent(v.getContext());
                agent.startFeedbackActivity();
                break;
        }
    }

    /**
     * Shows a loading dialog whose button dismisses it, then requests the score-centre address.
     * Both callbacks act only while that dialog is still showing, so dismissing it discards the
     * reply. A null bean gives a failure toast; otherwise CreditActivity opens with rediurl.
     */
    private void requestDuiBaUrl(final Context context){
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
            public void onSuccess(DuibaBean duibaBean) {
                if(mRequestDuibaDialog != null && mRequestDuibaDialog.isShowing()){
                    mRequestDuibaDialog.dismiss();
                    if(duibaBean == null){
                        ToastUtil.showToast(context, R.string.op_failed);
                    } else {
                        CreditActivity.launch(context, duibaBean.rediurl);
                    }
                }
            }

            @Override
            public void onFail() {
                if(mRequestDuibaDialog != null && mRequestDuibaDialog.isShowing()){
                    ToastUtil.showToast(context, R.string.op_failed);
                    mRequestDuibaDialog.dismiss();
                }
            }
        });
    }
    /**
     * Posts uid and the new nickname; parseResponse turns the raw JSON into a UserBean. On success
     * with a non-null bean, the bean is stored and the views refreshed before the code is checked.
     * The code picks the toast: 0 means changed, 15 means illegal characters, anything else means
     * failure.
     */
    private void modifyNickName(String nickName) {
        RequestParams params = new RequestParams();
        params.put("uid", UserManager.getUserId());
        params.put("nickname", nickName);//新的昵称
        HttpClientSingleton.getInstance().post(this, UrlUtil.getUserModifyUrl(), params,
                new JsonHttpResponseHandler<UserBean>() {
                    @Override
                    protected UserBean parseResponse(String rawJsonData) throws Throwable {
                        return UserBean.getMetaInfo().getItemFromJson(rawJsonData);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonData, UserBean response) {
                        if (response == null) {
                            ToastUtil.showToast(UserActivity.this, "修改昵称失败!");
                        } else {
                            UserManager.setBean(response);
                            updateUserInfo();

                            int code = StrUtil.getCodeFromJSON(rawJsonData);
                            StrUtil.getMsgFromJSON(rawJsonData);
                            if (code == 0) {
                                ToastUtil.showToast(UserActivity.this, "昵称修改成功");
                            } else if (code == 15) {
                                ToastUtil.showToast(UserActivity.this, "昵称含非法字符");
                            } else {
                                ToastUtil.showToast(UserActivity.this, "修改昵称失败!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, String rawJsonData, UserBean errResponse) {
                        ToastUtil.showToast(UserActivity.this, "昵称修改失败， 网络请求出错");
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index="+position+", offset="+positionOffset+", offsetPixels="+positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int index) {
        //当page变化的时候也会调用
        LogUtil.i(this, "onPageSelected", "index="+index);
        // This also fires after onTabSelected has called setCurrentItem. By then mPrimaryIndex
        // already equals index, so onSwitchOut is not repeated, and the old page comes from
        // mTabOldIndex.
        int oldIndex = mPrimaryIndex;
        // Swipe example from 0 to 1: oldIndex 0 differs from 1, so page 0 gets onSwitchOut(1),
        // mPrimaryIndex becomes 1, page 1 gets onSwitchIn(0), and analytics starts "user_share"
        // and ends "user_favor".
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }

            mPrimaryIndex = index;
        } else {
            oldIndex = mTabOldIndex;
        }

        // Keeps the tab bar in step when the change came from a swipe.
        mNavBar.setCurrentTab(index);
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
        }
        analyticsPage(index,oldIndex);
    }

    private List<String> mTabNames = new ArrayList<String>();
    private void analyticsPage(int index,int oldIndex){
        LogUtil.i(tag,"analyticsPage index = " + index + " oldIndex = " + oldIndex + " tabnames size = " + mTabNames.size());
        // A page start is logged only for an index inside mTabNames, and a page end only when
        // oldIndex is also inside it, so -1 ends nothing.
        if(index>=0 && index<mTabNames.size()){
            MobclickAgent.onPageStart(mTabNames.get(index)); //统计页面
            if(oldIndex >=0 && oldIndex < mTabNames.size()){
                MobclickAgent.onPageEnd(mTabNames.get(oldIndex));
            }
        }
    }
    /**
     * Last page told that scrolling settled; compared with the current item on each idle state.
     */
    private int mOldIndex = -1;
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState="+state + " mOldIndex = " + mOldIndex +
                " mPager.getCurrentItem() = " + mPager.getCurrentItem());
        if(state == ViewPager.SCROLL_STATE_IDLE){
            int currentItem = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = " + currentItem + " mOldIndex = " + mOldIndex);
            // A swipe that springs back to the same page reaches idle with an unchanged item and
            // sends no second notice.
            if(mOldIndex != currentItem){
                mOldIndex = currentItem;
                LogUtil.d(this, "onPageScrollStateChanged moldindex = " + mOldIndex);
                notifyCurrentPageScrollIDLE(currentItem);
            }
        }
    }

    private void notifyCurrentPageScrollIDLE(int currentItem){
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + currentItem);
        INavPage newPage = mAdapter.getPage(currentItem);
        LogUtil.i(this, "ScrollIDLE page = " + newPage);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    /**
     * Selecting the current tab does nothing. Otherwise the old page is switched out here, and the
     * switch-in and analytics are left to the onPageSelected that setCurrentItem triggers.
     */
    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index="+index);
        int oldIndex = mPrimaryIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }

            mTabOldIndex = oldIndex;
            mPrimaryIndex = index;
            // Smooth scroll to the chosen page; mPrimaryIndex is already set, so onPageSelected
            // takes its old index from mTabOldIndex.
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap scrolls the page that is current now to its top.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }
    /**
     * -1 until initView sets it to the start index.
     */
    protected int mPrimaryIndex = -1;
    /** The page that onTabSelected switched out, for the onPageSelected that follows. */
    private int mTabOldIndex = -1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open gold-coins view and consumes the key, so the activity
            // stays; only when nothing was dismissed does normal handling run.
            boolean isDismiss = GoldCoinsViewManager.performDismissClick();
            if(isDismiss){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
