/*
 * Tests the home screen's three ordered video lists against the test service: first-page contents,
 * paging through the footer, the failure, retry and empty states, column changes, and the exact
 * query parameters of each request. It also provides static helpers that other tests import.
 * frames steps the main looper and clock one millisecond at a time and draws the window. gesture
 * and swipe feed synthetic touches to the decor view. page, tapTab, flingToEnd, ids and firstName
 * reach pages through HomeFragment.sFragment, so they need a home activity already set up.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.view.HomeFragment;
import com.ixdetro.video.view.video.VideoPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import videoservice.VideoService;

/** The home screen's three video lists, their paging and their load states. */
@Config(qualifiers = "h800dp") // a list row (441 px) is taller than the list on the default 470dp screen
public class HomeListsTest extends AppTestBase {

    /**
     * Path of the list request, used both to count requests and to read the last query parameters.
     */
    static final String LIST = "/video/video";

    @Before
    public void touchScreen() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Lets ms pass on the main thread a millisecond at a time, running what is due (at most 20 tasks a
     * millisecond, as a busy looper would: the pull-to-refresh header reposts itself at once until it
     * is in place), and draws the window every 16 ms (the pager settles in draw).
     */
    static void frames(View root, int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The bitmap takes the root's size, so the root must already be laid out with a non-zero
        // width and height, or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 1; t <= ms; t++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            // The cap of 20 stops a task that reposts itself with no delay from keeping this loop
            // running within one millisecond.
            for (int n = 0; n < 20 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            // Drawing every 16 ms gives about one frame per 60th of a second of simulated time.
            if (t % 16 == 0) {
                root.draw(canvas);
            }
        }
    }

