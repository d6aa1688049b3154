/*
 * Exercises the plan-purchase screen with the billing client's test purchases and the backend
 * replacement. Each test logs a user in and inserts them into the local user database before
 * starting the screen. Store purchases come from BillingClient.setTestPurchases: set before open
 * they count at start, set after open they stand for a purchase made by a click. Results are read
 * from the "login" preferences, the user row, the purchase reports the backend received, and the
 * dialog or next activity. The @After hook empties the test store after each test.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.core.database.DatabaseHelper2;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the screen writes subscription_status to; the tests only read it.
     */
    private final SharedPreferences session = app.getSharedPreferences("login", Context.MODE_PRIVATE);

    @After
    public void unpaid() {
        // Called with no purchases, this leaves the test store owning nothing, so a purchase set
        // in one test does not carry into the next.
        BillingClient.setTestPurchases();
    }

    private SubscriptionActivity open() {
        SubscriptionMainTest.logIn();
        // LoginActivity also keeps the user in the local database
        DatabaseHelper2 users = new DatabaseHelper2(app);
        // The row is keyed by the same e-mail that logIn stores, and the purchase test looks up
        // subscription_plan by that e-mail.
        users.insertUser("Aiko Tanaka", SubscriptionMainTest.EMAIL, "", "email", "", "", "", "", "");
        users.close();
        return AppHost.start(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
    }

    private static Purchase owned(String sku) throws Exception {
        // Builds a store purchase from JSON that holds only the product id and a token derived
        // from it. For example, sku monthly_rhapsody_subscription gives token
        // token-monthly_rhapsody_subscription, which the backend report must echo.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    @Test
    public void showsThePlansToAUserWithoutSubscription() {
        SubscriptionActivity screen = open();
        for (int plan : new int[]{R.id.lin_monthly, R.id.lin_yearly, R.id.lin_3_months}) {
            assertEquals(View.VISIBLE, screen.findViewById(plan).getVisibility());
        }
        // Only the ending of the first plan text is checked, so the words before the saving can
        // change without breaking the test.
        assertTrue(((TextView) screen.findViewById(R.id.premium_txt_one)).getText().toString().endsWith("Save $9.89"));
    }

    @Test
    public void buyingMonthlyActivatesRecordsAndReportsThePurchase() throws Exception {
        SubscriptionActivity screen = open();
        // Set after open, so the screen starts with no subscription and the store owns the monthly
        // product only when the button is clicked.
        BillingClient.setTestPurchases(owned("monthly_rhapsody_subscription"));
        // Counting the reports first lets the test find this purchase at index reports, whatever
        // earlier tests already sent to the backend.
        int reports = Backend.received("purchase").size();
        screen.findViewById(R.id.btn_prem_1).performClick();

        // The dialog is read right after the click with no looper pumping. The backend report
        // below is awaited with waitUntil instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CONGRATULATIONS", ((TextView) dialog.findViewById(R.id.txt_response_title)).getText().toString());
        assertEquals("active", session.getString("subscription_status", null));
        DatabaseHelper2 users = new DatabaseHelper2(app);
        Cursor user = users.getUser(SubscriptionMainTest.EMAIL);
        user.moveToFirst();
        assertEquals("monthly", user.getString(user.getColumnIndex("subscription_plan")));
        user.close();
        users.close();
        List<Map<String, String>> sent = Backend.received("purchase");
        assertTrue(AppHost.waitUntil(() -> sent.size() > reports));
        assertEquals(SubscriptionMainTest.EMAIL, sent.get(reports).get("email"));
        // The monthly product is reported to the backend under the plan name Basic, while the
        // local row stores monthly.
        assertEquals("Basic", sent.get(reports).get("plan"));
        assertEquals("token-monthly_rhapsody_subscription", sent.get(reports).get("token"));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button queued before the next started
        // activity is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoreLeavesAnUnpaidUserUnsubscribed() {
        SubscriptionActivity screen = open();
        // With no test purchases set, the store returns nothing for the yearly button. No dialog
        // appears, the status stays inactive and the plans stay visible.
        screen.findViewById(R.id.btn_prem_2).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("inactive", session.getString("subscription_status", null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_yearly).getVisibility());
    }

    @Test
    public void aSubscriptionOwnedInTheStoreHidesThePlans() throws Exception {
        // Set before open, so the ownership check at screen start finds the yearly product, marks
        // the user active and hides every plan.
        BillingClient.setTestPurchases(owned("yearly_rhapsody_subscription"));
        SubscriptionActivity screen = open();
        assertEquals("active", session.getString("subscription_status", null));
        for (int plan : new int[]{R.id.lin_monthly, R.id.lin_yearly, R.id.lin_3_months}) {
            assertEquals(View.GONE, screen.findViewById(plan).getVisibility());
        }
    }

    @Test
    public void anAfricanUserIsSentToTheLocalCurrencyCheckout() {
        // the app's start reads the country of the device's SIM
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("NG");
        // The launcher start of MainActivity runs first because that start reads the SIM country.
        // Opening the subscription screen afterwards sends the user straight on to the
        // local-currency checkout.
        AppHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = shadowOf(open()).getNextStartedActivity();
        assertEquals(SubscriptionOtherActivity.class.getName(), next.getComponent().getClassName());
        // The price and currency extras are the ones chosen for that country. The lowercase
        // country code and the from tag tell the checkout where it came from.
        assertEquals("300", next.getStringExtra("mnt"));
        assertEquals("900", next.getStringExtra("threemonth"));
        assertEquals("3000", next.getStringExtra("yr"));
        assertEquals("\u20A6", next.getStringExtra("cur"));
        assertEquals("ng", next.getStringExtra("country"));
        assertEquals("SubscriptionActivity", next.getStringExtra("from"));
    }
}
