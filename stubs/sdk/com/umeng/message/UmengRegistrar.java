// Plain stand-in for the Umeng push SDK's registration lookup, written from this app's calls only
// (not the SDK, not rebuilt from it). Nothing registers here, so the id stays "" unless a test
// sets it.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** The id getRegistrationId returns, and the context of the last call. */
    public static String registrationId = "";
    public static Context lastContext;

    public static String getRegistrationId(Context context) {
        lastContext = context;
        return registrationId;
    }
}
