/*
 * A contract for building the tab view for a page from a context.
 */
package com.ixdetro.video.view.common;

import android.content.Context;
import android.view.View;

public interface TabFactory {
    View createTab(Context context);
}
