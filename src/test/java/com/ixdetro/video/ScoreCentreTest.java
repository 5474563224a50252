/*
 * Checks the score badge on the home and user screens against the test service. A tap shows a
 * cancellable loading dialog, sends /user/duiba with the user's uid and, on success, starts
 * CreditActivity with the returned url under key_url. Before login the tap only toasts, a failed
 * answer toasts op_failed, and a cancelled dialog leaves the answer unused. Each test first stores
 * the current version code so that no upgrade report is made.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdetro.dialog.CustomAlertDialog;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.video.controller.CreditActivity;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The score badge opens the score centre page that /user/duiba names. */
public class ScoreCentreTest extends AppTestBase {

    private Context app;

    @Before
    public void skipUpgradeReport() {
        app = RuntimeEnvironment.getApplication();
        PrefUtil.putInt(app, "key_app_version", CtxUtil.getVersionCode(app));
    }

    private void logIn() {
        // Starting the tasks logs in against the test service, and the tests poll until that login
        // has landed.
        TaskManager.start(app);
        waitFor(UserManager::isUserLogin);
    }

    /** Taps the badge and checks the loading dialog it shows. */
    private static Dialog tapBadge(Activity a) {
        a.findViewById(R.id.nav_topbar_score_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must be the app's CustomAlertDialog, already showing the loading_wait text.
        assertTrue(d instanceof CustomAlertDialog && d.isShowing());
        assertEquals(a.getString(R.string.loading_wait),
                ((TextView) d.findViewById(R.id.customdialog_loading_text)).getText().toString());
        return d;
    }

    @Test
    public void scoreBadgeOnHomeShowsLoadingThenOpensTheScoreCentrePage() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog loading = tapBadge(home);
        // peek leaves the intent queued so that get can take it; the loading dialog must be gone
        // by then.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertFalse(loading.isShowing());
        assertEquals(UserManager.getUserId(), service.lastParams("/user/duiba").get("uid"));
        // The test service answers with this url, which the score-centre web view must load.
        String url = service.url() + "/duiba?uid=" + UserManager.getUserId();
        assertEquals(CreditActivity.class.getName(), started.getComponent().getClassName());

        CreditActivity centre = Robolectric.buildActivity(CreditActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) centre.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void cancellingTheLoadingDialogOpensNothingWhenTheAnswerComes() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clearing rediurl lets the wait below tell when the duiba answer has been stored.
        UserManager.getBean().rediurl = null;
        tapBadge(home).findViewById(R.id.customdialog_loading_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        waitFor(() -> UserManager.getRediUrl() != null); // the answer has been handled
        // The answer arrived, but the cancelled dialog kept it from starting any screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        // not "no toast": the home's own score refresh may answer now and toast
        assertFalse(ShadowToast.showedToast(home.getString(R.string.op_failed)));
    }

    @Test
    public void beforeLoginTheBadgeOnlyToastsLoadingWait() {
        service.failAll = true; // login fails
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_topbar_score_layout).performClick();
        assertEquals(home.getString(R.string.loading_wait), ShadowToast.getTextOfLatestToast());
        // While logged out, no loading dialog is shown and no request is made.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, service.hits("/user/duiba"));
    }

    @Test
    public void userCentreBadgeToastsOpFailedOnAFailedAnswerThenOpensTheScoreCentre() {
        logIn();
        UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Failing only after the screen is up keeps the login, so the request from the tap is what
        // fails.
        service.failAll = true;
        ShadowToast.reset();
        Dialog loading = tapBadge(centre);
        waitFor(() -> !loading.isShowing());
        // among the toasts since the tap: the screen's own score refresh may answer after it
        assertTrue(ShadowToast.showedToast(centre.getString(R.string.op_failed)));
        assertNull(shadowOf(centre).getNextStartedActivity());

        // Once answers succeed again, the same badge opens the score centre and passes the stored
        // url as key_url.
        service.failAll = false;
        tapBadge(centre);
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(UserManager.getRediUrl(), started.getStringExtra("key_url"));
    }
}
