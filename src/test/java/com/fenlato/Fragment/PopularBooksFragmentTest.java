/*
 * Checks the popular-books screen, and also holds the static helpers the other fragment tests
 * import. startMain launches the app. tab and fromStore move to a screen and return the fragment
 * under a tag, waiting through shown until the fragment manager has it. row lays a RecyclerView
 * out at a fixed size so a row's views exist to be clicked. search submits a query from the
 * toolbar, and offline clears the active network on the shadowed ConnectivityManager. The tests
 * cover the list and grid views, taps, the search, offline, and a failing store answer with
 * nothing stored.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.adapter.LatestGridAdapter;
import backend.Backend;

/** Popular books: the store's "popular" button, list and grid, a tap, the search, offline. */
@RunWith(RobolectricTestRunner.class)
public class PopularBooksFragmentTest {

    /**
     * Prepares the host through AppHost, then starts the main screen from the app's own launch
     * intent, as a user launch would.
     */
    public static MainActivity startMain() {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.prepare();
        return AppHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Taps a bottom-navigation item and returns the fragment it shows under the tag. */
    public static Fragment tab(MainActivity activity, int item, String tag) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(item);
        return shown(activity, tag);
    }

    /** The store tab once its rows are shown, then one of its "see all" buttons. */
    public static Fragment fromStore(MainActivity activity, int button, String tag) throws Exception {
        // The store fragment is looked up under the tag "category". Its category list getting an
        // adapter is the sign that the store's rows are loaded.
        Fragment store = tab(activity, R.id.bt_nav_store, "category");
        RecyclerView categories = store.requireView().findViewById(R.id.recyclerViewLatest_home_fragment_cat);
        assertTrue(AppHost.waitUntil(() -> categories.getAdapter() != null));
        // A button id of 0 means "just the store", so the tag argument is unused and may be null.
        if (button == 0) {
            return store;
        }
        store.requireView().findViewById(button).performClick();
        return shown(activity, tag);
    }

    public static Fragment shown(MainActivity activity, String tag) throws Exception {
        // Waits for the fragment by tag and asserts that it appeared. The lookup is then repeated
        // to return it, because the lambda cannot hand it back.
        assertTrue(AppHost.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null));
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lays the list out and returns the row at the position. */
    public static View row(RecyclerView list, int position) {
        // A measure and layout at 1080 by 1920 makes the RecyclerView create and bind holders for
        // its visible rows. Without it findViewHolderForAdapterPosition returns null and the
        // itemView access throws. Positions that do not fit on this screen also come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void offline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, later connectivity checks in the app see the device as offline.
        // Nothing here restores it, so it holds for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void showsPopularBooksAsListOrGridATapOpensTheBookAndSearchSearches() throws Exception {
        MainActivity activity = startMain();
        // The popular screen is registered under the tag "most".
        Fragment popular = fromStore(activity, R.id.button_popular_home_fragment, "most");
        RecyclerView list = popular.requireView().findViewById(R.id.recyclerView_latest_fragment);
        TextView count = popular.requireView().findViewById(R.id.textView_number_ofItem_latest_fragment);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null));
        int books = list.getAdapter().getItemCount();
        assertTrue(books > 0);
        assertEquals(books + " " + activity.getString(R.string.iteam), count.getText().toString());
        TextView title = row(list, 0).findViewById(R.id.textView_name_latestListView_adapter);
        assertEquals(PopularBooksFragment.books.get(0).getTitle(), title.getText().toString());

        row(list, 0).findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(PopularBooksFragment.books.get(0).getBookId(), detail.getStringExtra("bookId"));
        // A tap on a list row passes the book's id and the type "most_popular".
        assertEquals("most_popular", detail.getStringExtra("type"));

        popular.requireView().findViewById(R.id.imageView_gridView_latest_fragment).performClick();
        assertTrue(list.getAdapter() instanceof LatestGridAdapter);
        // Switching to the grid keeps the same number of books.
        assertEquals(books, list.getAdapter().getItemCount());
        row(list, 1).findViewById(R.id.cardView_latest_gridview_adapter).performClick();
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopularBooksFragment.books.get(1).getBookId(), detail.getStringExtra("bookId"));
        // The grid passes the tapped cell's index. The default -1 makes a missing extra fail the
        // check instead of reading as 0.
        assertEquals(1, detail.getIntExtra("position", -1));

        Intent search = search(activity, "Lantern");
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Lantern", search.getStringExtra("search"));
    }

    /** Types a query into the toolbar's search and submits it; returns the screen started. */
    public static Intent search(MainActivity activity, String query) throws Exception {
        // Invalidating the menu rebuilds the toolbar's items, so the search item is there to be
        // found.
        activity.invalidateOptionsMenu();
        AppHost.waitUntil(() -> true);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu();
        ((SearchView) menu.findItem(R.id.ic_searchView).getActionView()).setQuery(query, true);
        // Returns null if the submit started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void offlineSaysSoAndLoadsNothing() throws Exception {
        MainActivity activity = startMain();
        // Only the store is opened, and the network is cut before the popular button is tapped.
        Fragment store = fromStore(activity, 0, null);
        offline(activity);
        store.requireView().findViewById(R.id.button_popular_home_fragment).performClick();
        Fragment popular = shown(activity, "most");
        RecyclerView list = popular.requireView().findViewById(R.id.recyclerView_latest_fragment);
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // The popular screen shows the no-connection toast and never sets an adapter on its list.
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void withNoStoredStoreAnswerItSaysSoAndLoadsNothing() throws Exception {
        MainActivity activity = startMain();
        Backend.setFault("api.php?home", 500, "down");
        try {
            // Uses tab directly rather than fromStore, which would wait for the store's
            // categories, since the home request is set to fail.
            Fragment store = tab(activity, R.id.bt_nav_store, "category");
            store.requireView().findViewById(R.id.button_popular_home_fragment).performClick();
            Fragment popular = shown(activity, "most");
            // Without a stored home answer, the popular screen hides its progress bar and shows
            // the no-data toast.
            assertEquals(View.GONE, popular.requireView().findViewById(R.id.progresbar_latest_fragment).getVisibility());
            assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.setFault("api.php?home", 0, null);
        }
    }
}
