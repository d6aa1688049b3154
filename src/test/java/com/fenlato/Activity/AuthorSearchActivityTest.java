package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.LatestGridAdapter;
import app.adapter.LatestListAdapter;

@RunWith(RobolectricTestRunner.class)
public class AuthorSearchActivityTest {

    @Test
    public void findsAnAuthorsBooksAsListAndAsGrid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // nothing in the app starts it: the extras it reads, author id and text
        AuthorSearchActivity screen = AppHost.start(AuthorSearchActivity.class, new Intent(app, AuthorSearchActivity.class)
                .putExtra("TypeId", "3").putExtra("searchText", "Daniel Brooks"));
        RecyclerView list = screen.findViewById(R.id.recyclerView_search);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestListAdapter && list.getAdapter().getItemCount() == 3));
        assertEquals("3 " + app.getString(R.string.iteam),
                ((TextView) screen.findViewById(R.id.textView_number_ofItem_search)).getText().toString());

        screen.findViewById(R.id.imageView_gridView_search).performClick();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestGridAdapter && list.getAdapter().getItemCount() == 3));
        screen.findViewById(R.id.imageView_listView_search).performClick();
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() instanceof LatestListAdapter && list.getAdapter().getItemCount() == 3));
    }
}
