/*
 * Builds a WeChat media message from a ShareContentModel and sends it to a chat or the timeline.
 * share picks the media object from the requested WXOP and from whether the model's file exists.
 * It adds a JPEG thumbnail from thumbData when the object is not text. It then sends the message
 * through an API created for the configured app id on the application context.
 */
package com.ixdetro.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.ixdetro.video.config.Const;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Description: 分享到微信好友或朋友圈
 */
public class ShareToWX {

    private static final String tag = ShareToWX.class.getSimpleName();

    /**
     * Share.share picks these by ordinal: 0 image, 1 text, 2 web page. Keep the order.
     */
    public enum WXOP {
        Image,
        Text,
        WebPage
    }

    /**
     * 缩略图的最长边（像素）
     */
    private static final int THUMB_SIZE = 150;

    /**
     * scene WXSceneTimeline sends to the timeline, any other value to a session. The message
     * always carries the title and desc. An image share whose file is missing falls back to text;
     * the text is the desc with the target URL appended after a space if non-empty. Image and web
     * page shares carry a thumbnail of the model's file when it can be decoded.
     */
    public static void share(Context ctx, int scene, ShareContentModel model, WXOP op) {
        String imagePath = model.getFilePath();
        // hasImage needs a non-empty path that exists on disk; it gates both the image object and
        // the thumbnail.
        boolean hasImage = !TextUtils.isEmpty(imagePath) && new File(imagePath).exists();

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = model.getTitle();
        msg.description = model.getDesc();
        // A web page share always takes this branch, even with an empty target URL; only the image
        // branch falls back to text.
        if (op == WXOP.WebPage) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = model.getShowTartgUrl();
            msg.mediaObject = webpageObject;
        } else if (op == WXOP.Image && hasImage) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = imagePath;
            msg.mediaObject = imageObject;
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = model.getDesc();
            if (!TextUtils.isEmpty(model.getShowTartgUrl())) {
                textObject.text = textObject.text + " " + model.getShowTartgUrl();
            }
            msg.mediaObject = textObject;
        }
        // Text messages never get a thumbnail. For image and web page messages, thumbData can
        // still return null when decoding fails, and then no thumbnail is sent.
        if (hasImage && !(msg.mediaObject instanceof WXTextObject)) {
            msg.thumbData = thumbData(imagePath);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is the op name followed by the millisecond clock, so two shares of the same op
        // in the same millisecond get the same tag.
        req.transaction = op.name() + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == SendMessageToWX.Req.WXSceneTimeline
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        LogUtil.i(tag, "share scene = " + req.scene + " op = " + op + " image = " + imagePath);
        // A new API object is created from the application context on every share.
        IWXAPI api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), Const.WxConstants.APP_ID);
        api.sendReq(req);
    }

    /**
     * The image scaled so its longer side is at most THUMB_SIZE, as JPEG bytes; null if the file
     * cannot be decoded.
     */
    private static byte[] thumbData(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        // The scale is capped at 1, so small images are never enlarged. Example: 600x300 gives
        // 150/600 = 0.25 and a 150x75 thumbnail, while 100x80 keeps scale 1 and stays 100x80.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 keeps the bytes small; any transparent pixels lose their alpha.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

}
