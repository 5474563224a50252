/*
 * Sizes the view with id video_player_view inside a given layout to the display width and a 4:3
 * height.
 */
package com.ixdetro.video.util;

import android.view.View;
import android.widget.LinearLayout;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;

public class VideoViewUtil {
	private static final String tag = VideoViewUtil.class.getSimpleName();

	/***
	 * 设置视频播放视图宽高
	 */
	public static void setVideoPlayerViewSize(View contentView) {
		View videoPlayerView = contentView.findViewById(R.id.video_player_view);
		// 视频播放布局
		int videoPlayerViewWidth = DeviceUtil
				.getDisplayW(contentView.getContext());
		// Height is three quarters of the width, e.g. 1080 px wide gives 810 px high.
		int videoPlayerViewHeight = (int) (videoPlayerViewWidth * 0.75);
		// The cast requires the view's params to be LinearLayout params; when there are none, new
		// ones are created with the computed size.
		LinearLayout.LayoutParams videoPlayerParams = (LinearLayout.LayoutParams) videoPlayerView.getLayoutParams();
		LogUtil.i(tag, "createItemView params = " + videoPlayerParams);
		if (videoPlayerParams == null) {
			videoPlayerParams = new LinearLayout.LayoutParams(
					videoPlayerViewWidth, videoPlayerViewHeight);
		}
		videoPlayerParams.width = videoPlayerViewWidth;
		videoPlayerParams.height = videoPlayerViewHeight;
		videoPlayerView.setLayoutParams(videoPlayerParams);
	}

}
