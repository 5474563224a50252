// Plain stand-in for the Umeng push SDK's agent, written from this app's calls only (not the SDK,
// not rebuilt from it). It records each call for tests and registers with nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent sInstance;

    /** Whether enable() ran, how many times onAppStart() ran, and the context of getInstance. */
    public static boolean enabled;
    public static int appStartCount;
    public static Context lastContext;

    public static synchronized PushAgent getInstance(Context context) {
        lastContext = context;
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
        enabled = true;
    }

    public synchronized void onAppStart() {
        appStartCount++;
    }
}
