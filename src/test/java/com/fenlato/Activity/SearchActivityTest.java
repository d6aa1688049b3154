/*
 * Drives the search screen under Robolectric against the backend replacement. A helper starts it
 * the way the menus do, with the text in the "search" extra. One test waits for the result count
 * and taps the second row to open a book's detail. The other test takes the network away and shows
 * that no list is built.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search screen, started as the search menus start it (extra "search"). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Goes through AppHost.start so the backend replacement and library providers are ready before
     * the activity's setup runs.
     */
    private static SearchActivity search(String text) {
        return AppHost.start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", text));
    }

    @Test
    public void listsTheBooksOfTheTextAndOpensOne() throws Exception {
        SearchActivity activity = search("kobayashi");
        TextView count = activity.findViewById(R.id.textView_count_search_activity);
        // The count is filled from the network answer, so the main looper is pumped until any text
        // appears before the text is compared.
        assertTrue(AppHost.waitUntil(() -> count.getText().length() > 0));
        assertEquals("2 件", count.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView_search_activity);
        // Rows bind only after the adapter arrives and a layout pass runs, so the test waits for
        // the row at position 1 before clicking it.
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row is at position 1, so the detail intent carries that row's book id as a
        // String and the position as an int. The default of -1 makes a missing extra fail the
        // assert.
        assertEquals("14", detail.getStringExtra("bookId"));
        assertEquals(1, detail.getIntExtra("position", -1));
    }

    @Test
    public void offlineSaysSoAndSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the screen's connectivity check sees the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        SearchActivity activity = search("kobayashi");
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // A null adapter shows that no search result was ever attached to the list.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView_search_activity)).getAdapter());
    }
}
