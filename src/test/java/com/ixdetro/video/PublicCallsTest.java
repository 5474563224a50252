/*
 * Exercises app entry points that no screen calls yet, using the test service and the waitFor and
 * idle helpers inherited from AppTestBase. The before-hook wipes the KVManager singleton's map,
 * its backing file and the static VideoPlayerView, so no test sees likes or a player left by
 * another. The tests cover the like cache round trip through a file, relative time strings, the
 * simple loading view, stopping a playing list item, launching the home fragment and the web page,
 * and the Weibo validity task failing without its native library.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.share.CheckWeiboSDKValidTask;
import com.ixdetro.share.WeiboSDKUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.TimeUtil;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.KVManager;
import com.ixdetro.video.model.manager.LoadingViewManager;
import com.ixdetro.video.view.HomeFragment;
import com.ixdetro.video.view.video.VideoPlayerUtil;
import com.ixdetro.video.view.video.VideoPlayerView;
import com.ixdetro.video.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Public calls that nothing in the app calls yet. */
public class PublicCallsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyState() {
        ReflectionHelpers.<KVManager>callStaticMethod(KVManager.class, "getInstance").getHashMap().clear();
        new File(app.getFilesDir(), "kv_manager_path").delete();
        VideoPlayerView.sPlayerView = null;
    }

    @Test
    public void likesSavedToTheFileComeBackThroughInitForThisDeviceOnly() {
        // Marking v1001 liked is visible at once in memory, while an id never marked reads false.
        KVManager.putUpComment(app, "v1001");
        assertTrue(KVManager.isUpLocalCache(app, "v1001"));
        assertFalse(KVManager.isUpLocalCache(app, "v1002"));
        KVManager.save(app);
        // Polls until the file reads back, because the write is not assumed done when save
        // returns; otherwise the reload below could race it.
        waitFor(() -> FileUtil.unSerializableFromFile(app, "kv_manager_path") != null);

        // Swaps in an empty map so that, after this, the like can only come back from the file.
        ReflectionHelpers.<KVManager>callStaticMethod(KVManager.class, "getInstance").setHashMap(new HashMap<>());
        assertFalse(KVManager.isUpLocalCache(app, "v1001"));
        // The test polls after init because the like is only expected to reappear some time after
        // the call.
        KVManager.init(app);
        waitFor(() -> KVManager.isUpLocalCache(app, "v1001"));

        // After the device's ANDROID_ID changes, the same id reads as not liked, so the lookup
        // depends on the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertFalse(KVManager.isUpLocalCache(app, "v1001"));
    }

    @Test
    public void timesReadAsNowSecondsMinutesTodayYesterdayOrADate() {
        long now = System.currentTimeMillis() / 1000;
        // Five seconds ago reads as the NOW string, 30 s gives 30 plus the seconds suffix, and 90
        // s gives whole minutes: 1, not 1.5.
        assertEquals(app.getString(R.string.NOW), TimeUtil.createTime(app, "" + (now - 5)));
        assertEquals("30" + app.getString(R.string.SEC_AGO), TimeUtil.createTime(app, "" + (now - 30)));
        assertEquals("1" + app.getString(R.string.MIN_AGO), TimeUtil.createTime(app, "" + (now - 90)));
        Calendar c = Calendar.getInstance();
        // Runs only after 02:00, so that a time 61 minutes back is still today; past the hour mark
        // it reads as a plain HH:mm clock time.
        if (c.get(Calendar.HOUR_OF_DAY) >= 2) {
            long earlier = now - 61 * 60;
            assertEquals(format("HH:mm", earlier), TimeUtil.createTime(app, "" + earlier));
        }
        // Yesterday at 12:30 reads as the yesterday label plus the time.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 30);
        long yesterday = c.getTimeInMillis() / 1000;
        assertEquals(app.getString(R.string.yesterday) + " 12:30", TimeUtil.createTime(app, "" + yesterday));
        // A date in the previous year gets the full year: March 4 at 08:05 gives year-03-04 08:05,
        // and the short form keeps the year too.
        c.set(c.get(Calendar.YEAR) - 1, Calendar.MARCH, 4, 8, 5);
        long lastYear = c.getTimeInMillis() / 1000;
        assertEquals((c.get(Calendar.YEAR)) + "-03-04 08:05", TimeUtil.createTime(app, "" + lastYear));
        assertEquals(c.get(Calendar.YEAR) + "年03月04日", TimeUtil.createTimeMMDDYY(app, "" + lastYear));
        // For today the short form drops the year.
        assertEquals(format("MM月dd日", now), TimeUtil.createTimeMMDDYY(app, "" + now));
        // Text that is not a number yields an empty string rather than an exception.
        assertEquals("", TimeUtil.createTime(app, "soon"));
        TimeZone zone = TimeZone.getDefault();
        try { // in a zone where it is now about 12:30, a comment from 00:01 today reads as today
            // Minutes since UTC midnight; an offset of 750 minus that puts local time at about
            // 12:30, e.g. at 03:10 UTC (190 minutes) the offset is 560 minutes, +9:20.
            long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
            TimeZone.setDefault(new SimpleTimeZone((int) (750 - utcMinutes) * 60000, "half past noon"));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 1);
            assertEquals("00:01", TimeUtil.createTime(app, "" + today.getTimeInMillis() / 1000));
        } finally {
            // Restored in finally so the other tests keep the machine's zone.
            TimeZone.setDefault(zone);
        }

        // Five hours and one minute truncates to 5 hours; 50 hours gives 2 days, 50 / 24 rounded
        // down.
        assertEquals("5小时前", TimeUtil.timeBeforeNow("" + (now - 5 * 3600 - 60)));
        assertEquals("2天前", TimeUtil.timeBeforeNow("" + (now - 50 * 3600)));
    }

    @Test
    public void simpleLoadingViewIsSixtyDpHighAndTakesTheLoadingStates() {
        LinearLayout view = LoadingViewManager.createSimpleLoadingView(app);
        float density = app.getResources().getDisplayMetrics().density;
        // 60 dp converted to pixels with rounding: at density 1.5 that is (int) (90 + 0.5) = 90.
        assertEquals((int) (60 * density + 0.5f), view.findViewById(R.id.loading_layout_inner_root).getMinimumHeight());
        assertEquals(app.getString(R.string.loading),
                ((TextView) view.findViewById(R.id.loading_textview)).getText().toString());

        // A failed result hides the spinner and shows the network-disconnection layout.
        LoadingViewManager.resetLoadingState(view, LoadingViewManager.RequestResultType.Failed);
        assertEquals(View.VISIBLE, view.findViewById(R.id.network_disconnection_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void stopOnAPlayingVideoItemStopsItAndShowsTheCoverAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // Waits for the home list to show a video title, then climbs from it to the list's direct
        // child, the whole item row.
        waitFor(() -> WebPageTest.firstShown(root, R.id.video_title_tv) != null);
        View item = WebPageTest.firstShown(root, R.id.video_title_tv);
        while (!(item.getParent() instanceof AbsListView)) {
            item = (View) item.getParent();
        }
        // Tapping play starts the item's player and hides its cover; stop must undo both and also
        // hide video_vv.
        item.findViewById(R.id.video_play_control_iv).performClick();
        VideoPlayerView player = item.findViewById(R.id.video_player_view);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, item.findViewById(R.id.video_cover_rl).getVisibility());

        VideoPlayerUtil.stop(item);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, item.findViewById(R.id.video_cover_rl).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.video_vv).getVisibility());
    }

    @Test
    public void homeLaunchedWithoutArgumentsShowsItsTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment.launch(home);
        // Runs the main looper so that the fragment launch is carried out before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getInstance hands back the static sFragment.
        assertSame(HomeFragment.sFragment, HomeFragment.getInstance(home));
        assertTrue(home.findViewById(R.id.home_nav_navbar).isShown());
    }

    @Test
    public void exitToHomeOpensThePageWithItsBar() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String url = service.url() + "/page/v1002";
        // The started intent must carry key_form_splash, and the page built from it must load the
        // url and show its menu bar.
        WebActivity.lanchExitToHome(caller, url);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("key_form_splash", false));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(page.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.web_menu_layout).isShown());
    }

    @Test
    public void weiboCheckAnswersFalseWithoutTheNativeLibraryAndKeepsTheHandler() {
        // The test JVM has no native library, so the direct call fails with UnsatisfiedLinkError.
        assertThrows(UnsatisfiedLinkError.class, () -> WeiboSDKUtil.loadAidFromNet(app, "key"));
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installs a no-op default handler so the test can prove the task leaves it in place; the
        // old one is put back in finally.
        Thread.UncaughtExceptionHandler mine = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(mine);
        try {
            // A one-element array lets the anonymous subclass write its result back.
            Boolean[] answer = {null};
            new CheckWeiboSDKValidTask(app) {
                @Override
                protected void finish(Boolean result) {
                    answer[0] = result;
                }
            }.execute();
            // The task answers false when the library is missing.
            waitFor(() -> answer[0] != null);
            assertFalse(answer[0]);
            assertSame(mine, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Takes Unix seconds and formats them in the default time zone, which is how createTime is
     * expected to render them.
     */
    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(seconds * 1000);
    }
}
