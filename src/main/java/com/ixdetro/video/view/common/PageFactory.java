/*
 * Defines how a page view is built from a context and a Bundle.
 */
package com.ixdetro.video.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface PageFactory {
	View createPage(Context context, Bundle args);
}
