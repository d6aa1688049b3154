/*
 * Opens the news post screen in the two ways its adapter does: with the post's fields already in
 * the intent, which are shown without waiting, or with only the post id and a call-to-action link,
 * in which case the screen loads the post from the backend. Both intents come from readMore, which
 * sets postid and cta. The second test also taps the call-to-action button and checks the browser
 * intent it starts.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A news post, opened as DynamicContentAdapter opens it (card tap or read-more button). */
@RunWith(RobolectricTestRunner.class)
public class DynamicContentActivityTest {

    /**
     * This extra holds the link for post 301, yet the second test's button opens the link for post
     * 302, so the button's target comes from the loaded post rather than this extra.
     */
    private static final String CTA = "https://cms.readerapp.example/api-news/content/?id=301";

    private static Intent readMore(String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), DynamicContentActivity.class)
                .putExtra("postid", postId).putExtra("cta", CTA);
    }

    private static String text(DynamicContentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardTapShowsThePostItWasGiven() {
        // The extras carry the post's HTML brief and content along with extravagant and title.
        Intent intent = readMore("301").putExtra("extravagant", "selected 0").putExtra("brief", "<p>Brief</p>")
                .putExtra("title", "New study guide").putExtra("content", "<p>Twelve lessons.</p>");
        DynamicContentActivity activity = AppHost.start(DynamicContentActivity.class, intent);
        assertEquals("New study guide", text(activity, R.id.textView_title_dynamic_content));
        // The HTML content is shown as plain text; trim drops the trailing line breaks that HTML
        // paragraph rendering adds.
        assertEquals("Twelve lessons.", text(activity, R.id.textView_content_dynamic_content).trim());
    }

    @Test
    public void readMoreLoadsThePostAndItsLinkOpensInTheBrowser() throws Exception {
        DynamicContentActivity activity = AppHost.start(DynamicContentActivity.class, readMore("302"));
        // Only postid and cta were given, so the title appears only after the backend answers.
        assertTrue(AppHost.waitUntil(() -> text(activity, R.id.textView_title_dynamic_content).length() > 0));
        assertEquals("夏の朗読会", text(activity, R.id.textView_title_dynamic_content));
        assertEquals("2024-06-15", text(activity, R.id.textView_date_dynamic_content));
        View cta = activity.findViewById(R.id.button_cta_dynamic_content);
        // A loaded post with a link makes the call-to-action button visible.
        assertEquals(View.VISIBLE, cta.getVisibility());
        cta.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cms.readerapp.example/api-news/content/?id=302", browser.getDataString());
    }
}
