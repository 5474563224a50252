/*
 * An action bar with favorite, comment and share buttons for one video. update stores the item and
 * shows its counts and favorite icon. Tapping favorite flips the flag and the count at once in
 * both the view and the item, then posts the change to the server. While that request runs,
 * further favorite taps only show a toast, and if it fails the flag, count and icon are restored.
 * Share builds a title and description for the share helper; comment taps go to a listener, which
 * also turns on comment clicks.
 */
package com.ixdetro.video.view.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.AnalysisUtil;
import com.ixdetro.video.util.HttpClientSingleton;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.util.UmengAnaUtil;
import com.ixdetro.video.util.UrlUtil;

public class VideoOpMenu extends LinearLayout implements View.OnClickListener {
	private static final String tag = VideoOpMenu.class.getSimpleName();
	private TextView mFavTv;
	private TextView mCommentTv;
	private TextView mShareTv;
	private View mFavView;
	private View mCommentView;
	private View mShareView;
	private VideoBean mItem;
	private boolean mFavRequesting = false;
	/** The favorite count before the tap whose request is running, for the failure rollback. */
	private int mFavBefore;
	private OnCommentClickListener mListener;
	private ImageView mFavIcon;

	public VideoOpMenu(Context context) {
		super(context);
	}

	public VideoOpMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoOpMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * The comment view is only made clickable here, so comment taps do nothing until a listener is
	 * set after inflation.
	 */
	public void setOnCommentClickListener(OnCommentClickListener listener) {
		mListener = listener;
		if(mCommentView != null){
			mCommentView.setOnClickListener(this);
		}
	}

	public void update(VideoBean item) {
		mItem = item;
		mFavTv.setText(item.favor + "");
		if (mItem.isFav) {
			mFavIcon.setImageResource(R.drawable.op_fav_selected);
		} else {
			mFavIcon.setImageResource(R.drawable.op_fav_normol);
		}

		mCommentTv.setText(item.comment + "");

		mShareTv.setText(item.share + "");
	}
	
	public void clearCommentViewBG(){
		if(mCommentView != null){
			// Passing null removes the background entirely.
			mCommentView.setBackgroundDrawable(null);
		}
	}

	private void initView() {
		mFavTv = (TextView) findViewById(R.id.video_fav_tv);
		mFavIcon = (ImageView)findViewById(R.id.video_fav_iv);
		mCommentTv = (TextView) findViewById(R.id.video_comment_tv);
		mShareTv = (TextView) findViewById(R.id.video_share_tv);

		mFavView = findViewById(R.id.video_fav_ll);
		mCommentView = findViewById(R.id.video_comment_ll);
		mShareView = findViewById(R.id.video_share_ll);

		mFavView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_fav_ll:
			UmengAnaUtil.anaOtherOp(v.getContext(), "fav_video");
			// increaseFav sets mFavRequesting through request, so the state from before the call
			// has to be saved here.
			boolean wasRequesting = mFavRequesting;
			increaseFav();
			// This reads isFav after increaseFav. If a request was already running, nothing was
			// toggled and no event is sent.
			if(!wasRequesting && mItem.isFav){
				AnalysisUtil.event(getContext(),mItem.id,UrlUtil.AnaActionType.Favor);
			}
			break;
		case R.id.video_comment_ll:
			if(mListener != null){
				mListener.onCommentClick(v);
			}
			break;
		case R.id.video_share_ll:
			UmengAnaUtil.anaOtherOp(v.getContext(), "share_video");
			// The share event is sent as soon as the button is tapped, before the share screen
			// opens.
			AnalysisUtil.event(getContext(),mItem.id,UrlUtil.AnaActionType.Share);
			
			String appName = getResources().getString(R.string.app_name);
			String title = mItem.name;
			// An empty video name falls back to the app name as the share title.
			if(TextUtils.isEmpty(title)){
				title = appName;
			}
			String slogan = getResources().getString(R.string.slogan);
			StringBuilder desc = new StringBuilder();
			// The slogan hashtag is added only when the video has a name, so nameless videos get
			// just the app mention and the fixed tag.
			desc.append("我在@").append(appName).append(" #发现视频# ").append(TextUtils.isEmpty(mItem.name) ? "" : "#" + slogan + "#");
			ShareUtil.initShareWeb(getContext(), VideoBean.getMetaInfo(), mItem, mItem.cover, title, desc.toString());
			break;

		default:
			break;
		}
	}

	private void increaseFav() {
		if (mFavRequesting) {
			ToastUtil.showToast(getContext(), R.string.requesting);
		} else {
			// The flag is flipped first, and the direction of the count change below follows the
			// new value.
			mItem.isFav = !mItem.isFav;
			String favStr = mFavTv.getText().toString();
			if (!TextUtils.isDigitsOnly(favStr)) {
				ToastUtil.showToast(getContext(), R.string.op_failed);
			} else {
				int favCount;
				if (mItem.isFav) {// 喜欢
					favCount = Integer.parseInt(favStr) + 1;
				} else {// 取消喜欢
					favCount = Integer.parseInt(favStr) - 1;
				}
				// The count never goes below zero; for example, un-favoriting with a displayed "0"
				// gives -1, which is clamped to 0.
				if (favCount < 0) {
					favCount = 0;
				}
				mFavTv.setText(favCount + "");
				if (mItem.isFav) {
					mFavIcon.setImageResource(R.drawable.op_fav_selected);
				} else {
					mFavIcon.setImageResource(R.drawable.op_fav_normol);
				}
				// The count shown before the tap is saved for rollback; for example, favoriting at
				// "12" shows 13 and saves 12.
				mFavBefore = Integer.parseInt(favStr);
				mItem.favor = favCount;
				request(UrlUtil.getUserFavActionUrl(), false);
			}
		}
	}
	
	/**
	 * Posts the user id and video id to the given URL; isShare only controls whether the toasts
	 * and the rollback below run.
	 */
	private void request(String url,final boolean isShare) {
		// Set before the post so a second tap is blocked while this one is running.
		mFavRequesting = true;
		RequestParams params = new RequestParams();
		params.put("uid", UserManager.getUserId());
		params.put("vid", mItem.id);
		HttpClientSingleton.getInstance().post(getContext(), url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(!isShare){
					if (mItem.isFav) {
						ToastUtil.showToast(getContext(), R.string.fav_successed);
					} else {
						ToastUtil.showToast(getContext(), R.string.unfav_successed);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				if(!isShare){
					// The server call failed, so the local favorite flag and count are put back.
					mItem.isFav = !mItem.isFav;
					mItem.favor = mFavBefore;
					mFavTv.setText(mFavBefore + "");
					ToastUtil.showToast(getContext(), R.string.op_failed);
					mFavIcon.setImageResource(mItem.isFav ? R.drawable.op_fav_selected : R.drawable.op_fav_normol);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Clearing the flag here lets the next favorite tap send a new request.
				mFavRequesting = false;
			}
		});
	}

	public interface OnCommentClickListener {
		public void onCommentClick(View view);
	}
}
