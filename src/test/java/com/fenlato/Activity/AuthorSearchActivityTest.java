/*
 * Drives the author search screen end to end: it starts the activity with the author id and search
 * text it reads, waits for the backend's answer to fill the list, switches between the list and
 * grid adapters, fires two overlapping pull-to-refresh gestures, then injects a reply that is not
 * JSON. AppHost.waitUntil polls until each condition holds, so the asserts tolerate the
 * asynchronous requests. The injected fault is cleared in a finally block so a failed assertion
 * does not leave it in place for later requests.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.AppHost;
import com.fenlato.Fragment.CategoryFragmentTest;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.adapter.LatestGridAdapter;
import app.adapter.LatestListAdapter;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AuthorSearchActivityTest {

    @Test
    public void findsAnAuthorsBooksAsListAndAsGrid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // nothing in the app starts it: the extras it reads, author id and text
        AuthorSearchActivity screen = AppHost.start(AuthorSearchActivity.class, new Intent(app, AuthorSearchActivity.class)
                .putExtra("TypeId", "3").putExtra("searchText", "Daniel Brooks"));
        RecyclerView list = screen.findViewById(R.id.recyclerView_search);
        // Checking both the adapter type and the count of 3 keeps the wait from ending on an
        // adapter that exists before the reply has arrived.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestListAdapter && list.getAdapter().getItemCount() == 3));
        // The count label is the number, a space, then the R.string.iteam text, e.g. "3 " followed
        // by that string.
        assertEquals("3 " + app.getString(R.string.iteam),
                ((TextView) screen.findViewById(R.id.textView_number_ofItem_search)).getText().toString());

        // The grid icon swaps in LatestGridAdapter, which must keep the same three results.
        screen.findViewById(R.id.imageView_gridView_search).performClick();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestGridAdapter && list.getAdapter().getItemCount() == 3));
        // Switching back must restore LatestListAdapter with the three results intact.
        screen.findViewById(R.id.imageView_listView_search).performClick();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestListAdapter && list.getAdapter().getItemCount() == 3));

        // two refreshes at once
        CategoryFragmentTest.refresh(screen.findViewById(R.id.swipeRefresh_search));
        // The second refresh starts before the first has answered, so the two reloads overlap.
        CategoryFragmentTest.refresh(screen.findViewById(R.id.swipeRefresh_search));
        // ">= 3" because rows appended by both replies would briefly show more; the exact count is
        // checked once both have finished.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() >= 3));
        // The sleep lets both background requests finish in real time, and idling the main looper
        // then runs their posted results, so a count of exactly 3 shows the second answer replaced
        // the rows rather than adding to them.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Waits for the layout to settle with two bound child rows.
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() == 2));

        // a refresh answered with what is not the list, the list scrolled before the answer
        try {
            // Any request whose link contains this text now gets HTTP 200 with a body that is not
            // JSON.
            Backend.setFault("search_author_text=Daniel", 200, "not json");
            CategoryFragmentTest.refresh(screen.findViewById(R.id.swipeRefresh_search));
            // Scrolling while the faulty reply is pending tests the error path with the list moved
            // away from its top.
            list.scrollBy(0, 2000);
            // A hidden progress bar shows the failed request has been fully handled.
            assertTrue(AppHost.waitUntil(() -> screen.findViewById(R.id.progresbar_search).getVisibility() == View.GONE));
        } finally {
            Backend.setFault("search_author_text=Daniel", 0, null);
        }
        // The parse failure is reported with the generic network error toast.
        assertEquals(app.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
    }
}
