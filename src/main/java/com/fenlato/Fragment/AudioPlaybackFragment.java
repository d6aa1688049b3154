/*
 * Plays a carousel of audio items through one ExoPlayer instance owned by the fragment, and drives
 * the play, pause, next and previous buttons. Scrolling the carousel calls onCurrentItemChanged,
 * which picks the item from mediaItems, shows its title and detail, and calls startPlayback.
 * startPlayback builds a MediaSource from the item's URI, or from a download request stored in the
 * event hub, then prepares the player, creating it first if needed. The player is built and
 * released in onStart/onStop above API 23 and in onResume/onPause otherwise. Before release, the
 * track selector parameters, play-when-ready flag, window and position are copied into fields,
 * which are also written to the saved-state bundle. PlayerEventListener reacts to state changes by
 * swapping the buttons, starting AudioPlayerService and requesting or abandoning audio focus
 * through MediaHelper.
 */
package com.fenlato.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.fenlato.Activity.MainActivity;
import com.fenlato.R;
import com.fenlato.Service.AudioPlayerService;
import com.fenlato.Service.PlayerDownloadService;
import com.fenlato.Util.App;
import com.fenlato.Util.AppEventHub;
import com.fenlato.Util.MediaHelper;
import com.victor.loading.rotate.RotateLoading;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import app.adapter.AudioAdapter;
import app.dialog.TrackSelectionDialog;
import app.model.AudioItem;
import app.model.VideoItem;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

/**
 * The host context must implement AudioPlaybackListener, which onAttach checks. Between onStart
 * and onStop the fragment is registered with the app's event hub, so onDataChanged refreshes the
 * carousel only while it is started.
 */
