/*
 * Shows three subscription plans whose prices come from intent extras, hands a chosen plan to
 * RaveActivity, and asks the server for the user's subscription status on every resume. A plan
 * button builds a payment URL from the stored email, amount, country and device ID, hides the
 * other plan buttons and sets paymentFlag to 1. When the user comes back, checkSubscription stores
 * the status in the local database and the login preferences and restores the buttons if the
 * status is inactive. It shows a result dialog only when paymentFlag is 1 or the screen was opened
 * from RaveActivity. A separate dialog lets the user redeem a voucher code.
 */
package com.fenlato.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.core.database.DatabaseHelper2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionOtherActivity extends AppCompatActivity {
    public Toolbar toolbar;



    /**
     * The plan amounts, currency and country arrive as strings from the starting intent. userEmail
     * and deviceId are filled in onCreate and embedded in every payment URL.
     */
    String monthlyAmount, yearlyAmount,currency,country,threeMonthAmount,userEmail,deviceId;
    /**
     * These keys are used both to read the incoming extras and to write the extras passed to
     * RaveActivity.
     */
    String monthlyKey="mnt";
    String yearlyKey="yr";
    String threeMonthKey="threemonth";
    String currencyKey="cur";
    String countryKey="country";
    Button monthlyButton, yearlyButton,threeMonthButton,voucherButton;
    /**
     * Static editor over the "login" preferences. It is created in onCreate and reused by
     * checkSubscription to save subscription_status.
     */
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Set to 1 when a plan button is tapped and reset to 0 after checkSubscription shows a result
     * dialog; otherwise it keeps the int default of 0.
     */
    int paymentFlag;
    /**
     * Extra key that names the caller; checkSubscription treats the value RaveActivity like a
     * pending payment.
     */
    String fromKey="from";
    String urlKey="url";
    private static SharedPreferences loginPrefs;
    private ProgressBar progressBar;
    DatabaseHelper2 sessionManager;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Intent i = new Intent(SubscriptionOtherActivity.this, MainActivity.class);
        startActivity(i);

    }




    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_other);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), SubscriptionOtherActivity.this);



        // ANDROID_ID identifies the device to the payment and subscription-status endpoints; the
        // SuppressLint above silences lint's warning about reading it.
        deviceId =  Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        sessionManager=new DatabaseHelper2(this);
        AppHelper appHelper = new AppHelper(this);

        // userEmail is read once here for the plan URLs. The voucher OK button and
        // checkSubscription read the email again from the preferences when they run.
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();
        userEmail=loginPrefs.getString("userEmail", null);


        AppHelper.checkSession();
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        Log.e("check session -->", loginPrefs.getString("subscription_status", null));

        //toolbar stuff
        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle("申し込み");
        setSupportActionBar(toolbar);

        // The null check guards the action-bar calls; setSupportActionBar normally installs one
        // from the toolbar.
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressBar = findViewById(R.id.progressbar_subscription);
        // The progress bar stays hidden until a voucher or status request starts.
        progressBar.setVisibility( View.GONE );




        // A missing extra comes back as null, and string concatenation turns it into the text
        // "null" in the button labels and URLs.
        monthlyAmount=getIntent().getStringExtra(monthlyKey);
        yearlyAmount=getIntent().getStringExtra(yearlyKey);
        currency=getIntent().getStringExtra(currencyKey);
        country=getIntent().getStringExtra(countryKey);
        threeMonthAmount=getIntent().getStringExtra(threeMonthKey);




        monthlyButton=findViewById(R.id.btn_prem_1_top);
        // Label example: monthlyAmount "10" and currency "USD" give "PAY MONTHLY - 10 USD".
        // checkSubscription rebuilds the same text when the status comes back inactive.
        monthlyButton.setText("PAY MONTHLY - "+monthlyAmount+" "+currency);

        monthlyButton.setOnClickListener(new View.OnClickListener(  ) {
            public void onClick(View v) {
                // The URL carries email, plan reason, amount, country and device ID as raw query
                // values. It is not opened here; it is handed to RaveActivity through the url
                // extra.
                String url="https://payments.example/subscription/mobile.php?email="+userEmail+"&reason=monthly&amount="+monthlyAmount+"&country="+country+"&deviceid="+deviceId;

                // Hiding the other two plans leaves only the tapped one, relabelled "Processing
                // ...". checkSubscription makes all three visible again when the status comes back
                // inactive.
                yearlyButton.setVisibility(View.GONE);
                threeMonthButton.setVisibility(View.GONE);
                // Setting the tag to 1 and reading it back into paymentFlag marks a payment as in
                // progress, so the next status check reports its outcome.
                monthlyButton.setTag(1);
                paymentFlag = (int) monthlyButton.getTag();

                monthlyButton.setText("Processing ...");

                // All plan amounts, the currency, the country and the URL are forwarded. This
                // activity is not finished, so returning resumes it and triggers
                // checkSubscription.
                Intent intent=new Intent(SubscriptionOtherActivity.this, RaveActivity.class);
                intent.putExtra(monthlyKey,monthlyAmount);
                intent.putExtra(yearlyKey,yearlyAmount);
                intent.putExtra(threeMonthKey,threeMonthAmount);
                intent.putExtra(currencyKey,currency);
                intent.putExtra(countryKey,country);
                intent.putExtra(urlKey,url);

                startActivity(intent);


            }
        });

        yearlyButton=findViewById(R.id.btn_prem_2_top);
        yearlyButton.setText("PAY YEARLY - "+yearlyAmount+" "+currency);
        yearlyButton.setOnClickListener(new View.OnClickListener(  ) {
            public void onClick(View v) {

                // Same URL shape as the monthly plan, with reason=yearly and the yearly amount.
                String url="https://payments.example/subscription/mobile.php?email="+userEmail+"&reason=yearly&amount="+yearlyAmount+"&country="+country+"&deviceid="+deviceId;



                monthlyButton.setVisibility(View.GONE);
                threeMonthButton.setVisibility(View.GONE);
                // As in the monthly handler, the in-progress marker is stored on monthlyButton's
                // tag, and paymentFlag becomes 1.
                monthlyButton.setTag(1);
                paymentFlag = (int) monthlyButton.getTag();

                yearlyButton.setText("Processing ...");

                Log.e("yearly url check->",url);

                Intent intent=new Intent(SubscriptionOtherActivity.this, RaveActivity.class);
                intent.putExtra(monthlyKey,monthlyAmount);
                intent.putExtra(yearlyKey,yearlyAmount);
                intent.putExtra(threeMonthKey,threeMonthAmount);

                intent.putExtra(currencyKey,currency);
                intent.putExtra(countryKey,country);
                intent.putExtra(urlKey,url);


                startActivity(intent);


            }
        });

        threeMonthButton=findViewById(R.id.btn_prem_3_top);
        threeMonthButton.setText("PAY 3 MONTHS - "+threeMonthAmount+" "+currency);
        threeMonthButton.setOnClickListener((View v) -> {
            // Same URL shape, with reason=3months and the three-month amount.
            String url="https://payments.example/subscription/mobile.php?email="+userEmail+"&reason=3months&amount="+threeMonthAmount+"&country="+country+"&deviceid="+deviceId;



            monthlyButton.setVisibility(View.GONE);
            yearlyButton.setVisibility(View.GONE);
            monthlyButton.setTag(1);
            paymentFlag = (int) monthlyButton.getTag();

            threeMonthButton.setText("Processing ...");

            Log.e("3months url check->",url);

            // Inside this lambda, this refers to the activity, so it serves as the intent's
            // context.
            Intent intent=new Intent(this, RaveActivity.class);
            intent.putExtra(monthlyKey,monthlyAmount);
            intent.putExtra(yearlyKey,yearlyAmount);
            intent.putExtra(threeMonthKey,threeMonthAmount);

            intent.putExtra(currencyKey,currency);
            intent.putExtra(countryKey,country);
            intent.putExtra(urlKey,url);


            startActivity(intent);


        });

        voucherButton=findViewById(R.id.btn_voucher_code);
        // Tapping opens the voucher dialog and leaves the plan buttons unchanged.
        voucherButton.setOnClickListener((View v) -> {
            showVoucherDialog();




        });

    }

    /**
     * Builds a custom dialog from dialog_voucher. The content view is passed as parent with
     * attachToRoot false, so the layout gets its params without being added to the screen. OK
     * submits the entered code with the email stored at that moment, and either button dismisses
     * the dialog.
     */
    private void showVoucherDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_voucher, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        Button okButton = dialogView.findViewById(R.id.buttonok);
        Button cancelButton = dialogView.findViewById(R.id.buttoncancel);
        EditText voucherCode=dialogView.findViewById(R.id.voucher_code);

        final AlertDialog dialog = builder.create();

        dialog.show();

        okButton.setOnClickListener((View v) -> {
            loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
            String email = loginPrefs.getString("userEmail", null);
            // The dialog closes as soon as the request is queued; the server's answer appears
            // later in a separate response dialog.
            submitVoucher(voucherCode.getText().toString(),email);
            dialog.dismiss();

        });
        cancelButton.setOnClickListener((View v) -> {
            dialog.dismiss();

        });


    }




    /**
     * The heading and message fill the my_dialog_response layout. flag is compared with the string
     * "true": only that value makes OK open MainActivity, and any other value just closes the
     * dialog.
     */
    private void showResponseDialog(String message,String heading,String flag) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog_response, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView responseHeading = dialogView.findViewById(R.id.txt_response_title);
        TextView responseContent = dialogView.findViewById(R.id.txt_response_content);
        responseContent.setText(message);
        responseHeading.setText(heading);

        builder.setPositiveButton("OK", (dialog, which) -> {
            if(flag.equals("true")) {
                Intent i = new Intent(SubscriptionOtherActivity.this, MainActivity.class);
                startActivity(i);
            }
        });


        builder.create().show();

    }

    /**
     * Sends the code and email as query parameters on VOUCHER_URL through a Volley POST. The reply
     * must be JSON with an int status and a msg string: status 1 is shown as SUCCESS, where OK
     * then opens MainActivity, and any other value is shown as FAILED.
     */
    private void submitVoucher(String vchcode,String email)  {
        String url= AppConfig.VOUCHER_URL+vchcode+"&email="+email;

        progressBar.setVisibility( View.VISIBLE );

        URI uri = null;
        try {
            // Only spaces are escaped, as %20, before parsing; for example, code "AB 12" becomes
            // "AB%2012".
            uri = new URI(url.replace( " ", "%20" ));
            Log.e("vouchercode>>>", String.valueOf(uri));

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        Context context = getApplicationContext();
        if (context != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, String.valueOf(uri), response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("vouchercode>>>", response);
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("msg");

                        // Both branches hide the progress bar before showing the dialog.
                        if(status==1)   {
                            progressBar.setVisibility( View.GONE );
                            showResponseDialog(message, "SUCCESS", "true");

                        }else
                        {
                            progressBar.setVisibility( View.GONE );
                            showResponseDialog(message, "FAILED", "false");
                        }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            },  error -> {
                Context ctxt = getApplicationContext();
                if (ctxt != null)
                    Toast.makeText(ctxt, getString( R.string.unexpected_network_error ), Toast.LENGTH_LONG).show();
            }) {
                @Override
                protected Map < String, String > getParams() {
                    Map < String, String > params = new HashMap < > ();
                    return params;
                }
            };
            // adding request to queue
            Volley.
                    newRequestQueue( context ).
                    add( stringRequest );
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.e("ON RESUME->","app resumed");

        checkSubscription();

    }





    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Queries SUBSCRIPTION_STATUS_URL with the stored email and device ID through AsyncHttpClient.
     * The reply must be JSON with an EBOOK_APP array. Each element's status is written to the
     * database and the preferences, so when there are several elements the last one decides what
     * is stored, and an empty array changes nothing.
     */
    public void checkSubscription(){
        progressBar.setVisibility(View.VISIBLE);

        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        String email=loginPrefs.getString("userEmail", null);
        String url= com.fenlato.Util.AppConfig.SUBSCRIPTION_STATUS_URL+email+"&deviceid="+deviceId;
        Log.e("subcriptionother>>",url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // called when response HTTP status is "200 OK"

                String response = new String(responseBody);
                Log.e("subcriptionother>>",response);

                // The progress bar is hidden before parsing, so a malformed body leaves only a
                // logged stack trace.
                progressBar.setVisibility(View.GONE);

                try {


                    JSONObject jsonObj = new JSONObject(response);

                    JSONArray jsonArray = jsonObj.getJSONArray("EBOOK_APP");



                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject c = jsonArray.getJSONObject(i);

                        // Only the exact string "active" counts; any other value is stored as
                        // "inactive".
                        if(c.getString("status").equals("active"))
                        {
                            Log.e("status is-->",c.getString("status"));
                            // Both the local database and the login preferences are updated, and
                            // commit writes the preferences synchronously before the dialog check.
                            sessionManager.updateSubscription(c.getString("status"),email,"");
                            prefsEditor.putString("subscription_status",c.getString("status"));
                            prefsEditor.commit();
                            // Because || short-circuits, the from extra is read only when
                            // paymentFlag is not 1. Afterwards paymentFlag is reset to 0 and the
                            // same 0 is written to the tag, so paymentFlag no longer triggers the
                            // dialog on later resumes.
                            if(paymentFlag==1 || getIntent().getStringExtra(fromKey).equals("RaveActivity")) {
                                showResponseDialog("You have subscribed for Premium", "SUCCESS", "true");
                                monthlyButton.setTag(paymentFlag = 0);
                            }



                        }

                        else {
                            Log.e("status is-->", "inactive");
                            sessionManager.updateSubscription(("inactive"), email, "");
                            prefsEditor.putString("subscription_status", "inactive");
                            prefsEditor.commit();

                            // Restores all three plan buttons with their original labels, undoing
                            // the hiding and the "Processing ..." text set by a tap.
                            yearlyButton.setVisibility(View.VISIBLE);


                            monthlyButton.setText("PAY MONTHLY - "+monthlyAmount+" "+currency);
                            monthlyButton.setVisibility(View.VISIBLE);
                            yearlyButton.setText("PAY YEARLY - "+yearlyAmount+" "+currency);

                            threeMonthButton.setText("PAY 3 MONTHS - "+threeMonthAmount+" "+currency);
                            threeMonthButton.setVisibility(View.VISIBLE);

                            // A pending payment that comes back inactive is reported as failed,
                            // with flag "false", so OK just closes the dialog.
                            if(paymentFlag==1 || getIntent().getStringExtra(fromKey).equals("RaveActivity")) {
                                showResponseDialog("We were unable to process your last payment. Please take a moment to try again ...", "FAILED", "false");
                                monthlyButton.setTag(paymentFlag = 0);
                            }
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Called for non-2xx replies and connection failures. It only hides the progress bar;
            // the buttons keep their current state.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                progressBar.setVisibility(View.GONE);
            }
        });


    }




}
