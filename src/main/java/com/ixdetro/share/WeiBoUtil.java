/*
 * Keeps a single IWeiboShareAPI per process behind a lazily created singleton. initWeibo may set
 * it with a chosen key. Otherwise getWeiboShareAPI builds it with the default key on first use.
 * Both methods lock the instance, so they never race each other.
 */
package com.ixdetro.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.video.config.Const;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Holds the one Weibo share API of the process, built from the application context.
 */
public class WeiBoUtil {

    private static WeiBoUtil sInstance;

    /**
     * Replaced by every initWeibo call; getWeiboShareAPI fills it only when it is null, so a key
     * set through initWeibo stays in use.
     */
    private IWeiboShareAPI mWeiboShareAPI;

    public static synchronized WeiBoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WeiBoUtil();
        }
        return sInstance;
    }

    /**
     * Builds the share API for appKey, or for Const.SinaConstants.APP_KEY when appKey is empty,
     * replacing any earlier one.
     */
    public synchronized void initWeibo(Activity activity, String appKey) {
        String key = TextUtils.isEmpty(appKey) ? Const.SinaConstants.APP_KEY : appKey;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(), key);
    }

    /**
     * 没有初始化过时用默认 appKey 初始化
     */
    public synchronized IWeiboShareAPI getWeiboShareAPI(Context ctx) {
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ctx.getApplicationContext(), Const.SinaConstants.APP_KEY);
        }
        return mWeiboShareAPI;
    }

}
