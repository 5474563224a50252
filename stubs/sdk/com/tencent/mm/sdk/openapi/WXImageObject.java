// Plain stand-in for the WeChat SDK's image file content, written from this app's calls only (not the
// SDK, not rebuilt from it).
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
