/*
 * Bottom bar that shows elapsed and total time and a seek bar measured in milliseconds of the
 * attached VideoView. After prepared sets the maximum from the duration, a Handler message loop
 * reads the position once a second and updates the played progress, the buffered progress and the
 * elapsed time. The loop stops rescheduling when playback is paused, stopped or at its end, and
 * startProgress and restart start it again. Dragging the seek bar seeks the video. setVideoView
 * must be called before the user drags, because the seek listener has no null check.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;

public class VideoProgressBar extends RelativeLayout {

	private static final String tag = VideoProgressBar.class.getSimpleName();

	private TextView mPlayTime;
	private TextView mTotalTime;
	private SeekBar mSeekBar;

	/**
	 * Message code for the progress loop; handleMessage ignores any other code.
	 */
	private static final int PROGRESS = 110;
	private VideoView mVideoView;

	public VideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoProgressBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void setVideoView(VideoView videoView) {
		mVideoView = videoView;
	}

	private void initView() {
		mPlayTime = (TextView) findViewById(R.id.play_time_tv);
		mTotalTime = (TextView) findViewById(R.id.total_time_tv);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_sb);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress is in milliseconds because the maximum is the duration, so the
					// value goes straight to seekTo. Updates made by the loop itself are skipped,
					// since they only mirror the current position.
					mVideoView.seekTo(progress);
				}
			}
		});
	}

	public int getProgress() {
		return mSeekBar == null ? 0 : mSeekBar.getProgress();
	}

	private String getPlayTime(int ms) {
		// Example: 3725000 ms gives 3725 s, so hour 1, minute 2 and second 5, formatted as
		// 01:02:05.
		int play_time_s = ms / 1000;
		int hour = play_time_s / 60 / 60;
		int minute = play_time_s / 60 % 60;
		int second = play_time_s % 60;

		try {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}

		// Used only when formatting throws. Each part gets a leading zero when it is below ten,
		// and the three parts are joined with no separator.
		String ten_flag = "0";
		int fix_number = 9;
		String hour_time = ten_flag + hour;
		String minute_time = ten_flag + minute;
		String second_time = ten_flag + second;

		if (hour > fix_number) {
			hour_time = hour + "";
		}

		if (minute > fix_number) {
			minute_time = minute + "";
		}

		if (second > fix_number) {
			second_time = second + "";
		}

		LogUtil.i(tag, "time = " + hour_time + minute_time + second_time);
		return hour_time + minute_time + second_time;
	}

	public void prepared(MediaPlayer mp) {
		LogUtil.i(tag, "prepared mp = " + mp);
		if (mVideoView != null) {
			int play_time_ms = mVideoView.getDuration();
			// The maximum is the duration in milliseconds, which matches the positions the loop
			// writes.
			mSeekBar.setMax(play_time_ms);
			mTotalTime.setText(getPlayTime(play_time_ms));

			// Playback is also started here, so finishing preparation is enough to begin playing.
			mVideoView.start();
			progressHandler.sendEmptyMessage(PROGRESS);
		}
	}

	public void reset() {
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
	}

	public void restart() {
		startProgress();
		mSeekBar.setProgress(0);
	}

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != PROGRESS || mVideoView == null) {
				return;
			}

			int ms = mVideoView.getCurrentPosition();
			LogUtil.i(tag, "update progress ms = " + ms + " duration = " + mVideoView.getDuration() + " isPlaysing = "
						  + mVideoView.isPlaying() + " bufferPercentage = " + mVideoView.getBufferPercentage());
			// The loop continues only while the video is playing and before its end. Otherwise no
			// further message is queued, and a later startProgress is needed to resume.
			if (ms < mVideoView.getDuration() && mVideoView.isPlaying()) {
				// The buffered share is converted to milliseconds: 40 percent of a 200000 ms video
				// gives a secondary progress of 80000.
				int bufferProgress = (int) (mVideoView.getBufferPercentage() * mVideoView.getDuration() / 100.0);
				mSeekBar.setSecondaryProgress(bufferProgress);

				mSeekBar.setProgress(ms);
				mPlayTime.setText(getPlayTime(ms));
				// The message re-posts itself, so a single startProgress keeps the loop running.
				sendEmptyMessageDelayed(PROGRESS, 1000);

				super.handleMessage(msg);
			} else {
				LogUtil.i(tag, "progress end ms = " + ms);
			}
		};
	};

	public void startProgress() {
		progressHandler.sendEmptyMessage(PROGRESS);
	}
}
