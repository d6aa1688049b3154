/*
 * Checks, under Robolectric, that the delete button of a DownloadAdapter row removes the book's
 * record in BookImporter, its EPUB and cover files, and the row itself. It also checks that a row
 * whose book the store no longer holds only shows the no_data toast. The test fills the store with
 * two books, binds row 0 and clicks delete. It then removes the second book from the store, binds
 * row 0 again (now that book) and clicks a second time.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.fenlato.R;
import com.squareup.picasso.Picasso;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.core.database.BookImporter;
import app.model.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deletingADownloadRemovesItsRecordFilesAndRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySetByAnotherTest) {
            // Picasso keeps one instance per class loader
        }
        // Both files are created empty in the temporary folder, so the assertion after the delete
        // shows that each was removed from disk.
        File epub = folder.newFile("filename-5.epub");
        File cover = folder.newFile("Image-5.jpg");
        BookImporter store = new BookImporter(activity);
        store.importBook("5", "星の本", cover.getPath(), "作者", epub.getPath());
        // Book 9 gets no cover and an EPUB path that is never created, so it exists only as a
        // record in the store.
        store.importBook("9", "月の本", "", "作者", folder.getRoot() + "/filename-9.epub");
        // a book found again on the disk keeps the record it has
        store.importBook("5", "", cover.getPath(), "Example Author", epub.getPath());

        List<DownloadItem> books = store.getBooks();
        // The first import of book 5 keeps its title over the later one with an empty title. Book
        // 5 is first in the list, which is why the click on row 0 deletes it.
        assertEquals("星の本", books.get(0).getTitle());
        // The adapter is given the same list object the assertions read, so a deletion shows up as
        // the list shrinking.
        DownloadAdapter adapter = new DownloadAdapter(activity, books);
        DownloadAdapter.DownloadViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.button_delete_adapter).performClick();

        // isMissing is true for book 5 once its record is gone and false for book 9, whose record
        // is untouched.
        assertTrue(store.isMissing("5"));
        assertFalse(store.isMissing("9"));
        assertFalse(epub.exists() || cover.exists());
        // One item is left, book 9, which now sits at position 0 and is bound to the same holder
        // below.
        assertEquals(1, books.size());

        // a row whose book the store no longer knows only says so
        store.remove("9");
        // Book 9 is rebound after its record was removed, so the next click finds no record; the
        // list keeps its size and only the toast appears.
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.button_delete_adapter).performClick();
        assertEquals(1, books.size());
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        store.close();
    }
}
