/*
 * Checks NewTestimonyActivity's send button. An empty message sets an error on the field and posts
 * nothing to the Backend test server. A filled one clears the field, shows the success message and
 * posts the email, name and text.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewTestimonyActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private NewTestimonyActivity open() {
        // Only the email and full name go into the "login" preferences, with no logged-in flag.
        // The form's name field is expected to show the stored name.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString(AppHelper.keyEmail, "kenji@reader.example")
                .putString(AppHelper.keyFullName, "Kenji Sato").commit();
        return AppHost.start(NewTestimonyActivity.class, new Intent(context, NewTestimonyActivity.class));
    }

    @Test
    public void anEmptyTestimonyIsRefusedAndATestimonyIsSent() throws Exception {
        NewTestimonyActivity activity = open();
        assertEquals("Kenji Sato", ((EditText) activity.findViewById(R.id.editText_name_edit_profile)).getText().toString());
        EditText message = activity.findViewById(R.id.edt_testimony);
        // The count is taken first so the empty submit can be checked by an unchanged count,
        // whatever records the server already holds.
        int before = Backend.received("testimony").size();
        activity.findViewById(R.id.btn_testimony).performClick();
        // The error on the message field is the only sign of refusal that is checked.
        assertTrue(message.getError() != null);
        assertEquals(before, Backend.received("testimony").size());
        // The text contains an ampersand and must come back from the server's record exactly as
        // typed.
        message.setText("Healing & joy");
        activity.findViewById(R.id.btn_testimony).performClick();
        TextView done = activity.findViewById(R.id.success_msg);
        // The success message appears only after the server replies, so it is polled. The field is
        // already cleared by then.
        assertTrue(AppHost.waitUntil(() -> done.getVisibility() == View.VISIBLE));
        assertEquals("", message.getText().toString());
        assertTrue(Backend.received("testimony").stream().anyMatch(m ->
                "kenji@reader.example".equals(m.get("email")) && "Healing & joy".equals(m.get("testimony"))
                && "Kenji Sato".equals(m.get("names"))));
    }
}
