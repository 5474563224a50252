/*
 * Tests the splash activity. It starts home with KEY_APP_START after two seconds, or at once on a
 * tap, and ignores back. It resets the stored daily share flag only when the stored day differs
 * from today. Home then lists the service's "new" videos in order.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ixdetro.util.PrefUtil;
import com.ixdetro.video.controller.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

public class MainActivityTest extends AppTestBase {

    @Test
    public void splashOpensHomeAfterTwoSecondsAndHomeListsTheServiceVideos() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // At 1.9 s nothing has started; 200 ms more passes the two-second mark.
        idle(1900);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        idle(200);
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.KEY_APP_START, false));
        assertTrue(splash.get().isFinishing());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        waitFor(() -> !texts(activity.getWindow().getDecorView(), R.id.video_title_tv).isEmpty());
        List<String> shown = texts(activity.getWindow().getDecorView(), R.id.video_title_tv);
        List<String> expected = new ArrayList<>();
        for (VideoService.Video v : service.videos("new")) {
            expected.add(v.name);
        }
        // Only the rows that fit on screen are compared, as a prefix of the service order.
        assertEquals(expected.subList(0, shown.size()), shown);
        System.out.println("Home screen shows: " + shown);
    }

    @Test
    public void tapOpensHomeAtOnceAndBackIsIgnored() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown returns true for back, so back is consumed and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.splash_iv).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After the tap, the timer starts nothing more, so home is not opened twice.
        idle(3000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void dailyShareFlagResetsOnlyOnANewDay() {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The day is year * 1000 + day of year, so day 45 of year Y is Y * 1000 + 45; the same
        // form is read back at the end.
        int today = now.get(java.util.Calendar.YEAR) * 1000 + now.get(java.util.Calendar.DAY_OF_YEAR);
        PrefUtil.putInt(ctx, "key_today", today);
        PrefUtil.putBoolean(ctx, "key_today_max_share", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PrefUtil.getBoolean(ctx, "key_today_max_share", false));

        PrefUtil.putInt(ctx, "key_today", today - 7); // the same weekday, a week ago
        // A stored day other than today clears the flag and stores today.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(PrefUtil.getBoolean(ctx, "key_today_max_share", true));
        assertEquals(today, PrefUtil.getInt(ctx, "key_today", -1));
    }
}
