// Plain stand-in for the Weibo SDK's text part, written from this app's calls only (not the SDK,
// not rebuilt from it).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
