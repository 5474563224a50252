/*
 * Plays videos in the home list, driving the media player by hand through ShadowVideoView.
 * Prepared, completion and error callbacks are invoked directly, and the position is set with
 * seekTo. The tests check the player's views in each state, the cover and media urls built from
 * the service url and video id, and the play, pause, replay and show stats the app reports.
 * resetPlayer clears the static shown ids and current player before each test. openHome, shown and
 * text are also used by other tests.
 */
package com.ixdetro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.VideoBean;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.view.video.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

/** Play a video in a home list (the media clock is driven through ShadowVideoView). */
public class PlayVideoTest extends AppTestBase {

    @Before
    public void resetPlayer() {
        VideoBean.showVids.clear();
        VideoPlayerView.sPlayerView = null;
    }

    /** Opens home on a touch screen and waits for the login and the "new" list. */
    static ActivityController<HomeActivity> openHome() {
        // Touch mode is set before the activity is built.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View root = home.get().getWindow().getDecorView();
        waitFor(() -> UserManager.isUserLogin() && !texts(root, R.id.video_title_tv).isEmpty());
        return home;
    }

    /** The shown views of that type below root, in layout order. */
    static <V extends View> List<V> shown(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        // isShown requires the view and all its ancestors to be visible; children are visited
        // depth first, which keeps layout order.
        if (type.isInstance(root) && root.isShown()) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean isShown(View parent, int id) {
        return parent.findViewById(id).isShown();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    @Test
    public void playPauseResumeAndReplayAVideoFromTheHomeList() {
        HomeActivity activity = openHome().get();
        VideoService.Video v = service.videos("new").get(0);
        // The first shown player belongs to the first row, the first "new" video.
        VideoPlayerView player = shown(activity.getWindow().getDecorView(), VideoPlayerView.class).get(0);
        assertEquals(v.name, texts(activity.getWindow().getDecorView(), R.id.video_title_tv).get(0));
        ImageView cover = player.findViewById(R.id.video_cover_iv);
        waitFor(() -> cover.getDrawable() != null);
        // The cover is fetched once, from /cover/<id>.png.
        assertEquals(1, service.hits("/cover/" + v.id + ".png"));
        // The duration is during in seconds shown as minutes and seconds, so 125 gives 02:05.
        assertEquals(String.format("%02d:%02d", v.during / 60, v.during % 60), text(player, R.id.video_duration_tv));
        assertEquals("播放" + v.play, text(player, R.id.video_play_count_tv));

        click(player, R.id.video_play_control_iv);
        VideoView vv = player.getVideoView();
        ShadowVideoView video = shadowOf(vv);
        // Play points the VideoView at /media/<id>.mp4 and shows the loading view in place of the
        // cover.
        assertEquals(service.url() + "/media/" + v.id + ".mp4", video.getVideoURIString());
        assertTrue(isShown(player, R.id.video_loading_rl));
        assertFalse(isShown(player, R.id.video_cover_rl));

        // The duration is set in ms before onPrepared, so the total time reads hours, minutes and
        // seconds; 125 s gives 00:02:05.
        video.setDuration(v.during * 1000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(isShown(player, R.id.video_loading_rl));
        assertTrue(isShown(player, R.id.video_progress_bar));
        assertEquals(String.format("00:%02d:%02d", v.during / 60, v.during % 60), text(player, R.id.total_time_tv));
        // After the seek to 3000 ms, a second of idling lets the app refresh its play time to
        // 00:00:03.
        vv.seekTo(3000); // the media clock moves on
        idle(1000);
        assertEquals("00:00:03", text(player, R.id.play_time_tv));

        // Tapping the playing area pauses and shows the pause overlay with a play button.
        click(player, R.id.video_play_rl);
        assertFalse(vv.isPlaying());
        assertTrue(isShown(player, R.id.video_pause_view_rl));
        assertTrue(isShown(player, R.id.video_pause_play_iv));
        click(player, R.id.video_pause_play_iv);
        assertTrue(vv.isPlaying());
        assertFalse(isShown(player, R.id.video_pause_view_rl));

        // Completion swaps the play button for replay; replay restarts from position 0.
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(isShown(player, R.id.video_pause_replay_iv));
        assertFalse(isShown(player, R.id.video_pause_play_iv));
        click(player, R.id.video_pause_replay_iv);
        assertEquals(0, vv.getCurrentPosition());
        assertTrue(vv.isPlaying());
        assertFalse(isShown(player, R.id.video_pause_view_rl));

        // The stats are reported off the main thread, so they are polled until play reaches 2 and
        // pause and replay reach 1.
        waitFor(() -> service.stat(v.id, "play") == 2 && service.stat(v.id, "pause") == 1
                && service.stat(v.id, "replay") == 1);
    }

    @Test
    public void aTapBeforeThePictureMovesGoesBackToTheCoverAndAnErrorToasts() {
        HomeActivity activity = openHome().get();
        VideoPlayerView player = shown(activity.getWindow().getDecorView(), VideoPlayerView.class).get(0);
        // A tap before onPrepared goes back to the cover with no pause overlay, yet still reports
        // a pause.
        click(player, R.id.video_play_control_iv);
        click(player, R.id.video_play_rl);
        assertTrue(isShown(player, R.id.video_cover_rl));
        assertFalse(isShown(player, R.id.video_pause_view_rl));
        waitFor(() -> service.stat(player.getPlayId(), "pause") == 1);

        click(player, R.id.video_play_control_iv);
        // onError returns true, so the error is handled, and the app toasts video_play_error_try.
        assertTrue(shadowOf(player.getVideoView()).getOnErrorListener().onError(new MediaPlayer(), 1, -1004));
        assertEquals(activity.getString(R.string.video_play_error_try), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void anotherPlayOrScrollingAwayStopsThePlayerAndShownVideosAreReportedWhenScrollingStops() {
        View root = openHome().get().getWindow().getDecorView();
        List<VideoPlayerView> players = shown(root, VideoPlayerView.class);
        List<String> ids = new ArrayList<>();
        players.forEach(p -> ids.add(p.getPlayId()));
        // Starting a second player stops the first one and returns it to its cover.
        click(players.get(1), R.id.video_play_control_iv);
        click(players.get(0), R.id.video_play_control_iv);
        assertTrue(isShown(players.get(1), R.id.video_cover_rl));
        assertFalse(players.get(1).isPlaying());
        assertTrue(players.get(0).isPlaying());

        // Dragging the list 900 px up moves the playing row away, which stops it and clears the
        // current player.
        dragUp(shown(root, ListView.class).get(0), 900);
        assertFalse(players.get(0).isPlaying());
        assertEquals(null, VideoPlayerView.sPlayerView);
        shown(root, VideoPlayerView.class).forEach(p -> ids.add(p.getPlayId()));
        assertTrue(ids.size() > new java.util.HashSet<>(ids).size()); // some stayed, some came in
        // Every id seen before or after the drag, repeats included, must have exactly one show
        // stat, and the pending shown ids must be empty after reporting.
        waitFor(() -> ids.stream().allMatch(id -> service.stat(id, "show") == 1));
        assertTrue(VideoBean.showVids.isEmpty());
    }

    /** A slow finger drag that rests before lifting, so the list stops where it is. */
    private static void dragUp(View list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        // One move per 20 px, 50 ms apart, so dy 900 gives 45 moves over 2250 ms.
        int steps = dy / 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        // The last move repeats the end position 500 ms later, so there is no speed at lift and
        // the list does not fling.
        long end = t + steps * 50 + 500;
        list.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, x, y - steps * 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_UP, x, y - steps * 20, 0));
        idle(1000);
    }

    @Test
    public void leavingTheScreenReportsTheShownVideosAndStopsThePlayer() {
        ActivityController<HomeActivity> home = openHome();
        VideoPlayerView player = shown(home.get().getWindow().getDecorView(), VideoPlayerView.class).get(0);
        click(player, R.id.video_play_control_iv);
        // Pausing the activity stops playback, restores the cover and reports the shown video.
        home.pause();
        assertFalse(player.isPlaying());
        assertTrue(isShown(player, R.id.video_cover_rl));
        waitFor(() -> service.stat(player.getPlayId(), "show") == 1);
    }
}
