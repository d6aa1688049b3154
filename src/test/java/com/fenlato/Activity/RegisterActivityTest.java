/*
 * Reaches RegisterActivity through the login screen's sign-up link, fills its four fields and taps
 * register. A new address leads to a logged-in session without a stored password and a start of
 * MainActivity. An address the Backend test server already holds brings up a failure dialog and no
 * session. A password the rules refuse is flagged on its field and never posted.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Registration, reached from the login screen's sign-up link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static RegisterActivity fromLogin() {
        // LoginActivity starts with an empty intent. The registration screen is then started with
        // the intent the sign-up link queued.
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.textView_signup_login).performClick();
        return AppHost.start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
    }

    private static void fill(RegisterActivity activity, String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.editText_name_register)).setText(name);
        ((EditText) activity.findViewById(R.id.editText_email_register)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password_register)).setText(password);
        ((EditText) activity.findViewById(R.id.editText_phone_register)).setText("+81-3-1111-2222");
        // Every fill uses the same phone number and ends with the register click, which runs
        // validation and, if that passes, the request.
        activity.findViewById(R.id.button_register).performClick();
    }

    @Test
    public void newUserIsRegisteredLoggedInAndTakenHome() throws Exception {
        RegisterActivity activity = fromLogin();
        // The nanoTime suffix makes the address differ from run to run, so the server does not
        // already hold it.
        String email = "yui" + System.nanoTime() + "@reader.example";
        fill(activity, "Yui Mori", email, "hanabi7");
        // Peeking leaves the intent queued, so the next line can still take it and check its
        // target.
        assertTrue(AppHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences session = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertTrue(session.getBoolean("isLoggedIn", false));
        assertEquals(email, session.getString("userEmail", null));
        assertEquals("Yui Mori", session.getString("userName", null));
        // The session must not keep the password after registering.
        assertNull(session.getString("userPassword", null));
    }

    @Test
    public void takenEmailIsRefusedWithTheServersAnswer() throws Exception {
        RegisterActivity activity = fromLogin();
        // This address is already taken on the server. The refusal is expected in an androidx
        // AlertDialog whose title view shows register_failed.
        fill(activity, "Aiko", "aiko@reader.example", "sakura01");
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.register_failed), ((TextView) dialog.findViewById(R.id.txt_response_title)).getText().toString());
        assertFalse(activity.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false));
    }

    @Test
    public void passwordThatLoginWouldRefuseIsNotSent() {
        RegisterActivity activity = fromLogin();
        int before = Backend.received("register").size();
        // This password differs from the accepted form by a hyphen. It is refused on the field
        // before anything is posted, so the register count stays the same.
        fill(activity, "Yui Mori", "yui@reader.example", "hana-bi");
        assertEquals(activity.getString(R.string.register_password_chars),
                ((EditText) activity.findViewById(R.id.editText_password_register)).getError().toString());
        assertEquals(before, Backend.received("register").size());
    }
}
