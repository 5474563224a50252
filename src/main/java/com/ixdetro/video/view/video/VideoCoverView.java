/*
 * Shows a video's cover image, duration and play count, and passes taps on its play control to a
 * listener. The child views are looked up once when inflation finishes, so update and clicks only
 * work after that. update keeps the item and fills the views from it.
 */
package com.ixdetro.video.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.VideoBean;

public class VideoCoverView extends RelativeLayout implements View.OnClickListener {
	private static final String tag = VideoCoverView.class.getSimpleName();
	private OnItemClickListener mListener;
	private ImageView mCoverView;
	private View mPlayView;
	private VideoBean mItem;
	private TextView mDuringTv;
	private TextView mPlayCountTv;

	public VideoCoverView(Context context) {
		super(context);
	}

	public VideoCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mPlayView = findViewById(R.id.video_play_control_iv);
		mCoverView = (ImageView) findViewById(R.id.video_cover_iv);
		mDuringTv = (TextView) findViewById(R.id.video_duration_tv);
		mPlayCountTv = (TextView) findViewById(R.id.video_play_count_tv);
		mPlayView.setOnClickListener(this);
	}

	public void update(VideoBean item) {
		mItem = item;
		// The cover is loaded from the item's cover value into the image view through the Glide
		// helper.
		GlideUtil.loadImage(getContext(), mItem.cover, mCoverView);
		mDuringTv.setText(mItem.duration);
		// The play count is shown as a fixed prefix followed by the raw count.
		mPlayCountTv.setText("播放"+mItem.play);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onclick");
		// If no listener has been set, a tap is only logged.
		if (mListener == null) {
			LogUtil.i(tag,"onclick mListener is null");
		} else {
			// Only the play control is given this listener, so the play case is the only one that
			// matches.
			switch (v.getId()) {
			case R.id.video_play_control_iv:
				mListener.onPlayClick(v);
				break;
			default:
				break;
			}
		}
	}

	public interface OnItemClickListener {
		public void onPlayClick(View view);
	}
}
