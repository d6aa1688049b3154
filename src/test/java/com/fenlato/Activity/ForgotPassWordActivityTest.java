/*
 * Follows the login screen's forgot-password link to the reset screen, types an email and presses
 * send. The test then waits for the screen to close and reads the last request the backend
 * recorded under "forgot" to check the email it carried.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The password reset request, reached from the login screen's "forgot password" link. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPassWordActivityTest {

    private static ForgotPassWordActivity send(String email) {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.textView_forget_password_login).performClick();
        // The reset screen is started with the intent the login link recorded, so the test follows
        // the user's route.
        ForgotPassWordActivity activity = AppHost.start(ForgotPassWordActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.editText_email_forgot_password)).setText(email);
        activity.findViewById(R.id.button_forgot_password).performClick();
        return activity;
    }

    @Test
    public void knownEmailIsSentAndTheScreenCloses() throws Exception {
        ForgotPassWordActivity activity = send("kenji@reader.example");
        assertTrue(AppHost.waitUntil(activity::isFinishing));
        // Taking the last recorded request means earlier "forgot" requests in the list do not
        // affect the check.
        assertEquals("kenji@reader.example", Backend.received("forgot").get(Backend.received("forgot").size() - 1).get("email"));
    }
}
