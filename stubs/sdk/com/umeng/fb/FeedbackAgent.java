// Plain stand-in for the Umeng feedback SDK, written from this app's calls only (not the SDK, not
// rebuilt from it). It counts the requests to open the feedback screen and opens nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    /** How many times startFeedbackActivity ran, and the context of that agent. */
    public static int startCount;
    public static Context lastContext;

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        startCount++;
        lastContext = mContext;
    }
}
