/*
 * Plays an HLS stream whose URL arrives in the stream_url extra, using an ExoPlayer instance that
 * starts as soon as it is ready. Setup errors are only logged, leaving the player view without
 * playback, and the player is released when the activity is destroyed.
 */
package com.fenlato.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.fenlato.R;

public class VideoActivity extends AppCompatActivity {
    SimpleExoPlayer player;
    PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_activity);

        // The starting intent must carry extras containing stream_url; the URL is parsed as is.
        String streamUrl = getIntent().getExtras().getString("stream_url");
        Log.e("video url", streamUrl);

        playerView = findViewById(R.id.exo_stream_player);

        try {
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
            // The user agent built from the app name is sent with the HTTP requests for the
            // playlist and its segments.
            String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);

            Uri uri = Uri.parse(streamUrl);

            HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            // prepare starts loading the source, and setPlayWhenReady makes playback begin once
            // enough is buffered, with no tap needed.
            player.prepare(videoSource);
            player.setPlayWhenReady(true);

            playerView.setPlayer(player);
        } catch (Exception e) {
            Log.e("TAG", "Error : " + e.toString());

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the decoders and network resources held by the player.
        player.release();
    }
}
