// Plain stand-in for the WeChat SDK's send-message request, written from this app's calls only (not
// the SDK, not rebuilt from it).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
