// Plain stand-in for the Tencent QQ SDK's token, written from this app's calls only (not the SDK,
// not rebuilt from it).
package com.tencent.connect.auth;

public class QQToken {

    public final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
