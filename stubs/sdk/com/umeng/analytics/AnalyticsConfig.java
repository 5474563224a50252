// Plain stand-in for the Umeng analytics SDK's settings, written from this app's calls only (not
// the SDK, not rebuilt from it).
package com.umeng.analytics;

public class AnalyticsConfig {

    /** The channel last set. */
    public static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }
}
