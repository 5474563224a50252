/*
 * Inline video player built from a cover, a loading indicator, a VideoView, a progress bar and a
 * pause overlay, whose visibilities are switched between the cover, playing and paused states.
 * updateView binds a video item and must run before play, rePlay or pause, because they read the
 * item's id and URL. A tap on the root toggles pause and play, and the cover and overlay buttons
 * start or restart playback. The MediaPlayer callbacks hide the loading view, report errors as a
 * toast and switch to the finished overlay. A static reference to the last view that started
 * playing lets a new play stop a different item, and lets resetPlayer stop it from outside.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.util.AnalysisUtil;
import com.ixdetro.video.util.UmengAnaUtil;
import com.ixdetro.video.util.UrlUtil;

public class VideoPlayerView extends RelativeLayout {

	private static final String tag = VideoPlayerView.class.getSimpleName();

	private View mRootView;
	private VideoView mVideoView;
	private VideoCoverView mCoverView;
	private View mLoadingView;
	private VideoProgressBar mProgressBar;
	private VideoPauseView mPauseView;

	/**
	 * The last player that called play, shared by all instances, so that starting a different item
	 * stops the previous one.
	 */
	public static VideoPlayerView sPlayerView;

	// whether the pause view shows the more button
	private boolean mShowMore;
	private VideoBean mItem;

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayerView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LogUtil.i(tag, "onFinishInflate");
		initView();
	}

	public String getPlayId() {
		// Returns an empty string rather than null, so play can call equalsIgnoreCase on it
		// without a null check.
		return mItem == null ? "" : mItem.id;
	}

	public VideoProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void updateView(VideoBean bean) {
		this.mItem = bean;

		mCoverView.update(bean);
		// The overlay's tag must be set before its update call, because update copies the tag on
		// to the share panel.
		mPauseView.setTag(getTag());
		mPauseView.update(bean);
		// Uses the flag last given to showMore, so showMore must be called before updateView to
		// take effect for this item.
		mPauseView.showMore(mShowMore);

		// Clears the progress left over from a previously bound item.
		mProgressBar.reset();
	}

	public void showMore(boolean flag) {
		this.mShowMore = flag;
	}

	public VideoView getVideoView() {
		return mVideoView;
	}

	/******************************      初始化      ******************************/

	private void initView() {
		mRootView = findViewById(R.id.video_play_rl);
		mVideoView = (VideoView) findViewById(R.id.video_vv);
		mCoverView = (VideoCoverView) findViewById(R.id.video_cover_rl);
		mLoadingView = findViewById(R.id.video_loading_rl);

		mProgressBar = (VideoProgressBar) findViewById(R.id.video_progress_bar);
		// The progress bar needs the VideoView to read position and duration and to seek when the
		// bar is dragged.
		mProgressBar.setVideoView(mVideoView);
		mProgressBar.setVisibility(View.GONE);

		mPauseView = (VideoPauseView) findViewById(R.id.video_pause_view_rl);
		mPauseView.setVisibility(View.GONE);

		LogUtil.i(tag, "BufferPercentage = " + mVideoView.getBufferPercentage());

		initListener();
	}

	private void initListener() {
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible overlay means paused or finished. Playback resumes only if the video
				// has already moved past position zero; otherwise the tap does nothing.
				if (mPauseView.getVisibility() == View.VISIBLE) {
					if (videoIsPrepared()) {
						play();
					}
				} else { // 当前在播放，点击一下，暂停视频
					pause();
				}
			}
		});

		mCoverView.setOnItemClickListener(new VideoCoverView.OnItemClickListener() {
			@Override
			public void onPlayClick(View v) {
				play();
			}
		});

		mPauseView.setOnItemClickListener(new VideoPauseView.OnItemClickListener() {
			@Override
			public void onPlayClick(View v) {
				play();
			}

			@Override
			public void onRePlayClick(View v) {
				rePlay();
			}

			@Override
			public void onMoreClick(View v) {
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtil.i(tag, "onPrepared mp = " + mp);
				mLoadingView.setVisibility(View.GONE);
				mLoadingView.setTag("onPrepared");
				// prepared sets the seek bar maximum from the duration, starts the video and
				// begins the once-per-second progress updates.
				mProgressBar.prepared(mp);
				LogUtil.i(tag, "BufferPercentage = " + mVideoView.getBufferPercentage());
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.i(tag, "onError mp = " + mp);
				LogUtil.i(tag, "onError what = " + what);
				LogUtil.i(tag, "onError extra = " + extra);

				ToastUtil.showToast(getContext(), R.string.video_play_error_try);

				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtil.i(tag, "onCompletion mp = " + mp);

				// With no player, the view goes back to the cover; otherwise the overlay is shown
				// with the replay button.
				if (mp == null) {
					stop();
				} else {
					showFinishView(true);
				}
			}
		});

	}

	/******************************      播放控制      ******************************/

	/**
	 * 视频加载完毕标志
	 */
	private boolean videoIsPrepared() {
		// Readiness means the current position is above zero, so a video that is prepared but has
		// not yet advanced counts as not ready.
		boolean flag = false;
		if (mProgressBar != null) {
			LogUtil.i(tag, "getCurrentPosition = " + mVideoView.getCurrentPosition());
			if (mVideoView.getCurrentPosition() > 0) {
				flag = true;
			}
		}

		return flag;
	}

	public void play() {
		//umeng ANA
		UmengAnaUtil.anaVideoOp(getContext(), "play");

		//自己的统计
		AnalysisUtil.event(getContext(), mItem.id, UrlUtil.AnaActionType.Play);

		LogUtil.i(tag, "getTag = " + getTag());

		// A previous player bound to a different id (compared ignoring case) is stopped and reset
		// to its cover before this one takes over.
		if (sPlayerView != null && !sPlayerView.getPlayId().equalsIgnoreCase(getPlayId())) {
			sPlayerView.stop();
		}

		showPlayingView();
		sPlayerView = this;

		// A video that has already played resumes where it was and restarts the progress loop.
		// Otherwise the URL is set and playback starts from zero, and the progress updates begin
		// later from the prepared callback.
		if (videoIsPrepared()) {
			mVideoView.start();
			mProgressBar.startProgress();
		} else {
			mVideoView.setVideoURI(Uri.parse(mItem.videoURL));
			mVideoView.seekTo(0);
			mVideoView.start();
		}
	}

	private void rePlay() {
		//umeng ANA
		UmengAnaUtil.anaVideoOp(getContext(), "replay");

		//自己的统计
		AnalysisUtil.event(getContext(), mItem.id, UrlUtil.AnaActionType.Replay);

		mVideoView.seekTo(0);
		mVideoView.start();
		// restart posts a progress update and sets the bar back to zero right away.
		mProgressBar.restart();
		showPlayingView();

		// Hidden again after showPlayingView, which shows the loading view whenever the position
		// is still zero, as it may be right after seekTo(0).
		mLoadingView.setVisibility(View.GONE);
	}

	private void pause() {
		//自己的统计
		AnalysisUtil.event(getContext(), mItem.id, UrlUtil.AnaActionType.Pause);

		//umeng ANA
		UmengAnaUtil.anaVideoOp(getContext(), "pause");

		// The video is paused only if it is playing; the overlay is shown in either case.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}

		// 显示暂停启动的控件
		showPauseView(false);
	}

	public void stop() {
		if (mVideoView.isPlaying()) {
			// stopPlayback runs only while playing; for a paused video only the views are reset.
			mVideoView.stopPlayback();
		}
		
		resetView();
	}

	public void resetView() {
		mCoverView.setVisibility(View.VISIBLE);
		mPauseView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	/******************************      显示模块切换      ******************************/

	private void showPauseView(boolean isFinish) {

		mCoverView.setVisibility(View.GONE);
		mPauseView.setVisibility(View.VISIBLE);
		// Always shows the play button here; showFinishView switches it to replay afterwards.
		mPauseView.toogleView(false);
		mLoadingView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		// 未结束且还没有播放过时，恢复为封面界面
		if (!isFinish && !videoIsPrepared()) {
			resetView();
		}
	}

	private void showPlayingView() {
		mCoverView.setVisibility(View.GONE);
		mPauseView.setVisibility(View.GONE);

		mLoadingView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);

		mProgressBar.setVisibility(View.VISIBLE);
		// The loading indicator stays up until the position moves past zero or the prepared
		// callback hides it.
		if (!videoIsPrepared()) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	private void showFinishView(boolean isFinish) {

		showPauseView(isFinish);
		mPauseView.toogleView(isFinish);
	}

	/**
	 * 视频是否正在播放
	 */
	public boolean isPlaying() {
		if (mVideoView != null) {
			return mVideoView.isPlaying();
		} else {
			return false;
		}
	}

	/**
	* 仅仅是暂停播放，没有重置数据
	*/
	public void pausePlay() {
		pause();
	}

	/**
	 * Stops whichever player started last, for callers that hold no reference to it.
	 */
	public static void resetPlayer() {
		if (sPlayerView != null) {
			sPlayerView.stop();
		}
	}

}
