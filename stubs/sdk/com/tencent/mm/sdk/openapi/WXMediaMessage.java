// Plain stand-in for the WeChat SDK's message, written from this app's calls only (not the SDK, not
// rebuilt from it).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries: WXTextObject, WXImageObject or WXWebpageObject. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
