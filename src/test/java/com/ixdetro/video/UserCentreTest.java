/*
 * Opens the user centre from the home screen's mine button and checks its profile, score badge,
 * favourite and shared lists, feedback entry and nickname editing against the service's user
 * record. openUserCentre waits for login and lets a test seed that record before mine is tapped.
 * It then builds UserActivity from the intent home started. enterNickname drives the edit dialog
 * that both nickname tests use. The service's hit count on /user/update shows whether a change was
 * actually sent.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.controller.UserActivity;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.model.adapter.NavPagerAdapter;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.view.INavPage;
import com.ixdetro.video.view.video.VideoPage;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import videoservice.VideoService;

/** The user centre from "mine", and changing the nickname. */
public class UserCentreTest extends AppTestBase {

    @Before
    public void resetFeedback() {
        // These counters are static and outlive tests, so they are cleared to leave each test
        // seeing only its own feedback start.
        FeedbackAgent.startCount = 0;
        FeedbackAgent.lastContext = null;
    }

    /** Home logs in; "mine" opens the user centre from the intent it started. */
    private UserActivity openUserCentre(Consumer<VideoService.User> seed) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(UserManager::isUserLogin);
        // Seeding runs while holding the service's lock, and before mine is tapped, so the user
        // centre loads the seeded favourite and shared lists.
        synchronized (service) {
            seed.accept(service.userByUid(UserManager.getUserId()));
        }
        home.findViewById(R.id.nav_topbar_mine_tv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checks that mine started the user centre and not some other screen.
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    /** Waits for the page's list, then checks its first visible row shows the first item. */
    private static List<String> names(INavPage page) {
        // The page is a view as well as an INavPage. Its rows are read once their titles are
        // bound.
        View view = (View) page;
        waitFor(() -> !texts(view, R.id.video_title_tv).isEmpty());
        List<String> names = new ArrayList<>();
        // The names come from the adapter items of the first VideoPage found under the view, and
        // the first visible title must equal the first name.
        for (Object bean : PlayVideoTest.shown(view, VideoPage.class).get(0).getItemListAdapter().getItems()) {
            names.add(((VideoBean) bean).name);
        }
        assertEquals(names.get(0), texts(view, R.id.video_title_tv).get(0));
        return names;
    }

    private static String text(UserActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mineOpensUserCentreWithProfileScoreListsAndFeedback() {
        List<VideoService.Video> all = service.videos("new");
        UserActivity user = openUserCentre(seed -> {
            // Favours are added third video first, then the first video, and the list must keep
            // that order. So it follows the user's record, not the "new" order.
            seed.favours.addAll(List.of(all.get(2).id, all.get(0).id));
            seed.shares.add(all.get(1).id);
        });
        VideoService.User u = service.userByUid(UserManager.getUserId());
        assertEquals(u.nickname, text(user, R.id.user_name_tv));
        assertEquals("ID:" + u.usernum, text(user, R.id.user_number_tv));
        assertEquals(String.valueOf(u.credits), badge(user));
        ImageView avatar = (ImageView) user.findViewById(R.id.user_avatar_iv);
        waitFor(() -> avatar.getDrawable() != null);
        // The avatar image is fetched from the service by uid.
        assertTrue(service.hits("/avatar/" + u.uid) > 0);

        ViewPager pager = (ViewPager) user.findViewById(R.id.user_pager_vp);
        NavPagerAdapter pages = (NavPagerAdapter) pager.getAdapter();
        assertEquals(List.of(all.get(2).name, all.get(0).name), names(pages.getPage(0)));
        ViewGroup tabs = (ViewGroup) user.findViewById(R.id.user_nav_navbar);
        assertEquals(List.of(user.getString(R.string.tab_name_minefav), user.getString(R.string.tab_name_mineshare)),
                List.of(texts(tabs.getChildAt(0), R.id.tab_name).get(0), texts(tabs.getChildAt(1), R.id.tab_name).get(0)));
        tabs.getChildAt(1).performClick();
        // the pager's smooth scroll, then the two frames that end it (Robolectric draws none)
        idle(1000);
        pager.computeScroll();
        pager.computeScroll();
        // The second page shows the one shared video.
        assertEquals(List.of(all.get(1).name), names(pages.getPage(1)));

        user.findViewById(R.id.user_feedback_tv).performClick();
        assertEquals(1, FeedbackAgent.startCount);
        assertSame(user, FeedbackAgent.lastContext);
    }

    @Test
    public void mineBeforeLoginOnlyToastsLoadingWait() {
        // With every request failing, login never completes, so mine only shows the wait toast and
        // starts nothing.
        service.failAll = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_topbar_mine_tv).performClick();
        assertEquals(home.getString(R.string.loading_wait), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Taps the name, types into the dialog that opens and taps its finish button. */
    private static Dialog enterNickname(UserActivity user, String name) {
        user.findViewById(R.id.user_name_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.user_nick_name_input);
        // The dialog opens prefilled with the current nickname.
        assertEquals(UserManager.getNickName(), input.getText().toString());
        input.setText(name);
        dialog.findViewById(R.id.user_nick_name_modify_btn).performClick();
        return dialog;
    }

    @Test
    public void newNicknameIsSavedByTheServiceAndShown() {
        UserActivity user = openUserCentre(u -> { });
        VideoService.User u = service.userByUid(UserManager.getUserId());
        // The spaces around the name are trimmed: the saved and the shown name are both the inner
        // text.
        Dialog dialog = enterNickname(user, "  小明_2 ");
        assertFalse(dialog.isShowing());
        waitFor(() -> "小明_2".equals(u.nickname));
        assertEquals(u.uid, service.lastParams("/user/update").get("uid"));
        waitFor(() -> "小明_2".equals(text(user, R.id.user_name_tv)));
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedBlankAndFailedNicknamesKeepTheOldName() {
        UserActivity user = openUserCentre(u -> { });
        VideoService.User u = service.userByUid(UserManager.getUserId());
        String old = u.nickname;

        // A name the service refuses still counts one /user/update hit. The refusal toast shows,
        // and the stored and shown names stay the same.
        enterNickname(user, "坏名字!");
        waitFor(() -> service.hits("/user/update") == 1 && "昵称含非法字符".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(old, u.nickname);
        assertEquals(old, text(user, R.id.user_name_tv));

        // A blank name is caught before any request. It shows a toast and keeps the dialog open,
        // so the dialog is dismissed by hand before the next attempt.
        Dialog blank = enterNickname(user, "   ");
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(blank.isShowing());
        blank.dismiss();

        // A failed request shows the network-error toast, and the request still counts as the
        // second hit. Neither the view nor UserManager keeps the new name.
        service.failAll = true;
        enterNickname(user, "新名字");
        waitFor(() -> "昵称修改失败， 网络请求出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, service.hits("/user/update"));
        assertEquals(old, text(user, R.id.user_name_tv));
        assertEquals(old, UserManager.getNickName());
    }
}
