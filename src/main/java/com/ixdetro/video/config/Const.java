/*
 * Collects app-wide constants in nested holders: social login app keys and permission scopes, list
 * query parameters, integer content type codes, a share host, storage paths and a user agent
 * builder. None of the fields can be reassigned. The storage paths are fixed when the Dir class is
 * first loaded, so they reflect the external storage root at that moment.
 */
package com.ixdetro.video.config;

import android.content.Context;
import android.os.Environment;

import com.ixdetro.util.CtxUtil;

import java.io.File;

public class Const {

    public interface SinaConstants {
        public static final String APP_KEY = "YOUR_SINA_APP_KEY";
        public static final String REDIRECT_URL = "http://share.example";
        /**
         * One comma-separated permission list built from concatenated pieces; each piece must keep
         * its trailing comma for the names to stay apart.
         */
        public static final String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";
    }

    public interface QQConstants {
        public static final String APP_KEY = "YOUR_QQ_APP_ID";
        /**
         * Same comma-separated form as the Sina scope.
         */
        public static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
                + "upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
                + "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
    }

    public interface WxConstants {
        public static final String APP_ID = "YOUR_WX_APP_ID";
    }

    public static class PARAMS {
        /**
         * Three order values, a metadata key name and a limit of 30.
         */
        public static final String ORDER_SHARE = "share";
        public static final String ORDER_NEWEST = "new";
        public static final String ORDER_FAVOR = "favor";

        public static final String KEY_META_INFO = "MetaInfo";
        public static final int ITEM_LIMIT = 30;
    }

    /**
     * 元信息类型
     */
    public static class MetaType {

        /**
         * Codes run from -1 to 30 with 18 and 19 unused, plus 1128 and 1129 for the two ad
         * entries; each value must stay distinct for the types to be told apart.
         */
        public static final int GREENHORN = -1;

        public static final int UNKNOWN = 0;

        public static final int WALLPAPER = 1;

        public static final int LIVEWALLPAPER = 2;

        public static final int SCREENLOCKER = 3;

        public static final int RINGTONE = 4;

        public static final int APK = 5;

        public static final int BANNER = 6;

        public static final int ALBUM = 7;

        public static final int SUBJECT = 8;

        public static final int CATEGORY = 9;

        public static final int TAG = 10;

        public static final int COMMENT = 11;

        public static final int HOTTAG = 12;
        /**
         * 专栏
         */
        public static final int COLUMN = 13;

        public static final int UPGRADE = 14;
        /**
         * 新特性
         */
        public static final int NEW_FEATURE = 15;

        public static final int AD_BLOCK = 16;

        public static final int AD_APP = 17;

        /** 广点通广告 **/
        public static final int AD_GDT = 1128;

        /** 广点通广告明细 **/
        public static final int AD_DETAIL = 1129;

        public static final int UNIT = 20;

        public static final int THIRDLW = 21;

        public static final int WEB = 22;

        public static final int ALERT = 23;

        public static final int PUSH = 24;

        public static final int QUIT_AD_APP = 25;

        public static final int SCORE_APP = 26;

        public static final int NAV_RES = 27;

        public static final int VIDEO = 28;

        /**
         * 专区类型
         */
        public static final int PREFECTURE = 29;

        public static final int AVATAR = 30;
    }

    public static class Page {
        public static final int UNKNOWN = -1;
    }

    public static class URL {
        public static final String SHARE_HOST_MAIN = "http://share.example/video";
    }

    public static class Dir {

        /**
         * Read from Environment once, when Dir is first used; a later change of storage root is
         * not picked up.
         */
        public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

        /**
         * App folder directly under the storage root.
         */
        public static final String APP = ROOT + File.separator + "adeskvideo";

    }

    public static class SHARE {
        public static final String IMG = ".share.jpg";

        /**
         * Both paths end in the same hidden file name: one in the app folder, the other in its
         * Share subfolder.
         */
        public static final String SCREEN_SHOT_PATH = Dir.APP + File.separator + IMG;

        public static final String TEMP_SHARE_FILE = Dir.APP + File.separator + "Share" + File.separator + IMG;

    }

    public static class UserAgent {
        /**
         * Joins a fixed product token, the version code and the channel with commas, e.g.
         * "yourebo,12,abc" for version 12 on channel abc.
         */
        public static String userAgent(Context context) {
            return String.format("%s,%s,%s", "yourebo", CtxUtil.getVersionCode(context),
                    CtxUtil.getUmengChannel(context));
        }
    }
}
