/*
 * Opens the book detail screen for a book id, with the same three extras its callers send, and
 * checks what it shows once the backend answers: the title, comments and related books, the author
 * link, navigation to a related book, and the download-then-read button. The helpers wait for a
 * RecyclerView row to be bound and read a TextView's text. Each test waits on a visible change
 * before asserting, because the detail data arrives asynchronously.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.AppHost;
import com.fenlato.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The book detail screen, opened with the extras its callers send (bookId, position, type). */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    /**
     * Every test opens with position 0 and type "search"; only the book id varies.
     */
    private static BookDetailActivity open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bookId", bookId).putExtra("position", 0).putExtra("type", "search");
        return AppHost.start(BookDetailActivity.class, intent);
    }

    /**
     * Polls until RecyclerView has bound a holder at the position. The wait's result is ignored,
     * so if no holder ever binds, the second lookup returns null and reading itemView throws
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBookWithItsRelatedBooksAndComments() throws Exception {
        BookDetailActivity activity = open("13");
        View screen = activity.getWindow().getDecorView();
        // The title changing marks the loaded book; the comment and related lists are checked
        // without any further wait, so they must already be filled by then.
        assertTrue(AppHost.waitUntil(() -> text(screen, R.id.textView_title_book_detail).equals("The Lantern Boat")));
        RecyclerView comments = activity.findViewById(R.id.recyclerView_comment_book_detail);
        // Book 13 has two comments in the backend's data.
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("My children ask for it every night.", text(row(comments, 0), R.id.textView_comment_adapter));
        RecyclerView related = activity.findViewById(R.id.recyclerView_related_book_detail);
        // Related books start in the grid layout, so the grid adapter's title id is used here.
        assertEquals("Snow on the Temple Steps", text(row(related, 0), R.id.textView_title_latest_gridview_adapter));
    }

    @Test
    public void aTapOnTheAuthorOpensTheAuthorsPage() throws Exception {
        BookDetailActivity activity = open("13");
        TextView author = activity.findViewById(R.id.textView_author_book_detail);
        // Waiting for the author text means the click runs against loaded author data.
        assertTrue(AppHost.waitUntil(() -> author.getText().length() > 0));
        author.performClick();
        // getNextStartedActivity pops the intent the shadow recorded; the author page must receive
        // the display name, author id "2" and type "author".
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorCategoryListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Emi Kobayashi", page.getStringExtra("toolbarTitle"));
        assertEquals("2", page.getStringExtra("id"));
        assertEquals("author", page.getStringExtra("type"));
    }

    @Test
    public void relatedBookFromTheListOpensItsDetailAndClosesThisOne() throws Exception {
        BookDetailActivity activity = open("13");
        RecyclerView related = activity.findViewById(R.id.recyclerView_related_book_detail);
        assertTrue(AppHost.waitUntil(() -> related.getAdapter() != null));
        // Switching related books to the list layout gives rows the
        // relativeLayout_latestListView_adapter view that is tapped next.
        activity.findViewById(R.id.imageView_listView_book_detail).performClick();
        row(related, 0).findViewById(R.id.relativeLayout_latestListView_adapter).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // "14" is the first related book of book 13, and the new detail screen is told it came
        // from "related".
        assertEquals("14", next.getStringExtra("bookId"));
        assertEquals("related", next.getStringExtra("type"));
        // After starting the next detail screen, the current one finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsTheBookThenOpensItInTheReader() throws Exception {
        // the bookshelf's tests may have downloaded it already in this JVM
        new File(Environment.getExternalStorageDirectory(), "AndroidEBook/filename-11.epub").delete();
        BookDetailActivity activity = open("11");
        TextView button = activity.findViewById(R.id.textView_read_book_detail);
        TextView title = activity.findViewById(R.id.textView_title_book_detail);
        assertTrue(AppHost.waitUntil(() -> title.getText().length() > 0));
        // Before the file exists the button offers the download.
        assertEquals(activity.getString(R.string.book_detail_download), button.getText().toString());
        button.performClick();
        // Once the download completes, the label switches to the read text.
        assertTrue(AppHost.waitUntil(() -> button.getText().toString().equals(activity.getString(R.string.book_detail_read))));
        button.performClick();
        // The reader launch is read from the application's shadow, not the activity's.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        // The view intent points at the file just downloaded into the AndroidEBook folder.
        assertTrue(reader.getData().getPath().endsWith("/AndroidEBook/filename-11.epub"));
    }
}
