/*
 * Robolectric tests of the TV screen that the drawer's TV item opens in the main activity: the
 * grouped videos and the daily video, the programme info dialog, the player screen a tap starts,
 * and the cached groups shown when no network is reachable. Most tests go through openTv and then
 * poll with AppHost.waitUntil, since the screen fills in only after its answers arrive. The
 * Offline helper swaps the process-wide default ProxySelector, so its on and off calls must be
 * paired, with off in a finally block, or later tests in the same run would still be cut off.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.MainActivity;
import com.fenlato.Activity.VideoActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Util.AppUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The TV screen, opened from the drawer: grouped videos, the daily video, playing a video. */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    /**
     * Starts the main activity from the package's launch intent, picks the TV item in the drawer
     * and fails the test unless the featured container appears; it may still be hidden, since the
     * tests check its visibility themselves.
     */
    static MainActivity openTv() throws Exception {
        Application app = AppHost.prepare();
        MainActivity activity = AppHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_tv_rus, 0);
        assertTrue(AppHost.waitUntil(() -> activity.findViewById(R.id.top_featured_conatiner) != null));
        return activity;
    }

    /**
     * Looks up a TextView by id under root; the generic findViewById infers the type, so a view of
     * another type fails with ClassCastException and a missing id gives null.
     */
    static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void groupsAndDailyVideo_tapOpensThePlayingVideoScreen() throws Exception {
        MainActivity activity = openTv();
        View featured = activity.findViewById(R.id.top_featured_conatiner);
        RecyclerView groups = activity.findViewById(R.id.recycler_view_grouped_videos);
        // The daily video, the adapter and the first laid-out group row each come after the
        // network answers, so all three are awaited together before anything is read.
        assertTrue(AppHost.waitUntil(() -> featured.getVisibility() == View.VISIBLE
                && groups.getAdapter() != null && groups.getChildCount() > 0));
        // Four groups, each row with a title and its own horizontal list; the first row shows the
        // first group.
        assertEquals(4, groups.getAdapter().getItemCount());
        assertEquals("Rhapsody Travels", text(groups.getChildAt(0), R.id.title_for_grouped_videos).getText().toString());
        assertTrue(text(activity.findViewById(R.id.top_featured_conatiner), R.id.video_title).length() > 0);

        activity.findViewById(R.id.btn_featured_video).performClick();
        // getNextStartedActivity hands out started intents one at a time in order, so this call
        // takes the daily video's intent and the call after the row tap takes that tap's.
        Intent daily = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), daily.getComponent().getClassName());
        assertTrue(daily.getStringExtra("stream_url").startsWith("https://cms.readerapp.example/media/"));

        RecyclerView videos = groups.getChildAt(0).findViewById(R.id.recycler_view_videos);
        TextView first = videos.getChildAt(0).findViewById(R.id.featured_video_title);
        assertEquals("Islands of the South", first.getText().toString());
        videos.getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The tap on the first video of the first group passes that video's stream address in the
        // stream_url extra.
        assertEquals("https://cms.readerapp.example/media/live/stream.m3u8", video.getStringExtra("stream_url"));

        // the video screen plays the stream
        VideoActivity screen = AppHost.start(VideoActivity.class, video);
        // The screen is started with the very intent the tap produced, so it gets the same
        // stream_url.
        Player player = ((PlayerView) screen.findViewById(R.id.exo_stream_player)).getPlayer();
        // (no decoding here: the stream's tracks are read, and no error)
        assertTrue(AppHost.waitUntil(() -> player.getCurrentTrackGroups().length > 0 || player.getPlayerError() != null));
        // A null error once track groups are present means the stream was opened and read;
        // playWhenReady true shows the screen asked the player to start.
        assertEquals(null, player.getPlayerError());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void leavingTvAndAudioBeforeTheirAnswersArriveKeepsTheAppRunning() throws Exception {
        Application app = AppHost.prepare();
        MainActivity activity = AppHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_tv_rus, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        BottomNavigationView tabs = activity.findViewById(R.id.bt_nav_menu);
        tabs.setSelectedItemId(R.id.bt_nav_audio);
        activity.getSupportFragmentManager().executePendingTransactions();
        tabs.setSelectedItemId(R.id.bt_nav_downloads);
        activity.getSupportFragmentManager().executePendingTransactions();
        // back on the audio tab, whose new answer comes after those of the screens left
        tabs.setSelectedItemId(R.id.bt_nav_audio);
        // The progress view may not exist yet, so each poll checks it for null before reading its
        // visibility.
        assertTrue(AppHost.waitUntil(() -> activity.findViewById(R.id.loading_more_progress) != null
                && activity.findViewById(R.id.loading_more_progress).getVisibility() == View.GONE));
    }

    @Test
    public void infoButtonShowsTheProgrammeDialog_closeDismissesIt() throws Exception {
        MainActivity activity = openTv();
        // Tapping the programme's info item shows the dialog, which ShadowDialog records as the
        // latest one.
        activity.findViewById(R.id.menu_item_rortravels).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The text is looked up under the dialog's content view, so only the dialog's own layout
        // is searched.
        assertTrue(text(dialog.findViewById(android.R.id.content), R.id.text_dialog).getText().toString()
                .startsWith("Rhapsody Travels is an On location"));
        // The close button must dismiss the dialog itself, which turns isShowing false.
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offline_theLastGroupsAreShownWithTheNetworkError() throws Exception {
        // Seeds the saved answer under the key the screen falls back on: four groups, of which
        // only the first holds one video titled Kept, and the other three are empty lists.
        AppUtils.saveString(AppHost.prepare(), "RESPONSE_KEY_GROUPED_VIDEOS", "{\"TV_APP\":{\"rhapsody_travels\":[{\"videoid\":\"9\","
                + "\"title\":\"Kept\",\"thumbnail\":\"x.png\",\"description\":\"d\",\"url\":\"https://cms.readerapp.example/media/clip.mp4\"}],"
                + "\"rhapsody_cities\":[],\"rhapsody_languages\":[],\"rhapsody_stories\":[]}}");
        // Cut off from here on; the finally block puts the earlier selector back even when an
        // assertion fails.
        Offline.on();
        try {
            MainActivity activity = openTv();
            RecyclerView groups = activity.findViewById(R.id.recycler_view_grouped_videos);
            String error = activity.getString(R.string.unexpected_network_error);
            // The network error toast marks that the failed request has been handled, so the
            // cached data is checked only after it.
            assertTrue(AppHost.waitUntil(() -> ShadowToast.showedToast(error)));
            // The four group keys of the seeded JSON give four rows, although three of them are
            // empty.
            assertEquals(4, groups.getAdapter().getItemCount());
            RecyclerView videos = groups.getChildAt(0).findViewById(R.id.recycler_view_videos);
            assertEquals("Kept", text(videos.getChildAt(0), R.id.featured_video_title).getText().toString());
            // Only groups were seeded, so the daily video's container stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.top_featured_conatiner).getVisibility());
        } finally {
            Offline.off();
        }
    }

    /** No network for HttpURLConnection (Volley): every connection goes to a closed local port. */
    static class Offline {
        /**
         * The default selector in force before on, restored by off; it holds one selector at a
         * time, so a second on before off would save the offline selector in its place.
         */
        private static ProxySelector saved;

        static void on() {
            saved = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Every URI, whatever its scheme or host, goes through the same HTTP proxy at
                    // a local port where nothing listens, so each connection attempt fails.
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                }

                // Failures are only reported here and nothing is done with them; the connection
                // error still reaches the caller.
                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }

        static void off() {
            ProxySelector.setDefault(saved);
        }
    }
}
