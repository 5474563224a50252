/*
 * Stops the player view that is found by id inside the given parent view.
 */
package com.ixdetro.video.view.video;

import android.view.View;

import com.ixdetro.video.R;

public class VideoPlayerUtil {

	public static void stop(View parent) {
		VideoPlayerView playerView = (VideoPlayerView) parent.findViewById(R.id.video_player_view);

		playerView.stop();
	}

}
