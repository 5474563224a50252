// Plain stand-in for the Umeng update-check SDK, written from this app's calls only (not the SDK,
// not rebuilt from it). It counts the checks and asks no server.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** How many times update ran, and the context of the last call. */
    public static int updateCount;
    public static Context lastContext;

    public static synchronized void update(Context context) {
        updateCount++;
        lastContext = context;
    }
}
