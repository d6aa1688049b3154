/*
 * Checks the bookshelf list opened from the drawer's purchases item on the main screen. A first
 * tap on a row downloads the book's EPUB and records it in BookImporter; a second tap opens it
 * with ACTION_VIEW. It also covers a stored "epub.epub" copy that is turned into a working copy
 * for reading and later removed by the library tab. Further cases are the "speedExceeded" progress
 * broadcasts that relabel the row's button, and a row recycled while its book downloads. shelf(),
 * book() and reader() hold the steps the tests repeat.
 */
package app.adapter;

import static com.fenlato.Fragment.PopularBooksFragmentTest.row;
import static com.fenlato.Fragment.PopularBooksFragmentTest.startMain;
import static com.fenlato.Fragment.PopularBooksFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.Fragment.PopularBooksFragmentTest;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.core.database.BookImporter;

/** The drawer's bookshelf (LatestBooksAdapter): a row downloads its EPUB, then opens it in the reader. */
@RunWith(RobolectricTestRunner.class)
public class LatestBooksAdapterTest {

    /**
     * Opens the drawer's purchases item, which shows the fragment tagged "download". It then waits
     * until the bookshelf list in that fragment has an adapter with at least one row.
     */
    private static RecyclerView shelf(MainActivity activity) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.menu_purchases, 0);
        RecyclerView list = PopularBooksFragmentTest.shown(activity, "download").requireView().findViewById(R.id.recyclerView_bookshelf);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return list;
    }

    private static File book(String id, String extension) {
        // Books live under AndroidEBook in external storage as "filename-<id>.<extension>", so
        // book(id, "epub.epub") names the stored copy and book(id, "epub") the file handed to the
        // reader.
        return new File(Environment.getExternalStorageDirectory(), "AndroidEBook/filename-" + id + "." + extension);
    }

    /** The next screen started, past the start's storage permission request. */
    private static Intent reader() {
        Intent next;
        do {
            // Reads from the application's shadow rather than an activity's, and skips each intent
            // whose action is not ACTION_VIEW. It returns null if none is left.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()));
        return next;
    }

    @Test
    public void aRowDownloadsTheBookThenOpensItInTheReader() throws Exception {
        MainActivity activity = startMain();
        RecyclerView list = shelf(activity);
        assertEquals(activity.getString(R.string.bookshelf_greet_name), ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        // Row 0 shows the first book of AppConfig.bookList, so this id names the file the download
        // writes.
        String id = AppConfig.bookList.get(0).getBookId();
        View first = row(list, 0);
        TextView button = first.findViewById(R.id.btn_details);
        // Before the download the button reads "ダウンロード"; the test waits below for it to read "Read
        // Book".
        assertEquals("ダウンロード", button.getText().toString());

        first.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        // The download finishes asynchronously, so the test waits for the label change before
        // checking the file and the record.
        assertTrue(AppHost.waitUntil(() -> button.getText().toString().equals("Read Book")));
        assertTrue(book(id, "epub").length() > 0);
        assertFalse(new BookImporter(activity).isMissing(id));

        first.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        // A second tap on the same row opens the reader instead of downloading again, with the
        // EPUB's path as the intent's data.
        Intent open = reader();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(book(id, "epub").getPath(), open.getData().getPath());
    }

    @Test
    public void aStoredCopyIsPreparedForReadingAndTheLibraryRemovesTheWorkingCopyAfterwards() throws Exception {
        MainActivity activity = startMain();
        RecyclerView list = shelf(activity);
        String id = AppConfig.bookList.get(1).getBookId();
        // Creates an empty stored copy for the second book. After notifyDataSetChanged rebinds the
        // rows, the adapter shows that book as already downloaded.
        book(id, "epub.epub").getParentFile().mkdirs();
        assertTrue(book(id, "epub.epub").createNewFile());
        list.getAdapter().notifyDataSetChanged();
        View second = row(list, 1);
        assertEquals("本を読む", ((TextView) second.findViewById(R.id.btn_details)).getText().toString());

        second.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        assertEquals(book(id, "epub").getPath(), reader().getData().getPath());
        // The tap leaves a working copy at the plain .epub path and stores the book's id under
        // "sess_book_id" in the "login" preferences.
        assertTrue(book(id, "epub").exists());
        assertEquals(id, activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("sess_book_id", null));

        // back from the reader, the library tab removes the working copy and keeps the stored one
        tab(activity, R.id.bt_nav_downloads, "library");
        // Opening the library tab deletes the working copy, while the stored epub.epub file stays.
        assertFalse(book(id, "epub").exists());
        assertTrue(book(id, "epub.epub").exists());
    }

    /** How many receivers of the download progress the broadcast manager holds. */
    private static int progressReceivers(Context context) {
        // Reads LocalBroadcastManager's private mActions map by reflection; it maps each action to
        // its registered receivers. The helper gives 0 when nothing listens for "speedExceeded".
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(context), "mActions");
        return actions.containsKey("speedExceeded") ? actions.get("speedExceeded").size() : 0;
    }

    @Test
    public void aTapOnTheProgressLabelLeavesTheDownloadRunningAndItsReceiverGoesWhenItEnds() throws Exception {
        MainActivity activity = startMain();
        RecyclerView list = shelf(activity);
        View first = row(list, 0);
        TextView button = first.findViewById(R.id.btn_details);
        first.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        // the progress that the download reports
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("speedExceeded").putExtra("currentSpeed", 40));
        assertEquals("Downloading 40%", button.getText().toString());
        // A tap on the progress label leaves exactly one progress receiver registered. The
        // download still ends with "Read Book", after which the receiver is gone.
        first.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        assertEquals(1, progressReceivers(activity));
        assertTrue(AppHost.waitUntil(() -> button.getText().toString().equals("Read Book")));
        assertEquals(0, progressReceivers(activity));
    }

    @Test
    public void aRowScrolledAwayWhileItsBookDownloadsLeavesTheOtherBooksAlone() throws Exception {
        MainActivity activity = startMain();
        RecyclerView list = shelf(activity);
        assertTrue(AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        String id = AppConfig.bookList.get(0).getBookId();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        TextView button = first.findViewById(R.id.btn_details);
        first.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        // before the progress arrives, the list is scrolled down and the row's holder shows another book
        list.setItemViewCacheSize(0);
        list.scrollBy(0, list.getHeight());
        assertTrue(list.getChildAdapterPosition(first) > 0);
        // The first book's record appearing in BookImporter marks the end of its download.
        assertTrue(AppHost.waitUntil(() -> !new BookImporter(activity).isMissing(id)));
        // The recycled row, now bound to another book, keeps its download label instead of taking
        // the first book's finished state.
        assertEquals("ダウンロード", button.getText().toString());
    }
}
