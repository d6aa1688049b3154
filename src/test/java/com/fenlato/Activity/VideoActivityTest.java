/*
 * Starts the video screen as the live card does and checks that its player is set to play that
 * stream. The stream URL is passed both as the intent data and as the stream_url extra. Back,
 * followed by the rest of the lifecycle, must then end the player's playback thread.
 * AppHost.prepare runs first because the activity is built through Robolectric directly to keep
 * its controller.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void theLiveStreamPlays_backStopsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String stream = "https://cms.readerapp.example/media/live/stream.m3u8";
        AppHost.prepare();
        // as DevotionalHomeFragment's live card starts it
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .setData(Uri.parse(stream)).putExtra("stream_url", stream).putExtra("EXTRA_VIDEO_TITLE", "Live")).setup();
        Player player = ((PlayerView) screen.get().findViewById(R.id.exo_stream_player)).getPlayer();
        // playWhenReady being true means playback starts once the stream is ready, without a tap.
        assertTrue(player.getPlayWhenReady());
        // The current item's URI must equal the intent's data URI, so the player plays exactly the
        // stream it was given.
        assertEquals(Uri.parse(stream), player.getCurrentMediaItem().playbackProperties.uri);

        // Back closes the screen, and its player stops with it
        Thread playback = ((ExoPlayer) player).getPlaybackLooper().getThread();
        screen.get().onBackPressed();
        // Back only asks the screen to finish, so the controller still drives pause, stop and
        // destroy for the screen's teardown to run.
        screen.pause().stop().destroy();
        // join waits at most 5 s, and a thread still alive after that fails the test.
        playback.join(5000);
        assertFalse(playback.isAlive());
    }
}
