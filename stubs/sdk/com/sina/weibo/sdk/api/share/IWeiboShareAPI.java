// Plain stand-in for the Weibo SDK's share API handle, written from this app's calls only (not the
// SDK, not rebuilt from it). WeiboShareSDK makes the one implementation, which records what it is
// sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public interface IWeiboShareAPI {

    void sendRequest(Activity activity, WeiboMultiMessage message);
}
