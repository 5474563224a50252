// Plain stand-in for the WeChat SDK's web page content, written from this app's calls only (not the
// SDK, not rebuilt from it).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
