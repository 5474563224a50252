// Plain stand-in for the WeChat SDK's API handle, written from this app's calls only (not the SDK,
// not rebuilt from it). WXAPIFactory makes the one implementation, which records what it is sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /**
     * Returns nothing in this stub, unlike the WeChat SDK's IWXAPI, whose sendReq returns a
     * boolean.
     */
    void sendReq(SendMessageToWX.Req req);
}
