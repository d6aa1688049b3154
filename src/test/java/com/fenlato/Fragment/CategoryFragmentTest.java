/*
 * Reaches the category grid by opening the store tab, waiting for its progress bar to hide, and
 * tapping the category "see all" button; openCategories stores the activity and the grid in fields
 * for each test. The tests check the header, the day's category list cached in DatabaseHelper
 * under cat_list with today's date, a tap opening AuthorCategoryListActivity, pull-to-refresh
 * without network and with failing answers set through Backend.setFault, and the search dialog's
 * checks before it starts CategorySearchActivity. refresh calls the SwipeRefreshLayout's listener
 * directly, as a finished pull does.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlato.Activity.AuthorCategoryListActivity;
import com.fenlato.Activity.CategorySearchActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.database.DatabaseHelper;
import backend.Backend;

/** The category grid (CategoryFragment), reached from the store's category "see all" button. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    private MainActivity activity;
    private RecyclerView grid;

    private void openCategories() throws Exception {
        Application app = AppHost.prepare();
        activity = AppHost.start(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(R.id.bt_nav_store);
        // the store has loaded (its answer would reach a replaced fragment otherwise)
        assertTrue(AppHost.waitUntil(() -> activity.findViewById(R.id.progreesbar_home_fragment) != null
                && activity.findViewById(R.id.progreesbar_home_fragment).getVisibility() == View.GONE));
        activity.findViewById(R.id.button_latest_home_fragment_cat).performClick();
        // Commits the replacement at once, so the grid can be looked up right after.
        activity.getSupportFragmentManager().executePendingTransactions();
        grid = activity.findViewById(R.id.recyclerView_category_fragment);
        assertTrue(AppHost.waitUntil(() -> grid.getChildCount() > 0));
        // Drains the intents queued so far, so a later getNextStartedActivity returns only what a
        // tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @Test
    public void theGridListsTheCategoriesAndATapOpensTheCategory() throws Exception {
        openCategories();
        assertEquals("Categories", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_category_fragment).getVisibility());
        // yyyy-MM-dd is the date key the cache rows are stored under.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // moveToFirst is true only if a cat_list row exists for today.
        assertTrue(new DatabaseHelper(activity).getJsonCursor("cat_list", today).moveToFirst());
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorCategoryListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("category", open.getStringExtra("type"));
        assertNotNull(open.getStringExtra("id"));
    }

    /** A pull to refresh, as the user's gesture ends it. */
    public static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in the private field mListener and is read by reflection;
        // getDeclaredField throws NoSuchFieldException if the class has no field of that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void pullingToRefreshWithoutNetworkOnlySaysSo() throws Exception {
        openCategories();
        // A null active network makes the device look offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh_category_fragment);
        refresh(swipe);
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // The spinner is stopped and the grid keeps its items.
        assertFalse(swipe.isRefreshing());
        assertTrue(grid.getAdapter().getItemCount() > 0);
    }

    @Test
    public void onANewDayWhatIsNotTheListIsNotKeptAFailureSaysSoAndTwoPullsListEachCategoryOnce() throws Exception {
        openCategories();
        DatabaseHelper cache = new DatabaseHelper(activity);
        // An earlier day's row is stored so no cat_list row exists for today.
        cache.insertJson("cat_list", "{}", "2000-01-01"); // only an earlier day's list is kept
        View progress = activity.findViewById(R.id.progressbar_category_fragment);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh_category_fragment);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try {
            // Status 200 with a body that is not JSON makes the parse fail: the grid empties, the
            // error toast shows and nothing is stored for today.
            Backend.setFault("api.php?cat_list", 200, "not json");
            refresh(swipe);
            assertTrue(AppHost.waitUntil(() -> progress.getVisibility() == View.GONE && grid.getChildCount() == 0));
            assertEquals(activity.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
            assertFalse(cache.getJsonCursor("cat_list", today).moveToFirst());

            Backend.setFault("api.php?cat_list", 500, "down");
            // Resets the toast count, so the wait below can require exactly one toast for the 500
            // answer.
            ShadowToast.reset();
            refresh(swipe);
            assertTrue(AppHost.waitUntil(() -> progress.getVisibility() == View.GONE && ShadowToast.shownToastCount() == 1));
        } finally {
            Backend.setFault("api.php?cat_list", 0, null);
        }

        // Two pulls in a row, with the fault cleared, must not list a category twice.
        refresh(swipe);
        refresh(swipe);
        assertTrue(AppHost.waitUntil(() -> progress.getVisibility() == View.GONE && grid.getAdapter().getItemCount() >= 3));
        // The second answer may land after the first; after a second of waiting and one idle, the
        // count must still be the backend's three categories.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void theSearchDialogNeedsACategoryAndABookNameThenSearches() throws Exception {
        openCategories();
        // Fires the options-menu item as a tap would.
        shadowOf(activity).clickMenuItem(R.id.ic_searchView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner categories = dialog.findViewById(R.id.spName);
        EditText name = dialog.findViewById(R.id.edt_name);
        View submit = dialog.findViewById(R.id.btn_submit);

        // A name without a category: spinner position 0 counts as no category, so only the toast
        // shows and nothing starts.
        name.setText("本");
        submit.performClick();
        assertEquals(activity.getString(R.string.please_sel_category), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Position 1 selects a real category; the empty name then sets an error on the field
        // instead of a toast.
        categories.setSelection(1);
        name.setText("");
        submit.performClick();
        assertEquals(activity.getString(R.string.please_enter_book), name.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With both filled in, the search starts with the text and the category's TypeId, and the
        // dialog is dismissed.
        name.setText("本");
        submit.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategorySearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("本", search.getStringExtra("searchText"));
        assertNotNull(search.getStringExtra("TypeId"));
        assertTrue(!dialog.isShowing());
    }
}
