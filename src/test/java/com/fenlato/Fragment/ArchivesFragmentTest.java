/*
 * Drives the archive tab of MainActivity under Robolectric, reusing startMain, tab and row from
 * PopularBooksFragmentTest to launch the activity, select a bottom-navigation item and reach grid
 * cells. The first test checks the header text, a filled two-column grid with its progress bar
 * hidden, and that a tapped cell starts BookDetailActivity with type "related" and a non-empty
 * book id. The second injects a 500 answer for the books request through Backend.setFault and
 * expects loading to end with the network-error toast. The third leaves the tab before its answer
 * lands and expects the app to carry on.
 */
package com.fenlato.Fragment;

import static com.fenlato.Fragment.PopularBooksFragmentTest.row;
import static com.fenlato.Fragment.PopularBooksFragmentTest.startMain;
import static com.fenlato.Fragment.PopularBooksFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The archive tab: the server's archive books as a grid; a tap opens the book. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesFragmentTest {

    @Test
    public void showsTheArchiveAndATapOpensTheBook() throws Exception {
        MainActivity activity = startMain();
        Fragment archives = tab(activity, R.id.bt_nav_purchases, "Archives");
        assertEquals("アーカイブ", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        RecyclerView grid = archives.requireView().findViewById(R.id.id_all_french_books);
        // The adapter may not be attached right after the tab opens, so the item count is read
        // only once the wait has passed.
        assertTrue(AppHost.waitUntil(() -> grid.getAdapter() != null));
        assertTrue(grid.getAdapter().getItemCount() > 0);
        // The progress bar must be hidden once the grid has items.
        assertEquals(View.GONE, archives.requireView().findViewById(R.id.id_archives_progress).getVisibility());
        // a phone (normal size) gets two columns
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        View cell = row(grid, 0);
        String title = ((TextView) cell.findViewById(R.id.tv_books_archive)).getText().toString();
        assertTrue(title.length() > 0);
        cell.performClick();
        // Robolectric records the intent that the click started; getNextStartedActivity hands it
        // back and removes it from the queue.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("related", detail.getStringExtra("type"));
        assertTrue(detail.getStringExtra("bookId").length() > 0);
    }

    @Test
    public void aFailingAnswerEndsTheLoadingAndSaysSo() throws Exception {
        // From here until the finally block, the test backend answers the books request with
        // status 500 and body "down".
        Backend.setFault("api_v1/?books", 500, "down");
        try {
            MainActivity activity = startMain();
            Fragment archives = tab(activity, R.id.bt_nav_purchases, "Archives");
            View progress = archives.requireView().findViewById(R.id.id_archives_progress);
            // Ending the load on failure means hiding the progress bar, so the wait is for GONE.
            assertTrue(AppHost.waitUntil(() -> progress.getVisibility() == View.GONE));
            assertEquals(activity.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Status 0 with a null body clears the fault, so later tests get normal answers.
            Backend.setFault("api_v1/?books", 0, null);
        }
    }

    @Test
    public void leavingTheArchiveBeforeItsAnswerArrivesKeepsTheAppRunning() throws Exception {
        MainActivity activity = startMain();
        BottomNavigationView tabs = activity.findViewById(R.id.bt_nav_menu);
        tabs.setSelectedItemId(R.id.bt_nav_purchases);
        // Commits the switch at once, so the archive fragment is shown before it is replaced and
        // its request is still in flight.
        activity.getSupportFragmentManager().executePendingTransactions();
        tabs.setSelectedItemId(R.id.bt_nav_downloads);
        // The archive fragment is now replaced while its request is still pending.
        activity.getSupportFragmentManager().executePendingTransactions();
        // the archive's answer lands meanwhile
        for (int i = 0; i < 30; i++) {
            // Each of the 30 rounds runs posted main-thread work and then sleeps 100 ms, about
            // three seconds in all, so the late answer is delivered to the fragment that was left.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The header must show the text of the tab now selected, not the archive's.
        assertEquals("図書館", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
    }
}
