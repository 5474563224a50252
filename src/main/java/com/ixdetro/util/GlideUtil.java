/*
 * Loads an image URL into an ImageView through Glide, skipping a null context or view and
 * printing, not throwing, any error Glide raises.
 */
package com.ixdetro.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载（Glide）
 */
public class GlideUtil {

	public static void loadImage(Context context, String url, ImageView imageView) {
		if (context == null || imageView == null) {
			return;
		}
		try {
			Glide.with(context).load(url).into(imageView);
		} catch (Exception e) {
			// 如 Activity 已销毁时 Glide 会抛 IllegalArgumentException
			e.printStackTrace();
		}
	}
}
