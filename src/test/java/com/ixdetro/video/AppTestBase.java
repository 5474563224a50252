/*
 * Robolectric base for the app tests. Before each test it starts a local VideoService on a free
 * port, puts its URL in the "video.host" system property, and clears the static state the app
 * keeps between tests; after each test it stops the server and clears the property. The helpers
 * run the main looper while background work finishes and read texts from views and popups.
 */
package com.ixdetro.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.ShareUtil;
import com.ixdetro.video.view.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import videoservice.VideoService;

/**
 * Starts the video service replacement on 127.0.0.1 (any port) and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected VideoService service;

    @Before
    public void startService() throws java.io.IOException {
        // Port 0 lets the system pick a free port, so tests never compete for a fixed one.
        service = VideoService.start(0);
        System.setProperty("video.host", service.url());
        // Static fields outlive each activity in the same JVM, so without these resets one test's
        // login or share target would carry into the next.
        UserManager.setBean(null);
        HomeFragment.sFragment = null;
        ShareUtil.sShareVid = "";
        ShareUtil.sShareType = "";
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("video.host");
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // The 30-second limit turns a condition that never comes true into a failure instead of a
        // hung test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Idling runs whatever background threads have posted; the 10 ms sleep gives those
            // threads real time for their network work between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward by ms. */
    protected static void idle(long ms) {
        // Unlike waitFor, this moves the looper's clock forward, so delayed posts that fall due
        // within ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The popup window shown last (the gold coins, the share menu). */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The score badge's text on the screen's top bar. */
    protected static String badge(Activity a) {
        return ((TextView) a.findViewById(R.id.nav_topbar_score_tv)).getText().toString();
    }

    /** Texts of the visible views with that id below root, in layout order. */
    protected static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // isShown requires every ancestor to be visible too, so hidden rows are skipped; the
        // depth-first walk gives layout order.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }
}
