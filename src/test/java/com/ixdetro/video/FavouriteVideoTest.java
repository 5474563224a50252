/*
 * Drives the favourite button in a home-list video's op menu and checks two things: the screen
 * (icon, count text, toasts) and the test service's record (the user's favours, the video's favor
 * count and its favor stat). Each test opens home through PlayVideoTest.openHome and keeps the
 * activity so waitForToast can resolve strings. The tests treat service.videos("new").get(0) as
 * the video in the first row. The menu updates at once on a tap, before the service answers, and
 * rolls back if the request fails.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.view.video.VideoOpMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import videoservice.VideoService;

/** Favourite and unfavourite a video from its op menu. */
public class FavouriteVideoTest extends AppTestBase {

    /**
     * Set by firstMenu; waitForToast reads strings through it, so firstMenu must run before any
     * toast is awaited.
     */
    private HomeActivity activity;

    /** The op menu of the first video in the home list. */
    private VideoOpMenu firstMenu() {
        // Each call builds a fresh home activity, so a second call, as in the third test, shows
        // the list as the service serves it at that moment.
        activity = PlayVideoTest.openHome().get();
        return PlayVideoTest.shown(activity.getWindow().getDecorView(), VideoOpMenu.class).get(0);
    }

    private static int icon(View menu) {
        // Reads which drawable resource the favourite icon was created from, so the normal and
        // selected states can be told apart without comparing bitmaps.
        return shadowOf(((ImageView) menu.findViewById(R.id.video_fav_iv)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for that toast among those shown since the last wait (the home's score toast may follow it). */
    private void waitForToast(int resId) {
        waitFor(() -> ShadowToast.showedToast(activity.getString(resId)));
        // Clearing the recorded toasts lets the same text be awaited again later, as op_failed is
        // twice in the second test, without matching the earlier one.
        ShadowToast.reset();
    }

    @Test
    public void favouriteRaisesTheCountAndUnfavouriteLowersIt() {
        VideoOpMenu menu = firstMenu();
        // Read before any tap, so count is the favor value the menu started from.
        VideoService.Video v = service.videos("new").get(0);
        int count = v.favor;
        VideoService.User user = service.userByUid(UserManager.getUserId());
        assertEquals(R.drawable.op_fav_normol, icon(menu));

        menu.findViewById(R.id.video_fav_ll).performClick();
        // Count and icon change at once on the tap; the toast only marks the service's answer.
        assertEquals(String.valueOf(count + 1), PlayVideoTest.text(menu, R.id.video_fav_tv));
        assertEquals(R.drawable.op_fav_selected, icon(menu));
        waitForToast(R.string.fav_successed);
        assertTrue(user.favours.contains(v.id));
        assertEquals(count + 1, service.video(v.id).favor);
        // The stat is recorded off the main thread, so it is polled rather than asserted.
        waitFor(() -> service.stat(v.id, "favor") == 1);

        menu.findViewById(R.id.video_fav_ll).performClick();
        assertEquals(String.valueOf(count), PlayVideoTest.text(menu, R.id.video_fav_tv));
        assertEquals(R.drawable.op_fav_normol, icon(menu));
        waitForToast(R.string.unfav_successed);
        assertFalse(user.favours.contains(v.id));
        assertEquals(count, service.video(v.id).favor);
        // Unfavouring adds no favor stat: it stays at the 1 recorded by the favourite.
        assertEquals(1, service.stat(v.id, "favor"));
    }

    @Test
    public void aFailingServiceRollsTheIconAndCountBackAndATapWhileTheRequestRunsOnlyToasts() {
        VideoOpMenu menu = firstMenu();
        VideoService.Video v = service.videos("new").get(0);
        int count = v.favor;
        // With every request failing, the tap still shows the selected icon first; the failure
        // then brings back both the normal icon and the old count.
        service.failAll = true;
        menu.findViewById(R.id.video_fav_ll).performClick();
        assertEquals(R.drawable.op_fav_selected, icon(menu));
        waitForToast(R.string.op_failed);
        assertEquals(R.drawable.op_fav_normol, icon(menu));
        assertEquals(String.valueOf(count), PlayVideoTest.text(menu, R.id.video_fav_tv));

        service.failAll = false;
        // The second tap lands while the first request is still running, so it only toasts
        // requesting; the 2 hits are the failed request above plus this one.
        menu.findViewById(R.id.video_fav_ll).performClick();
        menu.findViewById(R.id.video_fav_ll).performClick();
        assertEquals(activity.getString(R.string.requesting), ShadowToast.getTextOfLatestToast());
        waitForToast(R.string.fav_successed);
        assertEquals(R.drawable.op_fav_selected, icon(menu));
        assertEquals(2, service.hits("/user/video/favor"));
        assertTrue(service.userByUid(UserManager.getUserId()).favours.contains(v.id));
        assertEquals(count + 1, service.video(v.id).favor);

        // Unfavouring rolls back the same way: the icon drops to normal until the failure, then
        // returns to selected with count + 1.
        service.failAll = true;
        menu.findViewById(R.id.video_fav_ll).performClick();
        assertEquals(R.drawable.op_fav_normol, icon(menu));
        waitForToast(R.string.op_failed);
        assertEquals(R.drawable.op_fav_selected, icon(menu));
        assertEquals(String.valueOf(count + 1), PlayVideoTest.text(menu, R.id.video_fav_tv));
    }

    @Test
    public void unfavouringNeverTakesTheCountBelowZero() {
        VideoService.Video v = service.videos("new").get(0);
        firstMenu().findViewById(R.id.video_fav_ll).performClick();
        waitForToast(R.string.fav_successed);
        v.favor = 0; // the service's count has drifted below this user's favourite

        VideoOpMenu menu = firstMenu(); // the list comes back marked as favoured, with 0
        assertEquals(R.drawable.op_fav_selected, icon(menu));
        // The shown count stays at 0 rather than going to -1, and the service's count also stays
        // 0.
        menu.findViewById(R.id.video_fav_ll).performClick();
        assertEquals("0", PlayVideoTest.text(menu, R.id.video_fav_tv));
        waitForToast(R.string.unfav_successed);
        assertEquals(0, v.favor);
        assertFalse(service.userByUid(UserManager.getUserId()).favours.contains(v.id));
    }
}
