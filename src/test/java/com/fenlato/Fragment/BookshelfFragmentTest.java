package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.navigation.NavigationView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's "purchases" shelf: the store's latest books, each downloaded or read from its row. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {

    @Test
    public void rowDownloadsItsBookThenOpensItInTheReader() throws Exception {
        Application app = AppHost.prepare();
        MainActivity main = AppHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_purchases, 0);
        AppHost.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("download") instanceof BookshelfFragment);
        assertEquals(main.getString(R.string.bookshelf_greet_name), ((TextView) main.findViewById(R.id.greet_name)).getText().toString());

        RecyclerView shelf = main.findViewById(R.id.recyclerView_bookshelf);
        assertTrue(AppHost.waitUntil(() -> shelf.findViewHolderForAdapterPosition(0) != null));
        View row = shelf.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("朝の祈り", ((TextView) row.findViewById(R.id.textView_name_latestListView_adapter)).getText().toString());
        TextView label = row.findViewById(R.id.btn_details);
        assertEquals("ダウンロード", label.getText().toString());

        row.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        assertTrue(AppHost.waitUntil(() -> label.getText().toString().equals("Read Book")));
        row.findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertTrue(reader.getData().getPath().endsWith("/AndroidEBook/filename-17.epub"));
    }
}
