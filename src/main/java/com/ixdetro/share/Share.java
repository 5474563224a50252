/*
 * Routes a share request to one platform helper according to ShareType, with one entry point per
 * content kind plus a generic share. The four methods differ only in the WeChat message kind and
 * in the number given to ShareToQQ or ShareToQZone, which those helpers put in the SDK's key-type
 * field. Sina Weibo always goes to shareTextAndMedia. For Other, a non-empty file path sends the
 * file through the system chooser, and otherwise the description is sent as text. A null or
 * unmatched ShareType does nothing.
 */
package com.ixdetro.share;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.io.File;

public class Share {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 3;

    public static void shareImage(Context context, ShareType shareType, ShareContentModel model) {
        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.Image);
        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.Image);
        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            // filePath starts as an empty string in ShareContentModel and is null after
            // setImgFile(null); isEmpty treats both as no file, so the text branch is taken.
            if (TextUtils.isEmpty(model.getFilePath())) {
                ShareToOther.shareText(context, model.getDesc());
            } else {
                ShareToOther.share(context, new File(model.getFilePath()));
            }
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, 5, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, 1, model);
        }
    }

    public static void shareWebPage(Context context, ShareType shareType, ShareContentModel model) {
        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.WebPage);
        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.WebPage);
        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            if (TextUtils.isEmpty(model.getFilePath())) {
                String shareStr = model.getDesc();
                // getShowTartgUrl never returns null, so only the empty check matters. For
                // example, desc Watch this with URL u becomes Watch this u, which shareText then
                // prefixes with ShareInfo.SHARE_ADD_STRING.
                if (!TextUtils.isEmpty(model.getShowTartgUrl())) {
                    shareStr = shareStr + " " + model.getShowTartgUrl();
                }
                ShareToOther.shareText(context, shareStr);
            } else {
                ShareToOther.share(context, new File(model.getFilePath()));
            }
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, 1, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, 0, model);
        }
    }

    public static void shareText(Context context, ShareType shareType, ShareContentModel model) {
        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.Text);
        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.Text);
        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            // Unlike the other entry points, Other here ignores any file path and always sends the
            // description as text.
            ShareToOther.shareText(context, model.getDesc());
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, 1, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, 1, model);
        }
    }

    /**
     * shareContentType serves two roles. For WeChat it indexes WXOP.values() by ordinal, so a
     * value outside that range throws ArrayIndexOutOfBoundsException; for QQ and QZone it is
     * passed unchanged as the key type. The caller must pick a number that is right for the target
     * it selects.
     */
    public static void share(Context context, ShareType shareType, int shareContentType, ShareContentModel model) {
        if (shareType == ShareType.WX_Session) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneSession, model, ShareToWX.WXOP.values()[shareContentType]);
        } else if (shareType == ShareType.WX_Timeline) {
            ShareToWX.share(context, SendMessageToWX.Req.WXSceneTimeline, model, ShareToWX.WXOP.values()[shareContentType]);
        } else if (shareType == ShareType.Sina_weibo) {
            ShareToSinaWeibo.shareTextAndMedia(context, model);
        } else if (shareType == ShareType.Other) {
            if (TextUtils.isEmpty(model.getFilePath())) {
                ShareToOther.shareText(context, model.getDesc());
            } else {
                ShareToOther.share(context, new File(model.getFilePath()));
            }
        } else if (shareType == ShareType.QQ) {
            ShareToQQ.share(context, shareContentType, model);
        } else if (shareType == ShareType.QZONE) {
            ShareToQZone.share(context, shareContentType, model);
        }
    }

}
