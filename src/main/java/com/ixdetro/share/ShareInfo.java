/*
 * Holds fixed share strings; ShareToOther sends SHARE_ADD_STRING as the text or as its prefix.
 */
package com.ixdetro.share;

public class ShareInfo {

    public static final String SHARE_ADD_STRING = "从@优热播 #发现视频# ";
    public static final String SHARE_TO_Sina_Short_Link = " http://t.cn/zQf0QTH";

    public static final String SHARE_MSG = "";

}
