/*
 * Checks two start-up effects. The first is the upgrade report HomeActivity sends to the service
 * when the package version code is new to that user. The second is the calls the app makes into
 * the Umeng analytics, push, update and feedback classes, which record counts and last arguments
 * in static fields. reset clears those fields and any gold-coin window before each test, since
 * they outlive a test. Activities are built in the order a user meets them, each from the intent
 * the previous one started, and login is awaited before the user id is read.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.model.manager.GoldCoinsViewManager;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The upgrade report to /user/aboutapp, and the Umeng calls reaching their stand-ins. */
public class UpgradeAndUmengTest extends AppTestBase {

    /**
     * Application context whose package info the upgrade test changes.
     */
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        GoldCoinsViewManager.dismissWindow();
        MobclickAgent.events.clear();
        MobclickAgent.eventAttrs.clear();
        MobclickAgent.pageStarts.clear();
        MobclickAgent.pageEnds.clear();
        MobclickAgent.resumeCount = MobclickAgent.pauseCount = MobclickAgent.onlineConfigCount = 0;
        AnalyticsConfig.channel = null;
        PushAgent.enabled = false;
        PushAgent.appStartCount = 0;
        UmengRegistrar.lastContext = null;
        UmengUpdateAgent.updateCount = 0;
        FeedbackAgent.startCount = 0;
        FeedbackAgent.lastContext = null;
    }

    @Test
    public void upgradeIsReportedOnceForEachNewVersionCode() {
        // Starting TaskManager logs the device user in. The report and the assertions need that
        // uid.
        TaskManager.start(app);
        waitFor(UserManager::isUserLogin);
        String uid = UserManager.getUserId();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The first home start after login reports version "1" for this uid, and the service
        // stores it on the user.
        waitFor(() -> service.upgradeReports().size() == 1);
        assertEquals(Map.of("uid", uid, "version", "1", "action", "upgrade"), service.upgradeReports().get(0));
        assertEquals("1", service.userByUid(uid).appVersion);

        // Same version code: the score refresh of this start arrives, no second report.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> service.hits("/user/score") == 2);
        assertEquals(1, service.upgradeReports().size());

        // Raising the package's versionCode to 2 is what makes the next home start report again.
        // That start also shows the refreshed credits in the score badge.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> service.upgradeReports().size() == 2);
        assertEquals("2", service.upgradeReports().get(1).get("version"));
        assertEquals("2", service.userByUid(uid).appVersion);
        assertEquals(String.valueOf(service.userByUid(uid).credits),
                ((TextView) home.findViewById(R.id.nav_topbar_score_tv)).getText().toString());
    }

    @Test
    public void startHomeAndUserCentreReachTheUmengStandIns() {
        // Building the launch activity makes the start-up calls: online config, the channel,
        // enabling push, one app start, the registrar context and one resume.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, MobclickAgent.onlineConfigCount);
        assertEquals("local", AnalyticsConfig.channel);
        assertTrue(PushAgent.enabled);
        assertEquals(1, PushAgent.appStartCount);
        assertSame(splash.get(), UmengRegistrar.lastContext);
        assertEquals(1, MobclickAgent.resumeCount);
        waitFor(UserManager::isUserLogin);
        // idle gives the launch screen time to start the next screen after login. Its intent is
        // then used to build home.
        idle(2000);
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        // Pausing is counted separately from resuming.
        splash.pause();
        assertEquals(1, MobclickAgent.pauseCount);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Home checks for an update once and calls push's app start again, which brings the count
        // to two.
        assertEquals(1, UmengUpdateAgent.updateCount);
        assertEquals(2, PushAgent.appStartCount);
        assertEquals("home_new", MobclickAgent.pageStarts.get(0));
        // The mine button logs one event, with version, channel and action attributes, before
        // starting the user centre.
        home.findViewById(R.id.nav_topbar_mine_tv).performClick();
        assertEquals("other_op_key", MobclickAgent.events.get(0));
        assertEquals(Map.of("version", "1.0", "channel", "local", "other_action", "open_user_center"),
                MobclickAgent.eventAttrs.get(0));

        UserActivity user = Robolectric.buildActivity(UserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The feedback entry starts the feedback agent with the user centre itself as its context.
        user.findViewById(R.id.user_feedback_tv).performClick();
        assertEquals(1, FeedbackAgent.startCount);
        assertSame(user, FeedbackAgent.lastContext);
    }
}
