// Plain stand-in for the Weibo SDK's share entry, written from this app's calls only (not the SDK,
// not rebuilt from it). It keeps what it is handed for tests and talks to no network or app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

    /** The last createWeiboAPI call. */
    public static Context lastContext;
    public static String lastAppKey;

    /** The last message any API handle was sent, with its activity and that handle's app key. */
    public static WeiboMultiMessage lastMessage;
    public static Activity lastActivity;
    public static String lastMessageAppKey;

    /** The app key of the last loadAidFromNet call. */
    public static String lastAidAppKey;

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        lastContext = context;
        lastAppKey = appKey;
        return new IWeiboShareAPI() {
            @Override
            public void sendRequest(Activity activity, WeiboMultiMessage message) {
                lastActivity = activity;
                lastMessage = message;
                lastMessageAppKey = appKey;
            }
        };
    }

    /** Answers the aid request locally: a JSON object whose aid names the app key and package. */
    public static String loadAidFromNet(Context context, String appKey) {
        lastAidAppKey = appKey;
        return "{\"aid\":\"" + appKey + "/" + context.getPackageName() + "\"}";
    }
}
