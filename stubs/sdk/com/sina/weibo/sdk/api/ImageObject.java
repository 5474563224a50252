// Plain stand-in for the Weibo SDK's image part, written from this app's calls only (not the SDK,
// not rebuilt from it).
package com.sina.weibo.sdk.api;

public class ImageObject {

    public String imagePath;
}
