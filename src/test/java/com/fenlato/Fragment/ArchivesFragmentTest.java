package com.fenlato.Fragment;

import static com.fenlato.Fragment.PopularBooksFragmentTest.row;
import static com.fenlato.Fragment.PopularBooksFragmentTest.startMain;
import static com.fenlato.Fragment.PopularBooksFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The archive tab: the server's archive books as a grid; a tap opens the book. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesFragmentTest {

    @Test
    public void showsTheArchiveAndATapOpensTheBook() throws Exception {
        MainActivity activity = startMain();
        Fragment archives = tab(activity, R.id.bt_nav_purchases, "Archives");
        assertEquals("アーカイブ", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        RecyclerView grid = archives.requireView().findViewById(R.id.id_all_french_books);
        assertTrue(AppHost.waitUntil(() -> grid.getAdapter() != null));
        assertTrue(grid.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, archives.requireView().findViewById(R.id.id_archives_progress).getVisibility());
        // a phone (normal size) gets two columns
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        View cell = row(grid, 0);
        String title = ((TextView) cell.findViewById(R.id.tv_books_archive)).getText().toString();
        assertTrue(title.length() > 0);
        cell.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("related", detail.getStringExtra("type"));
        assertTrue(detail.getStringExtra("bookId").length() > 0);
    }
}
