/*
 * Shares a ShareContentModel to QQ through the Tencent SDK. On first use, share builds a static
 * QQShare from the Tencent instance that TencentUtils returns, or from a new one created with the
 * app key. It then packs the model into a Bundle, with the given number as the key type, and hands
 * it to QQShare, which starts the share with a listener built for that call. On error or cancel
 * the listener clears ShareUtil.sShareVid and shows a toast; completion does nothing here.
 */
package com.ixdetro.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareToQQ {

    private static final String tag = ShareToQQ.class.getSimpleName();

    /**
     * Cached across calls and Activities. It keeps the context and token of the first call, and
     * later calls reuse it even if TencentUtils would now return a different instance.
     */
    private static QQShare mQQShare;

    public static void share(Context ctx, int type, final ShareContentModel shareImgModel) {
        if (mQQShare == null) {
            Tencent mTencent;
            if (TencentUtils.getInstance().getTencent(ctx) == null) {//没有现成实例时新建
                LogUtil.i(tag, "share appctx = " + ctx.getApplicationContext() + " appkey = " + Const.QQConstants.APP_KEY);
                mTencent = Tencent.createInstance(Const.QQConstants.APP_KEY, ctx);
            } else {
                mTencent = TencentUtils.getInstance().getTencent(ctx);
            }
            mQQShare = new QQShare(ctx, mTencent.getQQToken());
        }

        Bundle mQQShareParams = new Bundle();
        // The title, URL and description getters never return null, so those three are always put,
        // possibly as empty strings; only a null file path is left out.
        if (shareImgModel.getTitle() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_TITLE, shareImgModel.getTitle());
        if (shareImgModel.getShowTartgUrl() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareImgModel.getShowTartgUrl());
        if (shareImgModel.getDesc() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareImgModel.getDesc());
        if (shareImgModel.getFilePath() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImgModel.getFilePath());
        mQQShareParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, ctx.getString(R.string.app_name));
        mQQShareParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);

        // ctx must be an Activity, which the SDK call takes; any other Context throws
        // ClassCastException here.
        QQShare((Activity) ctx, mQQShareParams);
    }

    private static void QQShare(final Activity mActivity, Bundle mQQShareParams) {

        // The listener is built for each share, so its toasts go through the Activity that started
        // this share.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
                com.ixdetro.video.util.ShareUtil.sShareVid = null;
                Toast.makeText(mActivity, R.string.share_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                com.ixdetro.video.util.ShareUtil.sShareVid = null;
                Toast.makeText(mActivity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }
        };
        mQQShare.shareToQQ(mActivity, mQQShareParams, listener);
    }

}
