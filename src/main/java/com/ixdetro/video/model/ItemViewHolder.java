/*
 * Binds a bean's data into an already built item view at a list position.
 */
package com.ixdetro.video.model;

import android.content.Context;

public interface ItemViewHolder<T extends ItemBean> {

	void updateView(Context ctx, int position, T bean);

}
