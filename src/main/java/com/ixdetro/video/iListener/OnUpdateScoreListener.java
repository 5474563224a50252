/*
 * Contract for a score display that exposes its view and score image bounds and refreshes with or
 * without animation.
 */
package com.ixdetro.video.iListener;

import android.graphics.Rect;
import android.view.View;

public interface OnUpdateScoreListener {
	public View getView();
	public void updateViewContent();
	public void updateViewContentAnimation();
	public Rect getScoreImageViewRect();
}
