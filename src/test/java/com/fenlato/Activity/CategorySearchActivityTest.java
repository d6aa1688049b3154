/*
 * Starts the category search screen with a category id and typed title, as the category search
 * dialog does, then checks the result count label, row content and the detail intent a row tap
 * sends, the grid view's three columns, and an empty result when the title belongs to another
 * category. Row text is read with the shared helper from AuthorCategoryListActivityTest.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.LatestGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class CategorySearchActivityTest {

    /**
     * The application context resolves the string resources used in the expected labels.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** As CategoryFragment's search dialog starts it: the chosen category and the typed title. */
    private CategorySearchActivity open(String categoryId, String text) {
        return AppHost.start(CategorySearchActivity.class, new Intent(app, CategorySearchActivity.class)
                .putExtra("TypeId", categoryId).putExtra("searchText", text));
    }

    @Test
    public void findsTheCategorysBooksByTitleAndARowOpensTheBook() throws Exception {
        CategorySearchActivity screen = open("1", "Morning Light");
        RecyclerView list = screen.findViewById(R.id.recyclerView_search);
        // Waiting on laid-out child rows rather than the adapter count ensures getChildAt(0) below
        // returns a row.
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() == 1));
        assertEquals("1 " + app.getString(R.string.iteam),
                ((TextView) screen.findViewById(R.id.textView_number_ofItem_search)).getText().toString());
        assertEquals("Morning Light", AuthorCategoryListActivityTest.text(list, 0, R.id.textView_name_latestListView_adapter));

        // Tapping the row's root layout opens the detail with book id "11" and type
        // "categorysearch".
        list.getChildAt(0).findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("11", detail.getStringExtra("bookId"));
        assertEquals("categorysearch", detail.getStringExtra("type"));
    }

    @Test
    public void theGridShowsTheResultsInThreeColumns() throws Exception {
        // In category 2, "the" matches two books.
        CategorySearchActivity screen = open("2", "the");
        RecyclerView list = screen.findViewById(R.id.recyclerView_search);
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() == 2));
        screen.findViewById(R.id.imageView_gridView_search).performClick();
        // After the adapter swap, waits for the grid to lay out the same two results.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestGridAdapter && list.getChildCount() == 2));
        // The grid view uses a GridLayoutManager with three spans.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The grid adapter uses its own title view id, so the list adapter's name id would not be
        // found here.
        assertEquals("The Lantern Boat", AuthorCategoryListActivityTest.text(list, 0, R.id.textView_title_latest_gridview_adapter));
    }

    @Test
    public void aTitleNotInTheCategoryFindsNothing() throws Exception {
        // This title is found in category 1 by the first test but not in category 2, so the search
        // is limited to the chosen category.
        CategorySearchActivity screen = open("2", "Morning Light");
        TextView count = screen.findViewById(R.id.textView_number_ofItem_search);
        // The label stays empty until the reply arrives, so waiting for any text avoids reading it
        // too early.
        assertTrue(AppHost.waitUntil(() -> count.getText().length() > 0));
        assertEquals("0 " + app.getString(R.string.iteam), count.getText().toString());
    }
}
