// Plain stand-in for the Tencent QQ SDK's QZone share keys, written from this app's calls only (not
// the SDK, not rebuilt from it). Tencent.shareToQzone takes the Bundle built with them.
package com.tencent.connect.share;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
