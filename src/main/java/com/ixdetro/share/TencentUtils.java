/*
 * Gives a process-wide accessor for the QQ SDK's Tencent object without ever creating one, so
 * Tencent.createInstance must already have run with the configured app key.
 */
package com.ixdetro.share;

import android.content.Context;

import com.ixdetro.video.config.Const;
import com.tencent.tauth.Tencent;

/**
 * Looks up the Tencent instance that Tencent.createInstance made for this app's QQ app id.
 */
public class TencentUtils {

    private static TencentUtils sInstance;

    /**
     * Lazily creates the holder under the class lock; the holder keeps no state of its own.
     */
    public static synchronized TencentUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TencentUtils();
        }
        return sInstance;
    }

    /**
     * Returns null while no instance for Const.QQConstants.APP_KEY exists. The instance is shared
     * by the whole process, so the context does not select it.
     */
    public Tencent getTencent(Context context) {
        Tencent tencent = Tencent.sInstance;
        if (tencent == null || !Const.QQConstants.APP_KEY.equals(tencent.appId)) {
            return null;
        }
        return tencent;
    }

}
