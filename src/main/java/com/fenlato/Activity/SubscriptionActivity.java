/*
 * Shows the three subscription plans, buys them through the Play Billing client, and records each
 * purchase in the local database and in the "login" shared preferences. If the saved locale code
 * is one of eight listed countries, the user is also sent on to SubscriptionOtherActivity with
 * prices in local currency. A result reported to onPurchasesUpdated goes to handlePurchase, which
 * marks the plan active, shows a dialog and reports the purchase to the server through
 * sendSubscription; the server's reply then sets the expiry date. At start-up the check methods
 * look for subscriptions the account already owns, and refreshSubscriptionViews hides every plan
 * layout once "subscription_status" reads "active".
 */
package com.fenlato.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.core.database.DatabaseHelper2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the billing client's listener, so every purchase result, from
 * any of the three buttons, arrives in onPurchasesUpdated.
 */
public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * One layout per plan. A check method hides a layout once its plan is found owned, and
     * refreshSubscriptionViews sets all three together.
     */
    LinearLayout monthlyLayout,threeMonthsLayout, yearlyLayout;
    Button monthlyButton, threeMonthsButton, yearlyButton;
    DatabaseHelper2 userApi;
    String userEmail;
    /**
     * These are static, so every instance of this activity shares one preferences object and one
     * editor. onCreate reassigns both each time it runs, and every status write below commits
     * through this editor.
     */
    private static SharedPreferences loginPrefs;
    private static SharedPreferences.Editor loginPrefsEditor;
    /**
     * Sent to the server as device_id with each purchase report.
     */
    String androidId;
    /**
     * Read once in onCreate and sent as device_date, so a report carries the date the screen was
     * opened, not the date of the purchase.
     */
    String deviceDate;
    private BillingClient billingClient;
    public Toolbar toolbar;
    /**
     * Kept as strings because they are only forwarded as intent extras and never used in
     * arithmetic.
     */
    String monthlyAmount, threeMonthsAmount,yearlyAmount;
    String currency;

    /**
     * These extra names must match the keys SubscriptionOtherActivity reads; changing one here
     * alone breaks the hand-off.
     */
    String monthlyKey = "mnt";
    String yearlyKey = "yr";
    String threeMonthKey = "threemonth";
    String currencyKey = "cur", countryKey = "country", fromKey = "from";
    TextView premiumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        premiumText = findViewById(R.id.premium_txt_one);
        String theText = getString(R.string.subscription_12) + " <font color=#ff0000>Save $9.89</font>";
        // Html.fromHtml turns the font tag into a red span after the text from the string
        // resource.
        premiumText.setText(Html.fromHtml(theText));

        monthlyLayout = findViewById(R.id.lin_monthly);
        yearlyLayout = findViewById(R.id.lin_yearly);
        threeMonthsLayout = findViewById(R.id.lin_3_months);

        // Change status bar color
        AppHelper.applyWindowStyle(getWindow(),SubscriptionActivity.this);

        userApi = new DatabaseHelper2(this);

        new AppHelper(SubscriptionActivity.this);

        // The "login" preferences file supplies userEmail, subscription_status and
        // user_locale_code to this screen.
        loginPrefs = getSharedPreferences("login",MODE_PRIVATE);
        loginPrefsEditor = loginPrefs.edit();

        // Null when no email was stored. It is passed as-is to every database update and server
        // report below.
        userEmail = loginPrefs.getString("userEmail",null);

        deviceDate = AppHelper.deviceDate();

        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        loginPrefs = getSharedPreferences("login",MODE_PRIVATE);
        loginPrefs.getString("subscription_status",null);

        String code = loginPrefs.getString("user_locale_code", null);
        String[] africanCodes = {"rw", "ug", "za", "zm", "ke", "tz", "gh", "ng"};
        // A null code fails the contains check (no listed value equals null), so the switch below
        // never sees null. Any code outside the eight skips the redirect.
        if (Arrays.asList(africanCodes).contains(code)) {

            // In every row but Ghana's, the three-month price is three times the monthly price and
            // the yearly price is ten times it. For example, Rwanda: 917 × 3 = 2751 and 917 × 10 =
            // 9170. Ghana's yearly value is 30.5.
            switch (code){
                case "rw":
                    // Rwanda
                    monthlyAmount = "917";
                    threeMonthsAmount = "2751";
                    yearlyAmount = "9170";
                    currency = "RWF";

                    break;
                case "ug":
                    // Uganda
                    monthlyAmount = "4000";
                    threeMonthsAmount = "12000";
                    yearlyAmount = "40000";
                    currency = "UGX";

                    break;
                case "za":
                    // South Africa
                    monthlyAmount = "15";
                    threeMonthsAmount = "45";
                    yearlyAmount = "150";
                    currency = "ZAR";

                    break;
                case "zm":
                    // Zambia
                    monthlyAmount = "13";
                    threeMonthsAmount = "39";
                    yearlyAmount = "130";
                    currency = "ZK";

                    break;
                case "ke":
                    // Kenya
                    monthlyAmount = "103";
                    threeMonthsAmount = "309";
                    yearlyAmount = "1030";
                    currency = "KSh";

                    break;
                case "tz":
                    // Tanzania
                    monthlyAmount = "2298";
                    threeMonthsAmount = "6894";
                    yearlyAmount = "22980";
                    currency = "TZS";

                    break;
                case "gh":
                    // Ghana
                    monthlyAmount = "3.5";
                    threeMonthsAmount = "10.5";
                    yearlyAmount = "30.5";
                    currency = "GH\u20b5";

                    break;
                case "ng":
                    // Nigeria
                    monthlyAmount = "300";
                    threeMonthsAmount = "900";
                    yearlyAmount = "3000";
                    currency = "\u20A6";

                    break;
            }

            // startActivity does not end onCreate, so the setup below still runs and this screen
            // stays beneath the new one in the back stack.
            Intent intent = new Intent(SubscriptionActivity.this , SubscriptionOtherActivity.class);
            intent.putExtra(monthlyKey, monthlyAmount);
            intent.putExtra(yearlyKey, yearlyAmount);
            intent.putExtra(threeMonthKey, threeMonthsAmount);
            intent.putExtra(currencyKey, currency);
            intent.putExtra(countryKey, code);

            // Tells the target screen which activity opened it.
            intent.putExtra(fromKey, "SubscriptionActivity");
            startActivity(intent);

        }

        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle("申し込み");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //set up the listener
        BillingClient.Builder builder = BillingClient.newBuilder(SubscriptionActivity.this);
        // The listener must be set before build(); otherwise purchase results would have nowhere
        // to go.
        builder.setListener(SubscriptionActivity.this);
        billingClient = builder.build();

        //start the connection after initializing the billing client
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        monthlyButton = findViewById(R.id.btn_prem_1);

        // Each of the three buttons launches a subscription flow ("subs") for its own product ID.
        // The outcome comes back later through onPurchasesUpdated, not from this call.
        monthlyButton.setOnClickListener(v -> {
            BillingFlowParams.Builder builder1 = BillingFlowParams.newBuilder();
            builder1.setSku("monthly_rhapsody_subscription");
            builder1.setType("subs");
            BillingFlowParams sdp = builder1.build();
            //launch billing process here
            billingClient.launchBillingFlow(SubscriptionActivity.this, sdp);
        });

        // Yearly subscription
        yearlyButton = findViewById(R.id.btn_prem_2);
        yearlyButton.setOnClickListener(v -> {
            BillingFlowParams.Builder builderY = BillingFlowParams.newBuilder();
            builderY.setSku("yearly_rhapsody_subscription");
            builderY.setType("subs");
            BillingFlowParams sdpY = builderY.build();
            //launch billing process here
            billingClient.launchBillingFlow(SubscriptionActivity.this, sdpY);
        });

        // 3 months subscription
        threeMonthsButton = findViewById(R.id.btn_prem_3months);
        threeMonthsButton.setOnClickListener(v -> {
            BillingFlowParams.Builder builderY = BillingFlowParams.newBuilder();
            builderY.setSku("3months_rhapsody_subscription");
            builderY.setType("subs");
            BillingFlowParams sdpY = builderY.build();
            //launch billing process here
            billingClient.launchBillingFlow(SubscriptionActivity.this, sdpY);
        });

        // check if user has a monthly subscription
        checkMonthlyActive();

        //check if user has a yearly subscription
        checkYearlyActive();

        //modify visibility of layouts
        refreshSubscriptionViews();

        //check if user has a 3months subscription
        checkThreeMonthsActive();



    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's Up arrow behave like Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Both conditions must hold. A null list with an OK code falls through to the final else
        // and is only logged.
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {

        } else if (responseCode == 7) {
            Log.e("INAPP->", "already owned ->"+purchases);

            //update the database here
            boolean saved = userApi.updateSubscription("active", userEmail, "monthly");
            if(saved){
                loginPrefsEditor.putString("subscription_status","active");
                loginPrefsEditor.commit();
                showDialog("Your Premium Subscription is already paid, and still active. Subscription has been re-activated","ALERT","true");
            }else {
                Log.e("INAPP-->", "error with insert");
            }

        } else {
            //display one error message
            Log.e("INAPP->", "something went wrong");
        }
    }

    /**
     * Maps each known product ID to a local plan label and a server report. Monthly becomes
     * "monthly", Basic, 2.99; yearly becomes "yearly", Premium, 25.99; three-month becomes
     * "3months", Premium 3, 8.99. An unknown product ID does nothing.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getSku().equals("monthly_rhapsody_subscription")){

            //provide the content here
            String token = purchase.getPurchaseToken();

            //record the subscription locally
            boolean insert = userApi.updateSubscription("active",userEmail, "monthly");
            // Preferences, the dialog and the server report all follow only a successful database
            // update. A failed update leaves no trace on screen.
            if(insert){
                loginPrefsEditor.putString("subscription_status","active");
                loginPrefsEditor.commit();
                // The "true" argument makes the dialog's OK button open MainActivity.
                showDialog("Your Monthly Premium Subscription has been activated. Enjoy unlimited access","CONGRATULATIONS","true");
                sendSubscription(userEmail,androidId,"Basic","2.99",deviceDate, token);
            }

        }else if(purchase.getSku().equals("yearly_rhapsody_subscription")){

            //provide the content here
            String token = purchase.getPurchaseToken();

            //record the subscription locally
            boolean insert = userApi.updateSubscription("active",userEmail, "yearly");
            if(insert){
                loginPrefsEditor.putString("subscription_status","active");
                loginPrefsEditor.commit();
                showDialog("Your Yearly Premium Subscription has been activated. Enjoy unlimited access","CONGRATULATIONS","true");
                sendSubscription(userEmail,androidId,"Premium","25.99",deviceDate, token);
            }

        }else if(purchase.getSku().equals("3months_rhapsody_subscription")){

            //provide the content here
            String token = purchase.getPurchaseToken();

            //record the subscription locally
            boolean insert = userApi.updateSubscription("active",userEmail, "3months");
            if(insert){
                loginPrefsEditor.putString("subscription_status","active");
                loginPrefsEditor.commit();
                showDialog("Your 3 Months Premium Subscription has been activated. Enjoy unlimited access","CONGRATULATIONS","true");
                sendSubscription(userEmail,androidId,"Premium 3","8.99",deviceDate, token);
            }

        }

    }

    /**
     * Reports a purchase to the subscription endpoint with a GET request. A success reply shows
     * the server's message and stores the expiry date it returns for the email it names.
     */
    public void sendSubscription(String email,String deviceID, String plan, String amount, String deviceDate1, String tokenId){
        //report the subscription to the server
        String url = AppConfig.SUBSCRIPTION_URL+email+"&device_id="+deviceID + "&plan="+plan + "&amt_paid="+amount + "&device_date="+deviceDate1;
        // The URL is logged before the token is appended, so the log line holds everything except
        // the token.
        Log.e("check update link-->",url);
        url = url + "&token="+ tokenId;

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, null ,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                String reply = new String(response);

                try {
                    //extracting jsonobject from response string
                    JSONObject jsonObject = new JSONObject(reply);
                    //extracting the array from jsonobject
                    JSONArray jsonArray = jsonObject.getJSONArray("result");


                    // getString throws if any of the four keys is missing. The catch below then
                    // ends the loop, and any later entries are skipped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        String msg = jsonobject.getString("msg");
                        String status = jsonobject.getString("success");
                        String expiry_date = jsonobject.getString("expiry_date");
                        String email = jsonobject.getString("email");

                        // Only an entry whose success field is exactly "1" has any effect.
                        if(status.equals("1")){
                            //alert the user
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            // Uses the email returned by the server, not userEmail, to choose the
                            // row whose expiry date changes.
                            userApi.updateExpiryDate(expiry_date, email);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Failure is ignored. The active status already saved locally stays, but no expiry
            // date is recorded.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });

    }

    /**
     * navigate is compared as a string, so only the exact value "true" sends the user to
     * MainActivity when OK is pressed. Any other value just closes the dialog.
     */
    private void showDialog(String message, String title, final String navigate){
        AlertDialog.Builder alertDialog;
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed as the parent only so the layout parameters resolve;
        // attachToRoot is false because the dialog owns the view.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog_response, viewGroup, false);
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogView);
        TextView titleText = dialogView.findViewById(R.id.txt_response_title);
        TextView contentText = dialogView.findViewById(R.id.txt_response_content);

        contentText.setText(message);
        titleText.setText(title);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        if(navigate.equals("true")){
                            Intent intent = new Intent(SubscriptionActivity.this , MainActivity.class);
                            startActivity(intent);
                        }


                    }

                });
        AlertDialog mAlertDialog = alertDialog.create();
        mAlertDialog.show();
    }

    /**
     * Both branches set all three layouts together, so a call here overrides any layout one check
     * method hid or left visible.
     */
    private void refreshSubscriptionViews(){
        String subscriptionStatus = loginPrefs.getString("subscription_status",null);
        if(subscriptionStatus.equals("active")){
            //stop here and hide all layouts
            yearlyLayout.setVisibility(View.GONE);
            monthlyLayout.setVisibility(View.GONE);
            threeMonthsLayout.setVisibility(View.GONE);

        }else{
            yearlyLayout.setVisibility(View.VISIBLE);
            monthlyLayout.setVisibility(View.VISIBLE);
            threeMonthsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the billing client for owned subscriptions and, for each entry with the yearly product
     * ID, marks the account active. On a successful database update it commits the status, hides
     * the yearly layout and shows a short toast. A null result or null list ends the check with no
     * change.
     */
    private void checkYearlyActive(){

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(purchasesResult != null){
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if(purchasesList == null){
                return;
            }
            if(!purchasesList.isEmpty()){
                for(Purchase purchase: purchasesList ){
                    if(purchase.getSku().equals("yearly_rhapsody_subscription")){
                        //update db and show visually
                        boolean staus = userApi.updateSubscription("active",userEmail, "yearly");
                        if(staus){
                            loginPrefsEditor.putString("subscription_status","active");
                            loginPrefsEditor.commit();
                            yearlyLayout.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "active", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }


    }

    /**
     * Same steps as the yearly check, but for the monthly product ID and the monthly layout.
     */
    private void checkMonthlyActive(){

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(purchasesResult != null){
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if(purchasesList == null){
                return;
            }
            if(!purchasesList.isEmpty()){
                for(Purchase purchase: purchasesList ){
                    if(purchase.getSku().equals("monthly_rhapsody_subscription")){
                        //update db and show visually
                        boolean staus = userApi.updateSubscription("active",userEmail, "monthly");
                        if(staus){
                            loginPrefsEditor.putString("subscription_status","active");
                            loginPrefsEditor.commit();
                            monthlyLayout.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "active", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

    }

    /**
     * Same steps again for the three-month product ID. It runs after refreshSubscriptionViews, so
     * it hides only the three-month layout.
     */
    private void checkThreeMonthsActive(){

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(purchasesResult != null){
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if(purchasesList == null){
                return;
            }
            if(!purchasesList.isEmpty()){
                for(Purchase purchase: purchasesList ){
                    if(purchase.getSku().equals("3months_rhapsody_subscription")){
                        //update db and show visually
                        boolean staus = userApi.updateSubscription("active",userEmail, "3months");
                        if(staus){
                            loginPrefsEditor.putString("subscription_status","active");
                            loginPrefsEditor.commit();
                            threeMonthsLayout.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "active", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

    }

}
