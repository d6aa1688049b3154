/*
 * Starts MainActivity from the launcher intent after logIn stores a user in the "login" shared
 * preferences, and checks the home screen it shows first. The tests cover the greeting and
 * DevotionalService start, removing a working book file, the stored devotional when offline or
 * when the devotional request fails, the full devotional and the subscription pitch, a news alert
 * shown once, the ads slider, the volunteer form, link buttons, the live stream card, the news,
 * archive and video lists, the view-more-videos path for non-subscribers and subscribers, and
 * confetti on the first visit only. Backend.setFault and setSubscriptionActive are always reset in
 * finally blocks.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.Activity.DynamicContentActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.Activity.SubscriptionActivity;
import com.fenlato.Activity.SubscriptionOtherActivity;
import com.fenlato.Activity.VideoActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Service.DevotionalService;
import com.glide.slider.library.SliderLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.database.DatabaseHelper;
import app.core.database.DatabaseHelper2;
import app.core.database.DevotionalDatabase;
import backend.Backend;

/** The home screen (DevotionalHomeFragment) as MainActivity shows it at the start. */
@RunWith(RobolectricTestRunner.class)
public class DevotionalHomeFragmentTest {

    /**
     * The logged-in user's address, used by logIn, insertUser and setSubscriptionActive.
     */
    private static final String EMAIL = "aiko@reader.example";
    private Application app;
    /**
     * Today's date as yyyy-MM-dd, the key the stores and the read_dates table are queried with.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Runs before each test; commit() writes synchronously, so the activity sees the user as it
     * starts.
     */
    @Before
    public void logIn() {
        app = AppHost.prepare();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userEmail", EMAIL).putString("userName", "Aiko Tanaka").commit();
    }

