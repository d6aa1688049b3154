/*
 * Exercises the login screen against the test backend: a good login and the session it stores,
 * what travels in the request link, a reply that is not JSON, a refused password, form validation,
 * remember-me and the three links. start opens the screen and pops its first started intent, so
 * later getNextStartedActivity calls see only what the test triggers. logIn fills both fields and
 * presses the button; results are read from the activity shadow, the "login" shared preferences,
 * the DatabaseHelper2 user table, dialogs and toasts.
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
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.database.DatabaseHelper2;
import backend.Backend;
import cn.refactor.library.SmoothCheckBox;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private LoginActivity start() {
        LoginActivity activity = AppHost.start(LoginActivity.class, new Intent(context, LoginActivity.class));
        // Without popping this intent, opened would return it instead of the screen a link starts.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        return activity;
    }

    private static String opened(LoginActivity activity) {
        // Pops the next started intent and returns its target class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editText_email_login_activity)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password_login_activity)).setText(password);
        activity.findViewById(R.id.button_login_activity).performClick();
    }

    @Test
    public void aGoodLoginStoresTheSessionTheOtherScreensReadAndOpensMain() throws Exception {
        LoginActivity activity = start();
        logIn(activity, "aiko@reader.example", "sakura01");
        // peek waits for the intent without consuming it; the next line then takes it.
        assertTrue(AppHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the main screen replace login in the task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The session lives in the "login" preferences under AppHelper.isLoggedInKey and the plain
        // keys userEmail, userName and profileId.
        SharedPreferences session = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertTrue(session.getBoolean(AppHelper.isLoggedInKey, false));
        assertEquals("aiko@reader.example", session.getString("userEmail", null));
        assertEquals("Aiko Tanaka", session.getString("userName", null));
        assertEquals("101", session.getString("profileId", null));
        // A good login also writes the user's row to the local database.
        assertTrue(new DatabaseHelper2(context).getUser("aiko@reader.example").moveToFirst());
    }

    @Test
    public void thePasswordIsNeitherInTheLinkNorKeptByALogin() throws Exception {
        // CopyOnWriteArrayList because the cookie handler is called from the request thread while
        // the test thread reads the list afterwards.
        List<String> links = new CopyOnWriteArrayList<>();
        // The previous default handler is kept so the finally block can restore it for other
        // tests.
        CookieHandler before = CookieHandler.getDefault();
        // The JDK's HTTP client asks the cookie handler with the whole link of every request
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                links.add(uri.toString());
                // Returning no cookies leaves every request unchanged.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            LoginActivity activity = start();
            logIn(activity, "aiko@reader.example", "sakura01");
            assertTrue(AppHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        } finally {
            CookieHandler.setDefault(before);
        }
        // The first check proves the login request was captured at all, so the second one, that no
        // link carries the password, is meaningful.
        assertTrue(links.stream().anyMatch(link -> link.contains("login&email=")));
        assertFalse(links.stream().anyMatch(link -> link.contains("sakura01")));
        // Neither the preferences nor the database row keep the password; the row's column holds
        // an empty string.
        assertFalse(context.getSharedPreferences("login", 0).contains(AppHelper.keyPassword));
        Cursor user = new DatabaseHelper2(context).getUser("aiko@reader.example");
        assertTrue(user.moveToFirst());
        assertEquals("", user.getString(user.getColumnIndex("password")));
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheWaitAndSaysSo() throws Exception {
        // Any login request now gets HTTP 200 with a body that is not JSON.
        Backend.setFault("auth.php?login", 200, "not json");
        try {
            LoginActivity activity = start();
            logIn(activity, "aiko@reader.example", "sakura01");
            // The progress dialog must close even though the reply cannot be parsed.
            assertTrue(AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals(activity.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Cleared in finally so a failed assertion does not leave later logins broken.
            Backend.setFault("auth.php?login", 0, null);
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity activity = start();
        logIn(activity, "aiko@reader.example", "wrong99");
        // The wait ends when the latest dialog is an AppCompat AlertDialog, the response dialog
        // titled "Login Failed".
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Login Failed", ((TextView) dialog.findViewById(R.id.txt_response_title)).getText().toString());
        // A refused login starts no screen and does not mark the session as logged in.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(context.getSharedPreferences("login", 0).getBoolean(AppHelper.isLoggedInKey, false));
    }

    @Test
    public void badFormsAreNotSent() {
        LoginActivity activity = start();
        EditText email = activity.findViewById(R.id.editText_email_login_activity);
        EditText password = activity.findViewById(R.id.editText_password_login_activity);
        // Each bad form puts its error on the offending field instead of sending.
        logIn(activity, "not-an-email", "sakura01");
        assertEquals(activity.getString(R.string.please_enter_email), email.getError().toString());
        logIn(activity, "aiko@reader.example", "");
        assertEquals(activity.getString(R.string.please_enter_password), password.getError().toString());
        logIn(activity, "aiko@reader.example", "sakura-01");
        // A password with a hyphen is refused by the letters-and-digits rule.
        assertEquals("Only Numbers and Letters allowed", password.getError().toString());
        // Idling the main looper runs any posted work, so the absent dialog shows no request was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Logs in with the remember-me box as given; returns the email and password of the next login form. */
    private String loginRemembering(boolean remember) throws Exception {
        // Logs in with the box set as given, waits for the main screen's intent, then opens a
        // fresh login screen to see what it prefills.
        LoginActivity first = start();
        ((SmoothCheckBox) first.findViewById(R.id.checkbox_login_activity)).setChecked(remember);
        logIn(first, "kenji@reader.example", "fuji02");
        assertTrue(AppHost.waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null));
        LoginActivity again = start();
        return ((EditText) again.findViewById(R.id.editText_email_login_activity)).getText() + " "
                + ((EditText) again.findViewById(R.id.editText_password_login_activity)).getText();
    }

    @Test
    public void rememberMeFillsTheFormNextTimeOnlyWhenTicked() throws Exception {
        // Unticked leaves both fields empty, so joining them gives a single space.
        assertEquals(" ", loginRemembering(false));
        assertEquals("kenji@reader.example fuji02", loginRemembering(true));
    }

    @Test
    public void theLinksOpenSignUpAndForgottenPassword() {
        LoginActivity activity = start();
        activity.findViewById(R.id.textView_signup_login).performClick();
        assertEquals(RegisterActivity.class.getName(), opened(activity));
        activity.findViewById(R.id.textView_forget_password_login).performClick();
        assertEquals(ForgotPassWordActivity.class.getName(), opened(activity));
        // Skip also opens RegisterActivity, and it finishes the login screen.
        activity.findViewById(R.id.button_skip_login_activity).performClick();
        assertEquals(RegisterActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }
}
