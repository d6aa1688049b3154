/*
 * Checks the latest-books screen opened from the store's "latest" button. It covers the count
 * label, a tap on a list row, the switch to the grid, the toolbar search, and the grid switch
 * while offline. Navigation, row layout, search and going offline use the static helpers in
 * PopularBooksFragmentTest.
 */
package com.fenlato.Fragment;

import static com.fenlato.Fragment.PopularBooksFragmentTest.fromStore;
import static com.fenlato.Fragment.PopularBooksFragmentTest.row;
import static com.fenlato.Fragment.PopularBooksFragmentTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import app.adapter.LatestGridAdapter;
import app.adapter.LatestListAdapter;

/** Latest books: the store's "latest" button, list and grid, a tap, the search, offline refresh. */
@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    @Test
    public void showsTheLatestBooksAndATapOpensTheBook() throws Exception {
        MainActivity activity = startMain();
        Fragment latest = fromStore(activity, R.id.button_latest_home_fragment, "latest");
        RecyclerView list = latest.requireView().findViewById(R.id.recyclerView_latest_fragment);
        // The adapter is set only once the books are loaded, so its presence is awaited before the
        // count is read.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null));
        int books = list.getAdapter().getItemCount();
        assertTrue(books > 0);
        TextView count = latest.requireView().findViewById(R.id.textView_number_ofItem_latest_fragment);
        // The label is the item count, a space, then the "iteam" string; for example, 12 books
        // read as "12 " plus that string.
        assertEquals(books + " " + activity.getString(R.string.iteam), count.getText().toString());

        row(list, 0).findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("latest", detail.getStringExtra("type"));
        // Kept so the first grid cell can be shown to open the same book as the first list row.
        String first = detail.getStringExtra("bookId");

        latest.requireView().findViewById(R.id.imageView_gridView_latest_fragment).performClick();
        // The grid icon swaps the list's adapter for LatestGridAdapter on the same RecyclerView.
        assertTrue(list.getAdapter() instanceof LatestGridAdapter);
        row(list, 0).findViewById(R.id.cardView_latest_gridview_adapter).performClick();
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getStringExtra("bookId"));

        Intent search = PopularBooksFragmentTest.search(activity, "Boat");
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Boat", search.getStringExtra("search"));
    }

    @Test
    public void switchingToTheGridWhileOfflineSaysSoAndKeepsTheList() throws Exception {
        MainActivity activity = startMain();
        Fragment latest = fromStore(activity, R.id.button_latest_home_fragment, "latest");
        RecyclerView list = latest.requireView().findViewById(R.id.recyclerView_latest_fragment);
        // Going offline after the list has loaded means the grid switch is the step that meets the
        // missing network.
        PopularBooksFragmentTest.offline(activity);
        latest.requireView().findViewById(R.id.imageView_gridView_latest_fragment).performClick();
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // The toast appears and the adapter stays the list adapter, so the switch did not happen.
        assertTrue(list.getAdapter() instanceof LatestListAdapter);
    }
}
