/*
 * Holds the event key strings for reporting video and other user operations.
 */
package com.ixdetro.video.config;

public class UmengKey {

    public static class EventKey {


        public static final String Video_op = "video_op_key";

        public static final String Other_op = "other_op_key";

    }
}
