/*
 * Checks the library tab, which lists only stored downloads whose EPUB file exists on the device.
 * Each test starts the main screen with the shared helpers from PopularBooksFragmentTest and seeds
 * records through BookImporter. It then switches to the tab tagged "library" and waits for the
 * list's adapter, because the list is filled after the tab is shown. The checks cover which rows
 * appear, which records are marked missing, and what a tap on a row opens.
 */
package com.fenlato.Fragment;

import static com.fenlato.Fragment.PopularBooksFragmentTest.fromStore;
import static com.fenlato.Fragment.PopularBooksFragmentTest.row;
import static com.fenlato.Fragment.PopularBooksFragmentTest.startMain;
import static com.fenlato.Fragment.PopularBooksFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.Activity.SearchActivity;
import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.core.database.BookImporter;

/** The library tab: the stored downloads whose EPUB is on the device. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    @Test
    public void listsTheDownloadsFoundOnDiskAndForgetsTheOthers() throws Exception {
        MainActivity activity = startMain();
        // Only book "5" gets a real file in this folder. Book "9" points into the same folder at a
        // file that is never created.
        File folder = new File(Environment.getExternalStorageDirectory(), "AndroidEBook");
        folder.mkdirs();
        File epub = new File(folder, "filename-5.epub");
        // createNewFile returns true only if it made the file, so this also fails if a file was
        // left over from an earlier run.
        assertTrue(epub.createNewFile());
        BookImporter store = new BookImporter(activity);
        store.importBook("5", "星の本", "", "作者", epub.getPath());
        store.importBook("9", "月の本", "", "作者", new File(folder, "filename-9.epub").getPath());

        Fragment library = tab(activity, R.id.bt_nav_downloads, "library");
        assertEquals("図書館", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        RecyclerView list = library.requireView().findViewById(R.id.recyclerView_category_fragment);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null));
        // Of the two stored records, only book "5" has its file on disk, so the list holds one
        // row.
        assertEquals(1, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("星の本", ((TextView) first.findViewById(R.id.textViewName_download_adapter)).getText().toString());
        // With one EPUB present, book "9", whose file is absent, is marked missing while book "5"
        // is kept.
        assertTrue(store.isMissing("9"));
        assertFalse(store.isMissing("5"));

        // A tap on the row opens the detail screen for that book, passing its id and the type
        // "latest".
        first.findViewById(R.id.relativelayout_download_adapter).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("bookId"));
        assertEquals("latest", detail.getStringExtra("type"));
    }

    @Test
    public void afterASearchFromTheToolbarTheLibraryStillShowsItsGreeting() throws Exception {
        MainActivity activity = startMain();
        fromStore(activity, R.id.button_latest_home_fragment, "latest");
        activity.invalidateOptionsMenu();
        // The condition holds at once and the result is ignored. The call serves only as a pass
        // through waitUntil after the menu is invalidated.
        AppHost.waitUntil(() -> true);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.ic_searchView);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Boat", true);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // back from the search screen, the search view is still open in the toolbar
        tab(activity, R.id.bt_nav_downloads, "library");
        assertEquals("図書館", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
    }

    /**
     * Unlike the first test, no EPUB exists anywhere here. The list comes out empty, yet the
     * record is not marked missing.
     */
    @Test
    public void withNoEpubOnTheDeviceTheListIsEmptyAndRecordsStay() throws Exception {
        MainActivity activity = startMain();
        BookImporter store = new BookImporter(activity);
        store.importBook("9", "月の本", "", "作者", "/nowhere/filename-9.epub");
        Fragment library = tab(activity, R.id.bt_nav_downloads, "library");
        RecyclerView list = library.requireView().findViewById(R.id.recyclerView_category_fragment);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(store.isMissing("9"));
    }
}
