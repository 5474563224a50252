/*
 * Exercises WebActivity: opening it from a video's source label or through WebActivity.launch, its
 * bar (back, forward, refresh, close, more), the JavaScript interface registered as "Android", and
 * its download listener. open builds a caller activity, launches the page from it, and builds
 * WebActivity from the intent that was started. web returns the shadow of the page's WebView, and
 * the tests use it to push history entries, count reloads and back/forward calls, and read the
 * last loaded URL. Robolectric's WebView renders nothing, so navigation is checked through that
 * shadow.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.web.JSInvokeNativeMethodClient;
import com.ixdetro.video.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import videoservice.VideoService;

/** The web page screen, its bar, its "more" menu, its JavaScript bridge and downloads. */
public class WebPageTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingAVideosSourceOpensItsPageAndCloseFinishesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // Waits until a source label is shown in the list. firstShown skips labels that are not
        // shown.
        waitFor(() -> firstShown(root, R.id.video_origin_tv) != null);
        VideoService.Video first = service.videos("new").get(0);
        TextView source = firstShown(root, R.id.video_origin_tv);
        assertEquals(first.pname, source.getText().toString());

        source.performClick();
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The source link opens the service's page for that video, with the menu bar visible.
        assertEquals(service.url() + "/page/" + first.id, web(page).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.web_menu_layout).isShown());
        page.findViewById(R.id.web_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesBackInThePageHistoryElseFinishesAndForwardFollowsIt() {
        String p1 = service.url() + "/page/v1001", p2 = service.url() + "/page/v1002";
        WebActivity page = open(p1);
        ShadowWebView web = web(page);
        View forward = page.findViewById(R.id.web_goforward);
        assertFalse(forward.isEnabled());
        // History is pushed by hand: after two entries the page sits on p2, with p1 behind it.
        web.pushEntryToHistory(p1);
        web.pushEntryToHistory(p2);

        // Back with history goes back to p1 instead of finishing, and that enables forward.
        pressBack(page);
        assertFalse(page.isFinishing());
        assertEquals(p1, page.<WebView>findViewById(R.id.web_view).getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, web.getGoForwardInvocations());
        // After going forward there is no newer entry, so the forward button is disabled again.
        assertFalse(forward.isEnabled());

        // The bar's back button also goes back while history remains (the second goBack). The
        // hardware back after it finishes the page.
        page.findViewById(R.id.web_goback).performClick();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());

        // A fresh page with no history finishes when its back button is tapped.
        WebActivity other = open(p2);
        other.findViewById(R.id.web_goback).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void refreshReloadsAndMoreShowsAMenuThatTheNextTapOrBackOnlyDismisses() {
        String url = service.url() + "/page/v1001";
        WebActivity page = open(url);
        page.findViewById(R.id.web_refresh).performClick();
        assertEquals(1, web(page).getReloadInvocations());

        // While the more menu shows, the next tap on the bar only closes it, so refresh does not
        // reload again. Back also only closes it, without finishing the page.
        PopupWindow menu = showMore(page);
        page.findViewById(R.id.web_refresh).performClick();
        assertFalse(menu.isShowing());
        assertEquals(1, web(page).getReloadInvocations());

        menu = showMore(page);
        pressBack(page);
        assertFalse(menu.isShowing());
        assertFalse(page.isFinishing());

        menu = showMore(page);
        // The first menu item opens the current URL in another app with ACTION_VIEW.
        menu.getContentView().findViewById(R.id.web_menu_item1).performClick();
        assertFalse(menu.isShowing());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
    }

    @Test
    public void theBridgeAnswersFromTheAppAndOpensOrClosesWindows() throws InterruptedException {
        // Login is needed first, because the bridge answers with the logged-in uid and score.
        TaskManager.loginIfLogout(app);
        waitFor(UserManager::isUserLogin);
        WebActivity page = open(service.url() + "/page/v1001");
        // The same client object is both the JavaScript interface and the WebViewClient.
        JSInvokeNativeMethodClient js = (JSInvokeNativeMethodClient) web(page).getJavascriptInterface("Android");
        assertSame(js, web(page).getWebViewClient());

        VideoService.User user = service.user(DeviceUtil.getUniqueID(app));
        assertEquals(user.uid, js.getUid());
        assertEquals(user.credits, js.getUserScore());
        assertEquals("local", js.getChannel());
        assertEquals("1.0", js.getVersionName());
        assertEquals(1, js.getVersionCode());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network reads as "wifi". With no active network it reads "none", and
        // hasConnection is false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", js.getNetworkType());
        assertTrue(js.isWifiConnected() && js.hasConnection() && !js.isMobileConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", js.getNetworkType());
        assertFalse(js.hasConnection());

        // A one-element array lets the lambda hand the result back to the test thread.
        boolean[] shown = {false};
        Thread bridge = new Thread(() -> { // the bridge's own thread
            shown[0] = js.showDialog("标题", "内容", "知道了");
            js.ToastClient("你好");
        });
        bridge.start();
        bridge.join();
        assertTrue(shown[0]);
        // The dialog and the toast are posted to the main looper from the bridge thread, so they
        // show only after that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("内容", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content)).getText().toString());
        assertTrue(ShadowToast.showedToast("你好"));

        String p2 = service.url() + "/page/v1002";
        // An empty URL is refused and starts nothing. A real URL with true starts a second page
        // that has its menu bar hidden.
        assertFalse(js.openWebWindow(""));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertTrue(js.openWebWindow(p2, true));
        WebActivity second = Robolectric.buildActivity(WebActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(p2, web(second).getLastLoadedUrl());
        assertFalse(second.findViewById(R.id.web_menu_layout).isShown());
        // closeWindow finishes the page the bridge belongs to.
        assertTrue(js.closeWindow());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aDownloadIsQueuedWithTheSystemDownloadManagerElseHandedToAnotherApp() {
        WebActivity page = open(service.url() + "/page/v1001");
        String file = service.url() + "/media/v1001.mp4";
        // An http file is queued with the system DownloadManager, keeping its URI and MIME type. A
        // toast shows, and no activity starts.
        web(page).getDownloadListener().onDownloadStart(file, "ua", "", "video/mp4", 1000);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = dm.getRequest(0);
        assertEquals(Uri.parse(file), shadowOf(request).getUri());
        assertEquals("video/mp4", shadowOf(request).getMimeType());
        assertEquals(app.getString(R.string.downloading_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // The ftp link is not queued, so the request count stays at 1. It is handed to another app
        // with a VIEW intent instead.
        web(page).getDownloadListener().onDownloadStart("ftp://127.0.0.1/a.apk", "ua", "", "application/octet-stream", 1);
        assertEquals(1, dm.getRequestCount());
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("ftp://127.0.0.1/a.apk"), other.getData());
    }

    /**
     * Opens url the way other screens do, through WebActivity.launch from a caller, so the intent
     * extras match real use.
     */
    private WebActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.launch(caller, url);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf(page.<WebView>findViewById(R.id.web_view));
    }

    /**
     * Taps more and returns the popup it opened, after checking that it is showing.
     */
    private PopupWindow showMore(WebActivity page) {
        page.findViewById(R.id.web_more).performClick();
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * Sends a down and then an up event, so the activity's key handling sees a complete back
     * press.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Depth-first search for the first TextView with this id that is shown, meaning it and all its
     * ancestors are visible. Hidden rows are skipped, and the result is null when none matches.
     */
    static TextView firstShown(View view, int id) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
