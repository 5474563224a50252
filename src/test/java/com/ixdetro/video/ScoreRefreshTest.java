/*
 * Covers what happens when a resumed screen refreshes the score from /user/score. A rise opens the
 * gold-coins PopupWindow; tapping it plays a sound, flies the coins to the badge icon and then
 * counts the badge up. A drop or an equal score only updates the badge. Each test logs in with the
 * test service's 50 credits, then changes that user's credits on the service as if they were
 * granted elsewhere. Helpers record every text set on the badge and the coins still away from the
 * icon when the window closes.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

/** The score refresh (/user/score) on resume, the gold-coins window, the score badge and the score toast (Back: QuitTest). */
public class ScoreRefreshTest extends AppTestBase {

    private Context app;
    /**
     * The service's record for the logged-in user; changing its credits changes what the next
     * refresh returns.
     */
    private VideoService.User user;

    /** Logged in with 50 credits, the version's upgrade report already made, no gold-coins window. */
    @Before
    public void logIn() {
        // Cleared first so that popup() only sees a window opened by this test.
        ReflectionHelpers.setStaticField(GoldCoinsViewManager.class, "sPopupWindow", null);
        app = RuntimeEnvironment.getApplication();
        PrefUtil.putInt(app, "key_app_version", CtxUtil.getVersionCode(app));
        TaskManager.start(app);
        waitFor(UserManager::isUserLogin);
        user = service.userByUid(UserManager.getUserId());
        ShadowToast.reset();
    }

    private static boolean popupShowing() {
        return popup() != null && popup().isShowing();
    }

    /** Idles until the coins have landed and the window is gone (at most 0.5 s of animation). */
    private static void idleUntilCollected() {
        // Twelve steps of 50 ms, 600 ms in all, give the 0.5 s animation room to end.
        for (int i = 0; i < 12 && popup().isShowing(); i++) {
            idle(50);
        }
        assertFalse(popup().isShowing());
    }

    /** The coins not on the badge's icon when the window closes (looked at once that animation frame is done). */
    private static List<String> coinsInFlightAtClose(Activity a) {
        Rect icon = new Rect();
        a.findViewById(R.id.nav_topbar_score_iv).getGlobalVisibleRect(icon);
        List<String> inFlight = new ArrayList<>();
        ViewGroup layer = (ViewGroup) popup().getContentView();
        // The dismiss listener posts to the main looper, so the check runs after the current
        // animation frame has been applied.
        popup().setOnDismissListener(() -> new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < layer.getChildCount(); i++) {
                View coin = layer.getChildAt(i);
                // A coin counts as landed only when its translation equals the icon's on-screen
                // top-left corner.
                if (coin instanceof ImageView && (coin.getTranslationX() != icon.left || coin.getTranslationY() != icon.top)) {
                    inFlight.add(coin.getTranslationX() + "," + coin.getTranslationY());
                }
            }
        }));
        // The list is empty when returned and fills only when the window is dismissed.
        return inFlight;
    }

    /** Records every text the score badge is given from now on. */
    private static List<String> record(Activity a) {
        List<String> seen = new ArrayList<>();
        ((TextView) a.findViewById(R.id.nav_topbar_score_tv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }

    /** The badge went step by step from one score to the other and stopped there. */
    private static void assertCounted(List<String> seen, int from, int to) {
        int last = from;
        for (String text : seen) {
            int n = Integer.parseInt(text);
            // When counting up, every value must lie between the previous one and the target: for
            // 50 to 80, the sequence 50, 65, 80 passes and 50, 85, 80 fails.
            assertTrue(seen.toString(), from < to ? n >= last && n <= to : n <= last && n >= to);
            last = n;
        }
        assertEquals(to, last);
        // More than two texts shows that the badge counted instead of jumping straight to the
        // target.
        assertTrue(seen.toString(), seen.size() > 2);
    }

    @Test
    public void moreCreditsOnHomeResumeOpenGoldCoinsThatCollectWithSoundAndCountTheBadgeUp() {
        // 50 + 30 = 80 on the service, yet the badge keeps 50 until the coins are collected.
        user.credits += 30; // granted outside the app
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(ScoreRefreshTest::popupShowing);
        assertEquals(user.uid, service.lastParams("/user/score").get("uid"));
        assertEquals(80, UserManager.getUserScore());
        assertEquals("50", badge(home));
        View collect = popup().getContentView().findViewById(R.id.collection_coins_view);
        assertTrue(collect.isShown());
        assertFalse(popup().getContentView().findViewById(R.id.collection_coins_desc_tv).isShown()); // no text from /user/score
        assertEquals(app.getString(R.string.get_more_score_notice), ShadowToast.getTextOfLatestToast());

        // A second showWindow while one is up must not replace or change it.
        GoldCoinsViewManager.showWindow(null, "ignored while the window shows");

        List<String> seen = record(home);
        List<String> inFlight = coinsInFlightAtClose(home);
        // Reads the SoundPool that the collect view's click listener holds in its val$soundPool
        // field, to check what it played.
        SoundPool sound = ReflectionHelpers.getField(shadowOf(collect).getOnClickListener(), "val$soundPool");
        // Tapping the window's content collects the coins: the collect view hides and the pickup
        // sound plays.
        popup().getContentView().performClick();
        assertFalse(collect.isShown());
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.pickupcoins));
        idleUntilCollected();
        assertEquals("coins still flying when the window closed", List.of(), inFlight);
        // 600 ms lets the badge finish counting from 50 to 80.
        idle(600);
        assertCounted(seen, 50, 80);
    }

    @Test
    public void userCentreResumeSetsTheSameScoreCountsALowerOneDownAndHoldsTheNoticeBack() {
        PrefUtil.putBoolean(app, "key_today_max_share", true); // today's share rewards used up: no notice
        // Only created at this point, so the recorder sees the text that is set when the screen
        // resumes.
        ActivityController<UserActivity> centre = Robolectric.buildActivity(UserActivity.class).create();
        List<String> seen = record(centre.get());
        centre.start().postCreate(null).resume().visible();
        waitFor(() -> seen.size() == 2); // set on resume, then set again to the same score
        user.credits = 20;
        // A pause and resume makes the screen refresh again, now answered with 20.
        centre.pause().resume();
        waitFor(() -> badge(centre.get()).equals("20"));
        idle(600);
        assertEquals(List.of("50", "50"), seen.subList(0, 2));
        assertCounted(seen.subList(2, seen.size()), 50, 20);
        // A lower score opens no coins window and, with today's share rewards used up, shows no
        // toast.
        assertNull(popup());
        assertEquals(0, ShadowToast.shownToastCount());

        PrefUtil.putBoolean(app, "key_today_max_share", false);
        user.credits = 100; // no notice from 100 credits on
        centre.pause().resume();
        // The rise from 20 to 100 still opens the coins window, yet no toast is shown.
        waitFor(ScoreRefreshTest::popupShowing);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
