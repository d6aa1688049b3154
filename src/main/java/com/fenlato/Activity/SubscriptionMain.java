/*
 * Profile screen that loads the signed-in user's record from the server and shows its subscription
 * status, plan and end date. A background task reads every email address in the device contacts
 * into the adapter of a chip input field; if the contacts permission is missing, it requests it,
 * and onRequestPermissionsResult starts the task again. The buy-for-another button splits the chip
 * text into addresses and only shows them in a toast. The update button opens
 * SubscriptionActivity, and the edit menu item passes the loaded name, email and phone to
 * EditProfileActivity.
 */
package com.fenlato.Activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.core.database.DatabaseHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionMain extends AppCompatActivity {

    /**
     * Its preferences supply the stored user ID, under userIdKey, for both loadProfile and the
     * edit action.
     */
    private AppHelper userSession;
    Button buyForAnotherButton;
    public Toolbar toolbar;
    /**
     * The adapter is built over this list, so adding through the adapter also grows the list.
     */
    ArrayList<String> emailList;
    ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private TextView statusText, planText, endDateText;
    /**
     * Filled by loadProfile. Name, email and phone are only read by the edit menu action; the
     * others are shown on screen.
     */
    private String userId, name, email, phone,success,status,endDate,plan;
    Button updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Change status bar color
        AppHelper.applyWindowStyle(getWindow(),SubscriptionMain.this);

        // Session Manager
        userSession = new AppHelper(this);

        // database helper
        new DatabaseHelper2(SubscriptionMain.this);

        //get the toolbar working
        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getResources().getString(R.string.subscriptions));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        emailList = new ArrayList<String>();
        progressBar = findViewById(R.id.progressbar_profile);
        TextView nameText = findViewById(R.id.textView_name_profile);
        TextView emailText = findViewById(R.id.textView_email_profile);
        TextView phoneText = findViewById(R.id.textView_phone_profile);
        statusText = findViewById(R.id.textView_status_profile);
        planText = findViewById(R.id.txt_plan);
        endDateText = findViewById(R.id.textView_status_profilex);
        updateButton = findViewById(R.id.btn_update_subscription);

        updateButton.setOnClickListener(v -> {
            startActivity(new Intent(SubscriptionMain.this , SubscriptionActivity.class));
        });

        // The task is started before the adapter is assigned below. Its additions go through
        // runOnUiThread, which queues them behind this onCreate, so the adapter exists by the time
        // they run.
        new ContactsLoadTask().execute();

        final NachoTextView nachoTextView = findViewById(R.id.textView_status_profile2);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,emailList);
        nachoTextView.setAdapter(adapter);
        nachoTextView.enableEditChipOnTouch(true, true);
        nachoTextView.addChipTerminator(' ', 2); // space ends a chip
        // Every chip is drawn with the account-circle icon on its left.
        nachoTextView.setChipTokenizer(new SpanChipTokenizer<ChipSpan>(this,
                new ChipSpanChipCreator() {
                    @Override
                    public void configureChip(ChipSpan chip, ChipConfiguration chipConfiguration) {
                        super.configureChip(chip, chipConfiguration);
                        chip.setShowIconOnLeft(true);
                    }

                    @Override
                    public ChipSpan createChip(Context context,
                                                                      CharSequence text, Object data) {
                        return new ChipSpan(context, text,
                                ContextCompat.getDrawable(SubscriptionMain.this, R.drawable.baseline_account_circle_white_18dp), data);
                    }
                }, ChipSpan.class));

        buyForAnotherButton = findViewById(R.id.btn_buyfor_another);
        buyForAnotherButton.setOnClickListener(v -> {
            String selectedEmails = nachoTextView.getText().toString().trim(); // Retrieve all written emails

            String result = "";
            String[] emails = selectedEmails.split("[\\s,]+");
            for (int i =0; i<emails.length;i++){
                result = result + emails[i] +"\n";
            }
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        });






        // Hidden here, but loadProfile makes it visible again at once until the request finishes.
        progressBar.setVisibility(View.GONE);



        //show the user profile
        loadProfile(userSession.prefs.getString(userSession.userIdKey, null));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones neither case matches.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                // Before the profile reply arrives, name, email and phone are still null and are
                // sent that way.
                Intent intent = new Intent(SubscriptionMain.this, EditProfileActivity.class)
                        .putExtra("name",name)
                        .putExtra("email",email)
                        .putExtra("phone",phone);
                startActivity(intent.putExtra("profileId", userSession.prefs.getString(userSession.userIdKey, null)));
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code loadContacts uses. A grant starts the contact load again; a
        // denial only shows a toast.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ContactsLoadTask().execute();
            } else {
                Toast.makeText(SubscriptionMain.this, "Until you grant the permission, we cannot display your contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only doInBackground does any work. Its result is always null, and the pre- and post-execute
     * hooks add nothing.
     */
    class ContactsLoadTask extends AsyncTask<Void, Void, String> {
        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        // Load contact emails off the UI thread
        @Override
        protected String doInBackground(Void... arg0) {
            loadContacts();
            return null;
        }
        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
        }
    }

    /**
     * On Android 6.0 and later, a missing READ_CONTACTS permission means this call only requests
     * it and returns; contacts are read on the next run, after onRequestPermissionsResult.
     */
    public void loadContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            ContentResolver cr = getContentResolver();
            Cursor curCon = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            while (curCon.moveToNext()) {
                String id = curCon.getString(curCon.getColumnIndex(ContactsContract.Contacts._ID));
                // Runs one email query per contact, selecting that contact's rows by CONTACT_ID,
                // so a contact with several addresses adds each one.
                Cursor curEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (curEmail.moveToNext()) {
                    String name = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    Log.e("Name :", String.valueOf(name));
                    String email = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Log.e("Email :", String.valueOf(email));
                    // Rows with no address are skipped.
                    if (email != null) {
                        // the adapter and its list belong to the UI thread
                        runOnUiThread(() -> {
                            adapter.add(email);
                            Log.e("ArrayList",emailList.toString());
                        });
                    }
                }
                // Each per-contact cursor is closed before the next contact is read. The outer
                // cursor is closed after the loop.
                curEmail.close();
            }
            curCon.close();
        }
    }

    /**
     * Fetches the profile for the given ID. It fills the fields above from the reply and puts
     * status, plan and end date on screen.
     */
    public void loadProfile(String profile_id){
        progressBar.setVisibility(View.VISIBLE);
        //request the user profile from the server
        String url = AppConfig.PROFILE_URL+profile_id;


        AsyncHttpClient client = new AsyncHttpClient();
        // 10 × 10,000,000 = 100,000,000 milliseconds, about 27.8 hours.
        client.setTimeout(10 * 10000000);

        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                Log.e("profileurl>>",new String(response));

                String reply = new String(response);

                try {
                    //extracting jsonobject from response string
                    JSONObject jsonObject = new JSONObject(reply);
                    //extracting the array from jsonobject
                    JSONArray jsonArray = jsonObject.getJSONArray("EBOOK_APP");

                    //loop to get the data and set the text view

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        userId =  jsonobject.getString("user_id");
                        name = jsonobject.getString("name");
                        email =  jsonobject.getString("email");
                        phone =  jsonobject.getString("phone");
                        success =  jsonobject.getString("success");
                        status = jsonobject.getString("status");
                        endDate = jsonobject.getString("end_date");
                        plan = jsonobject.getString("plan");

                    }

                    //hide the progressbar
                    progressBar.setVisibility(View.GONE);


                    statusText.setText(status);
                    planText.setText(plan);
                    endDateText.setText(endDate);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SubscriptionMain.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                }


            }

            // Failure only hides the progress bar; the text views keep whatever they showed
            // before.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressBar.setVisibility(View.GONE);
            }
        });


    }
}
