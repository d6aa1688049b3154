/*
 * Checks the store screen reached through the bottom navigation's store item. The openStore helper
 * starts the app, selects the store, and waits until the slider's first page exists. The tests
 * then compare what is shown against HomeFragment's static lists featuredBooks, latestBooks,
 * popularBooks and categories. tap clears earlier started-activity records before clicking, so
 * each returned intent belongs to that one click. Other tests check the stored copy of the day's
 * answer, the offline case, a failing server answer, and leaving the screen before the answer
 * arrives.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlato.Activity.AuthorCategoryListActivity;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.database.DatabaseHelper;
import backend.Backend;

/** The store (HomeFragment), reached by the bottom navigation's store item. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by openStore or directly in a test. The tap and shown helpers read it, so it must be set
     * before they are called.
     */
    private MainActivity activity;

    /**
     * Starts the main screen from the app's launch intent and selects the store item. It then
     * waits until the slider's first page, found by its position tag, exists, which is the sign
     * that the store's data has been applied.
     */
    private MainActivity openStore() throws Exception {
        Application app = AppHost.prepare();
        activity = AppHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(R.id.bt_nav_store);
        assertTrue(AppHost.waitUntil(() -> activity.findViewById(R.id.viewPager) != null
                && activity.findViewById(R.id.viewPager).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0") != null));
        return activity;
    }

    private Intent tap(View view) {
        // Drains any starts queued earlier, so the intent returned below can only come from this
        // click.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        view.performClick();
        // Runs work the click posted to the main looper, so a start done in a posted task is also
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View firstRow(RecyclerView list) throws Exception {
        // Rows are bound after the data arrives, so this waits for at least one child before
        // taking the first.
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() > 0));
        return list.getChildAt(0);
    }

    @Test
    public void theStoreShowsItsHeaderSliderAndRowsAndEachOpensTheBook() throws Exception {
        openStore();
        // The expected title starts with a space, which is part of the string the screen sets.
        assertEquals(" お店", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progreesbar_home_fragment).getVisibility());

        View page = ((ViewPager) activity.findViewById(R.id.viewPager)).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0");
        // The slider, the rows and the tapped intents are compared against HomeFragment's static
        // lists. These hold whatever the last load put there.
        assertEquals(HomeFragment.featuredBooks.get(0).getTitle(),
                ((TextView) page.findViewById(R.id.textView_book_name_render_type_text)).getText().toString());
        Intent detail = tap(page.findViewById(R.id.card_slider));
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(HomeFragment.featuredBooks.get(0).getBookId(), detail.getStringExtra("bookId"));
        assertEquals("slider", detail.getStringExtra("type"));

        // The latest and popular rows both use the grid card view. They differ only in the "type"
        // extra, "home_latest" or "home_most".
        Intent latest = tap(firstRow(activity.findViewById(R.id.recyclerViewLatest_home_fragment))
                .findViewById(R.id.cardView_latest_gridview_adapter));
        assertEquals(HomeFragment.latestBooks.get(0).getBookId(), latest.getStringExtra("bookId"));
        assertEquals("home_latest", latest.getStringExtra("type"));
        Intent popular = tap(firstRow(activity.findViewById(R.id.recyclerViewPopular_home_fragment))
                .findViewById(R.id.cardView_latest_gridview_adapter));
        assertEquals(HomeFragment.popularBooks.get(0).getBookId(), popular.getStringExtra("bookId"));
        assertEquals("home_most", popular.getStringExtra("type"));

        // A category row is tapped as a whole and opens the author/category list with the
        // category's id and the type "category".
        Intent category = tap(firstRow(activity.findViewById(R.id.recyclerViewLatest_home_fragment_cat)));
        assertEquals(AuthorCategoryListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(HomeFragment.categories.get(0).getId(), category.getStringExtra("id"));
        assertEquals("category", category.getStringExtra("type"));
    }

    @Test
    public void theSeeAllButtonsOpenTheFullLists() throws Exception {
        // Each button replaces the store in the main frame. openStore is therefore run again
        // before the next button so that button exists to be clicked.
        openStore();
        activity.findViewById(R.id.button_latest_home_fragment).performClick();
        assertTrue(shown() instanceof LatestFragment);
        openStore();
        activity.findViewById(R.id.button_popular_home_fragment).performClick();
        assertTrue(shown() instanceof PopularBooksFragment);
        openStore();
        activity.findViewById(R.id.button_latest_home_fragment_cat).performClick();
        assertTrue(shown() instanceof CategoryFragment);
    }

    private Fragment shown() {
        // Runs pending fragment transactions first, so the lookup sees the fragment the click put
        // in place.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.framlayout_main);
    }

    @Test
    public void leavingTheStoreBeforeItsAnswerArrivesKeepsTheAppRunning() throws Exception {
        Application app = AppHost.prepare();
        activity = AppHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BottomNavigationView tabs = activity.findViewById(R.id.bt_nav_menu);
        // Leaves for the downloads tab right after the store's transaction runs, before its answer
        // can arrive.
        tabs.setSelectedItemId(R.id.bt_nav_store);
        activity.getSupportFragmentManager().executePendingTransactions();
        tabs.setSelectedItemId(R.id.bt_nav_downloads);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Formatted in the default time zone, as the date key the stored answer is checked under.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // the answer is stored for today before the screen's views are filled
        assertTrue(AppHost.waitUntil(() -> new DatabaseHelper(app).getJsonCursor("home", today).moveToFirst()));
        assertEquals("図書館", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
    }

    @Test
    public void todaysStoredHomeIsShownBeforeTheNetwork() throws Exception {
        Application app = AppHost.prepare();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String book = "{\"id\":\"900\",\"cat_id\":\"1\",\"book_title\":\"保存済みの本\",\"book_description\":\"d\","
                + "\"book_cover_img\":\"cover-red.png\",\"book_bg_img\":\"cover-red.png\",\"book_file_type\":\"epub\","
                + "\"total_rate\":\"1\",\"rate_avg\":\"4\",\"book_views\":\"3\",\"author_id\":\"1\",\"author_name\":\"著者\"}";
        // Seeds today's stored answer with the same book in the featured, latest and popular lists
        // and no categories. Seeing exactly one featured book with this title shows the stored
        // copy was used.
        new DatabaseHelper(app).insertJson("home", "{\"EBOOK_APP\":{\"featured_books\":[" + book + "],"
                + "\"category_list\":[],\"latest_books\":[" + book + "],\"popular_books\":[" + book + "]}}", today);
        openStore();
        assertEquals(1, HomeFragment.featuredBooks.size());
        assertEquals("保存済みの本", HomeFragment.featuredBooks.get(0).getTitle());
    }

    @Test
    public void offlineTheBundledStoreIsShownWithTheNoConnectionToast() throws Exception {
        Application app = AppHost.prepare();
        // Clearing the active network before opening makes the store see no connection. Rows still
        // appear, from the bundled data, and the no-connection toast is shown.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openStore();
        assertFalse(HomeFragment.latestBooks.isEmpty());
        assertEquals(app.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingStoreAnswerShowsTheBundledStoreAndSaysSo() throws Exception {
        // Makes the home request fail with status 500. The finally block undoes this even when an
        // assertion fails.
        Backend.setFault("api.php?home", 500, "down");
        try {
            openStore();
            assertFalse(HomeFragment.latestBooks.isEmpty());
            assertEquals(View.GONE, activity.findViewById(R.id.progreesbar_home_fragment).getVisibility());
            assertEquals(activity.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.setFault("api.php?home", 0, null);
        }
    }
}
