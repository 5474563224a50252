/*
 * Fetches the Weibo SDK's aid for an app key after making sure the SDK's native library is loaded.
 * Repeated calls are fine, because the JVM ignores a second load of a library already loaded by
 * the same class loader.
 */
package com.ixdetro.share;

import android.content.Context;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Description: 微博 SDK 的 aid 获取
 */
public class WeiboSDKUtil {

    /**
     * The Weibo SDK's native library (libweibosdkcore.so), which the aid request needs.
     */
    private static final String WEIBO_NATIVE_LIB = "weibosdkcore";

    /**
     * Loads the native library first, so without it this throws UnsatisfiedLinkError and asks
     * nothing. Otherwise it returns the SDK's answer to the aid request for appKey.
     */
    public static String loadAidFromNet(Context context, String appKey) {
        System.loadLibrary(WEIBO_NATIVE_LIB);
        return WeiboShareSDK.loadAidFromNet(context.getApplicationContext(), appKey);
    }

}
