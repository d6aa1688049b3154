/*
 * Tests the local-currency checkout screen. It covers the price buttons built from the intent
 * extras, the web checkout started for a plan, the payment check on return, and the voucher
 * dialog. open logs the user in, prepares the host and builds the activity through an
 * ActivityController, so tests can replay the pause, stop and resume that a trip to the checkout
 * causes; the from extra tells the screen where it was started from. latestDialogTitle reads the
 * newest response dialog's title. The @After hook switches the backend subscription off.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionOtherActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void inactive() {
        Backend.setSubscriptionActive(SubscriptionMainTest.EMAIL, false);
    }

    /** As SubscriptionActivity starts it for a user in Ghana (from = "SubscriptionActivity"), or RaveActivity on back. */
    private ActivityController<SubscriptionOtherActivity> open(String from) {
        // AppHost.prepare is called directly because the activity is built with
        // Robolectric.buildActivity, which keeps the controller that AppHost.start would not
        // return.
        SubscriptionMainTest.logIn();
        AppHost.prepare();
        // Prices are passed as text and reappear unchanged in the button labels and the checkout
        // URL. For example, mnt 3.5 with the cur extra gives "PAY MONTHLY - 3.5" followed by that
        // currency.
        Intent intent = new Intent(app, SubscriptionOtherActivity.class).putExtra("mnt", "3.5").putExtra("yr", "30.5")
                .putExtra("threemonth", "10.5").putExtra("cur", "GH\u20b5").putExtra("country", "gh").putExtra("from", from);
        return Robolectric.buildActivity(SubscriptionOtherActivity.class, intent).setup();
    }

    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Covers both a missing dialog and a dialog without the title view, such as the voucher
        // input, so polling returns null instead of throwing.
        TextView title = dialog == null ? null : dialog.findViewById(R.id.txt_response_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void payMonthlyOpensTheWebCheckoutAndAFailedPaymentIsReportedOnReturn() throws Exception {
        ActivityController<SubscriptionOtherActivity> controller = open("SubscriptionActivity");
        SubscriptionOtherActivity screen = controller.get();
        Button monthly = screen.findViewById(R.id.btn_prem_1_top);
        assertEquals("PAY MONTHLY - 3.5 GH\u20b5", monthly.getText().toString());
        assertEquals("PAY YEARLY - 30.5 GH\u20b5", ((Button) screen.findViewById(R.id.btn_prem_2_top)).getText().toString());

        monthly.performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(RaveActivity.class.getName(), checkout.getComponent().getClassName());
        // Only the prefix is compared: e-mail, reason, amount and country come first, and the
        // device id value after them is not checked.
        assertTrue(checkout.getStringExtra("url").startsWith("https://payments.example/subscription/mobile.php?email="
                + SubscriptionMainTest.EMAIL + "&reason=monthly&amount=3.5&country=gh&deviceid="));
        // While the monthly checkout is open, the yearly button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_prem_2_top).getVisibility());

        // Replays leaving for the checkout and coming back. This return triggers the payment
        // check, which finds no payment here.
        controller.pause().stop().restart().start().resume();
        assertTrue(AppHost.waitUntil(() -> "FAILED".equals(latestDialogTitle())));
        assertEquals("PAY MONTHLY - 3.5 GH\u20b5", monthly.getText().toString());
        // After the failed check, the plan buttons are back in their starting state, with the
        // monthly label unchanged and the third plan visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_prem_3_top).getVisibility());
        assertEquals("inactive", app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("subscription_status", null));

        // told once: a later return to the screen asks the server again but shows no new dialog
        int shown = ShadowDialog.getShownDialogs().size();
        // A second resume repeats the server check. The progress bar going away marks that check
        // as done, and the unchanged dialog count shows the failure was reported once.
        controller.pause().resume();
        View progress = screen.findViewById(R.id.progressbar_subscription);
        assertTrue(AppHost.waitUntil(() -> progress.getVisibility() == View.GONE));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPaidSubscriptionIsConfirmedWhenComingBackFromTheCheckout() throws Exception {
        // The subscription is active before open, and from is RaveActivity, so the check made
        // while starting finds the payment and shows SUCCESS without any pause and resume.
        Backend.setSubscriptionActive(SubscriptionMainTest.EMAIL, true);
        open("RaveActivity");
        assertTrue(AppHost.waitUntil(() -> "SUCCESS".equals(latestDialogTitle())));
        assertEquals("active", app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("subscription_status", null));
    }

    @Test
    public void aVoucherIsSentAndItsRefusalShown() throws Exception {
        SubscriptionOtherActivity screen = open("SubscriptionActivity").get();
        screen.findViewById(R.id.btn_voucher_code).performClick();
        Dialog voucher = ShadowDialog.getLatestDialog();
        ((EditText) voucher.findViewById(R.id.voucher_code)).setText("FREE2026");
        // The same list is read after the click, at index before, so this voucher's report is
        // found whatever earlier tests sent.
        List<Map<String, String>> sent = Backend.received("voucher");
        int before = sent.size();
        voucher.findViewById(R.id.buttonok).performClick();

        assertTrue(AppHost.waitUntil(() -> "FAILED".equals(latestDialogTitle())));
        // The refusal message repeats the code the user typed.
        assertEquals("The voucher code FREE2026 is not valid.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_response_content)).getText().toString());
        assertEquals(SubscriptionMainTest.EMAIL, sent.get(before).get("email"));
    }
}
