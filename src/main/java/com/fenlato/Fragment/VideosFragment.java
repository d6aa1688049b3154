/*
 * Shows a featured daily video and four grouped video lists, then lets the user open info dialogs
 * from a floating menu. On view creation it first renders the cached grouped-videos response and
 * then fires Volley POST requests that re-render and re-cache the grouped list and fill the
 * featured card. Player setup and release follow the API 23 split: on newer platforms
 * initializePlayer runs in onStart and releasePlayer in onStop, on older ones in onResume and
 * onPause. Playback state is copied from the live player into fields before release or saving,
 * written to the bundle in onSaveInstanceState, and read back in onCreate.
 */
package com.fenlato.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.fenlato.Activity.MainActivity;
import com.fenlato.R;
import com.fenlato.Service.PlayerDownloadService;
import com.fenlato.Util.App;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppEventHub;
import com.fenlato.Util.AppUtils;
import com.fenlato.Util.ImageLoader;
import com.fenlato.Util.MediaHelper;

import app.adapter.FeaturedVideoAdapter;
import app.adapter.VideoGroupAdapter;

import app.config.PlayerDefaults;

import app.dialog.TrackSelectionDialog;

import app.model.AudioItem;
import app.model.VideoGroup;
import app.model.VideoGroupHeader;
import app.model.VideoItem;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the event-hub callback, the fragment is its own click listener for the track button, the
 * PlaybackPreparer for the player controls and the controller visibility listener. Its host
 * activity must implement VideosFragmentListener, and addGroup also casts the host to
 * MainActivity.
 */
