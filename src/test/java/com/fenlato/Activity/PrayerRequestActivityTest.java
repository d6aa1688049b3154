/*
 * Opens PrayerRequestActivity the way the drawer does: by starting it with the intent the main
 * screen queued after the prayer item is tapped. It then checks the send button. A filled request
 * is posted to the Backend test server's prayer records, confirmed by toast and success message,
 * and cleared from the field. An empty request gets an error on the field and posts nothing.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** The prayer request form, opened from the drawer of the main screen by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PrayerRequestActivityTest {

    private static PrayerRequestActivity fromDrawer() {
        // Writes a logged-in session under the literal key names, launches from the package's
        // launch intent, taps the prayer item, and starts the form from the intent the main screen
        // queued.
        Application app = AppHost.prepare();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true)
                .putString("userEmail", "aiko@reader.example").putString("userName", "Aiko Tanaka").commit();
        MainActivity main = AppHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_prayer_rus, 0);
        return AppHost.start(PrayerRequestActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sendsTheRequestInTheUsersName() throws Exception {
        PrayerRequestActivity activity = fromDrawer();
        assertEquals("Aiko Tanaka", ((EditText) activity.findViewById(R.id.editText_name_edit_profile)).getText().toString());
        EditText request = activity.findViewById(R.id.edt_prayer);
        // The request mixes an ampersand and a hash sign, and the server's record must hold it
        // exactly as typed.
        request.setText("Health & peace for my family #1");
        activity.findViewById(R.id.btn_prayer).performClick();
        View done = activity.findViewById(R.id.success_msg);
        // The success message appears after the server replies, so it is polled. The toast and the
        // cleared field are checked after that.
        assertTrue(AppHost.waitUntil(() -> done.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.prayer_request_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("", request.getText().toString());
        List<Map<String, String>> sent = Backend.received("prayer");
        // Only the newest record is read, since the list can also hold records made before this
        // test.
        assertEquals("Health & peace for my family #1", sent.get(sent.size() - 1).get("request"));
        assertEquals("aiko@reader.example", sent.get(sent.size() - 1).get("email"));
    }

    @Test
    public void emptyRequestIsNotSent() {
        PrayerRequestActivity activity = fromDrawer();
        // Counting first lets the empty submit be judged by an unchanged count rather than an
        // empty list.
        int before = Backend.received("prayer").size();
        activity.findViewById(R.id.btn_prayer).performClick();
        assertEquals(activity.getString(R.string.prayer_request_empty),
                ((EditText) activity.findViewById(R.id.edt_prayer)).getError().toString());
        assertEquals(before, Backend.received("prayer").size());
    }
}
