// Plain stand-in for the Tencent QQ SDK's result listener, written from this app's calls only (not
// the SDK, not rebuilt from it).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
