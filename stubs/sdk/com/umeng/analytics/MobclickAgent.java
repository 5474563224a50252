// Plain stand-in for the Umeng analytics SDK, written from this app's calls only (not the SDK, not
// rebuilt from it). It records each call for tests and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Every onEvent id and its attributes, in call order (same index). */
    public static final List<String> events = new ArrayList<>();
    public static final List<Map<String, String>> eventAttrs = new ArrayList<>();

    /** Every onPageStart / onPageEnd page name, in call order. */
    public static final List<String> pageStarts = new ArrayList<>();
    public static final List<String> pageEnds = new ArrayList<>();

    /** How many times onResume, onPause and updateOnlineConfig ran, and the last context given. */
    public static int resumeCount;
    public static int pauseCount;
    public static int onlineConfigCount;
    public static Context lastContext;

    public static synchronized void onResume(Context context) {
        resumeCount++;
        lastContext = context;
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
        lastContext = context;
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attrs) {
        events.add(eventId);
        eventAttrs.add(attrs);
        lastContext = context;
    }

    public static synchronized void onPageStart(String pageName) {
        pageStarts.add(pageName);
    }

    public static synchronized void onPageEnd(String pageName) {
        pageEnds.add(pageName);
    }

    public static synchronized void updateOnlineConfig(Context context) {
        onlineConfigCount++;
        lastContext = context;
    }
}
