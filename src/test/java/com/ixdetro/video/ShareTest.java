/*
 * Drives the home screen's share menu, the share row shown when a video ends, and
 * ShareUtil.initShareMenu. It then checks what each platform class last received in its static
 * field (WeiboShareSDK.lastMessage, WXAPIFactory.lastReq, QQShare.lastShare,
 * Tencent.lastQzoneShare), and the chooser intent used for other apps. Those static fields, the
 * temporary share file and the gold-coin window outlive a test, so reset clears them before each
 * one. Most tests start with openHome, which stores the first "new" video in the video field.
 * shareFromMenu taps share and one menu item, and the waitFor calls wait for the cover download
 * and the hand-off to finish. The reward tests read the service's credit bookkeeping after the
 * activity is paused and resumed, which is when the share is reported.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.VideoView;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.share.Share;
import com.ixdetro.share.ShareInfo;
import com.ixdetro.share.ShareMenuLayout;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.video.config.Const;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.util.UserActionUtil;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import videoservice.VideoService;

/** Share a video to each platform, and the share reward. */
public class ShareTest extends AppTestBase {

    /**
     * Menu slot ids in display order. items() reads their labels, and shareFromMenu indexes this
     * array by a 1-based position, so position 1 is ITEMS[0] and position 7 is ITEMS[6].
     */
    private static final int[] ITEMS = {R.id.share_item1, R.id.share_item2, R.id.share_item3, R.id.share_item4,
            R.id.share_item5, R.id.share_item6, R.id.share_item7};
    /**
     * Expected share description for a video. Weibo gets it with a suffix appended, while WeChat,
     * QQ and Qzone get it unchanged.
     */
    private static final String DESC = "我在@看点视频 #发现视频# #每天都有好视频#";
    /**
     * File the share code writes the downloaded cover to. The tests compare its path with what
     * each platform call received, and check that it holds PNG bytes.
     */
    private static final File SHARE_FILE = new File(Const.SHARE.TEMP_SHARE_FILE);

    /**
     * Kept so returnToScreen and the QQ result test can pause and resume the same activity.
     */
    private ActivityController<HomeActivity> home;
    /**
     * First video of the service's "new" list, set by openHome. The first row on the home screen
     * shows it, so every shareFromMenu tap shares it.
     */
    private VideoService.Video video;

    @Before
    public void reset() {
        // External storage is reported as mounted and the share file is deleted before each test,
        // so a test only ever reads a file that was written during it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SHARE_FILE.delete();
        // Closes any gold-coin window left open by an earlier test, so popup() cannot return a
        // stale one.
        GoldCoinsViewManager.dismissWindow();
        // Nulling every platform's last-message field lets each later waitFor detect a send made
        // by this test rather than an earlier one.
        WeiboShareSDK.lastMessage = null;
        WXAPIFactory.lastReq = null;
        QQShare.lastShare = null;
        Tencent.lastQzoneShare = null;
    }

    /** Home screen with the list shown, logged in, the login coins collected. */
    private HomeActivity openHome() {
        // setup() runs create, start and resume. The wait covers both the login-coins popup
        // appearing and the list rows being bound.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = home.get();
        waitFor(() -> popup() != null && popup().isShowing() && !texts(a.getWindow().getDecorView(), R.id.video_title_tv).isEmpty());
        // Back on the home screen only dismisses the login-coins popup here, as the assertion
        // below checks. idle gives the dismissal time to run.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertFalse(popup().isShowing());
        // The first row shown is the first video of the service's "new" list, so the share tests
        // all refer to that video.
        video = service.videos("new").get(0);
        return a;
    }

