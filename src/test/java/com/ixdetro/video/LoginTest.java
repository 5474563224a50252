/*
 * Covers logging in against the test service's /user/login. The cases are a fresh device
 * registering once from the splash screen, TaskLogin retrying and failing while the service is
 * down, and the home screen later logging in by itself. Repeat logins keep the same user and toast
 * only a new day's bonus. The gold-coins popup is dismissed before each test so a window from an
 * earlier test is not taken for a new one.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.model.UserBean;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.task.TaskLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

/** Login on start (TaskManager → TaskLogin → /user/login), its toast and gold-coins window. */
public class LoginTest extends AppTestBase {

    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        GoldCoinsViewManager.dismissWindow();
    }

    @Test
    public void startLogsAFreshDeviceInOnceAndHomeShowsTheStoredUser() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(UserManager::isUserLogin);
        // The imei sent is the id DeviceUtil gives for this device, and the service's user is
        // looked up by it.
        String imei = DeviceUtil.getUniqueID(app);
        VideoService.User user = service.user(imei);
        assertEquals(imei, service.lastParams("/user/login").get("imei"));
        assertEquals(user.uid, UserManager.getUserId());
        assertEquals(user.nickname, UserManager.getNickName());
        assertEquals(VideoService.START_CREDITS, UserManager.getUserScore());
        // The registration toast text is built from START_CREDITS, so it follows that constant.
        String cretext = "注册成功，获得" + VideoService.START_CREDITS + "积分";
        assertEquals(cretext, ShadowToast.getTextOfLatestToast());

        // Two seconds let the splash start home; home is then built from that same intent.
        idle(2000);
        Intent home = shadowOf(splash).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // After 100 ms home shows the gold-coins window and the score of the service's user.
        idle(100);
        PopupWindow coins = popup();
        assertTrue(coins.isShowing());
        assertEquals(String.valueOf(user.credits), text(activity.findViewById(R.id.nav_topbar_score_tv)));
        // Splash and home together make only one login request and one user.
        assertEquals(1, service.hits("/user/login"));
        assertEquals(1, service.users().size());
    }

    @Test
    public void failedLoginRetriesThenFailsAndHomeLogsInOnceTheServiceIsBack() {
        // TaskLogin runs directly while every request fails; it calls onFail once, after 4
        // requests in all, and shows no toast.
        service.failAll = true;
        List<String> results = new ArrayList<>();
        new TaskLogin(app, new OnHttpResponseListener<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {
                results.add("success");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }
        }).execute();
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("fail"), results);
        assertEquals(4, service.hits("/user/login"));
        assertFalse(UserManager.isUserLogin());
        assertNull(ShadowToast.getLatestToast());
        assertNull(UserBean.getMetaInfo().getItemFromJson("{\"code\":2,\"msg\":\"imei required\"}")); // a reply without "res"

        // Not logged in: the home screen logs in on resume, and TaskManager's onPostExecute shows
        // the gold coins on it.
        service.failAll = false;
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(UserManager::isUserLogin);
        // The fifth request is the home screen's own login, made once the service answers again.
        assertEquals(5, service.hits("/user/login"));
        PopupWindow coins = popup();
        assertTrue(coins.isShowing());
        // The coins window shows the same text as the latest toast.
        assertEquals(ShadowToast.getTextOfLatestToast(),
                text(coins.getContentView().findViewById(R.id.collection_coins_desc_tv)));
    }

    @Test
    public void loginAgainKeepsTheUserAndToastsOnlyTheDailyBonus() {
        TaskManager.start(app);
        waitFor(UserManager::isUserLogin);
        String uid = UserManager.getUserId();
        // Toasts from the first login are cleared so the silence of the second login can be
        // checked.
        ShadowToast.reset();

        // Clearing the stored bean makes TaskManager log in again; on the same day the same uid
        // comes back with no bonus toast.
        UserManager.setBean(null);
        TaskManager.start(app);
        waitFor(UserManager::isUserLogin);
        assertEquals(uid, UserManager.getUserId());
        assertNull(ShadowToast.getLatestToast());

        // Moving the service's day forward one day makes the next login add DAILY_LOGIN_CREDITS to
        // START_CREDITS, still with one user.
        service.today = () -> java.time.LocalDate.now().plusDays(1);
        UserManager.setBean(null);
        TaskManager.start(app);
        waitFor(UserManager::isUserLogin);
        assertEquals(VideoService.START_CREDITS + VideoService.DAILY_LOGIN_CREDITS, UserManager.getUserScore());
        assertEquals(service.userByUid(uid).credits, UserManager.getUserScore());
        assertEquals("每日登录，获得" + VideoService.DAILY_LOGIN_CREDITS + "积分", ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.users().size());
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
