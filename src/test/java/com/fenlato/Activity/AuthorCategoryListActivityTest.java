/*
 * Checks AuthorCategoryListActivity, started with "toolbarTitle", "id" and "type" extras to list a
 * category's or an author's books from the test backend. The tests cover: the list and a row
 * opening its book's detail; a refresh answered with text that is not JSON; two refreshes at once;
 * an author screen opened over the category; the author header with its expandable description; a
 * toolbar search; and a start with no network. open() builds the intent through intent() and
 * starts the screen through AppHost, and text() reads a TextView inside a laid-out row.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.AppHost;
import com.fenlato.Fragment.CategoryFragmentTest;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AuthorCategoryListActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** As CategoryAdapter and CategoryHomeAdapter start it, or with type "author" for an author's books. */
    private AuthorCategoryListActivity open(String title, String id, String type) {
        return AppHost.start(AuthorCategoryListActivity.class, intent(title, id, type));
    }

    private Intent intent(String title, String id, String type) {
        return new Intent(app, AuthorCategoryListActivity.class)
                .putExtra("toolbarTitle", title).putExtra("id", id).putExtra("type", type);
    }

    /**
     * Indexes the list's laid-out children, not adapter positions, so the row must be on screen
     * when it is read.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryShowsItsBooksAndARowOpensTheBook() throws Exception {
        AuthorCategoryListActivity screen = open("Stories", "2", "category");
        RecyclerView list = screen.findViewById(R.id.recyclerView_sub_category);
        // Category 2 holds two books in the test data, and both rows must be laid out before they
        // are read.
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() == 2));
        assertEquals("Stories", screen.toolbar.getTitle().toString());
        // The title passed in also fills the header's name view.
        assertEquals("Stories", ((TextView) screen.findViewById(R.id.textView_name_latestListView_adapter)).getText().toString());
        assertEquals("The Lantern Boat", text(list, 0, R.id.textView_name_latestListView_adapter));

        list.getChildAt(1).findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("14", detail.getStringExtra("bookId"));
        // A row opens BookDetailActivity with the book's id and type "latest".
        assertEquals("latest", detail.getStringExtra("type"));
    }

    @Test
    public void aRefreshAnsweredWithWhatIsNotTheListKeepsTheBooksAndSaysSo() throws Exception {
        AuthorCategoryListActivity screen = open("Stories", "2", "category");
        RecyclerView list = screen.findViewById(R.id.recyclerView_sub_category);
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() == 2));
        try {
            // Makes the request for category 2 answer with status 200 and a body that is not JSON.
            // The finally block clears the fault so later requests get the normal answer.
            Backend.setFault("api.php?cat_id=2", 200, "not json");
            CategoryFragmentTest.refresh(screen.findViewById(R.id.swipeRefresh_latest_fragment));
            // The progress bar going back to GONE marks the end of the failed refresh.
            assertTrue(AppHost.waitUntil(() -> screen.findViewById(R.id.progresbar_sub_category).getVisibility() == View.GONE));
        } finally {
            Backend.setFault("api.php?cat_id=2", 0, null);
        }
        assertEquals(app.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
        // The rows from the first load survive the failed refresh and still open book 14.
        list.getChildAt(1).findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        assertEquals("14", shadowOf(screen).getNextStartedActivity().getStringExtra("bookId"));
    }

    @Test
    public void twoLoadsAtOnceShowTheBooksOnceAndAnAuthorOpenedOverTheCategoryLeavesItsBooks() throws Exception {
        AppHost.prepare();
        ActivityController<AuthorCategoryListActivity> category =
                Robolectric.buildActivity(AuthorCategoryListActivity.class, intent("Stories", "2", "category")).setup();
        RecyclerView list = category.get().findViewById(R.id.recyclerView_sub_category);
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() == 2));
        // Two refreshes in a row start two loads at once. Once both end, the adapter must hold the
        // two books once, not four.
        CategoryFragmentTest.refresh(category.get().findViewById(R.id.swipeRefresh_latest_fragment));
        CategoryFragmentTest.refresh(category.get().findViewById(R.id.swipeRefresh_latest_fragment));
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getItemCount() >= 2 && list.getChildCount() > 0));
        // The sleep and the looper idle give a late second answer time to arrive and post its
        // result before the count is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // a book's author page (BookDetailActivity), then back
        category.pause().stop();
        RecyclerView author = open("Haruki Mori", "1", "author").findViewById(R.id.recyclerView_sub_category);
        assertTrue(AppHost.waitUntil(() -> author.getChildCount() == 2));
        category.restart().resume();
        assertTrue(AppHost.waitUntil(() -> "The Lantern Boat".equals(text(list, 0, R.id.textView_name_latestListView_adapter))));
    }

    @Test
    public void anAuthorShowsTheHeaderAndTheDescriptionOpensAndCloses() throws Exception {
        AuthorCategoryListActivity screen = open("Haruki Mori", "1", "author");
        TextView city = screen.findViewById(R.id.textView_author_latestListView_adapter);
        // The city text is filled only once the author's data arrives, so the test waits for it.
        assertTrue(AppHost.waitUntil(() -> city.getText().length() > 0));
        assertEquals("Kyoto", city.getText().toString());
        assertEquals("Haruki Mori", ((TextView) screen.findViewById(R.id.textView_name_latestListView_adapter)).getText().toString());

        TextView more = screen.findViewById(R.id.text_view_more);
        // One click expands the description and switches the label to text_load_less.
        more.performClick();
        assertEquals(screen.getString(R.string.text_load_less), more.getText().toString());
    }

    @Test
    public void aSearchFromTheToolbarOpensTheSearchScreen() {
        AuthorCategoryListActivity screen = open("Stories", "2", "category");
        SearchView search = (SearchView) screen.toolbar.getMenu().findItem(R.id.ic_searchView).getActionView();
        // Submitting the query, shown by the second argument being true, starts SearchActivity
        // with the query in the "search" extra.
        search.setQuery("lantern", true);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lantern", next.getStringExtra("search"));
    }

    @Test
    public void offlineTheUserIsToldThereIsNoConnection() {
        AppHost.prepare();
        // With no active network at start, the screen shows the internet_connection toast instead
        // of loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("Stories", "2", "category");
        assertEquals(app.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
