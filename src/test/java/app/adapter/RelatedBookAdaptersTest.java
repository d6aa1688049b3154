/*
 * Opens the detail screen of book 13 with type "home_latest" and checks its related books in two
 * grids. The first grid (RelatedGridAdapter) opens book 14's detail with type "related" and leaves
 * the detail screen running. The grid shown after the grid button is pressed (GridBooksAdapter)
 * also opens book 14, but finishes the current screen.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.AppHost;
import com.fenlato.Fragment.PopularBooksFragmentTest;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The related books of the detail screen: its first grid, and the grid of its grid button. */
@RunWith(RobolectricTestRunner.class)
public class RelatedBookAdaptersTest {

    @Test
    public void aRelatedBookOpensItsDetailAndOnlyTheGridButtonsGridClosesThisOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bookId", "13").putExtra("position", 0).putExtra("type", "home_latest");
        BookDetailActivity activity = AppHost.start(BookDetailActivity.class, intent);
        RecyclerView related = activity.findViewById(R.id.recyclerView_related_book_detail);
        // The related list gets its adapter only after its data arrives, hence the wait before a
        // row is read.
        assertTrue(AppHost.waitUntil(() -> related.getAdapter() instanceof RelatedGridAdapter));
        View card = PopularBooksFragmentTest.row(related, 0);
        card.findViewById(R.id.cardView_latest_gridview_adapter).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("14", next.getStringExtra("bookId"));
        assertEquals("related", next.getStringExtra("type"));
        // After the first grid's click, the detail screen stays open beneath the new one.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.imageView_gridView_book_detail).performClick();
        // The grid button swaps the list's adapter at once, so no wait is needed here.
        assertTrue(related.getAdapter() instanceof GridBooksAdapter);
        PopularBooksFragmentTest.row(related, 0).findViewById(R.id.cardView_latest_gridview_adapter).performClick();
        assertEquals("14", shadowOf(activity).getNextStartedActivity().getStringExtra("bookId"));
        // Unlike the first grid, this one finishes the detail screen after starting the next one.
        assertTrue(activity.isFinishing());
    }
}
