/*
 * Checks navigation on the home screen. It covers the tab bar's layout, moving between the three
 * pages by tap and by swipe, and a second tap on the current tab that scrolls its list to the top.
 * It also covers pull to refresh, which blocks page swipes until it ends. It reuses
 * HomeListsTest's static helpers for frames, gestures and page lookup, and assertOnPage checks
 * pager position and tab selection together.
 */
package com.ixdetro.video;

import static com.ixdetro.video.HomeListsTest.LIST;
import static com.ixdetro.video.HomeListsTest.firstName;
import static com.ixdetro.video.HomeListsTest.framesUntil;
import static com.ixdetro.video.HomeListsTest.gesture;
import static com.ixdetro.video.HomeListsTest.ids;
import static com.ixdetro.video.HomeListsTest.openHome;
import static com.ixdetro.video.HomeListsTest.page;
import static com.ixdetro.video.HomeListsTest.swipe;
import static com.ixdetro.video.HomeListsTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.view.HomeFragment;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Tabs, swiping, a second tap to the top, and pull to refresh on the home screen. */
@Config(qualifiers = "h800dp")
public class HomeTabsTest extends AppTestBase {

    @Before
    public void touchScreen() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static void assertOnPage(HomeActivity activity, int index) {
        // The pager's item and the tabs must agree: exactly the tab at index is selected.
        assertEquals(index, HomeFragment.sFragment.getViewPager().getCurrentItem());
        ViewGroup bar = activity.findViewById(R.id.home_nav_navbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertEquals(i == index, bar.getChildAt(i).isSelected());
        }
    }

    @Test
    public void tapSwipeAndSecondTapMoveThePagerTheTabsAndTheList() {
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        assertEquals(List.of(activity.getString(R.string.tab_name_new), activity.getString(R.string.tab_name_share),
                activity.getString(R.string.tab_name_favor)), texts(root, R.id.tab_name));
        ViewGroup bar = activity.findViewById(R.id.home_nav_navbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i);
            assertTrue(tab.getWidth() > 0);
            // Tabs sit side by side without overlapping, and each tab's selection bar spans the
            // whole tab.
            assertTrue(i == 0 || tab.getLeft() >= bar.getChildAt(i - 1).getRight());
            assertEquals(tab.getWidth(), tab.findViewById(R.id.tab_selected_v).getWidth());
        }
        assertOnPage(activity, 0);
        // Clearing the recorded page events first means switching to tab 1 yields exactly one
        // start and one end.
        MobclickAgent.pageStarts.clear();
        MobclickAgent.pageEnds.clear();
        tapTab(activity, 1);
        assertOnPage(activity, 1);
        assertEquals(List.of("home_share"), MobclickAgent.pageStarts);
        assertEquals(List.of("home_new"), MobclickAgent.pageEnds);
        waitFor(() -> texts(root, R.id.video_title_tv).contains(firstName(service, "share")));

        // A right-to-left swipe moves to the next page; left-to-right moves back.
        swipe(root, 280, 400, 40, 400);
        assertOnPage(activity, 2);
        waitFor(() -> texts(root, R.id.video_title_tv).contains(firstName(service, "favor")));
        swipe(root, 40, 400, 280, 400);
        assertOnPage(activity, 1);

        // After the share list is scrolled down, tapping its already selected tab returns it to
        // the first row without changing page.
        swipe(root, 160, 700, 160, 150);
        assertTrue(page(1).getFirstVisiblePosition() > 1);
        tapTab(activity, 1);
        assertEquals(0, page(1).getFirstVisiblePosition());
        assertOnPage(activity, 1);
    }

    @Test
    public void pullingDownReloadsThePageAndSwipingStaysOffUntilItEnds() {
        HomeActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        PtrFrameLayout ptr = ((View) HomeFragment.sFragment.getAdapter().getPage(0)).findViewById(R.id.rotate_header_list_view_frame);
        int hits = service.hits(LIST);

        // A pull from y 200 to 700 starts a refresh that empties the list at once; while it runs,
        // a horizontal swipe leaves the pager on page 0.
        gesture(root, 160, 200, 160, 700);
        assertTrue(ptr.isRefreshing());
        assertTrue(page(0).getItemListAdapter().getItems().isEmpty());
        swipe(root, 280, 400, 40, 400);
        assertOnPage(activity, 0);

        // The refresh sends one first-page request; once it ends with 30 items, swiping between
        // pages works again.
        framesUntil(root, () -> !ptr.isRefreshing() && page(0).getItemListAdapter().getItems().size() == 30);
        assertEquals(hits + 1, service.hits(LIST));
        assertEquals("1", service.lastParams(LIST).get("first"));
        assertEquals(ids(service.videos("new").subList(0, 30)), ids(page(0).getItemListAdapter().getItems()));
        assertEquals(firstName(service, "new"), texts(root, R.id.video_title_tv).get(0));
        swipe(root, 280, 400, 40, 400);
        assertOnPage(activity, 1);
    }
}