public class AudioPlaybackFragment extends Fragment
        implements
            DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
            View.OnClickListener,
            PlaybackPreparer,
            PlayerControlView.VisibilityListener,
            AppEventHub.AppEventListener {

    private static final String TAG = "..." + AudioPlaybackFragment.class.getSimpleName();

    /**
     * Adapter over mediaItems itself; it is wrapped by the infinite adapter below, so positions
     * reported by the scroll view are virtual and must be mapped with getRealPosition before
     * indexing mediaItems.
     */
    AudioAdapter mediaListAdapter;
    DiscreteScrollView scrollView;
    private InfiniteScrollAdapter adapter;
    /**
     * The same list instance is handed to AudioAdapter, so updateMediaList mutates it in place
     * instead of replacing it; a new list would not be seen by the adapter.
     */
    ArrayList<AudioItem> mediaItems;
    AudioItem currentMedia;
    /**
     * Last virtual adapter position reported by the scroll view, not an index into mediaItems;
     * next and previous scroll to its neighbours.
     */
    int currentPosition = 1;
    TextView titleView;
    TextView detailView;

    ImageButton playButton;
    ImageButton pauseButton;
    ImageButton nextButton;
    ImageButton previousButton;

    private RotateLoading loadingIndicator;
    private PlayerView playerView;
    private TextView debugTextView;
    private LinearLayout controlsRoot;
    private AppEventHub eventHub;


    /**
     * Built once in onCreate and reused by every media source and the ads media source factory.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Non-null only between initializePlayer and releasePlayer; play, pause and several callbacks
     * check for null because of this.
     */
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DebugTextViewHelper debugTextViewHelper;
    /**
     * Identity of the last track group array checked for unsupported tracks; reset to null on each
     * new player so the first tracks change is always checked.
     */
    private TrackGroupArray lastTrackGroups;
    // Fields used only for ad playback. The ads loader is loaded via reflection.

    private AdsLoader adsLoader;
    /**
     * Ad tag the current adsLoader was built for; a different tag in startPlayback releases the
     * loader so a new one is built.
     */
    private Uri adTagUri;

    /**
     * These three values carry playback state across player instances: updatePlaybackState copies
     * them from the live player, initializePlayer applies autoPlay, and startPlayback seeks to the
     * window and position unless the window is C.INDEX_UNSET.
     */
    private boolean autoPlay = false;
    private int startWindowIndex;
    private long startPosition;

    /**
     * Shared by every instance of the fragment and installed as the process-wide default cookie
     * handler in onCreate.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private FrameworkMediaDrm drm;
    private Button selectTracksButton;
    /**
     * Set while the track selection dialog is shown, so extra clicks cannot open a second one; the
     * dismiss listener clears it.
     */
    private boolean dialogOpen;
    private boolean prepared = false;

    private MediaHelper audioFocusHelper;
    /**
     * Whether audio focus is currently held; set from the request result and the focus callback,
     * and cleared when the player goes idle or ends, so STATE_READY knows whether to request focus
     * again.
     */
    private boolean hasAudioFocus=false;
    /**
     * Set on a transient focus loss to whether the player was playing at that moment; an
     * AUDIOFOCUS_GAIN resumes playback only when it is true.
     */
    private boolean resumeOnFocusGain;

    public AudioPlaybackFragment() {
    }

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // AudioPlaybackListener declares no methods, so this check only requires the host to be
        // marked with it; any other host fails fast with a RuntimeException.
        if (!(context instanceof AudioPlaybackListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView because the adapter built there receives this exact list.
        mediaItems = new ArrayList<>();

        // Casting the application to App ties the fragment to that application class; the same
        // cast is used for the data source, renderers factory and download requests.
        eventHub = ((App) getActivity().getApplication()).getEventHub();
        audioFocusHelper = new MediaHelper(getContext());

        dataSourceFactory = createDataSourceFactory();

        // Only replaced when it is not already the default, so re-creating the fragment leaves the
        // installed handler as it is.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // A restored bundle brings back the values written in onSaveInstanceState; otherwise
        // default selector parameters are built and the start position is cleared.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            autoPlay = savedInstanceState.getBoolean("auto_play");
            startWindowIndex = savedInstanceState.getInt("window");
            Log.d(TAG, "startAutoPlay at x1: "+ autoPlay);
            startPosition = savedInstanceState.getLong("position");
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            resetPlaybackPosition();
        }

        // Whatever value either branch produced, the player starts with play-when-ready off;
        // playMedia or the play button switches it on.
        autoPlay = false;

        // Starting the download service can throw IllegalStateException when the platform refuses
        // a background service start, so the fallback starts it as a foreground service.
        try {
            DownloadService.start(getActivity(), PlayerDownloadService.class);
        } catch (IllegalStateException e) {
            DownloadService.startForeground(getActivity(), PlayerDownloadService.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_playback, container, false);

        // Scrolls one virtual position past currentPosition; the infinite adapter lets this
        // continue past the last item, and the resulting item change loads the new media through
        // onCurrentItemChanged.
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "next clicked: posi: " + currentPosition);
                scrollView.smoothScrollToPosition(currentPosition + 1);
            }
        });
        previousButton = view.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Prev clicked: posi: " + currentPosition);
                scrollView.smoothScrollToPosition(currentPosition - 1);
            }
        });
        // Play shows and pause hides until STATE_READY swaps them according to play-when-ready.
        playButton = view.findViewById(R.id.btn_play);
        playButton.setVisibility(View.VISIBLE);
        pauseButton = view.findViewById(R.id.btn_pause);
        pauseButton.setVisibility(View.GONE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();

            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
            }
        });

        scrollView = view.findViewById(R.id.disc_scroll_view);
        scrollView.setOrientation(DSVOrientation.HORIZONTAL);
        scrollView.addOnItemChangedListener(this);
        // The activity is cast to MainActivity, so any other host activity throws
        // ClassCastException here.
        mediaListAdapter = new AudioAdapter(1, (MainActivity) getActivity(), mediaItems);
        adapter = InfiniteScrollAdapter.wrap(mediaListAdapter);
        scrollView.setAdapter(adapter);
        // Items change over 150 ms, and items away from the centre shrink down to 80 percent of
        // their size.
        scrollView.setItemTransitionTimeMillis(150);
        scrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8F).build());

        loadingIndicator = view.findViewById(R.id.rotateloading);
        // Kept stopped until the player reports buffering.
        loadingIndicator.stop();

        titleView = view.findViewById(R.id.title_of_playback);
        detailView = view.findViewById(R.id.detail_playback);
        // Cleared until setCurrentMedia fills them for the chosen item.
        titleView.setText(null);
        detailView.setText(null);

        controlsRoot = view.findViewById(R.id.controls_root);
        debugTextView = view.findViewById(R.id.debug_text_view);

        selectTracksButton = view.findViewById(R.id.select_tracks_button);
        selectTracksButton.setOnClickListener(this);

        playerView = view.findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Together with a show timeout of 0, the controller is never hidden by touch or by a
        // timer; onVisibilityChange shows it again if it is hidden anyway.
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(0);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop; at 23 and below it lives from
        // onResume to onPause, and the lifecycle methods below mirror this split.
        if (Util.SDK_INT > 23) {
            startPlayback();
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // Paired with unregister in onStop, so hub events arrive only while the fragment is
        // started.
        eventHub.register(this);
        mediaListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also covers API levels above 23 when no player exists at resume time, so a player is
        // always present once the fragment is resumed.
        if (Util.SDK_INT <= 23 || player == null) {
            startPlayback();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            // Saves the track parameters and position into fields before the player is discarded.
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        eventHub.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer only detaches the ads loader from the player; the loader itself is
        // released here, once the fragment is destroyed.
        releaseAdsLoader();

        try {
            // Any exception from abandoning focus is printed and swallowed so destruction
            // completes.
            audioFocusHelper.abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so neither playback nor the
        // denial toast follows.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Retries the whole preparation path that stopped when startPlayback requested the
            // storage permission.
            startPlayback();
        } else {
            showToastResource(R.string.storage_permission_denied);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls the latest values from a live player before writing them; when the player is
        // already released these calls do nothing and the values saved at release are written.
        updateTrackSelectorParameters();
        updatePlaybackState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", autoPlay);
        Log.d(TAG, "startAutoPlay at x3: " + autoPlay);
        outState.putInt("window", startWindowIndex);
        outState.putLong("position", startPosition);
    }

    /**
     * autoPlay is set first so a player created inside setCurrentMedia starts playing; play then
     * sets play-when-ready on whichever player exists.
     */
    public void playMedia(AudioItem item) {
        autoPlay = true;
        setCurrentMedia(item);
        play();
    }

    // Internal methods.

    void setCurrentMedia(VideoItem media) {
        if (media != null) {
            currentMedia = (AudioItem) media;
            // A newly set reading starts at its beginning, not where the last one was left.
            startWindowIndex = C.INDEX_UNSET;
            // Labels are updated before the media is prepared, so they change even if preparation
            // stops early.
            titleView.setText(media.getTitle());
            detailView.setText(media.getDetail());
            startPlayback();
        } else {
            Log.wtf(TAG, "Media is null");
        }
    }

    /**
     * Copies into the existing shared list, then notifies both the inner adapter and the infinite
     * wrapper, since the wrapper's virtual positions depend on the real item count.
     */
    public void updateMediaList(ArrayList<AudioItem> list) {
        Log.d(TAG, "PPPC: Start Updating list with " + list.size() + " size");
        mediaItems.clear();
        mediaItems.addAll(list);
        mediaListAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        Log.d(TAG, "PPPC: Done Updating list with " + list.size() + " size");
    }

    /**
     * The player gets the saved selector parameters and autoPlay, reports to PlayerEventListener,
     * and is bound to playerView with this fragment as preparer, so the view's retry calls
     * preparePlayback. The debug helper started here is stopped in releasePlayer.
     */
    private void initializePlayer() {
        @Nullable
        RenderersFactory renderersFactory = ((App) getActivity().getApplication()).buildRenderersFactory(false);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);
        // Cleared so the first onTracksChanged of the new player runs the support check.
        lastTrackGroups = null;
        player = new SimpleExoPlayer.Builder(getContext(), renderersFactory).setTrackSelector(trackSelector).build();
        player.addListener(new PlayerEventListener());
        player.setPlayWhenReady(autoPlay);

        player.addAnalyticsListener(new EventLogger(trackSelector));
        playerView.setPlayer(player);
        playerView.setPlaybackPreparer(this);

        debugTextViewHelper = new DebugTextViewHelper(player, debugTextView);
        debugTextViewHelper.start();
    }

    // A source error caused by falling behind the live window, anywhere in the cause chain.
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors can carry the live-window exception; renderer and other errors return
        // false at once.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    private DataSource.Factory createDataSourceFactory() {
        return ((App) getActivity().getApplication()).buildDataSourceFactory();
    }

    /**
     * A null extension makes createMediaSource infer the type from the URI alone.
     */
    private MediaSource createMediaSourceFor(Uri uri) {

        return createMediaSource(uri, null);
    }

    /**
     * A download request stored in the event hub for this URI wins, so downloaded content plays
     * through its own media item. Otherwise Util.inferContentType picks the source type from the
     * URI or the given extension: for example a path ending in .m3u8 gives C.TYPE_HLS and an HLS
     * source, .mpd gives DASH, and an ordinary .mp3 gives C.TYPE_OTHER and a progressive source.
     */
    private MediaSource createMediaSource(Uri uri, @Nullable String overrideExtension) {
        DownloadRequest downloadRequest =
                ((App) getActivity().getApplication()).getEventHub().getDownloadRequest(uri);
        if (downloadRequest != null) {
            return new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(downloadRequest.toMediaItem());
        }
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // This exception is not caught here or in startPlayback, so it propagates to the
                // lifecycle or scroll callback that started playback.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the dialog only for the tracks button, only when none is already open and only
        // when the current selector has selectable tracks.
        if (view == selectTracksButton && !dialogOpen && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
            dialogOpen = true;
            TrackSelectionDialog.create(
                            trackSelector,
                            /* onDismissListener= */ dismissedDialog -> dialogOpen = false)
                    .show(getChildFragmentManager(), /* tag= */ null);
        }
    }

    @Override
    public void preparePlayback() {
        // Re-prepares the player with its current source after an error; called by PlayerView's
        // retry control.
        player.retry();
    }

    /**
     * Loads the ads loader class by name and builds the loader only once, reusing it until
     * releaseAdsLoader clears it. Returns null when the class is absent, which the caller reports
     * with a toast, and wraps any other reflection or construction failure in a RuntimeException.
     */
    private MediaSource wrapWithAds(MediaSource mediaSource, Uri adTagUri) {
        try {
            Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
            if (adsLoader == null) {
                adsLoader =
                        loaderClass
                                .asSubclass(AdsLoader.class)
                                .getConstructor(Context.class, Uri.class)
                                .newInstance(this, adTagUri);
            }
            // Attached to whichever player exists now; releasePlayer detaches it again.
            adsLoader.setPlayer(player);
            MediaSourceFactory adMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            return new AdsMediaSource(mediaSource, new DataSpec(adTagUri), adTagUri, adMediaSourceFactory, adsLoader, playerView);
        } catch (ClassNotFoundException e) {
            // IMA extension not loaded.
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only changes play-when-ready; the button swap happens later in onPlayerStateChanged. Without
     * a player this does nothing.
     */
    private void pause() {
        if (player != null){
            player.setPlayWhenReady(false);
        }

    }

    private void play() {
        if (player != null){
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Creates the player if needed, then stops when no item is selected, leaving an idle player.
     * Otherwise it checks cleartext and storage permission, builds the source, applies ads if a
     * tag is present, seeks to any saved start and prepares. The media is routed through an Intent
     * with the single-view action, so uris and extensions each hold exactly one element here.
     */
    private void startPlayback() {

        if (player == null) {
            initializePlayer();
        }
        if (currentMedia == null) {
            Log.w(TAG, "No media to play");
            return;
        }
        Log.d(TAG, "Initialising Player with: " + currentMedia.getUri().toString());


        Intent intent = new Intent("com.google.android.exoplayer.demo.action.VIEW");
        intent.setData(currentMedia.getUri());

        String action = intent.getAction();
        Uri[] uris;
        String[] extensions;
        if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
            uris = new Uri[]{intent.getData()};
            // The intent carries no extras, so the extension is null and createMediaSource infers
            // the type from the URI alone.
            extensions = new String[]{intent.getStringExtra("extension")};
        } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
            String[] uriStrings = intent.getStringArrayExtra("uri_list");
            uris = new Uri[uriStrings.length];
            for (int i = 0; i < uriStrings.length; i++) {
                uris[i] = Uri.parse(uriStrings[i]);
            }
            extensions = intent.getStringArrayExtra("extension_list");
            if (extensions == null) {
                extensions = new String[uriStrings.length];
            }
        } else {
            showToast(getString(R.string.unexpected_intent_action, action));
            return;
        }
        // These items serve only the cleartext check below; preparation uses the MediaSource
        // objects built afterwards.
        MediaItem[] items = new MediaItem[uris.length];
        for (int i = 0; i < uris.length; i++) {
            items[i] = MediaItem.fromUri(uris[i]);
        }
        // Stops with a toast when an http URI is blocked by the platform's cleartext traffic
        // policy, before any source is built.
        if (!Util.checkCleartextTrafficPermitted(items)) {
            showToastResource(R.string.error_cleartext_not_permitted);
            return;
        }
        // Returns true when a local URI needs the storage permission and a request has just been
        // made; onRequestPermissionsResult calls startPlayback again.
        if (Util.maybeRequestReadExternalStoragePermission(getActivity(), uris)) {
            // The player will be reinitialized if the permission is granted.
            return;
        }

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
        }
        // One source is used directly; several are joined so each becomes its own window in one
        // timeline.
        mediaSource =
                mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
        // The intent above carries no ad tag, so this is null and the else branch releases any ads
        // loader.
        String adTagUriString = intent.getStringExtra("ad_tag_uri");
        if (adTagUriString != null) {
            Uri adTagUri = Uri.parse(adTagUriString);
            if (!adTagUri.equals(this.adTagUri)) {
                releaseAdsLoader();
                this.adTagUri = adTagUri;
            }
            MediaSource adsMediaSource = wrapWithAds(mediaSource, Uri.parse(adTagUriString));
            if (adsMediaSource != null) {
                mediaSource = adsMediaSource;
            } else {
                showToastResource(R.string.ima_not_loaded);
            }
        } else {
            releaseAdsLoader();
        }
        // A saved window such as 0 with position 42000 ms is sought before prepare, and prepare is
        // told not to reset the position. An unset window lets prepare reset to the default start.
        // Either way the player state is not reset.
        boolean haveStartPosition = startWindowIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(startWindowIndex, startPosition);
        }
        player.prepare(mediaSource, !haveStartPosition, false);
        // Refreshes the tracks button for the newly prepared source.
        updateSelectTracksButton();

    }

    private void releaseDrm() {
        if (drm != null){
            drm.release();
            drm = null;
        }
    }

    /**
     * Also clears the ad tag and the overlay views the ads loader added, so the next tag starts
     * from nothing.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            adTagUri = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * The selector parameters and playback state are read before release, because both come from
     * the live objects. Nulling player, source and selector makes startPlayback build a fresh
     * player next time. The ads loader survives but is detached, and any DRM object is released.
     */
    private void releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters();
            updatePlaybackState();
            debugTextViewHelper.stop();
            debugTextViewHelper = null;
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
        releaseDrm();
    }

    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Reads play-when-ready, window and content position from the live player; the position is
     * clamped at 0 so no negative value is stored.
     */
    private void updatePlaybackState() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();

            Log.d(TAG, "startAutoPlay at x4: "+ autoPlay);
            startWindowIndex = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void resetPlaybackPosition() {
        clearStartPosition();
    }

    /**
     * After this, prepare starts from the default position of the default window and the next
     * player is built with play-when-ready on.
     */
    private void clearStartPosition() {
        autoPlay = true;
        Log.d(TAG, "startAutoPlay at x5: " + autoPlay);
        startWindowIndex = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Enabled only while a player exists and its selector offers tracks to choose.
     */
    private void updateSelectTracksButton() {
        selectTracksButton.setEnabled(
                player != null && TrackSelectionDialog.hasSelectableTracks(trackSelector));
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private void showToastResource(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Only makes the controls row visible; the spinner is not touched.
     */
    private void showLoading() {
        controlsRoot.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingIndicator.stop();
    }

    private void showLoadingIndicator() {
        loadingIndicator.start();
    }

    /**
     * The returned result sets hasAudioFocus, and the listener then tracks later changes. Both
     * transient losses record whether the player was playing and pause it. A permanent loss pauses
     * without touching resumeOnFocusGain. A full gain resumes only when that flag is set, and the
     * transient gains only mark focus as held.
     */
    private void requestAudioFocus() {
        hasAudioFocus = audioFocusHelper.requestAudioFocus(focusChange -> {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    hasAudioFocus = false;
                    resumeOnFocusGain = player != null && player.getPlayWhenReady();
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    hasAudioFocus = false;
                    resumeOnFocusGain = player != null && player.getPlayWhenReady();
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    hasAudioFocus = false;
                    try {
                        pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasAudioFocus = true;
                    try {
                        if (resumeOnFocusGain)
                            play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    hasAudioFocus = true;
                    break;
            }
        });
    }

    // DiscreteScrollView.OnItemChangedListener methods

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
        // You've just scrolled to a new item! Do something about it.
        try {
            Log.d(TAG, "PPPC: onCurrentItemChanged changed with position: " + adapterPosition + ". And real position: " + adapter.getRealPosition(adapterPosition));
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }
        int realPosition = 0;
        try {

            realPosition = adapter.getRealPosition(adapterPosition);
            setCurrentMedia(mediaItems.get(realPosition));

            currentPosition = adapterPosition;
            Log.d(TAG, "onCurrentItemChanged with real position: " + realPosition);
        } catch (ArithmeticException e) {
            e.printStackTrace();
            Log.wtf(TAG, "Avoid this error totally");
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        Log.d(TAG, "onVisibilityChange " + visibility);
        if (visibility == View.GONE) {
            Log.d(TAG, "visibility was " + visibility + ". Changing it to: " + View.VISIBLE);
            playerView.showController();
        }
        if (visibility == View.VISIBLE) {
            Log.wtf(TAG, "This aint supposed to happen");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDataChanged() {
        mediaListAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Declares no methods; onAttach uses it only to check that the host opts in.
     */
    public interface AudioPlaybackListener {
    }

    /**
     * Inner class, so it reaches the fragment's fields and lives as long as the player it is added
     * to.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // No action.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Idle and ended both give up audio focus. Buffering starts the spinner. Ready swaps
            // the buttons, starts AudioPlayerService in the foreground with a player extra and
            // requests focus if it is not held, then stops the spinner.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    Log.d(TAG, "Player state: STATE_IDLE");
                    audioFocusHelper.abandonAudioFocus();
                    hasAudioFocus = false;
                    break;
                case Player.STATE_BUFFERING:
                    showLoadingIndicator();
                    break;
                case Player.STATE_READY:
                    if (player != null) {
                        if (player.getPlayWhenReady()) {
                            playButton.setVisibility(View.GONE);
                            pauseButton.setVisibility(View.VISIBLE);

                            Intent intent = new Intent(getActivity(), AudioPlayerService.class);
                            intent.putExtra("player", "playing");
                            Util.startForegroundService(getActivity(), intent);

                            if (!hasAudioFocus) {
                                Log.d(TAG, "Calling method for requestAudioFocus() AUDIOFOCUS");
                                requestAudioFocus();
                            } else {
                                Log.d(TAG, "We alreadu have AUDIOFOCUS");
                            }
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                        }
                        hideLoading();
                    } else {
                        Log.wtf(TAG, "player == null");
                    }
                    break;
                case Player.STATE_ENDED:
                    Log.d(TAG, "Player state: STATE_ENDED.");
                    // Reveals the controls row when the media finishes.
                    showLoading();
                    audioFocusHelper.abandonAudioFocus();
                    hasAudioFocus = false;
                    break;
            }

            // Runs after every state change, since selectable tracks can appear or vanish as the
            // player prepares or goes idle.
            updateSelectTracksButton();

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // No action.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean isShuffling) {
            // No action.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.wtf(TAG, "onPlayerError(...) fired with eeor: " + error.toString() + " PlayerState: " + player.getPlaybackState());
            // Falling behind a live window is recovered by clearing the start position and
            // preparing again from the default position. Any other error only updates the tracks
            // button and shows the controls row.
            if (isBehindLiveWindow(error)) {
                Log.wtf(TAG, "isBehindLiveWindow....");
                clearStartPosition();
                startPlayback();
            } else {
                Log.wtf(TAG, "NOT isBehindLiveWindow....");
                updateSelectTracksButton();
                showLoading();
            }

            // Both branches end with an error toast, a stopped spinner and a log line naming the
            // current media's URI.
            es.dmoral.toasty.Toasty.error(getContext(), getString(R.string.playback_error), Toast.LENGTH_SHORT).show();
            hideLoading();
            Log.wtf(TAG, "Playback error: " + error.toString() + " For media: " + currentMedia.getUri().toString());
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // No action.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // No action.
        }

        @Override
        public void onSeekProcessed() {
            // No action.
        }

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateSelectTracksButton();
            // Compared by reference, so the unsupported-track toasts appear once per new track
            // group array rather than on every call. A type with no tracks at all, such as video
            // in an audio-only item, reports a different support level and shows no toast.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }

    }

    /**
     * Used by playerView to turn a playback error into display text. Decoder initialization
     * failures in renderers get a specific message, and every other error gets the generic one.
     */
    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was chosen: the cause is a failed decoder
                    // query, a required secure decoder, or no decoder for the MIME type. A
                    // non-null codecInfo means a decoder was found but could not be instantiated,
                    // and its name is shown.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }


            // Every path returns 0 as the first element; only the message string differs.
            return Pair.create(0, errorString);
        }
    }
}
