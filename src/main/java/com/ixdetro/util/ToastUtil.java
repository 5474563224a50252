/*
 * Shows short toasts through the application context, so a toast holds no reference to the calling
 * activity; a null context or text shows nothing.
 */
package com.ixdetro.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, int resId) {
		if (context != null) {
			showToast(context, context.getString(resId));
		}
	}

	public static void showToast(Context context, String msg) {
		if (context != null && msg != null) {
			Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
