// Plain stand-in for the Tencent QQ SDK's entry class, written from this app's calls only (not the
// SDK, not rebuilt from it). It keeps what it is handed for tests and talks to no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Extras of a result intent that onActivityResultData reads. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    /** The shared instance: the last one createInstance made, null before the first. */
    public static Tencent sInstance;

    /** The last shareToQzone call. */
    public static Bundle lastQzoneShare;
    public static Activity lastQzoneActivity;
    public static IUiListener lastQzoneListener;

    /** The last onActivityResultData call. */
    public static int lastRequestCode;
    public static int lastResultCode;
    public static Intent lastResultData;

    public final String appId;
    public final Context context;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
        mToken = new QQToken(appId);
    }

    /** Returns the shared instance while its app id matches, else makes and shares a new one. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.appId.equals(appId)) {
            sInstance = new Tencent(appId, context);
        }
        return sInstance;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        // Only records the call, so the listener is never called from here, unlike the Tencent
        // SDK, whose shareToQzone launches QQ to post the share.
        lastQzoneActivity = activity;
        lastQzoneShare = params;
        lastQzoneListener = listener;
    }

    /**
     * RESULT_CANCELED reports onCancel; a result intent holding KEY_ERROR_CODE reports onError
     * with that code and KEY_ERROR_MSG / KEY_ERROR_DETAIL; anything else reports onComplete with
     * KEY_RESPONSE (null without an intent).
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Returns nothing in this stub, unlike the Tencent SDK, whose onActivityResultData returns
        // a boolean.
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastResultData = data;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data != null && data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, 0),
                    data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            listener.onComplete(data == null ? null : data.getStringExtra(KEY_RESPONSE));
        }
    }
}
