// Plain stand-in for the Weibo SDK's web page card, written from this app's calls only (not the
// SDK, not rebuilt from it).
package com.sina.weibo.sdk.api;

public class WebpageObject {

    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
}
