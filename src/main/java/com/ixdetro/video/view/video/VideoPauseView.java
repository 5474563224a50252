/*
 * Overlay shown while a video is paused or has finished. It offers a play button, a replay button,
 * an optional "more" button and an embedded share panel. The child views are looked up once after
 * inflation. Each button click goes to one registered listener, so clicks do nothing until
 * setOnItemClickListener has been called. update passes the current video to the share panel and
 * copies this view's tag onto it.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.VideoBean;

public class VideoPauseView extends RelativeLayout implements View.OnClickListener {

	private static final String tag = VideoPauseView.class.getSimpleName();

	private View mPlayView;
	private View mRePlayView;
	private View mMoreView;
	private VideoShareView mShareView;

	private OnItemClickListener mListener;

	public VideoPauseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoPauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPauseView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after the layout has been inflated, so they cannot be looked up
		// in the constructors.
		initView();
	}

	private void initView() {
		mPlayView = findViewById(R.id.video_pause_play_iv);
		mRePlayView = findViewById(R.id.video_pause_replay_iv);
		mMoreView = findViewById(R.id.video_pause_more_iv);

		mShareView = (VideoShareView) findViewById(R.id.video_share_rl);

		mPlayView.setOnClickListener(this);
		mRePlayView.setOnClickListener(this);
		mMoreView.setOnClickListener(this);
	}

	public void update(VideoBean bean) {
		mShareView.update(bean);
		// The tag is read at call time, so the caller must set this view's tag before calling
		// update for the share panel to receive it.
		mShareView.setTag(getTag());
	}

	/** 设置 更多按钮 是否显示, 隐藏 */
	public void showMore(boolean flag) {
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		mMoreView.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/** 播放结束时显示重播按钮，否则显示播放按钮，表示当前暂停状态 */
	public void toogleView(boolean isFinish) {
		if (isFinish) {
			mRePlayView.setVisibility(View.VISIBLE);
			mPlayView.setVisibility(View.GONE);
		} else {
			mRePlayView.setVisibility(View.GONE);
			mPlayView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onclick");

		// When no listener is registered, the click is logged and dropped.
		if (mListener == null) {
			LogUtil.e(tag, "listener is null");
			return;
		}

		// Dispatch is by view id, so only the three buttons wired in initView reach a listener
		// method.
		switch (v.getId()) {
		case R.id.video_pause_play_iv:
			mListener.onPlayClick(v);
			break;

		case R.id.video_pause_replay_iv:
			mListener.onRePlayClick(v);
			break;

		case R.id.video_pause_more_iv:
			mListener.onMoreClick(v);
			break;

		default:
			break;
		}
	}

	public interface OnItemClickListener {
		void onPlayClick(View v);

		void onRePlayClick(View v);

		void onMoreClick(View v);
	}
}