    /**
     * Returns the labels of the filled menu slots in order, skipping empty ones, which shows which
     * platforms the current mask enabled. For example, the text-only menu yields three labels even
     * though seven slots exist.
     */
    private static List<String> items(View menu) {
        List<String> out = new ArrayList<>();
        for (int id : ITEMS) {
            String t = ((TextView) menu.findViewById(id)).getText().toString();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** Taps the op menu's share on the first video and then menu item n (1-based). */
    private View shareFromMenu(Activity a, int n) {
        // findViewById returns the first matching view under the decor view, which is the share
        // button of the first row.
        a.getWindow().getDecorView().findViewById(R.id.video_share_ll).performClick();
        // The share button opens a popup, and its content view holds the seven slots that ITEMS
        // names.
        View menu = popup().getContentView();
        menu.findViewById(ITEMS[n - 1]).performClick();
        // Tapping any item closes the menu before the share itself goes on.
        assertFalse(popup().isShowing());
        return menu;
    }

    /**
     * Checks that the latest dialog is the app's CustomAlertDialog, that it is showing, and that
     * it shows the loading text. Shares that need the cover show this dialog while the file is
     * fetched.
     */
    private static void assertLoadingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof com.ixdetro.dialog.CustomAlertDialog && d.isShowing());
        assertEquals("正在加载，请稍候…", ((TextView) d.findViewById(R.id.customdialog_loading_text)).getText().toString());
    }

    /** Shares the first video to a WeChat session through the op menu, until WeChat has it. */
    private void shareToWx(Activity a) {
        // Cleared first so the wait below passes only on this share's request.
        WXAPIFactory.lastReq = null;
        shareFromMenu(a, 2);
        waitFor(() -> WXAPIFactory.lastReq != null);
    }

    /**
     * Reads title, summary, target URL and local image path from the last QQ bundle, in the order
     * the tests compare against. It throws if no QQ share was made.
     */
    private static List<String> qqSent() {
        Bundle qq = QQShare.lastShare;
        return List.of(qq.getString(QQShare.SHARE_TO_QQ_TITLE), qq.getString(QQShare.SHARE_TO_QQ_SUMMARY),
                qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL), qq.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
    }

    /**
     * Pausing and resuming stands for coming back from the other app. The share report, or the
     * score refresh, follows the resume.
     */
    private void returnToScreen() {
        home.pause().resume();
    }

