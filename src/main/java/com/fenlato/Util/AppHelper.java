package com.fenlato.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlato.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.database.BookImporter;
import cz.msebera.android.httpclient.Header;

/**
 * The app's session (the preferences file "login" and its keys), the shared typeface, the window
 * style, the network check, the device date and id, the app-wide flags, and the EPUB download and
 * session-book handling.
 */
public class AppHelper {

    private static final String TAG = "AppHelper";

    /** The preferences file of the session; the other screens read it by this name. */
    private static final String PREFS_NAME = "login";

    // Session keys: what LoginActivity writes under them is what the other screens read.
    public static final String isLoggedInKey = "isLoggedIn";
    public static final String userIdKey = "profileId";
    public static final String keyFullName = "userName";
    public static final String keyEmail = "userEmail";
    public static final String keyPassword = "userPassword";
    public static final String keyLoginType = "loginType";
    private static final String keySubscriptionStatus = "subscription_status";

    /** The folder (under external storage) that downloaded books and covers go to. */
    private static final String BOOK_FOLDER = "AndroidEBook";
    /** The local broadcast that reports download progress in the int extra "currentSpeed". */
    private static final String ACTION_DOWNLOAD_PROGRESS = "speedExceeded";
    /**
     * Receivers must use these names as they stand. The extra holds a percent from 0 to 100.
     */
    private static final String EXTRA_PROGRESS = "currentSpeed";

    private static final String FONT = "fonts/PublicSans_Regular.ttf";

    /**
     * The typeface is null until the first AppHelper is built, and it is loaded once per process.
     */
    public static Typeface typeface;
    public static boolean backExitEnabled;
    public static boolean storagePermissionGranted;
    public static boolean returnToCaller;
    public static boolean fragmentReplaced;
    public static boolean refreshSlider;
    /**
     * This flag is held in memory only, so it is false again after each process start.
     */
    public static boolean alternateMode;

    /**
     * The constructor sets this, so checkSession, deviceId and downloadComplete need an AppHelper
     * to have been built first. Holding the application context keeps no activity alive.
     */
    private static Context appContext;
    /**
     * Maps a book id to {title, author, cover path, book path}. It lives in memory only, so
     * downloadComplete cannot find a book started before the process restarted. A new download of
     * the same id replaces the entry.
     */
    private static final Map<String, String[]> pendingDownloads = new HashMap<>();

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private Context context;

    public AppHelper(Context context) {
        this.context = context;
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each helper has its own editor, and its changes take effect only once the caller commits
        // or applies them.
        editor = prefs.edit();
        if (typeface == null) {
            initialize();
        }
        // This runs after appContext is set, because checkSession reads it.
        checkSession();
    }

    /** Loads the shared typeface from the app's assets. */
    public void initialize() {
        typeface = Typeface.createFromAsset(context.getAssets(), FONT);
    }

    /** A subscription counts as not active until the server says it is. */
    public static void checkSession() {
        SharedPreferences session = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is written only when the key is missing, so a status already stored is kept.
        if (!session.contains(keySubscriptionStatus)) {
            session.edit().putString(keySubscriptionStatus, "inactive").apply();
        }
    }

