// Plain stand-in for the Tencent QQ SDK's QQ share, written from this app's calls only (not the SDK,
// not rebuilt from it). It keeps what it is handed for tests and talks to no network.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    /** The last shareToQQ call, and the token of the sharer that made it. */
    public static Bundle lastShare;
    public static Activity lastActivity;
    public static IUiListener lastListener;
    public static QQToken lastToken;

    public final Context context;
    public final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Only records the call, unlike the Tencent SDK, whose shareToQQ launches QQ to carry out
        // the share.
        lastActivity = activity;
        lastShare = params;
        lastListener = listener;
        lastToken = token;
    }
}
