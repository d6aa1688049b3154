/*
 * Exercises the sliding player panel in MainActivity opened by AudioFragmentTest.openAudio,
 * reading the Player from player_view and the panel's mediaItems and currentMedia fields. next
 * clicks the next button and idles the main looper until the panel's current item is the expected
 * one, which happens only after the carousel has slid. The tests cover play and pause, keeping the
 * centred reading while another month is paged in, playing a completed download while offline, a
 * restart at position zero after the app comes back from the background, and a new audio focus
 * request after a reading ends.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Service.PlayerDownloadService;
import com.fenlato.Util.App;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

import app.model.AudioItem;

/** The sliding player panel: play, pause, next, and a downloaded reading played from its download. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackFragmentTest {

    /**
     * Compares by reference; it idles for at most 100 × 20 ms of looper time and returns without
     * failing, so callers assert afterwards.
     */
    static void next(MainActivity activity, AudioPlaybackFragment panel, AudioItem expected) {
        activity.findViewById(R.id.btn_next).performClick();
        for (int i = 0; i < 100 && panel.currentMedia != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the carousel slides
        }
    }

    @Test
    public void playPauseAndNext() throws Exception {
        // 28 is the length of the shortest month, so the wait passes in any month.
        MainActivity activity = AudioFragmentTest.openAudio(28);
        AudioPlaybackFragment panel = AudioFragmentTest.panel(activity);
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        View play = activity.findViewById(R.id.btn_play);
        View pause = activity.findViewById(R.id.btn_pause);
        // the list's first reading waits in the panel, not playing
        assertTrue(AppHost.waitUntil(() -> {
            // Each poll advances 20 ms so the carousel can lay out and the player can prepare the
            // first reading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the carousel's layout frames
            return player.getPlaybackState() == Player.STATE_READY;
        }));
        assertEquals(panel.mediaItems.get(0), panel.currentMedia);
        // The reading is prepared but not set to play.
        assertFalse(player.getPlayWhenReady());

        play.performClick();
        // Once playing, the play button hides and the pause button shows.
        assertTrue(AppHost.waitUntil(() -> pause.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE));
        assertTrue(player.getPlayWhenReady());
        pause.performClick();
        // (the short reading may have ended by now, so the buttons are not looked at again)
        assertFalse(player.getPlayWhenReady());

        next(activity, panel, panel.mediaItems.get(1));
        assertEquals(panel.mediaItems.get(1), panel.currentMedia);
        assertEquals(panel.mediaItems.get(1).getTitle(),
                ((android.widget.TextView) activity.findViewById(R.id.title_of_playback)).getText().toString());
        // The player must have moved to the second reading's URI, not only the panel.
        assertEquals(panel.mediaItems.get(1).getUri(), player.getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void pagingTheListKeepsTheCentredReading() throws Exception {
        MainActivity activity = AudioFragmentTest.openAudio(28);
        AudioPlaybackFragment panel = AudioFragmentTest.panel(activity);
        // Kept by reference; the test then checks that currentMedia is still this same object
        // after paging.
        AudioItem second = panel.mediaItems.get(1);
        next(activity, panel, second);
        // Paging appends the previous month behind this month's readings, so indices 1 and 2 keep
        // their readings.
        AudioFragmentTest.scrollToTheEnd(activity);
        assertEquals(second, panel.currentMedia);
        assertEquals(second.getUri(), ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer()
                .getCurrentMediaItem().playbackProperties.uri);
        // next still moves one step, to index 2, after the list has grown.
        next(activity, panel, panel.mediaItems.get(2));
        assertEquals(panel.mediaItems.get(2), panel.currentMedia);
    }

    @Test
    public void aDownloadedReadingIsPlayedFromItsDownload() throws Exception {
        // a device on a working network (checked by the internet), where a download can run
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks the active network as validated, so the download service sees a working
        // connection.
        shadowOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        MainActivity activity = AudioFragmentTest.openAudio(28);
        AudioPlaybackFragment panel = AudioFragmentTest.panel(activity);
        App app = (App) activity.getApplication();
        AudioItem second = panel.mediaItems.get(1);
        // The download id "reading-2" is checked later as the played item's mediaId.
        DownloadRequest request = new DownloadRequest.Builder("reading-2", second.getUri()).build();
        // Builds the download service from an add-download intent (not in the foreground) and runs
        // create plus one startCommand with start id 1.
        Robolectric.buildService(PlayerDownloadService.class,
                DownloadService.buildAddDownloadIntent(app, PlayerDownloadService.class, request, false))
                .create().startCommand(0, 1);
        // Both must hold: the app's event hub knows the request by the reading's URI, and the
        // download index shows it completed.
        assertTrue(AppHost.waitUntil(() -> app.getEventHub().getDownloadRequest(second.getUri()) != null
                && app.getDownloadManager().getDownloadIndex().getDownload("reading-2").state == Download.STATE_COMPLETED));

        // The network is cut only after the download has completed, so playing can rely only on
        // the stored download.
        VideosFragmentTest.Offline.on();
        try {
            next(activity, panel, second);
            Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
            // The media item carries the download id while keeping the reading's own URI.
            assertEquals("reading-2", player.getCurrentMediaItem().mediaId);
            assertEquals(second.getUri(), player.getCurrentMediaItem().playbackProperties.uri);
            // offline, the completed download is what plays
            assertTrue(AppHost.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return player.getPlaybackState() == Player.STATE_READY;
            }));
        } finally {
            VideosFragmentTest.Offline.off();
        }
    }

    static Player player(MainActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /**
     * Advances the looper by 20 ms on each call, so inside a wait it drives playback as it polls.
     */
    static boolean playsOn(Player player, int state) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return player.getPlaybackState() == state;
    }

    @Test
    public void afterTheBackground_theNextReadingStartsAtItsBeginning() throws Exception {
        MainActivity activity = AudioFragmentTest.openAudio(28);
        AudioPlaybackFragment panel = AudioFragmentTest.panel(activity);
        Player player = player(activity);
        assertTrue(AppHost.waitUntil(() -> playsOn(player, Player.STATE_READY)));
        // Moves to the middle of the reading, as dragging the time bar would.
        player.seekTo(player.getDuration() / 2); // the user drags the time bar
        // the app goes to the background and comes back
        AudioFragmentTest.screen.pause().stop().restart().resume();
        next(activity, panel, panel.mediaItems.get(1));
        // The next reading must start at 0, not at the position the previous one reached.
        assertEquals(0, player(activity).getCurrentPosition());
    }

    @Test
    public void aReadingEnds_theNextAsksForAudioFocusAgain() throws Exception {
        MainActivity activity = AudioFragmentTest.openAudio(28);
        AudioPlaybackFragment panel = AudioFragmentTest.panel(activity);
        ShadowAudioManager audio = shadowOf(activity.getApplication().getSystemService(AudioManager.class));
        Player player = player(activity);
        activity.findViewById(R.id.btn_play).performClick();
        // The reading is short enough to play to its end while the wait polls.
        assertTrue(AppHost.waitUntil(() -> playsOn(player, Player.STATE_ENDED)));
        // The request is kept by reference, so a new one can be told apart.
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        assertNotNull(first);
        next(activity, panel, panel.mediaItems.get(1));
        // (the short reading may be over again by the time it is looked at)
        assertTrue(AppHost.waitUntil(() -> audio.getLastAudioFocusRequest() != first));
    }
}
