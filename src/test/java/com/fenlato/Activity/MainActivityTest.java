/*
 * Drives MainActivity under Robolectric through its drawer, bottom navigation, back key, sliding
 * audio panel, permission result and start-up work. Each test checks what the activity does in
 * response: the activities it starts, the toasts it shows, the fragments it swaps in, and what it
 * leaves in shared preferences, the local databases and the Backend test server. Most tests launch
 * through start(), which also takes the first queued started intent off the queue, so later next()
 * calls see only what the test itself triggered. Static state such as AppConfig.appDetails and
 * AppHelper.storagePermissionGranted is assigned before launch in the tests that depend on it.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.Fragment.ArchivesFragment;
import com.fenlato.Fragment.AudioFragment;
import com.fenlato.Fragment.BookshelfFragment;
import com.fenlato.Fragment.DownloadFragment;
import com.fenlato.Fragment.HomeFragment;
import com.fenlato.Fragment.SettingsFragment;
import com.fenlato.Fragment.VideosFragment;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.core.database.BookImporter;
import app.core.database.DatabaseHelper;
import app.core.database.DatabaseHelper2;
import app.model.AudioItem;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application; the "login" preferences written through it are the session the
     * activity under test reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Launches MainActivity and takes the first started intent off the queue. Assertions through
     * next() or opened() then see only intents caused by the test's own actions. Anything that
     * must hold at launch (session, config, permission flag) has to be set before this call.
     */
    private MainActivity start() {
        MainActivity activity = AppHost.start(MainActivity.class, new Intent(context, MainActivity.class));
        next(activity); // the storage permission request
        return activity;
    }

    /** Lets the panel slide: its drag helper moves on while the screen is drawn. */
    private static SlidingUpPanelLayout settled(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Ten rounds of 300 ms idling followed by a full draw give the panel about three seconds
        // of simulated time. Each draw goes into a fresh ARGB bitmap sized to the decor view.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            root.draw(new Canvas(Bitmap.createBitmap(
                    root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return panel(activity);
    }

    private void logIn(String email, String name) {
        // Uses AppHelper's key names so the keys match what the activity looks up, and always
        // stores user id "101". commit() writes synchronously, so the session is in place before
        // the next launch or tap.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean(AppHelper.isLoggedInKey, true).putString(AppHelper.keyEmail, email)
                .putString(AppHelper.keyFullName, name).putString(AppHelper.userIdKey, "101").commit();
    }

    private static void drawer(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the item as if it were tapped in the menu. Idling the main looper afterwards lets
        // work posted by the click finish before the caller asserts.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(MainActivity activity) {
        // Takes the next intent off Robolectric's started-activity queue, or returns null when
        // none is left, so each call consumes one start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(MainActivity activity) {
        // Throws if nothing was started, so it is only used where a start is expected.
        return next(activity).getComponent().getClassName();
    }

    private static SlidingUpPanelLayout panel(MainActivity activity) {
        return activity.findViewById(R.id.sliding_layout);
    }

    @Test
    public void drawerOpensTheFormsAndShares() {
        MainActivity activity = start();
        drawer(activity, R.id.menu_support);
        assertEquals(SupportActivity.class.getName(), opened(activity));
        drawer(activity, R.id.menu_testimony_rus);
        assertEquals(NewTestimonyActivity.class.getName(), opened(activity));
        drawer(activity, R.id.menu_prayer_rus);
        assertEquals(PrayerRequestActivity.class.getName(), opened(activity));
        drawer(activity, R.id.menu_share_rus);
        // The share item starts a chooser, and the real ACTION_SEND intent sits inside it under
        // EXTRA_INTENT. Its text must carry the app's package id.
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fenlato"));
    }

    @Test
    public void accountItemsNeedALogin() {
        MainActivity activity = start();
        drawer(activity, R.id.menu_profile);
        // Logged out, the profile item starts nothing and shows the not-logged-in toast instead.
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.you_have_not_login), ShadowToast.getTextOfLatestToast());

        // The login is written after the activity is already running, so the second tap passes
        // only if the drawer reads the session when the item is tapped.
        logIn("aiko@reader.example", "Aiko Tanaka");
        drawer(activity, R.id.menu_profile);
        assertEquals(ProfileActivity.class.getName(), opened(activity));
        drawer(activity, R.id.menu_subscription);
        assertEquals(SubscriptionMain.class.getName(), opened(activity));
    }

    @Test
    public void offlineTheAccountItemsSaySoAndNoConfigIsLoaded() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before launch. Clearing appDetails
        // first means a non-null value afterwards could only come from this start, so the final
        // null shows that no config was loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppConfig.appDetails = null;
        logIn("aiko@reader.example", "Aiko Tanaka");
        MainActivity activity = start();
        drawer(activity, R.id.menu_subscription);
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.appDetails);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        logIn("aiko@reader.example", "Aiko Tanaka");
        MainActivity activity = start();
        drawer(activity, R.id.menu_logout);
        // The default is true, so this passes only if the key is present and holds false.
        assertFalse(new AppHelper(context).prefs.getBoolean(AppHelper.isLoggedInKey, true));
        assertEquals(LoginActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerAndBottomNavigationSwapTheScreens() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.menu_audio_rus);
        // Each drawer item is followed by a lookup under the tag its fragment is committed with.
        // Choosing audio leaves the panel collapsed, while the video screen hides it.
        assertTrue(fragment(activity, AudioFragment.class.getSimpleName()) instanceof AudioFragment);
        assertEquals(PanelState.COLLAPSED, settled(activity).getPanelState());
        drawer(activity, R.id.menu_tv_rus);
        assertTrue(fragment(activity, "video") instanceof VideosFragment);
        assertEquals(PanelState.HIDDEN, settled(activity).getPanelState());
        drawer(activity, R.id.menu_purchases);
        assertTrue(fragment(activity, "download") instanceof BookshelfFragment);
        drawer(activity, R.id.menu_settings);
        assertTrue(fragment(activity, "settings") instanceof SettingsFragment);

        BottomNavigationView bottom = activity.findViewById(R.id.bt_nav_menu);
        // setSelectedItemId triggers the bottom bar's listener just as a tap would, so each
        // selection swaps the fragment found under the next tag.
        bottom.setSelectedItemId(R.id.bt_nav_purchases);
        assertTrue(fragment(activity, "Archives") instanceof ArchivesFragment);
        bottom.setSelectedItemId(R.id.bt_nav_downloads);
        assertTrue(fragment(activity, "library") instanceof DownloadFragment);
        bottom.setSelectedItemId(R.id.bt_nav_store);
        assertTrue(fragment(activity, "category") instanceof HomeFragment);
        // the store's answer comes within the test, not during the next one's start
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The home cache row is keyed by "home" and today's date formatted as yyyy-MM-dd in the
        // default time zone. The test passes once a cursor for that key has a first row.
        assertTrue(AppHost.waitUntil(() -> new DatabaseHelper(context).getJsonCursor("home", today).moveToFirst()));
    }

    private static Object fragment(MainActivity activity, String tag) {
        // Idling first lets pending fragment transactions commit. The lookup returns null when no
        // fragment carries the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theAudioPanelAnchorsForAnItemAndBackCollapsesIt() {
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is hidden until an item is chosen.
        assertEquals(PanelState.HIDDEN, panel(activity).getPanelState());
        // Only the title is checked below. The trailing nulls leave the item's remaining fields
        // empty.
        activity.onAudioSelected(new AudioItem(1, "朝の朗読", "2024-06-02",
                "https://cms.readerapp.example/media/cover-red.png", "",
                Uri.parse("https://cms.readerapp.example/media/tone-a.wav"),
                null, null, null, null, null));
        // the layout sets no anchor point, so anchoring opens the panel fully
        PanelState open = settled(activity).getPanelState();
        assertTrue(open == PanelState.ANCHORED || open == PanelState.EXPANDED);
        assertEquals("朝の朗読", ((TextView) activity.findViewById(R.id.title_of_playback)).getText().toString());
        // With the panel open, back collapses it rather than leaving, so the activity must not be
        // finishing.
        activity.onBackPressed();
        assertEquals(PanelState.COLLAPSED, settled(activity).getPanelState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity activity = start();
        // No looper time passes between the two presses. The first press only shows the exit hint,
        // and the second finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.Please_click_BACK_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startShowsTheUserAndTutorialLoadsDetailsSendsToken() throws Exception {
        logIn("kenji@reader.example", "Kenji Sato");
        // The photo is an 8×8 PNG written to the app's files directory. The user row below stores
        // its absolute path, and the logo's bitmap is expected to be decoded from that same path.
        String photo = new File(context.getFilesDir(), "me.png").getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new DatabaseHelper2(context).insertUser("Kenji Sato", "kenji@reader.example", "fuji02", "basic",
                photo, "", "", "", "2024-06-02");
        // Cleared so that a non-null value after launch proves this start fetched the app details.
        AppConfig.appDetails = null;
        MainActivity activity = start();
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView_appLogo)).getDrawable();
        assertEquals(photo, shadowOf(logo.getBitmap()).getCreatedFromPath());
        TextView subName = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.textView_subName_nav1);
        assertEquals("Kenji Sato", subName.getText().toString());
        assertTrue(AppHost.waitUntil(() -> AppConfig.appDetails != null));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tutorial overlay is expected as the last child added to the decor view.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView); // the tutorial
        // the messaging token comes from Google Play services, which this host lacks: send one
        activity.sendTokenToServer("token-abc");
        // The "fcm" record must pair the given token with the email from the session written by
        // logIn.
        assertTrue(AppHost.waitUntil(() -> Backend.received("fcm").stream().anyMatch(m ->
                "token-abc".equals(m.get("token")) && "kenji@reader.example".equals(m.get("email")))));
    }

    /** The update prompt among what the start opened once the app details came, or null. */
    private Intent updatePrompt() throws Exception {
        // Launches with AppHost.start rather than start(), so the permission-request intent stays
        // queued; the loop below drains it along with the rest.
        AppConfig.appDetails = null;
        MainActivity activity = AppHost.start(MainActivity.class, new Intent(context, MainActivity.class));
        assertTrue(AppHost.waitUntil(() -> AppConfig.appDetails != null));
        Intent prompt = null;
        // Drains every queued started intent and keeps the last one aimed at UpdateActivity.
        // Intents without a component are skipped, so a null prompt means no update screen was
        // started.
        for (Intent started; (started = next(activity)) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(UpdateActivity.class.getName())) {
                prompt = started;
            }
        }
        return prompt;
    }

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdatePromptAtTheStart() throws Exception {
        assertNull(updatePrompt()); // the server's version (1.0) is the installed one
        // an older build is installed
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
        // With 0.9 installed against the server's 1.0, this start queues the prompt, marked as an
        // optional update.
        Intent prompt = updatePrompt();
        assertEquals("optional", prompt.getStringExtra("UPDATE_TYPE"));
        UpdateActivity update = AppHost.start(UpdateActivity.class, prompt);
        // The title is the update_title string formatted with the server's version.
        assertEquals(context.getString(R.string.update_title, "1.0"),
                ((TextView) update.findViewById(R.id.pg_title)).getText().toString());
        update.findViewById(R.id.btn_notnow).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedAndADenialIsExplained() {
        MainActivity activity = start();
        // Only the first requested permission is checked, and it must be write access to external
        // storage.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The denial is delivered with request code 101. The activity must answer with the
        // cannot-save toast and leave the static flag false.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.cannot_use_save_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.storagePermissionGranted);
    }

    @Test
    public void localEpubsAreImportedWhenStorageIsAllowed() throws Exception {
        // An empty file named filename-76.epub in the AndroidEBook folder under external storage.
        // With the storage flag set before launch, start-up is expected to import it as a book
        // with id "76", the number taken from the file name.
        File folder = new File(Environment.getExternalStorageDirectory(), "AndroidEBook");
        folder.mkdirs();
        new File(folder, "filename-76.epub").createNewFile();
        AppHelper.storagePermissionGranted = true;
        start();
        assertTrue(new BookImporter(context).getBooks().stream().anyMatch(b -> "76".equals(b.getId())));
    }

    @Test
    public void theSubscriptionFixSetsTheStatusTheServerReports() throws Exception {
        logIn("kenji@reader.example", "Kenji Sato");
        new DatabaseHelper2(context).insertUser("Kenji Sato", "kenji@reader.example", "fuji02", "basic",
                "", "", "", "", "2024-06-02");
        // The server reports this user's subscription as active. The finally block turns it back
        // off, so the flag does not leak into other tests even when an assertion fails.
        Backend.setSubscriptionActive("kenji@reader.example", true);
        try {
            MainActivity activity = start();
            // The subscription check is called directly instead of waiting for start-up to reach
            // it.
            activity.checkSubscriptionBugFix();
            SharedPreferences prefs = context.getSharedPreferences("login", 0);
            // The status is polled because the server's reply comes back later. Once it is stored,
            // the activity is expected to have started MainActivity again.
            assertTrue(AppHost.waitUntil(() -> "active".equals(prefs.getString("subscription_status", null))));
            assertEquals(MainActivity.class.getName(), opened(activity));
        } finally {
            Backend.setSubscriptionActive("kenji@reader.example", false);
        }
    }
}
