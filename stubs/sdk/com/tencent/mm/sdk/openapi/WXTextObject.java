// Plain stand-in for the WeChat SDK's text content, written from this app's calls only (not the
// SDK, not rebuilt from it).
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
