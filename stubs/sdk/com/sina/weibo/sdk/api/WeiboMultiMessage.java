// Plain stand-in for the Weibo SDK's multi-part message, written from this app's calls only (not
// the SDK, not rebuilt from it).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
