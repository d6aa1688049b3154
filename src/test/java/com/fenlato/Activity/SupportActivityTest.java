/*
 * Checks the support screen's send button. The session's name fills the name field, and an empty
 * message is flagged on the field without reaching the backend. A typed message is sent with the
 * session's e-mail, then the field is cleared and a success note is shown. open writes the e-mail
 * and name into the "login" preferences before starting the screen, which reads them at start.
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
public class SupportActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SupportActivity open() {
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString(AppHelper.keyEmail, "kenji@reader.example")
                .putString(AppHelper.keyFullName, "Kenji Sato").commit();
        return AppHost.start(SupportActivity.class, new Intent(context, SupportActivity.class));
    }

    @Test
    public void anEmptyMessageIsRefusedAndAMessageIsSent() throws Exception {
        SupportActivity activity = open();
        assertEquals("Kenji Sato", ((EditText) activity.findViewById(R.id.editText_name_edit_profile)).getText().toString());
        EditText message = activity.findViewById(R.id.edt_support);
        // Counting first lets the unchanged size prove that the empty click sent nothing.
        int before = Backend.received("support").size();
        activity.findViewById(R.id.btn_testimony).performClick();
        assertTrue(message.getError() != null);
        assertEquals(before, Backend.received("support").size());
        message.setText("Q&A page: where is my receipt");
        activity.findViewById(R.id.btn_testimony).performClick();
        TextView done = activity.findViewById(R.id.success_msg);
        // The success note appears after the backend answers, so the test waits for it before
        // checking that the field was cleared.
        assertTrue(AppHost.waitUntil(() -> done.getVisibility() == View.VISIBLE));
        assertEquals("", message.getText().toString());
        // anyMatch is used instead of an index because the list may hold support messages from
        // other tests.
        assertTrue(Backend.received("support").stream().anyMatch(m ->
                "kenji@reader.example".equals(m.get("email")) && "Q&A page: where is my receipt".equals(m.get("msg"))));
    }
}
