/*
 * Builds one Weibo multi-message from a ShareContentModel and its optional SinaWeiboMediaModel,
 * then passes it to the share API held by WeiBoUtil. Text is always set. The image and the web
 * page card are added only when their inputs exist, so a model with no media and no file sends
 * text alone.
 */
package com.ixdetro.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Description: 分享到新浪微博，正文、图片和网页卡片放在同一条消息里
 */
public class ShareToSinaWeibo {

    private static final String tag = ShareToSinaWeibo.class.getSimpleName();

    /**
     * WebPage is the only media kind; any other type value, null included, sends no card.
     */
    public enum SinaWeiboMediaType {
        WebPage
    }

    /**
     * The text is the media model's defaultText when there is one. Otherwise it is the desc, with
     * the target URL appended after a space if non-empty, since no web page card carries the link
     * then. The image is the media model's thumbImagePath, else the model's file, and is left out
     * when both are empty. This throws ClassCastException unless ctx is an Activity.
     */
    public static void shareTextAndMedia(Context ctx, ShareContentModel model) {
        SinaWeiboMediaModel media = model.getSinaWeiboMediaModel();
        WeiboMultiMessage message = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        // Example: desc Hello and target URL u with no media text give "Hello u"; a non-empty
        // media defaultText replaces both.
        if (media != null && !TextUtils.isEmpty(media.defaultText)) {
            textObject.text = media.defaultText;
        } else if (!TextUtils.isEmpty(model.getShowTartgUrl())) {
            textObject.text = model.getDesc() + " " + model.getShowTartgUrl();
        } else {
            textObject.text = model.getDesc();
        }
        message.textObject = textObject;

        String imagePath = model.getFilePath();
        // Only emptiness is tested here, not whether the file exists on disk.
        if (media != null && !TextUtils.isEmpty(media.thumbImagePath)) {
            imagePath = media.thumbImagePath;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            message.imageObject = imageObject;
        }

        if (media != null && media.type == SinaWeiboMediaType.WebPage) {
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.title = media.title;
            webpageObject.description = media.description;
            webpageObject.actionUrl = media.actionUrl;
            // The card repeats defaultText, so the same string can appear both as the post text
            // and inside the card.
            webpageObject.defaultText = media.defaultText;
            message.mediaObject = webpageObject;
        }

        LogUtil.i(tag, "shareTextAndMedia text = " + textObject.text + " image = " + imagePath);
        // If initWeibo has not run yet, getWeiboShareAPI builds the API with the default key at
        // this point.
        WeiBoUtil.getInstance().getWeiboShareAPI(ctx).sendRequest((Activity) ctx, message);
    }

}
