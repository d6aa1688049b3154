/*
 * Tests ProfileActivity against the Backend test server. The name, email and zone shown come from
 * the server for the session's user. A zone chosen in the spinner is sent and kept in the "login"
 * preferences. The subscription and buy-for-another buttons start a screen or show a toast.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As MainActivity's drawer opens it for a logged-in user. */
    private ProfileActivity open(String email, String id) {
        // Sets the logged-in flag, email and user id. The two tests use ids 102 and 101 and expect
        // different profiles back.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean(AppHelper.isLoggedInKey, true).putString(AppHelper.keyEmail, email)
                .putString(AppHelper.userIdKey, id).commit();
        return AppHost.start(ProfileActivity.class, new Intent(context, ProfileActivity.class));
    }

    private static String text(ProfileActivity activity, int id) {
        // Reads a TextView's current text as a plain string for comparison.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileAndZoneComeFromTheServer() throws Exception {
        ProfileActivity activity = open("kenji@reader.example", "102");
        // The profile arrives after launch, so the name is polled. Once it matches, the email,
        // zone name and zone row are already filled in and are checked without waiting.
        assertTrue(AppHost.waitUntil(() -> text(activity, R.id.textView_name_profile).equals("Kenji Sato")));
        assertEquals("kenji@reader.example", text(activity, R.id.textView_email_profile));
        assertEquals("Tokyo", text(activity, R.id.tv_user_zone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_zone_layout).getVisibility());
    }

    @Test
    public void aChosenZoneIsSentAndKept() throws Exception {
        ProfileActivity activity = open("aiko@reader.example", "101");
        Spinner zones = activity.findViewById(R.id.spinner_partner_zone);
        // Position 4 is expected to be sent and stored as zone id "5", one above the position.
        zones.setSelection(4);
        // Idling lets the spinner's selection reach the activity before the update button is
        // clicked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_update_zone).performClick();
        SharedPreferences prefs = context.getSharedPreferences("login", 0);
        // The stored zone id is polled because it is written only after the server replies. The
        // zone name, the label and the success toast are expected by then.
        assertTrue(AppHost.waitUntil(() -> "5".equals(prefs.getString("zone_id", null))));
        assertEquals("大阪エリア", prefs.getString("zone", null));
        assertEquals("大阪エリア", text(activity, R.id.tv_zone));
        assertEquals("エリアが正常に更新されました", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.received("zone").stream().anyMatch(m ->
                "aiko@reader.example".equals(m.get("email")) && "5".equals(m.get("zone_id"))));
    }

    @Test
    public void subscriptionAndBuyForAnother() {
        ProfileActivity activity = open("aiko@reader.example", "101");
        // The subscription button starts SubscriptionActivity.
        activity.findViewById(R.id.btn_update_subscription).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((TextView) activity.findViewById(R.id.textView_status_profile2)).setText("mika@reader.example");
        activity.findViewById(R.id.btn_buyfor_another).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mika@reader.example"));
    }
}
