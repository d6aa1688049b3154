package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void theLiveStreamPlays() {
        Context context = RuntimeEnvironment.getApplication();
        String stream = "https://cms.readerapp.example/media/live/stream.m3u8";
        // as DevotionalHomeFragment's live card starts it
        VideoActivity activity = AppHost.start(VideoActivity.class, new Intent(context, VideoActivity.class)
                .setData(Uri.parse(stream)).putExtra("stream_url", stream).putExtra("EXTRA_VIDEO_TITLE", "Live"));
        Player player = ((PlayerView) activity.findViewById(R.id.exo_stream_player)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        assertEquals(Uri.parse(stream), player.getCurrentMediaItem().playbackProperties.uri);
    }
}