    /** Colours the status bar with the app's dark primary colour. */
    public static void applyWindowStyle(Window window, Activity activity) {
        // The status bar colour takes effect only when the translucent flag is cleared and the
        // window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /** The dark ("alternate") look of a screen's main layout. */
    public static void applyAlternateMode(LinearLayout layout, Activity activity) {
        layout.setBackgroundColor(Color.BLACK);
    }

    /** The light (default) look of a screen's main layout. */
    public static void applyDefaultMode(LinearLayout layout, Activity activity) {
        layout.setBackgroundColor(Color.WHITE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The manager or the active network can be null. isConnected reports a link, not that the
        // servers answer.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Today's date on the device, "yyyy-MM-dd". */
    public static String deviceDate() {
        // Locale.US keeps the digits ASCII whatever the device language, so the result can be
        // compared and sent as it is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The device's Android id. */
    public static String deviceId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The width of the screen in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The file of a book in the download folder, for example "filename-12.epub". */
    private static File bookFile(String bookId, String extension) {
        // Book id "12" with extension "epub" gives "AndroidEBook/filename-12.epub" under the
        // external storage root.
        return new File(new File(Environment.getExternalStorageDirectory(), BOOK_FOLDER),
                "filename-" + bookId + "." + extension);
    }

    /** The cover of a book in the download folder ("Image-12.jpg"). */
    private static File coverFile(String bookId) {
        return new File(new File(Environment.getExternalStorageDirectory(), BOOK_FOLDER),
                "Image-" + bookId + ".jpg");
    }

    /**
     * Downloads the book's file ({@code AppConfig.bookDownloadUrl + bookId}) and its cover into the
     * download folder, and reports the progress (0 to 100) as a local broadcast.
     */
    public void downloadBook(String bookId, String title, String coverUrl, String author,
                             String viewCount, String fileType) {
        final File book = bookFile(bookId, fileType);
        final File cover = coverFile(bookId);
        // The folder is created if needed, and an existing one is left as it is.
        book.getParentFile().mkdirs();
        // The entry is stored before the requests start, so downloadComplete can find it by id.
        pendingDownloads.put(bookId, new String[]{title, author, cover.getAbsolutePath(),
                book.getAbsolutePath()});
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        AsyncHttpClient client = new AsyncHttpClient();
        // The cover and book requests run at the same time, and the book's progress never waits
        // for the cover.
        client.get(coverUrl, new FileAsyncHttpResponseHandler(cover) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                Log.e(TAG, "cover download failed: " + error);
            }
        });
        client.get(AppConfig.bookDownloadUrl + bookId, new FileAsyncHttpResponseHandler(book) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (totalSize > 0) {
                    // Multiplying as a long before dividing avoids overflow: 512000 of 2048000
                    // bytes gives 25. The cap at 99 means 100 is sent only from onSuccess. An
                    // unknown size (0 or less) sends nothing.
                    int percent = (int) Math.min(99, bytesWritten * 100 / totalSize);
                    broadcaster.sendBroadcast(new Intent(ACTION_DOWNLOAD_PROGRESS)
                            .putExtra(EXTRA_PROGRESS, percent));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                broadcaster.sendBroadcast(new Intent(ACTION_DOWNLOAD_PROGRESS)
                        .putExtra(EXTRA_PROGRESS, 100));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                Log.e(TAG, "book download failed: " + error);
                // The partial file is removed, so no truncated book stays in the folder.
                book.delete();
            }
        });
    }

    /** Records a downloaded book in the download store, in place of any earlier record of it. */
    public static void downloadComplete(String bookId) {
        // The array holds title, author, cover path and book path, but importBook takes them as
        // title, cover, author, book.
        String[] book = pendingDownloads.get(bookId);
        // A book id that was not downloaded in this process is ignored.
        if (book != null) {
            BookImporter store = new BookImporter(appContext);
            // The old record is removed first, so the store keeps one record per book.
            store.remove(bookId);
            store.importBook(bookId, book[0], book[2], book[1], book[3]);
        }
    }

    /** Puts a working copy of the stored book ("filename-ID.epub.epub") at "filename-ID.epub". */
    public static void prepareBook(String bookId) {
        // For book "12", "filename-12.epub.epub" is read and "filename-12.epub" is written.
        File stored = bookFile(bookId, "epub.epub");
        File working = bookFile(bookId, "epub");
        // If the stored file cannot be opened, the output is never opened and the working copy
        // stays as it was. A failure during the copy can leave it partial. An existing working
        // copy is overwritten.
        try (InputStream in = new FileInputStream(stored);
             OutputStream out = new FileOutputStream(working)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "prepareBook: " + e);
        }
    }

    /** After a reading session, removes the working copy that prepareBook made. */
    public static void handleSessionBook(String bookId) {
        // The working copy is deleted only while the stored copy exists, so a book is never left
        // with no file.
        if (bookFile(bookId, "epub.epub").exists()) {
            bookFile(bookId, "epub").delete();
        }
    }
}
