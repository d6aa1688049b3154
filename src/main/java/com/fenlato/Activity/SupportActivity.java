/*
 * Lets the signed-in user send a support message. The form is prefilled with the name and email
 * stored in the login preferences, and submit sends the email, the message and the device date to
 * SUPPORT_URL through AsyncHttpClient. The server's JSON result array drives the toasts, the
 * success text and the clearing of the message box. The progress bar is shown during the request
 * and hidden once a response or failure arrives, and home and up both go through onBackPressed.
 */
package com.fenlato.Activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {

    public Toolbar toolbar;

    private EditText nameEdit, emailEdit,supportEdit;

    /**
     * Static handle to the "login" preferences, set in onCreate.
     */
    private static SharedPreferences prefs;
    private ProgressBar progressBar;
    Button submitButton;
    TextView successMsg;



    /**
     * Email and message are escaped with Uri.encode, and the client's URL encoding is turned off
     * so the library does not encode them a second time; the date is added as is. For example, the
     * message "a b&c" is sent as "a%20b%26c".
     */
    public void submitSupport(String emailId, String message,String date){
        progressBar.setVisibility(View.VISIBLE);

        // The fields are appended with "&" after whatever query SUPPORT_URL already holds.
        String url= AppConfig.SUPPORT_URL+"&email="+Uri.encode(emailId)+"&msg="+Uri.encode(message)+"&device_date="+date;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false);
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // called when response HTTP status is "200 OK"

                Log.d("Response", new String(response));
                String res=new String(response);

                try {


                    JSONObject jsonObj = new JSONObject(res);

                    // Each element of result is handled in turn, so several elements produce
                    // several toasts, and the last successful one sets the visible text.
                    JSONArray jsonArray = jsonObj.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject c = jsonArray.getJSONObject(i);

                        String msg=c.getString("msg");


                        // success is compared with the string "1". On success the message appears
                        // both as a toast and in successMsg, and the message box is cleared while
                        // the email field keeps its text.
                        if(c.getString("success").equals("1")){
                            Toast.makeText(SupportActivity.this, msg, Toast.LENGTH_SHORT).show();
                            successMsg.setVisibility(View.VISIBLE);
                            successMsg.setText(msg);
                            supportEdit.setText("");





                        }

                        else {
                            Toast.makeText(SupportActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SupportActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                }



            }

            // Called for non-2xx replies and connection failures; the form keeps its text so the
            // message can be sent again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                progressBar.setVisibility(View.GONE);
                Toast.makeText(SupportActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppHelper.applyWindowStyle(getWindow(), SupportActivity.this);

        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // userName and userEmail prefill the form; a null value leaves its field empty. profileId
        // is read but not used below.
        final String userName = prefs.getString("userName", null);
        final String userEmail = prefs.getString("userEmail", null);
        final String profileId = prefs.getString("profileId", null);

        //toolbar stuff
        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle("Acme ケアチーム");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameEdit = findViewById(R.id.editText_name_edit_profile);
        emailEdit = findViewById(R.id.editText_email_edit_profile);
        supportEdit = findViewById(R.id.edt_support);
        successMsg=findViewById(R.id.success_msg);

        progressBar.setVisibility(View.GONE);

        nameEdit.setText(userName);
        emailEdit.setText(userEmail);
        submitButton=findViewById(R.id.btn_testimony);
        submitButton.setOnClickListener(new View.OnClickListener(  ) {


            public void onClick(View v) {

                // The email is taken from the field, so an edited address is what gets sent.
                String emailId= emailEdit.getText().toString();
                String message = supportEdit.getText().toString();


                // An empty message shows an error on the field and sends nothing; text made only
                // of spaces still passes this check.
                if(message.isEmpty()){
                    supportEdit.requestFocus();
                    supportEdit.setError("L'enquête ne peut pas être vide");
                }

                else {
                    // The date comes from the device clock in the default time zone, formatted as
                    // year-month-day with hyphens and zero-padded month and day.
                    DateFormat df = new SimpleDateFormat ( "yyyy-MM-dd" );
                    String date = df.format(new Date());
                    submitSupport(emailId,message,date);
                }

            }
        });



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

        }
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
