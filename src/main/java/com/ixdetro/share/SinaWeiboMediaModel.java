/*
 * Plain public fields that ShareToSinaWeibo reads directly; any of them may stay null, and for the
 * text and image an empty string counts as unset.
 */
package com.ixdetro.share;

/**
 * The media part of a Weibo share. ShareToSinaWeibo sends a web page card when type is WebPage,
 * and thumbImagePath, when set, is the image sent with it.
 */
public class SinaWeiboMediaModel {

    public ShareToSinaWeibo.SinaWeiboMediaType type;
    public String title;
    public String description;
    public String actionUrl;//点击卡片打开的地址
    public String defaultText;//微博正文
    public String thumbImagePath;
}