    private MainActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return AppHost.start(MainActivity.class, launcher);
    }

    /**
     * The devotional has arrived once its title text is non-empty.
     */
    private MainActivity startWithDevotional() throws Exception {
        MainActivity activity = start();
        assertTrue(AppHost.waitUntil(() -> text(activity, R.id.text_desc_title).length() > 0));
        return activity;
    }

    /**
     * screen must be an AlertDialog or a MainActivity; anything else fails the cast.
     */
    private static String text(Object screen, int id) {
        View view = screen instanceof AlertDialog ? ((AlertDialog) screen).findViewById(id)
                : ((MainActivity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Intent next(MainActivity activity) {
        // Returns and removes the oldest started intent, or null when none is queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What a tap on the view starts (after what the start itself opened). */
    private static Intent tap(MainActivity activity, View view) {
        // Drains every queued intent, so the intent returned is the tap's own.
        while (next(activity) != null) {
            // drop what the start opened
        }
        view.performClick();
        // Runs work the click posted to the main thread before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return next(activity);
    }

    @Test
    public void greetsTheUserWithNameAndPictureAndStartsTheDevotionalService() throws Exception {
        // Writes a 4 x 4 PNG into the app's files folder; the user row points to its path, and the
        // avatar must load from it.
        File picture = new File(app.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new DatabaseHelper2(app).insertUser("Aiko Tanaka", EMAIL, "", "email", picture.getPath(), "inactive", "", "", today);
        MainActivity activity = start();
        assertEquals("Aiko Tanaka", text(activity, R.id.greet_name));
        // The expected greeting includes its trailing space.
        assertEquals("ようこそ ", text(activity, R.id.greet_title));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        // getAllStartedServices keeps every started intent, so the service is found wherever it
        // sits in the list.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(service ->
                DevotionalService.class.getName().equals(service.getComponent().getClassName())));
    }

    @Test
    public void leavingHomeBeforeItsAnswersArriveKeepsTheAppRunning() throws Exception {
        MainActivity activity = start();
        // a user the backend has not told of its alert yet
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userEmail", "left" + System.nanoTime() + "@reader.example").commit();
        BottomNavigationView tabs = activity.findViewById(R.id.bt_nav_menu);
        tabs.setSelectedItemId(R.id.bt_nav_home);
        activity.getSupportFragmentManager().executePendingTransactions();
        // the store is tapped before the home screen's answers (alert, stream, videos) arrive
        tabs.setSelectedItemId(R.id.bt_nav_store);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The store's latest books arriving shows the app kept running after home was left with
        // its answers pending.
        assertTrue(AppHost.waitUntil(() -> !HomeFragment.latestBooks.isEmpty()));
    }

    @Test
    public void comingBackRemovesTheWorkingCopyOfTheLastReadBook() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "AndroidEBook");
        folder.mkdirs();
        // For book id 7 the stored copy is named filename-7.epub.epub and the working copy
        // filename-7.epub.
        File stored = new File(folder, "filename-7.epub.epub");
        File working = new File(folder, "filename-7.epub");
        assertTrue(stored.createNewFile() && working.createNewFile());
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("sess_book_id", "7").commit();
        start();
        // The start removes only the working copy of the book recorded under sess_book_id.
        assertFalse(working.exists());
        assertTrue(stored.exists());
    }

    @Test
    public void offlineShowsTheStoredDevotionalTheBundledHomeAndTheToast() {
        // Today's devotional is stored before the start, so the offline path has something to
        // show.
        new DevotionalDatabase(app).insertDevotional("保存された黙想", "要約",
                "https://cms.readerapp.example/media/banner-teal.png", "<p>本文</p>", "研究",
                "告白", "計画A", "計画B", today);
        // A null active network makes the start take the offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals("保存された黙想", text(activity, R.id.text_desc_title));
        assertEquals(app.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        Cursor home = new DatabaseHelper(app).getJsonCursor("home", today);
        assertTrue(home.moveToFirst());
        // The home JSON stored for today must contain the marker EBOOK_APP.
        assertTrue(home.getString(home.getColumnIndex("jsoncontent")).contains("EBOOK_APP"));
    }

    @Test
    public void aFailingDevotionalRequestShowsTheStoredDevotionalAndSaysSo() throws Exception {
        new DevotionalDatabase(app).insertDevotional("保存された黙想", "要約",
                "https://cms.readerapp.example/media/banner-teal.png", "<p>本文</p>", "研究",
                "告白", "計画A", "計画B", today);
        // Only the devotional request fails; the stored devotional is shown instead.
        Backend.setFault("&devotional&date", 500, "down");
        try {
            MainActivity activity = start();
            assertTrue(AppHost.waitUntil(() -> "保存された黙想".equals(text(activity, R.id.text_desc_title))));
            assertEquals(app.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.setFault("&devotional&date", 0, null);
        }
    }

    @Test
    public void tappingTheExcerptShowsTheFullTextAndAReadingPlanTapPitchesTheSubscription() throws Exception {
        MainActivity activity = startWithDevotional();
        View full = activity.findViewById(R.id.full_devotional);
        assertEquals(View.GONE, full.getVisibility());
        activity.findViewById(R.id.textView_description_scdetial).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        // Reading the full text records today's date in the read_dates table exactly once.
        Cursor read = new app.core.database.AppSettings(app).getReadableDatabase()
                .rawQuery("SELECT read_date FROM read_dates WHERE read_date = ?", new String[]{today});
        assertEquals(1, read.getCount());

        // no subscription: the reading plan is for subscribers
        activity.findViewById(R.id.full_readingplanA).performClick();
        AlertDialog pitch = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pop_scripturereading), text(pitch, R.id.txt_premium_content));
        // tap drains earlier intents first, so the intent returned comes from the dialog's
        // positive button.
        Intent subscribe = tap(activity, pitch.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(SubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
    }

    @Test
    public void anUntoldNewsAlertOpensInAPopupOnce() throws Exception {
        // the backend tells each user of an alert once: a user it has not told yet
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userEmail", "news" + System.nanoTime() + "@reader.example").commit();
        start();
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the alert.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // A second start for the same user must show no new alert.
        start();
        // This wait is expected to time out, so its result is not asserted; the latest dialog must
        // still be the first alert.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != alert);
        assertTrue(ShadowDialog.getLatestDialog() == alert);
    }

    @Test
    public void theAdsSliderShowsTheAdsAndATapOpensTheAdPage() throws Exception {
        MainActivity activity = start();
        SliderLayout slider = activity.findViewById(R.id.id_japanese_ads_slider);
        // The slider's first child is its ViewPager; two ads are expected.
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertTrue(AppHost.waitUntil(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0));
        pager.getChildAt(0).performClick();
        Intent tab = next(activity);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The tap opens an ACTION_VIEW intent whose data starts with the ad page prefix.
        assertTrue(tab.getDataString().startsWith("https://cms.readerapp.example/images/ads/launch.php?d=ad"));
    }

    @Test
    public void theVolunteerFormNeedsANameAndAnEmailAndSendsTheZone() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.ch_join_network).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        EditText name = sheet.findViewById(R.id.id_name);
        EditText email = sheet.findViewById(R.id.id_email);
        Button join = sheet.findViewById(R.id.bt_join_now);
        // The backend's received volunteer submissions are counted first, so the test can confirm
        // that invalid taps send nothing.
        int before = Backend.received("volunteer").size();
        join.performClick();
        // An empty name sets an error on the name field.
        assertNotNull(name.getError());
        name.setText("Kenji Sato");
        join.performClick();
        assertNotNull(email.getError());
        assertTrue(sheet.isShowing());
        // With the email still missing, the sheet stays open and nothing is sent.
        assertEquals(before, Backend.received("volunteer").size());
        // Join later shows only a toast; the later tap on join still works.
        sheet.findViewById(R.id.bt_join_later).performClick();
        assertEquals("データは後で使用できるように保存されました", ShadowToast.getTextOfLatestToast());
        email.setText("kenji@reader.example");
        ((Spinner) sheet.findViewById(R.id.textFieldZone)).setSelection(2);
        join.performClick();
        assertTrue(AppHost.waitUntil(() -> "Successfully Submitted".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sheet.isShowing());
        assertTrue(Backend.received("volunteer").stream().anyMatch(m -> "東京エリア".equals(m.get("zone"))));
    }

    @Test
    public void theSponsorShareAndTimelineButtonsOpenTheirPages() {
        MainActivity activity = start();
        activity.findViewById(R.id.ch_sponsor).performClick();
        assertEquals("http://readerapp.example/give", next(activity).getDataString());
        activity.findViewById(R.id.ch_share).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carried in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.Let_me_recommend_you_this_application)));
        activity.findViewById(R.id.pcl_button).performClick();
        assertEquals("https://web.kingsch.at/timeline", next(activity).getDataString());
    }

    @Test
    public void theLiveStreamCardPlaysTheStream() throws Exception {
        MainActivity activity = start();
        View card = activity.findViewById(R.id.cv_stream_video);
        // The card becomes visible once the stream answer has arrived.
        assertTrue(AppHost.waitUntil(() -> card.getVisibility() == View.VISIBLE));
        assertEquals("ライブ礼拝", text(activity, R.id.tv_video_title));
        activity.findViewById(R.id.ll_play_video).performClick();
        Intent play = next(activity);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The stream URL must end with .m3u8, an HLS playlist.
        assertTrue(play.getStringExtra("stream_url").endsWith(".m3u8"));
    }

    @Test
    public void newsCardsArchiveRowAndFeaturedVideosAreListed() throws Exception {
        MainActivity activity = start();
        RecyclerView news = activity.findViewById(R.id.rv_dyna_content);
        RecyclerView archive = activity.findViewById(R.id.recyclerView_relatedBook_scd_1);
        RecyclerView videos = activity.findViewById(R.id.recycler_view_videos);
        // The adapters are attached only after their answers arrive, so the child counts are read
        // only once the adapters exist.
        assertTrue(AppHost.waitUntil(() -> news.getAdapter() != null && archive.getAdapter() != null
                && videos.getAdapter() != null && news.getChildCount() > 0 && archive.getChildCount() > 0));
        assertTrue(videos.getAdapter().getItemCount() > 0);
        news.getChildAt(0).performClick();
        Intent post = next(activity);
        assertEquals(DynamicContentActivity.class.getName(), post.getComponent().getClassName());
        assertNotNull(post.getStringExtra("postid"));
        archive.getChildAt(0).performClick();
        Intent book = next(activity);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("related", book.getStringExtra("type"));
    }

    @Test
    public void viewMoreVideosPitchesTheSubscriptionToNonSubscribers() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_view_more_videos).performClick();
        AlertDialog pitch = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without a subscription, view more shows the video pitch instead of the video screen.
        assertEquals(app.getString(R.string.pop_video), text(pitch, R.id.txt_premium_content));
    }

    @Test
    public void viewMoreVideosOpensTheTvScreenForSubscribers() throws Exception {
        Backend.setSubscriptionActive(EMAIL, true);
        try {
            // the status screen asks the server and stores the answer, as after a web payment
            Intent status = new Intent(app, SubscriptionOtherActivity.class).putExtra("mnt", "300")
                    .putExtra("yr", "3000").putExtra("threemonth", "900").putExtra("cur", "¥")
                    .putExtra("country", "jp").putExtra("from", "SubscriptionActivity");
            AppHost.start(SubscriptionOtherActivity.class, status);
            assertTrue(AppHost.waitUntil(() -> "active".equals(app.getSharedPreferences("login",
                    Context.MODE_PRIVATE).getString("subscription_status", null))));
        } finally {
            // The backend flag is reset here, but the stored "active" status stays in the
            // preferences for the start below.
            Backend.setSubscriptionActive(EMAIL, false);
        }
        MainActivity activity = start();
        activity.findViewById(R.id.btn_view_more_videos).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // A subscriber gets VideosFragment in the main frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main) instanceof VideosFragment);
    }

    @Test
    public void confettiPlaysOnTheFirstVisitOnly() {
        MainActivity first = start();
        assertEquals(View.VISIBLE, first.findViewById(R.id.viewKonfetti).getVisibility());
        // The first visit shows the confetti and stores Congs as "1".
        assertEquals("1", app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("Congs", null));
        MainActivity second = start();
        // The second start finds Congs set and hides the confetti.
        assertEquals(View.GONE, second.findViewById(R.id.viewKonfetti).getVisibility());
    }
}
