/*
 * Tests the audio tab, whose list (recycler_view_grouped_videos) the assertions expect to match
 * the AudioPlaybackFragment panel's mediaItems, both in count and in order. openAudio launches
 * MainActivity, keeps its controller in the static screen field, selects the audio tab and waits
 * for a minimum item count; list, panel, tap and scrollToTheEnd are shared with
 * AudioPlaybackFragmentTest. The tests cover the first month's order, a tap that plays a row and
 * opens the sliding panel, paging to the previous month, held and malformed answers, an offline
 * cached list, and a month asked for again after it failed.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Service.AudioPlayerService;
import com.fenlato.Util.AppUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Collections;
import java.util.List;

import app.model.AudioItem;
import backend.Backend;

/** The audio tab: this month's readings, earlier months on scrolling, a tap plays in the panel. */
@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {

    /**
     * Holds the controller from the latest openAudio call, so other tests can drive the activity's
     * lifecycle through it; each call overwrites it.
     */
    static ActivityController<MainActivity> screen;

    /**
     * atLeast is the minimum adapter count to wait for; for example 31 in a 31-day month, or 28 to
     * pass in any month.
     */
    static MainActivity openAudio(int atLeast) throws Exception {
        Application app = AppHost.prepare();
        // Starts from the package's launcher intent, as the home screen would, and setup() takes
        // the activity through create, start and resume.
        screen = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity activity = screen.get();
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(R.id.bt_nav_audio);
        // The list view is null until the audio fragment's view is attached, so the null check
        // must come before the child and item counts.
        assertTrue(AppHost.waitUntil(() -> list(activity) != null && list(activity).getChildCount() > 0
                && list(activity).getAdapter().getItemCount() >= atLeast));
        return activity;
    }

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view_grouped_videos);
    }

    static AudioPlaybackFragment panel(MainActivity activity) {
        // Looks the panel up by its container id; the cast fails if another fragment sits there.
        return (AudioPlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.AudioPlaybackFragment);
    }

    /** A finger tap on a row: the row picks its item when its ripple has been drawn to the end. */
    static void tap(View row, Player player) {
        // DOWN and UP are sent 50 ms apart at (5, 5) in the row's coordinates.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The row is drawn into a throwaway 10 x 10 bitmap canvas, since the row picks its item
        // only when its ripple has been drawn to the end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Draws and idles up to 200 times, stopping as soon as the player is set to play; the
        // caller asserts the result.
        for (int i = 0; i < 200 && !player.getPlayWhenReady(); i++) {
            row.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void todaysReadingComesFirst_tapPlaysTheRowInThePanel() throws Exception {
        // For example, in a 30-day month the first load must hold exactly 30 readings.
        int days = YearMonth.now().lengthOfMonth();
        MainActivity activity = openAudio(days);
        AudioPlaybackFragment panel = panel(activity);
        assertEquals(days, panel.mediaItems.size());
        // The first reading is today's, as an ISO date string.
        assertEquals(LocalDate.now().toString(), panel.mediaItems.get(0).date);
        // The expected order starts at today and ends with yesterday; on the 1st, yesterday falls
        // in the previous month, so that check is skipped.
        if (LocalDate.now().getDayOfMonth() > 1) {
            assertEquals(LocalDate.now().minusDays(1).toString(), panel.mediaItems.get(days - 1).date);
        }

        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // Child index 2 matches adapter position 2 only while the list is scrolled to the top,
        // which the comparison with mediaItems.get(2) relies on.
        View row = list(activity).getChildAt(2);
        tap(row, player);
        assertTrue(player.getPlayWhenReady());
        assertEquals(((TextView) row.findViewById(R.id.title)).getText().toString(),
                ((TextView) activity.findViewById(R.id.title_of_playback)).getText().toString());
        assertEquals(panel.mediaItems.get(2).getUri(), player.getCurrentMediaItem().playbackProperties.uri);
        SlidingUpPanelLayout sliding = activity.findViewById(R.id.sliding_layout);
        // Up to 100 rounds of 20 ms plus one computeScroll each, about two seconds of looper time.
        for (int i = 0; i < 100 && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            sliding.computeScroll(); // the panel slides up frame by frame
        }
        // anchored at the layout's anchor point, the top: the panel is open
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, sliding.getPanelState());

        // once playing, the player service keeps the app in the foreground
        Intent[] service = new Intent[1];
        // getNextStartedService removes each intent as it reads it, so the matching intent is
        // stored in a one-slot array that the lambda can write and that keeps it across polls.
        assertTrue(AppHost.waitUntil(() -> {
            for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                if (AudioPlayerService.class.getName().equals(next.getComponent().getClassName())) {
                    service[0] = next;
                }
            }
            return service[0] != null;
        }));
        // The service is started with the extra "player" set to "playing".
        assertEquals("playing", service[0].getStringExtra("player"));
    }

    /** Scrolls the list to its end and waits for the month before; returns the number of readings then listed. */
    static int scrollToTheEnd(MainActivity activity) throws Exception {
        // Scrolling to the last day of this month is what brings in the month before.
        YearMonth month = YearMonth.now();
        RecyclerView list = list(activity);
        list.scrollToPosition(month.lengthOfMonth() - 1);
        // January is the first month that can be listed: nothing comes before it
        int expected = month.getMonthValue() == 1 ? month.lengthOfMonth()
                : month.lengthOfMonth() + month.minusMonths(1).lengthOfMonth();
        // The load has finished when the count is reached and the loading-more progress bar is
        // hidden.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() == expected
                && activity.findViewById(R.id.loading_more_progress).getVisibility() == View.GONE));
        return expected;
    }

    @Test
    public void scrollingToTheEndLoadsTheMonthBefore_theNextVisitShowsThisMonthWhileItLoads() throws Exception {
        MainActivity activity = openAudio(YearMonth.now().lengthOfMonth());
        // The panel's list must grow by the same month as the adapter.
        assertEquals(scrollToTheEnd(activity), panel(activity).mediaItems.size());

        // the next visit shows this month's kept list at once, and the progress bar until the answer
        View progress;
        // The audio list requests are held only within this block; when the block closes, the held
        // request fails and the next one goes through.
        try (HeldAnswers held = new HeldAnswers()) {
            BottomNavigationView nav = activity.findViewById(R.id.bt_nav_menu);
            nav.setSelectedItemId(R.id.bt_nav_downloads);
            nav.setSelectedItemId(R.id.bt_nav_audio);
            assertTrue(AppHost.waitUntil(() -> list(activity) != null && list(activity).getChildCount() > 0));
            // While the request is held, the kept list is already shown, starting with today.
            assertEquals(LocalDate.now().toString(), panel(activity).mediaItems.get(0).date);
            progress = activity.findViewById(R.id.loading_more_progress);
            // The progress bar stays visible while the answer is held.
            assertEquals(View.VISIBLE, progress.getVisibility());
        }
        // After close() lets the answer go, loading ends and the bar hides.
        assertTrue(AppHost.waitUntil(() -> progress.getVisibility() == View.GONE));
    }

    /** Holds back the audio list's answers: its requests go to a local port that never answers. */
    static class HeldAnswers implements AutoCloseable {
        /**
         * Port 0 takes any free port on the loopback address, with a backlog of 50; the socket
         * never accepts, so a connection queues there without an answer.
         */
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * The default selector is saved before it is replaced, both to hand other URIs to it and
         * to put it back in close().
         */
        final ProxySelector direct = ProxySelector.getDefault();

        HeldAnswers() throws IOException {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only the exact path /api-audio/list.php goes through an HTTP proxy at the
                    // silent socket; every other URI is passed to the saved selector.
                    return "/api-audio/list.php".equals(uri.getPath())
                            ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, silent.getLocalSocketAddress()))
                            : direct.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }

        /** Lets the answer go: the held request fails at once, the next goes through. */
        @Override
        public void close() throws IOException {
            // The default selector is put back before the socket closes, so new requests no longer
            // go to the port.
            ProxySelector.setDefault(direct);
            silent.close();
        }
    }

    @Test
    public void offline_theLastListIsShownWithTheNetworkError() throws Exception {
        // Before the app starts, a one-item answer is stored under RESPONSE_KEY_AUDIOS as the last
        // list seen; openAudio(1) then waits for just that item.
        AppUtils.saveString(AppHost.prepare(), "RESPONSE_KEY_AUDIOS", "{\"audio\":[{\"id\":\"1\",\"title\":\"Kept\","
                + "\"detail\":\"d\",\"date\":\"2020-01-01\",\"image\":\"x.png\",\"url\":\"https://cms.readerapp.example/media/tone-a.wav\"}]}");
        // Offline is VideosFragmentTest's switch for the network; it is turned off in finally so
        // later tests are online.
        VideosFragmentTest.Offline.on();
        try {
            MainActivity activity = openAudio(1);
            String error = activity.getString(R.string.unexpected_network_error);
            // showedToast checks every toast shown, not only the latest.
            assertTrue(AppHost.waitUntil(() -> ShadowToast.showedToast(error)));
            assertEquals(1, list(activity).getAdapter().getItemCount());
            assertEquals("Kept", ((TextView) list(activity).getChildAt(0).findViewById(R.id.title)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.loading_more_progress).getVisibility());
        } finally {
            VideosFragmentTest.Offline.off();
        }
    }

    @Test
    public void aMalformedAnswer_theListEmptiesAndSaysSo() throws Exception {
        // A normal first load comes before the fault, so the emptying can be seen afterwards.
        MainActivity activity = openAudio(YearMonth.now().lengthOfMonth());
        // Status 200 with a body that is not JSON makes the answer fail to parse rather than fail
        // over the network.
        Backend.setFault("api-audio/list.php", 200, "not json");
        try {
            BottomNavigationView nav = activity.findViewById(R.id.bt_nav_menu);
            // Leaving the tab and coming back makes the tab ask for the list again, and the fault
            // answers that request.
            nav.setSelectedItemId(R.id.bt_nav_downloads);
            nav.setSelectedItemId(R.id.bt_nav_audio);
            String error = activity.getString(R.string.unexpected_network_error);
            assertTrue(AppHost.waitUntil(() -> ShadowToast.showedToast(error)));
            // After the parse error both the adapter and the laid-out rows must be empty.
            assertEquals(0, list(activity).getAdapter().getItemCount());
            assertEquals(0, list(activity).getChildCount());
        } finally {
            Backend.setFault("api-audio/list.php", 0, null);
        }
    }

    @Test
    public void aMonthThatFailsToLoadIsAskedForAgain() throws Exception {
        YearMonth before = YearMonth.now().minusMonths(1);
        // In January the previous month is in another year, and assumeTrue then skips the test
        // instead of failing it.
        assumeTrue(before.getYear() == YearMonth.now().getYear()); // (in January no month comes before)
        MainActivity activity = openAudio(YearMonth.now().lengthOfMonth());
        // For example, in March the key is "list.php?month=2&".
        String request = "list.php?month=" + before.getMonthValue() + "&";
        Backend.setFault(request, 500, "down");
        try {
            // Scrolling to the end asks for the month before, which fails while the fault is set.
            list(activity).scrollToPosition(YearMonth.now().lengthOfMonth() - 1);
            String error = activity.getString(R.string.unexpected_network_error);
            assertTrue(AppHost.waitUntil(() -> ShadowToast.showedToast(error)));
        } finally {
            Backend.setFault(request, 0, null);
        }
        // Going back to the top and then to the end again makes the list ask once more for the
        // month that failed.
        list(activity).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToTheEnd(activity);
        List<AudioItem> items = panel(activity).mediaItems;
        // The last reading must be the last day of the previous month, for example Feb 29 in a
        // leap-year March.
        assertEquals(before.atEndOfMonth().toString(), items.get(items.size() - 1).date);
    }
}