public class VideosFragment extends Fragment implements AppEventHub.AppEventListener,
        View.OnClickListener, PlaybackPreparer, com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener {


    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "..." + VideosFragment.class.getSimpleName();
    /**
     * One cookie store for the whole process, shared by every instance of this fragment; onCreate
     * installs it as the JVM-wide default CookieHandler.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerView playerView;
    private FrameworkMediaDrm mediaDrm;
    /**
     * Track selection settings outlive the player: saveTrackParameters copies them back from
     * trackSelector, and the state bundle carries them across re-creation.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DebugTextViewHelper debugTextViewHelper;
    /**
     * autoPlay, currentWindowIndex and playbackPosition form the resume point; savePlaybackState
     * fills them from the player and clearStartPosition resets them.
     */
    private boolean autoPlay;
    private int currentWindowIndex;
    private long playbackPosition;
    /**
     * Set while a track selection dialog is showing so a second tap cannot open another one; the
     * dialog's dismiss listener clears it.
     */
    private boolean trackDialogOpen;
    private DefaultTrackSelector trackSelector;
    private Button selectTracksButton;

    /**
     * The same list object is handed to every VideoGroupAdapter; showGroupedVideos clears and
     * refills it in place.
     */
    private ArrayList<VideoGroup> groups = new ArrayList<>();
    private VideoGroupAdapter adapter;

    private SimpleExoPlayer player;
    private AdsLoader adsLoader;

    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private RecyclerView recyclerView;

    TextView videoTitleText;
    private AppEventHub eventBus;
    ImageView featuredThumbnail;
    ImageButton featuredPlayButton;
    LinearLayout featuredContainer;
    /**
     * Each of these floating menu items opens its own info dialog, wired in bindViews.
     */
    FloatingActionButton infoButton,travelsButton,cityButton,storiesButton,godSpokeButton;
    TextView detailText;
    private MediaHelper mediaHelper;
    private LinearLayout controlsRoot;
    /**
     * While false, onVisibilityChange mirrors the player controller's visibility onto
     * controlsRoot.
     */
    private boolean controlsSuppressed = false;
    private RelativeLayout strippedPlayerCard;
    RelativeLayout fullscreenTopControls;
    private RelativeLayout topControlsBackLayout;
    private RelativeLayout loadingContainer;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment; the delayed
     * visibility updates in onVisibilityChange run there.
     */
    private final Handler handler = new Handler();


    /**
     * Fragments are re-created by the framework through this public no-argument constructor, so
     * arguments must travel in the Bundle set by newInstance.
     */
    public VideosFragment() {
        // Required empty public constructor
    }

    /**
     * Declares no methods; onAttach only checks that the host context implements it.
     */
    public interface VideosFragmentListener {


    }

    /**
     * Packs both strings into the arguments Bundle, which the framework restores when it
     * re-creates the fragment.
     */
    public static VideosFragment newInstance(String param1, String param2) {
        VideosFragment fragment = new VideosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement VideosFragmentListener or attaching fails at once with a
        // RuntimeException.
        if (!(context instanceof VideosFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnVideosFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Event-hub callback; it only redraws the list once showGroupedVideos has created an adapter,
     * so a change that arrives earlier is skipped.
     */
    @Override
    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns playback errors into text for the PlayerView. Only renderer errors caused by a decoder
     * initialization failure get a specific message; every other error keeps the generic string.
     */
    private class PlaybackErrorMessageProvider
            implements ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder could be chosen at all, so the message
                    // names the MIME type; otherwise a named decoder failed to instantiate.
                    if (decoderInitializationException.codecInfo == null) {
                        // The checks run in order: a failed decoder query first, then a missing
                        // secure decoder, and otherwise no decoder at all for the MIME type.
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The integer slot of the pair is always 0 here; only the string varies.
            return Pair.create(0, errorString);
        }
    }

    @Override
    public void onClick(View v) {
        // A dialog opens only for the track button, only when none is already open, and only when
        // the track selector reports something selectable.
        if (v == selectTracksButton
                && !trackDialogOpen
                && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
            // The flag is raised before show() so a quick second tap is already refused by the
            // check above.
            trackDialogOpen = true;
            TrackSelectionDialog trackSelectionDialog =
                    TrackSelectionDialog.create(trackSelector, /* onDismissListener= */ dismissedDialog -> trackDialogOpen = false);
            // The dialog is attached to the activity's fragment manager, not this fragment's child
            // manager.
            trackSelectionDialog.show(getActivity().getSupportFragmentManager(), /* tag= */ null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after onAttach; the event hub is
        // registered and unregistered in onStart and onStop.
        eventBus = ((App) getActivity().getApplication()).getEventHub();

        mediaHelper = new MediaHelper(getContext());


        getDataSourceFactory();


        // Installing the shared manager as the process default only when it is not already set
        // avoids replacing it on every fragment creation.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // These keys are the ones written in onSaveInstanceState, so a re-created fragment resumes
        // with the same tracks, window and position.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            currentWindowIndex = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            // On a fresh start the track settings are defaults and the resume point is cleared to
            // "start at the default position".
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            clearStartPosition();
        }

        // DownloadService.start can throw IllegalStateException when the platform forbids starting
        // a background service; the fallback starts it as a foreground service instead.
        try {
            DownloadService.start(getContext(), PlayerDownloadService.class);
        } catch (IllegalStateException e) {
            DownloadService.startForeground(getContext(), PlayerDownloadService.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_videos, container, false);

        // bindViews must run here because onViewCreated, which runs next, renders into
        // recyclerView and the featured views it finds.
        bindViews(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player is set up in onStart and released in onStop, so it keeps running
        // while the fragment is visible but paused.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // Registering here and unregistering in onStop limits onDataChanged to the started state;
        // the refresh below catches changes made while stopped.
        eventBus.register(this);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below this is where setup happens; on newer platforms it repeats only when
        // onStart left player null.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached response is drawn first so the list appears before the network answers; a
        // null cache just logs a warning, and fetchGroupedVideos then replaces it.
        String cachedGroupedVideos = AppUtils.loadString(getContext(), "RESPONSE_KEY_GROUPED_VIDEOS");
        showGroupedVideos(cachedGroupedVideos);
        fetchGroupedVideos();
        fetchDailies();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: on API 23 and below the player is released as soon as the fragment
        // pauses.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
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
        // Matches the register call in onStart.
        eventBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ads are released only here, not in releasePlayer, so an ads loader can outlive several
        // player instances; a failing mediaHelper release is printed so onDestroy still completes.
        releaseAds();
        try {
            mediaHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The two calls pull fresh values from a live player first; if the player was already
        // released, the fields keep what releasePlayer saved.
        saveTrackParameters();
        savePlaybackState();

        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay);
        outState.putInt(KEY_WINDOW, currentWindowIndex);
        outState.putLong(KEY_POSITION, playbackPosition);
    }

    /**
     * Appends one group: a header built from the name and description with -1 in its numeric
     * slots, plus a FeaturedVideoAdapter over the items. Callers clear groups first or the groups
     * pile up.
     */
    void addGroup(String groupName, String groupDescription, ArrayList<VideoItem> items) {
        groups.add(
                new VideoGroup(
                        new VideoGroupHeader(
                                -1, // ID of the item
                                groupName,
                                null,
                                -1,
                                groupDescription
                        ),
                        new FeaturedVideoAdapter(
                                2,
                                eventBus,
                                (MainActivity) getActivity(),
                                items
                        )
                )
        );
    }

    /**
     * Needs an attached activity, because it asks the App instance to build the factory.
     */
    private DataSource.Factory getDataSourceFactory() {
        return ((App) getActivity().getApplication()).buildDataSourceFactory();
    }

    /**
     * Looks up the error view inside the given root, which must contain R.id.error.
     */
    private void hideErrorView(View view) {
        view.findViewById(R.id.error).setVisibility(View.GONE);
    }

    /**
     * Finds and wires every view used later. It also writes into two greeting views of the host
     * activity's own layout, so that layout must contain them. Each floating menu item opens a
     * dialog with its own image and text.
     */
    private void bindViews(View view) {
        // Floating action menu items
        infoButton = view.findViewById(R.id.menu_item_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) stops the back key and outside touches from closing the
                // dialog, so only the close button dismisses it.
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                // Android requires FEATURE_NO_TITLE before setContentView, so this order must be
                // kept.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);

                image.setImageResource(R.drawable.ror_tv);
                text.setText("Rhapsody of Realities is the LoveWorld Nation’s flagship product, and No. 1 outreach material. From 2 flagship TV programs – Rhapsody Dailies & Rhapsody Travels, today we have Rhapsody TV, a bouquet of 14 inspiring programs and still counting. It’s imperative that we capture the impact of the devotional in the lives of several who are receiving it monthly, in over 1,315 languages of the world and still counting.");

                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        travelsButton = view.findViewById(R.id.menu_item_rortravels);
        travelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog pattern as the info item, with a different image and text.
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);

                image.setImageResource(R.drawable.ror_travels);
                text.setText("Rhapsody Travels is an On location documentary program that showcases the global impact of Rhapsody of Realities, featuring breathtaking locations, monuments and sights from around the world, in most entertaining and informative ways");

                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        cityButton = view.findViewById(R.id.menu_item_rorcity);
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog pattern, with a different image and text.
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);

                image.setImageResource(R.drawable.ror_city);
                text.setText("Enjoy spectacular sights from different cities and communities of the world, as you journey with Rhapsody of Realities into these communities.");

                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        storiesButton = view.findViewById(R.id.menu_item_rorstories);
        storiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog pattern, with a different image and text.
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);

                image.setImageResource(R.drawable.ror_stories);
                text.setText("Rhapsody Stories is a docudrama that features inspiring testimonies of Rhapsody users, how they applied God’s Word in the devotional to certain situations in their lives, bringing about the desired change and transformation.");

                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        godSpokeButton = view.findViewById(R.id.menu_item_godspoke);
        godSpokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog pattern, with a different image and text.
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);

                image.setImageResource(R.drawable.ror_godspoke);
                text.setText("The Day God Spoke My Language is a docudrama that features testimonies of users of Rhapsody translations, and the impact the translations are making in their cities and nations.");

                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        //  END of Fab


        featuredPlayButton = view.findViewById(R.id.btn_featured_video);
        featuredThumbnail = view.findViewById(R.id.img_featured_video_thumbnail);
        featuredContainer = view.findViewById(R.id.top_featured_conatiner);
        // Stays hidden until showFeaturedVideo finds at least one daily entry.
        featuredContainer.setVisibility(View.GONE);//At first
        controlsRoot = view.findViewById(R.id.controls_root);
        selectTracksButton = view.findViewById(R.id.select_tracks_button);
        // Routes taps to this fragment's onClick, which opens the track selection dialog.
        selectTracksButton.setOnClickListener(this);
        playerView = view.findViewById(R.id.player_view);
        // Controller show/hide events go to onVisibilityChange, and player errors are turned into
        // text by PlaybackErrorMessageProvider.
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();

        fullscreenTopControls = view.findViewById(R.id.player_top_controls_back_ful_scrn);
        fullscreenTopControls.setVisibility(View.GONE);

        // These are looked up on the activity, not on the fragment's view.
        TextView greetTvShowName = getActivity().findViewById(R.id.greet_name);
        greetTvShowName.setText(" テレビ");

        TextView greetTvShowTitle = getActivity().findViewById(R.id.greet_title);
        greetTvShowTitle.setText("ラプソディー");
        recyclerView = view.findViewById(R.id.recycler_view_grouped_videos);
        // With no orientation given, LinearLayoutManager lays out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        detailText = view.findViewById(R.id.detail);
        videoTitleText = view.findViewById(R.id.video_title);
        topControlsBackLayout = view.findViewById(R.id.player_top_controls_back_ful_scrn);//back in top full screen
        topControlsBackLayout.setVisibility(View.GONE);

        initControls();

        strippedPlayerCard = view.findViewById(R.id.card_player_stripped);

        // View.setElevation exists only from Lollipop on; the 10 dp value is converted to pixels
        // for this screen density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            strippedPlayerCard.setElevation(
                    AppUtils.dpToPx(10, getContext())
            );
        }

        hideErrorView(view);

        loadingContainer = view.findViewById(R.id.loading_container);

        // Below Lollipop the loading background is removed; setBackground exists from Jelly Bean
        // on, and older releases need setBackgroundDrawable.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "Removing gradient on this version of android... Later find way of showing gradient on it");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                loadingContainer.setBackground(null);
            } else {
                loadingContainer.setBackgroundDrawable(null);
            }
        }

    }

    /**
     * Display the Groupped Vidoes in the Recycler View
     */

    private void showGroupedVideos(String lastResponse) {
        // Expects a TV_APP object holding four arrays. All four are read before groups is cleared,
        // so a missing key throws JSONException and leaves the list on screen as it was.
        if (lastResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(lastResponse);

                //** Groups
                JSONObject tvAppData = jsonObject.getJSONObject("TV_APP");

                JSONArray travelVideos = tvAppData.getJSONArray("rhapsody_travels");
                JSONArray cityVideos = tvAppData.getJSONArray("rhapsody_cities");
                JSONArray languageVideos = tvAppData.getJSONArray("rhapsody_languages");
                JSONArray storyVideos = tvAppData.getJSONArray("rhapsody_stories");


                // clear the Current Data
                groups.clear();

                addGroup("Rhapsody Travels", "Journey with us to the Nations, Cities and Islands", AppUtils.parseVideoItems(getContext(), travelVideos));
                addGroup("Rhapsody and My City", "Journey with Rhapsody of Realities into communities and cities of the world", AppUtils.parseVideoItems(getContext(), cityVideos));
                addGroup("The Day God Spoke My Language", "Testimonies of users of Rhapsody translations", AppUtils.parseVideoItems(getContext(), languageVideos));
                addGroup("Rhapsody Stories", "Testimonies of Rhapsody users, and how they applied God’s Word", AppUtils.parseVideoItems(getContext(), storyVideos));

                // A new adapter is built on every render, but it wraps the same groups list.
                adapter = new VideoGroupAdapter(
                        (AppCompatActivity) getActivity(),
                        groups
                );


                recyclerView.setAdapter(adapter);


            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }

        } else {
            Log.w(TAG, "Last Response is NULL");
        }
    }

    /**
     * Only the first entry of rhapsody_dailies is used. An empty array leaves the featured card
     * hidden, and its videoid must be a decimal integer string.
     */
    private void showFeaturedVideo(String lastResponse) {

        if (lastResponse != null) {
            Context context = getContext();
            try {
                JSONObject jsonObject = new JSONObject(lastResponse);
                //** Groups
                JSONArray jsonArray = jsonObject.getJSONArray("rhapsody_dailies");
                if (jsonArray.length() >= 1) {
                    JSONObject dailyEntry = jsonArray.getJSONObject(0);  // For Featured


                    AudioItem audioItem = new AudioItem(Integer.parseInt(dailyEntry.getString("videoid")),
                            dailyEntry.getString("title"),
                            null,
                            dailyEntry.getString("thumbnail"),
                            dailyEntry.getString("description"),
                            Uri.parse(dailyEntry.getString("url")), // set source uri
                            null,
                            null,
                            null,
                            null,
                            null
                    );


                    // The thumbnail loads asynchronously into featuredThumbnail; the title and
                    // detail text are set at once.
                    ImageLoader.with(context).load(audioItem.getImageUrl())
                            .into(featuredThumbnail);

                    videoTitleText.setText(audioItem.getTitle());
                    detailText.setText(
                            audioItem.getDetail()
                    );

                    featuredContainer.setVisibility(View.VISIBLE);
                    // The decoder and adaptive bitrate settings are read when the button is
                    // tapped, so a change in settings applies without reloading.
                    // Boolean.parseBoolean yields true only for "true", ignoring case.
                    featuredPlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            startActivity(
                                    audioItem.createIntent(
                                            getContext(),
                                            Boolean.parseBoolean(AppUtils.loadSetting(context, "KEY_PREFER_EXTENSION_DECODER", PlayerDefaults.PREFER_EXTENSION_DECODER_DEFAULT)),
                                            AppUtils.loadSetting(context, "KEY_ABR_ALGORITHM", "default")
                                    )
                            );
                        }
                    });

                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "Last Response is NULL");
        }
    }

    /**
     * A POST with an empty parameter map, sent through a new request queue built on each call. A
     * successful response is shown and then cached under its own key.
     */
    private void fetchDailies() {
        String url = AppConfig.DAILIES_URL;

        final Context context = getContext();
        if (context != null) {
            Volley.newRequestQueue(context).add(
                    new StringRequest(Request.Method.POST, url,
                            response -> {
                                // A response that arrives after the fragment has detached is
                                // dropped, because the view and context it needs are gone.
                                if (getContext() == null)
                                    return;
                                showFeaturedVideo(response);
                                // Cache the Current Reponse
                                AppUtils.saveString(getContext(), "RESPONSE_KEY_DAILIES_VIDEOS", response);
                            },
                            error -> {
                                Log.e(TAG, error.toString());

                                // Fragment.getString throws when detached, so the error toast is
                                // shown only while a context is still available.
                                Context context_ = getContext();
                                if (context_ != null) {
                                    es.dmoral.toasty.Toasty.error(
                                            context_,
                                            getString(R.string.unexpected_network_error),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }


                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            // POST parameters
                            HashMap<String, String> params = new HashMap<>();


                            return params;
                        }
                    }


            );
        }
    }


    /**
     * Fetch the grouped videos from the server
     */

    private void fetchGroupedVideos() {
        // Same request pattern as fetchDailies, but it logs the whole response and sends a
        // per_page parameter. A successful response is rendered and then cached under the key that
        // onViewCreated reads.
        String url = AppConfig.GROUPED_VIDEOS_URL;
        final Context context = getContext();
        if (context != null) {
            Volley.newRequestQueue(context).add(
                    new StringRequest(Request.Method.POST, url,
                            response -> {
                                if (getContext() == null)
                                    return;
                                Log.d(TAG, "Response in fetchGroupedVideos():  " + response);
                                showGroupedVideos(response);

                                // Cache the Current Reponse
                                AppUtils.saveString(getContext(), "RESPONSE_KEY_GROUPED_VIDEOS", response);
                            },
                            error -> {
                                Log.e(TAG, error.toString());

                                Context context_ = getContext();
                                if (context_ != null) {
                                    es.dmoral.toasty.Toasty.error(
                                            context_,
                                            getString(R.string.unexpected_network_error),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }


                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            // POST parameters
                            HashMap<String, String> params = new HashMap<>();
                            // The value is sent as the string "5".
                            params.put("per_page", String.valueOf(5));
                            return params;
                        }
                    }


            );
        }
    }

    void initControls() {


    }


    /**
     * Called by the player controls when the user asks to retry after an error; it makes the
     * existing player prepare its media again.
     */
    @Override
    public void preparePlayback() {
        player.retry();
    }

    /**
     * Releases the ads loader and clears whatever it placed in the player's overlay; nulling the
     * field makes a second call a no-op.
     */
    private void releaseAds() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * Nulling the field after release makes a repeated call harmless.
     */
    private void releaseDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    /**
     * State is saved before release so onSaveInstanceState and the next initializePlayer can
     * resume from it. After trackSelector is nulled, saveTrackParameters keeps the last saved
     * parameters. The ads loader is only detached from the player here and is kept until
     * onDestroy.
     */
    private void releasePlayer() {
        if (player != null) {
            saveTrackParameters();
            savePlaybackState();
            debugTextViewHelper.stop();
            debugTextViewHelper = null;
            player.release();
            player = null;
            trackSelector = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
        releaseDrm();
    }

    /**
     * Returns early without a player, so previously saved values survive. A negative content
     * position is clamped: -40 becomes 0, while 1500 stays 1500.
     */
    private void savePlaybackState() {
        if (player == null) {
            return;
        }
        autoPlay = player.getPlayWhenReady();
        currentWindowIndex = player.getCurrentWindowIndex();
        playbackPosition = Math.max(0, player.getContentPosition());
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Keeps the separate controlsRoot in step with the player's own controller.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        // Hide the controller while the loader is still showing
        if (visibility == View.VISIBLE && loadingContainer.getVisibility() == View.VISIBLE) {
            playerView.hideController();
        }

        if (!controlsSuppressed) {
            // Apply the controls visibility after a short delay

            class VisibilityRunnable implements Runnable {

                int visibility;

                VisibilityRunnable(int visibility) {
                    this.visibility = visibility;
                }

                @Override
                public void run() {
                    controlsRoot.setVisibility(visibility);
                }
            }
            // Each change posts its own runnable carrying its value, 300 ms later; they run in
            // posting order, so after quick show/hide toggles the last posted state wins.
            handler.postDelayed(new VisibilityRunnable(visibility), 300);
        }

    }


    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; changing one loses saved state
     * across re-creation.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";


    private void initializePlayer() {

    }

    /**
     * Clears the resume point: play when ready, with the window index and position set to
     * C.INDEX_UNSET and C.TIME_UNSET so no saved position is applied.
     */
    private void clearStartPosition() {
        autoPlay = true;
        currentWindowIndex = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }


}
