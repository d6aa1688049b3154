/*
 * Checks the update prompt, which takes its type, title and content from intent extras. An
 * optional update shows the title, opens the store's details page through an ACTION_VIEW market
 * link and lets the user close the screen. A forced update hides the Not now button.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the type differs between the two screens; the title and content are the same for both.
     */
    private UpdateActivity open(String type) {
        return AppHost.start(UpdateActivity.class, new Intent(context, UpdateActivity.class)
                .putExtra("UPDATE_TYPE", type).putExtra("UPDATE_TITLE", "新しい版")
                .putExtra("UPDATE_CONTENT", "更新してください"));
    }

    @Test
    public void anUpdateIsTakenInTheStoreOrSkippedUnlessForced() {
        UpdateActivity activity = open("optional");
        assertEquals("新しい版", ((TextView) activity.findViewById(R.id.pg_title)).getText().toString());
        activity.findViewById(R.id.btn_updatenow).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the market scheme and details path are checked, not the package id that follows.
        assertTrue(store.getDataString().startsWith("market://details?id="));
        activity.findViewById(R.id.btn_notnow).performClick();
        // Not now finishes the screen.
        assertTrue(activity.isFinishing());
        // a forced update cannot be skipped
        assertEquals(View.GONE, open("forced").findViewById(R.id.btn_notnow).getVisibility());
    }
}
