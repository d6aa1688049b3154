/*
 * Drives the news list of the main screen. It waits for the adapter, reads the first card's title,
 * date and brief, then checks the intents that three clicks start: read more, the card itself and
 * share. Each intent is taken through next(), which passes over the permission requests the main
 * screen starts. The post id from read more is compared with the card's own intent, and the card's
 * text with the share text.
 */
package app.adapter;

import static com.fenlato.Fragment.PopularBooksFragmentTest.row;
import static com.fenlato.Fragment.PopularBooksFragmentTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.DynamicContentActivity;
import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news cards of the home screen: read more, the card itself, share. */
@RunWith(RobolectricTestRunner.class)
public class DynamicContentAdapterTest {

    /**
     * Takes the next started activity and skips any whose action ends in "REQUEST_PERMISSIONS", so
     * a permission request made at launch is not mistaken for the intent a click starts. It
     * returns null when none is left.
     */
    private static Intent next(MainActivity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    @Test
    public void aCardOpensItsPostAndSharesItsText() throws Exception {
        MainActivity activity = startMain();
        RecyclerView news = activity.findViewById(R.id.rv_dyna_content);
        // The adapter is set only once the news data arrives, so the test waits for it instead of
        // reading the list at once.
        assertTrue(AppHost.waitUntil(() -> news.getAdapter() != null));
        View card = row(news, 0);
        String title = ((TextView) card.findViewById(R.id.dyna_title)).getText().toString();
        String date = ((TextView) card.findViewById(R.id.dyna_date)).getText().toString();
        assertTrue(title.length() > 0);
        // The date must be shown as four, two and two digits split by dashes, as in yyyy-MM-dd.
        assertTrue(date.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("毎週土曜日に朗読会を開きます。", ((TextView) card.findViewById(R.id.dyna_brief)).getText().toString());

        card.findViewById(R.id.dyna_readmore).performClick();
        Intent readMore = next(activity);
        assertEquals(DynamicContentActivity.class.getName(), readMore.getComponent().getClassName());
        String id = readMore.getStringExtra("postid");
        assertTrue(id.length() > 0);
        // Only the presence of the "cta" extra is checked, not its value.
        assertTrue(readMore.hasExtra("cta"));

        card.performClick();
        Intent post = next(activity);
        // A tap on the card opens the same post as read more and passes the card's title, date and
        // brief as extras.
        assertEquals(id, post.getStringExtra("postid"));
        assertEquals(title, post.getStringExtra("title"));
        assertEquals(date, post.getStringExtra("date"));
        assertEquals(((TextView) card.findViewById(R.id.dyna_brief)).getText().toString(),
                post.getStringExtra("content"));

        card.findViewById(R.id.dyna_share).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, and the actual send intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the brief with one newline before it and two after.
        assertEquals("\n" + post.getStringExtra("content") + "\n\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
