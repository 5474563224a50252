/*
 * Shares to QZone through the Tencent SDK. share replaces an empty title, description or target
 * URL with, in turn, the app name, the default notice string or Const.URL.SHARE_HOST_MAIN. It puts
 * the model's file path in a one-element image list when the path is not empty, and passes the
 * type as the QZone key type. QZoneShare gets a Tencent instance from TencentUtils or creates one,
 * then calls shareToQzone with a listener that toasts success, failure or cancel. Unlike
 * ShareToQQ, nothing is cached between calls.
 */
package com.ixdetro.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Description: qq空间分享
 */
public class ShareToQZone {

    private static final String tag = ShareToQZone.class.getSimpleName();

    public static void share(final Context ctx, int type, ShareContentModel shareImgModel) {
        LogUtil.i(tag, "share type = " + type);
        // The getters turn null into an empty string, so isEmpty below catches both cases. The
        // originals are kept for the checks, while the m-prefixed copies carry what is sent.
        final String title = shareImgModel.getTitle();
        final String desc = shareImgModel.getDesc();
        final String target = shareImgModel.getShowTartgUrl();

        String mTitle = title;
        String mDesc = desc;
        String mTarget = target;

        // For example, a model made with ShareContentModel(localFile) has no title, description or
        // URL, so all three defaults are used and the image list holds only localFile.
        if (TextUtils.isEmpty(title)) {
            mTitle = ctx.getResources().getString(R.string.app_name);
        }
        if (TextUtils.isEmpty(desc)) {
            mDesc = ctx.getResources().getString(R.string.share_default_notice);
        }
        if (TextUtils.isEmpty(target)) {
            mTarget = Const.URL.SHARE_HOST_MAIN;
        }

        Bundle mQZoneShareParams = new Bundle();
        mQZoneShareParams.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, type);
        mQZoneShareParams.putString(QzoneShare.SHARE_TO_QQ_TITLE, mTitle);
        mQZoneShareParams.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mTarget);
        mQZoneShareParams.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, mDesc);
        // The list is put even when empty, so the image key is always present in the Bundle.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(shareImgModel.getFilePath())) {
            imageUrls.add(shareImgModel.getFilePath());
        }
        mQZoneShareParams.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        // ctx must be an Activity; the cast throws ClassCastException otherwise.
        QZoneShare((Activity) ctx, mQZoneShareParams);

    }

    private static void QZoneShare(final Activity mActivity, Bundle mQZoneShareParams) {
        Tencent mTencent;
        if (TencentUtils.getInstance().getTencent(mActivity) == null) {//没有现成实例时新建
            // Created from the application context, whereas ShareToQQ passes the given context.
            mTencent = Tencent.createInstance(Const.QQConstants.APP_KEY, mActivity.getApplicationContext());
        } else {
            mTencent = TencentUtils.getInstance().getTencent(mActivity);
        }

        // Built for each share, so its toasts go through the Activity that started this share.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Toast.makeText(mActivity, R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mActivity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }
        };
        mTencent.shareToQzone(mActivity, mQZoneShareParams, listener);
    }

}
