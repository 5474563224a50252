/*
 * Drives HomeActivity's Back handling through WebPageTest.pressBack. While the gold-coins window
 * is up, the first Back only dismisses it; after that, one Back shows the press-again toast and a
 * further Back finishes the activity. The static popup is cleared before each test so that a
 * window from another test cannot answer first.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Back on the home screen first dismisses the gold coins, else runs the quit flow. */
public class QuitTest extends AppTestBase {

    @Before
    public void noCoinsShowing() {
        ReflectionHelpers.setStaticField(GoldCoinsViewManager.class, "sPopupWindow", null);
    }

    @Test
    public void backFirstCollectsTheGoldCoinsThenWarnsThenQuits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for login and for the coins window that follows it; the uid must be the one the
        // service gave this device's unique id.
        waitFor(() -> UserManager.isUserLogin() && popup() != null && popup().isShowing());
        PopupWindow coins = popup();
        assertEquals(service.user(DeviceUtil.getUniqueID(home)).uid, UserManager.getUserId());

        WebPageTest.pressBack(home);
        // Five seconds lets the dismissal finish, and the activity must still be running.
        idle(5000);
        assertFalse(coins.isShowing());
        assertFalse(home.isFinishing());

        WebPageTest.pressBack(home);
        assertEquals(home.getString(R.string.press_back_again_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        WebPageTest.pressBack(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSecondBackMoreThanTwoSecondsLaterOnlyWarnsAgain() {
        // With every request failing there is no login and no coins window, so the first Back
        // already warns.
        service.failAll = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebPageTest.pressBack(home);
        // 2.1 s is past the two-second window, so the next Back warns again instead of quitting.
        idle(2100);
        ShadowToast.reset();
        WebPageTest.pressBack(home);
        assertEquals(home.getString(R.string.press_back_again_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        WebPageTest.pressBack(home);
        assertTrue(home.isFinishing());
    }
}
