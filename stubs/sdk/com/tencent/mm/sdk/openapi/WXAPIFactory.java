// Plain stand-in for the WeChat SDK's API factory, written from this app's calls only (not the SDK,
// not rebuilt from it). It keeps what it is handed for tests and talks to no network or app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** The last createWXAPI call. */
    public static Context lastContext;
    public static String lastAppId;

    /** The last request any API handle was sent, and that handle's app id. */
    public static SendMessageToWX.Req lastReq;
    public static String lastReqAppId;

    public static IWXAPI createWXAPI(Context context, final String appId) {
        lastContext = context;
        lastAppId = appId;
        return new IWXAPI() {
            @Override
            public void sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                lastReqAppId = appId;
            }
        };
    }
}