    /** Frames until the condition holds (answers from the service come from other threads). */
    static void framesUntil(View root, BooleanSupplier condition) {
        // The bound is wall-clock time because the simulated clock moves only inside frames, 16 ms
        // per round.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            frames(root, 16);
        }
    }

    /** A finger from (x0, y0) to (x1, y1) in 50 ms, then lifted; the looper does not run meanwhile. */
    static void gesture(View root, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five moves split the path evenly: from (160, 700) to (160, 150) the y values run 590,
        // 480, 370, 260, 150.
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        // The up comes 10 ms after the last move in event time; the clock itself does not advance
        // during the gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The gesture, then 1 s of frames. */
    static void swipe(View root, float x0, float y0, float x1, float y1) {
        gesture(root, x0, y0, x1, y1);
        frames(root, 1000);
    }

    static VideoPage page(int index) {
        // Each adapter page is a view whose child with id page is the list.
        return (VideoPage) ((View) HomeFragment.sFragment.getAdapter().getPage(index)).findViewById(R.id.page);
    }

    static void tapTab(HomeActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.home_nav_navbar)).getChildAt(index).performClick();
        // One second of frames after the tap lets the pager settle on the chosen page.
        frames(activity.getWindow().getDecorView(), 1000);
    }

    /** Flings the list up until its last row (the footer) shows. */
    static void flingToEnd(View root, VideoPage page) {
        // Gives up after 40 swipes even if the footer never shows, leaving the following assertion
        // to fail.
        for (int i = 0; i < 40 && page.getLastVisiblePosition() < page.getCount() - 1; i++) {
            swipe(root, 160, 700, 160, 150);
        }
    }

    static List<String> ids(List<?> beans) {
        List<String> out = new ArrayList<>();
        for (Object bean : beans) {
            // Accepts both service videos and the app's VideoBean, so the two kinds of list can be
            // compared by id.
            out.add(bean instanceof VideoService.Video ? ((VideoService.Video) bean).id : ((com.ixdetro.video.model.VideoBean) bean).id);
        }
        return out;
    }

    static String firstName(VideoService service, String order) {
        return service.videos(order).get(0).name;
    }

    @Test
    public void tabsListTheirOrdersAndTheLastItemLoadsTheShortNextPage() {
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        assertEquals(firstName(service, "new"), texts(root, R.id.video_title_tv).get(0));
        VideoPage page = page(0);
        // The first page holds the first 30 of the 40 "new" videos.
        assertEquals(ids(service.videos("new").subList(0, 30)), ids(page.getItemListAdapter().getItems()));

        flingToEnd(root, page);
        // The second page is the short remainder of 10, asked for with skip 30.
        waitFor(() -> page.getItemListAdapter().getItems().size() == 40);
        assertEquals("30", service.lastParams(LIST).get("skip"));
        assertEquals(ids(service.videos("new")), ids(page.getItemListAdapter().getItems()));
        // A page shorter than 30 ends paging: reaching the end again shows no_more and sends no
        // third request.
        flingToEnd(root, page);
        assertEquals(List.of(activity.getString(R.string.no_more)), texts(root, R.id.nomore_layout));
        assertEquals(2, service.hits(LIST));

        // Each tab asks for its own order: tab 1 "share", tab 2 "favor".
        tapTab(activity, 1);
        waitFor(() -> texts(root, R.id.video_title_tv).contains(firstName(service, "share")));
        assertEquals("share", service.lastParams(LIST).get("order"));
        tapTab(activity, 2);
        waitFor(() -> texts(root, R.id.video_title_tv).contains(firstName(service, "favor")));
        assertEquals("favor", service.lastParams(LIST).get("order"));
    }

    static HomeActivity openHome() {
        // Waits only for titles, unlike PlayVideoTest.openHome, which also waits for the login.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !texts(activity.getWindow().getDecorView(), R.id.video_title_tv).isEmpty());
        return activity;
    }

    @Test
    public void failureShowsTheNetworkViewWhoseRetryLoadsAndAnEmptyAnswerShowsNoResult() {
        // Every request fails from the start, so the first page shows the network view and the
        // failure toast, and its list stays empty.
        service.failAll = true;
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        VideoPage page = page(0);
        waitFor(() -> page.findViewById(R.id.network_disconnection_layout).isShown());
        assertEquals(activity.getString(R.string.op_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(page.getItemListAdapter().getItems().isEmpty());

        service.failAll = false;
        // The retry button reloads the first page, which hides the network view.
        page.findViewById(R.id.network_disconnection_btn).performClick();
        waitFor(() -> !texts(root, R.id.video_title_tv).isEmpty());
        assertEquals(firstName(service, "new"), texts(root, R.id.video_title_tv).get(0));
        assertFalse(page.findViewById(R.id.network_disconnection_layout).isShown());

        // An empty answer to a refresh shows the no_result background; the 3 hits are the failed
        // load, the retry and the refresh.
        service.emptyList = true;
        HomeFragment.sFragment.refreshData();
        waitFor(() -> shadowOf(page.getBackground()).getCreatedFromResId() == R.drawable.no_result);
        assertEquals(3, service.hits(LIST));
        assertTrue(page.getItemListAdapter().getItems().isEmpty());
        assertTrue(texts(root, R.id.video_title_tv).isEmpty());
    }

    @Test
    public void aFullPageAsksForMoreAndAnEmptyOneEndsPaging() throws Exception {
        // 30 videos: the first page is full, the next one is empty.
        Path data = Files.createTempFile("videos", ".tsv");
        // 31 lines are kept for the 30 videos the test wants, so one of the kept lines is not a
        // video.
        Files.write(data, Files.readAllLines(Path.of(VideoService.DEFAULT_DATA)).subList(0, 31));
        // The service is restarted so it reads the shorter file; the property is cleared
        // afterwards so later starts use the default data again.
        service.stop();
        System.setProperty("video.data", data.toString());
        try {
            service = VideoService.start(0);
        } finally {
            System.clearProperty("video.data");
        }
        // Points the app at the restarted service.
        System.setProperty("video.host", service.url());
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        VideoPage page = page(0);
        flingToEnd(root, page);
        // A full page of 30 makes the app ask for the next one with skip 30; that empty answer
        // shows no_more.
        waitFor(() -> texts(root, R.id.nomore_layout).equals(List.of(activity.getString(R.string.no_more))));
        assertEquals("30", service.lastParams(LIST).get("skip"));
        assertEquals(ids(service.videos("new")), ids(page.getItemListAdapter().getItems()));
        int hits = service.hits(LIST);
        // Scrolling back up and flinging to the end again sends no request, so the empty page ends
        // paging for good.
        swipe(root, 160, 150, 160, 700);
        flingToEnd(root, page);
        assertEquals(hits, service.hits(LIST));
    }

    @Test
    public void aFailedNextPageWaitsForTheFooterTap() {
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        VideoPage page = page(0);
        // A failed next page shows load_failed in the footer. A new layout pass and 500 ms more
        // must not resend it, so hits stay at 2: the first page plus the failed one.
        service.failAll = true;
        flingToEnd(root, page);
        framesUntil(root, () -> texts(root, R.id.loading_text).equals(List.of(activity.getString(R.string.load_failed))));
        assertEquals(2, service.hits(LIST));
        page.requestLayout();
        frames(root, 500);
        assertEquals(2, service.hits(LIST));
        assertEquals(List.of(activity.getString(R.string.load_failed)), texts(root, R.id.loading_text));

        service.failAll = false;
        View footer = page.findViewById(R.id.loading_layout);
        assertTrue(footer.isShown() && footer.getHeight() > 0);
        // Only the footer tap retries, with the same skip of 30.
        footer.performClick();
        framesUntil(root, () -> page.getItemListAdapter().getItems().size() == 40);
        assertEquals("30", service.lastParams(LIST).get("skip"));
        assertEquals(3, service.hits(LIST));
    }

    @Test
    public void rowsBuiltForOneColumnCountServeAnother() {
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        VideoPage page = page(0);
        List<String> names = new ArrayList<>();
        for (VideoService.Video v : service.videos("new")) {
            names.add(v.name);
        }
        // Switching to 2 columns and then to 1 reuses rows built for the other count. The shown
        // titles must still be a prefix of the "new" order and fill more than one row.
        for (int columns : new int[] {2, 1}) {
            page.getItemListAdapter().setNumColumns(columns);
            frames(root, 100);
            List<String> shown = texts(page, R.id.video_title_tv);
            assertTrue(shown.size() > columns);
            assertEquals(names.subList(0, shown.size()), shown);
        }
    }

    @Test
    public void listsSendOrderLimitUidAndChannelAndOnlyNextPagesSkip() {
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        // The uid is sent as a list parameter, so the test waits for the login before reading it.
        waitFor(UserManager::isUserLogin);
        String uid = UserManager.getUserId();
        tapTab(activity, 1);
        waitFor(() -> !page(1).getItemListAdapter().getItems().isEmpty());
        // A first page sends first=1 and no skip.
        assertEquals(Map.of("order", "share", "limit", "30", "first", "1", "uid", uid, "channel", "local"),
                service.lastParams(LIST));
        assertEquals("GET", service.lastMethod(LIST));

        flingToEnd(root, page(1));
        waitFor(() -> page(1).getItemListAdapter().getItems().size() == 40);
        // A next page sends first=0 and skip=30.
        assertEquals(Map.of("order", "share", "limit", "30", "first", "0", "skip", "30", "uid", uid, "channel", "local"),
                service.lastParams(LIST));

        // A refresh sends a first-page request again and replaces the 40 items with 30.
        HomeFragment.sFragment.refreshData();
        waitFor(() -> page(1).getItemListAdapter().getItems().size() == 30);
        assertEquals(Map.of("order", "share", "limit", "30", "first", "1", "uid", uid, "channel", "local"),
                service.lastParams(LIST));
    }
}