    @Test
    public void opMenuSharesTitleTextLinkAndCoverToEachPlatform() throws Exception {
        HomeActivity a = openHome();
        // Expected target link: a fixed page prefix followed by the video id.
        String link = "http://clipshare.example/video/" + video.id;
        // Item 1 is Weibo. The labels are read from the kept menu view after the tap.
        View menu = shareFromMenu(a, 1);
        assertEquals(List.of("新浪微博", "微信好友", "朋友圈", "QQ好友", "QQ空间", "其他"), items(menu));
        // The loading dialog shows while the cover downloads, and it is gone once Weibo has the
        // message.
        assertLoadingDialog();
        waitFor(() -> WeiboShareSDK.lastMessage != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        byte[] png = Files.readAllBytes(SHARE_FILE.toPath());
        // 0x89 is the first byte of the PNG signature, so the cover was saved to SHARE_FILE as an
        // image.
        assertEquals((byte) 0x89, png[0]);
        WeiboMultiMessage wb = WeiboShareSDK.lastMessage;
        assertEquals(DESC + "(来自@看点视频)", wb.textObject.text);
        assertEquals(SHARE_FILE.getPath(), wb.imageObject.imagePath);
        assertEquals(link, wb.mediaObject.actionUrl);
        assertEquals(video.name, wb.mediaObject.title);
        // ShareUtil keeps the shared video id, and the reward report sends it after return.
        assertEquals(video.id, ShareUtil.sShareVid);

        // Items 2 and 3 both go to WeChat: item 2 sends to a chat session and item 3 to the
        // timeline. Everything other than the scene is the same.
        for (int n = 2; n <= 3; n++) {
            WXAPIFactory.lastReq = null;
            shareFromMenu(a, n);
            waitFor(() -> WXAPIFactory.lastReq != null);
            SendMessageToWX.Req req = WXAPIFactory.lastReq;
            assertEquals(n == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals(video.name, req.message.title);
            assertEquals(DESC, req.message.description);
            assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The thumbnail bytes come from the same downloaded cover.
            assertNotNull(req.message.thumbData);
        }

        shareFromMenu(a, 4);
        waitFor(() -> QQShare.lastShare != null);
        assertEquals(List.of(video.name, DESC, link, SHARE_FILE.getPath()), qqSent());

        shareFromMenu(a, 5);
        waitFor(() -> Tencent.lastQzoneShare != null);
        Bundle qz = Tencent.lastQzoneShare;
        assertEquals(List.of(video.name, DESC, link), List.of(qz.getString("title"), qz.getString("summary"), qz.getString("targetUrl")));
        assertEquals(List.of(SHARE_FILE.getPath()), qz.getStringArrayList("imageUrl"));
        // sShareType records the platform last used. Qzone is checked here, and qq in the overlay
        // test.
        assertEquals("qzone", ShareUtil.sShareType);

        shareFromMenu(a, 6);
        // Item 6 starts a chooser, and the intent wrapped in its EXTRA_INTENT is the actual send
        // intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Other apps get the fixed ShareInfo text and the cover file as a stream, not the title or
        // the link.
        assertEquals(ShareInfo.SHARE_ADD_STRING, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(SHARE_FILE), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(ShareUtil.sShareVid); // "other" earns no reward
    }

    @Test
    public void pauseOverlayRowSharesTheSameWay() {
        HomeActivity a = openHome();
        View player = a.getWindow().getDecorView().findViewById(R.id.video_player_view);
        // Starting playback and then firing the VideoView's completion listener is what makes the
        // share row appear over the player.
        player.findViewById(R.id.video_play_control_iv).performClick();
        shadowOf((VideoView) player.findViewById(R.id.video_vv)).getOnCompletionListener().onCompletion(new MediaPlayer());
        View row = player.findViewById(R.id.video_share_rl);
        assertTrue(row.isShown());
        // The row's QQ button goes through the same download, loading dialog and QQ bundle as menu
        // item 4.
        row.findViewById(R.id.share_qq).performClick();
        assertLoadingDialog();
        waitFor(() -> QQShare.lastShare != null);
        assertEquals(List.of(video.name, DESC, "http://clipshare.example/video/" + video.id, SHARE_FILE.getPath()), qqSent());
        assertEquals("qq", ShareUtil.sShareType);
        assertEquals(video.id, ShareUtil.sShareVid);

        // WeiboShareSDK.lastMessage is still null from reset, so this wait passes only on this
        // send.
        row.findViewById(R.id.share_weibo).performClick();
        waitFor(() -> WeiboShareSDK.lastMessage != null);
        assertEquals(DESC + "(来自@看点视频)", WeiboShareSDK.lastMessage.textObject.text);
        assertEquals(SHARE_FILE.getPath(), WeiboShareSDK.lastMessage.imageObject.imagePath);
    }

    @Test
    public void loadingDialogCancelStopsTheShareAndAFailedDownloadSharesNothing() {
        HomeActivity a = openHome();
        // Item 4 (QQ) is tapped, and its loading dialog is cancelled before the download ends.
        shareFromMenu(a, 4);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.customdialog_loading_cancel).performClick();
        assertFalse(d.isShowing());
        // A later WeChat share finishing while QQ is still unset shows that the cancelled share
        // never reached QQ, even though the download had time to complete.
        shareToWx(a);
        assertNull(QQShare.lastShare);

        // With every service request failing, the cover download fails. A toast shows, the dialog
        // closes, and WeChat gets nothing.
        service.failAll = true;
        WXAPIFactory.lastReq = null;
        shareFromMenu(a, 2);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void qqResultThroughOnActivityResultToastsAndClearsTheSharedId() {
        HomeActivity a = openHome();
        shareFromMenu(a, 4);
        waitFor(() -> QQShare.lastShare != null);
        home.pause();
        // The same error intent goes first to request code 10104, which leaves the shared id in
        // place, and then to 10103, which produces the failure toast and clears the id.
        Intent error = new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6);
        shadowOf(a).callOnActivityResult(10104, Activity.RESULT_OK, error);
        assertEquals(video.id, ShareUtil.sShareVid);
        shadowOf(a).callOnActivityResult(10103, Activity.RESULT_OK, error);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShareUtil.sShareVid);
        // After a failed share, resuming only refreshes the score, and the share report endpoint
        // is never called.
        int scoreHits = service.hits("/user/score");
        home.resume();
        waitFor(() -> service.hits("/user/score") > scoreHits);
        assertEquals(0, service.hits("/user/video/share"));

        QQShare.lastShare = null;
        shareFromMenu(a, 4);
        waitFor(() -> QQShare.lastShare != null);
        assertEquals(video.id, ShareUtil.sShareVid);
        // A cancelled result with no data gives the cancel toast and also clears the id.
        shadowOf(a).callOnActivityResult(10103, Activity.RESULT_CANCELED, null);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        assertNull(ShareUtil.sShareVid);
    }

    @Test
    public void backAfterAShareRaisesCreditsAndShowsTheGoldCoins() {
        HomeActivity a = openHome();
        // The daily-max flag is set true first, so the test can see a rewarded share clear it.
        PrefUtil.putBoolean(a, UserActionUtil.KEY_TODAY_MAX_SHARE, true);
        VideoService.User u = service.userByUid(UserManager.getUserId());
        int before = u.credits;
        int scoreHits = service.hits("/user/score");
        shareToWx(a);
        returnToScreen();
        waitFor(() -> popup().isShowing());
        assertEquals(before + VideoService.SHARE_CREDITS, u.credits);
        // The share report carries the user id, the video id and the WeChat-session channel name.
        assertEquals(Map.of("uid", u.uid, "vid", video.id, "d", "wx_session"), service.lastParams("/user/video/share"));
        assertEquals(List.of(video.id), u.shares);
        String cretext = "分享成功，获得10积分";
        assertEquals(cretext, ((TextView) popup().getContentView().findViewById(R.id.collection_coins_desc_tv)).getText().toString());
        assertEquals(cretext, ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtil.getBoolean(a, UserActionUtil.KEY_TODAY_MAX_SHARE, true));
        assertNull(ShareUtil.sShareVid);
        // No extra /user/score request is made on this resume. The badge is checked only after
        // back has closed the gold-coin window.
        assertEquals(scoreHits, service.hits("/user/score"));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(String.valueOf(u.credits), badge(a));
    }

    @Test
    public void noRiseUpdatesTheBadgeAndSetsTheDailyFlagAndNoShareReportsNothing() {
        HomeActivity a = openHome();
        VideoService.User u = service.userByUid(UserManager.getUserId());
        // Setting the share day to today and the count to the daily maximum makes the service
        // refuse a reward for the next share.
        u.shareDay = service.today.get();
        u.sharesRewardedToday = VideoService.MAX_SHARE_REWARDS_PER_DAY;
        shareToWx(a);
        returnToScreen();
        waitFor(() -> "今日分享奖励已达上限".equals(ShadowToast.getTextOfLatestToast()));
        // The dismissWindow check confirms that no gold-coin window came up for an unrewarded
        // share.
        assertFalse(GoldCoinsViewManager.dismissWindow());
        assertTrue(PrefUtil.getBoolean(a, UserActionUtil.KEY_TODAY_MAX_SHARE, false));
        assertEquals(String.valueOf(u.credits), badge(a));

        u.credits -= 30; // spent in the score shop meanwhile
        // The flag is cleared so the wait below sees the second share set it again. The badge must
        // then show the lowered credits, so it is refreshed even when nothing was earned.
        PrefUtil.putBoolean(a, UserActionUtil.KEY_TODAY_MAX_SHARE, false);
        shareToWx(a);
        returnToScreen();
        waitFor(() -> PrefUtil.getBoolean(a, UserActionUtil.KEY_TODAY_MAX_SHARE, false));
        idle(1000);
        assertFalse(GoldCoinsViewManager.dismissWindow());
        assertEquals(String.valueOf(u.credits), badge(a));

        // A resume with no pending share only fetches the score. Two share reports were made in
        // all, one for each share.
        int scoreHits = service.hits("/user/score");
        returnToScreen();
        waitFor(() -> service.hits("/user/score") > scoreHits);
        assertEquals(2, service.hits("/user/video/share"));
    }

    @Test
    public void menuMaskAndRouting() {
        // A plain Activity is enough here, because initShareMenu is given the activity and shows
        // the menu on it.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtil.initShareMenu(a, ShareMenuLayout.SHOW_ALL_SHARE, Share.SHARE_TEXT, null, "T", "", "http://u", "v9");
        View menu = popup().getContentView();
        // A text share with the full mask still lists only three platforms. The third, Other,
        // sends the fixed text with a default tail when the description is empty, and the recorded
        // id is empty rather than v9.
        assertEquals(List.of("新浪微博", "QQ好友", "其他"), items(menu));
        menu.findViewById(R.id.share_item3).performClick();
        assertEquals(ShareInfo.SHARE_ADD_STRING + "每天都有好视频", sentText(a));
        assertEquals("other", ShareUtil.sShareType);
        assertEquals("", ShareUtil.sShareVid);

        ShareUtil.initShareMenu(a, ShareMenuLayout.SHOW_ALL_SHARE, Share.SHARE_TEXT, null, "T", "D", "http://u", "v9");
        popup().getContentView().findViewById(R.id.share_item1).performClick();
        WeiboMultiMessage wb = WeiboShareSDK.lastMessage;
        // For a text share, Weibo gets the description, the suffix and the link in one string,
        // with no image or media object.
        assertEquals("D(来自@看点视频) http://u", wb.textObject.text);
        assertNull(wb.imageObject);
        assertNull(wb.mediaObject);
        assertEquals("v9", ShareUtil.sShareVid);

        ShareUtil.initShareMenu(a, ShareMenuLayout.SHOW_ALL_SHARE, Share.SHARE_WEBPAGE, null, "T", "D", "http://u", "v9");
        menu = popup().getContentView();
        // Webpage mode with SHOW_ALL_SHARE lists all seven platforms. Item 7 is Other and sends
        // the description and the link.
        assertEquals(List.of("新浪微博", "微信好友", "朋友圈", "QQ好友", "QQ空间", "百度云", "其他"), items(menu));
        menu.findViewById(R.id.share_item7).performClick();
        assertEquals(ShareInfo.SHARE_ADD_STRING + "D http://u", sentText(a));

        String cover = service.url() + "/cover/" + service.videos().get(0).id + ".png";
        // An image share with a cover URL from the service: item 2 (WeChat) sends the downloaded
        // file as an image object, not a webpage.
        ShareUtil.initShareMenu(a, ShareMenuLayout.SHOW_DISABLE_BAIDU, Share.SHARE_IMAGE, cover, "T", "D", "http://u", "v9");
        popup().getContentView().findViewById(R.id.share_item2).performClick();
        waitFor(() -> WXAPIFactory.lastReq != null);
        assertEquals(SHARE_FILE.getPath(), ((WXImageObject) WXAPIFactory.lastReq.message.mediaObject).imagePath);

        ShareUtil.initShareMenu(a, ShareMenuLayout.SHOW_DISABLE_BAIDU, Share.SHARE_WEBPAGE, null, "T", "D", "http://u", "v9");
        PopupWindow shown = popup();
        // Cancel closes the menu and shows the cancel toast.
        shown.getContentView().findViewById(R.id.share_cancel).performClick();
        assertFalse(shown.isShowing());
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the next started activity, checks that it is a chooser, and returns the text of the
     * intent it wraps. Taking the intent consumes it, so each call sees the next one.
     */
    private static String sentText(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
