/*
 * Lets a signed-in user write and send a testimony. onCreate reads the user's name and email from
 * the "login" preferences, loads their profile picture path from the local user database, and
 * prefills the form. The submit button checks that the testimony is not empty, then sends one GET
 * request whose query carries every value. The JSON reply sets the success message, a toast and
 * the progress bar.
 */
package com.fenlato.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.database.DatabaseHelper2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for sending a testimony. The userName read in onCreate is later sent with each
 * submission.
 */
public class NewTestimonyActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * Static, so every instance shares it. It is set in onCreate from the "login" file.
     */
    private static SharedPreferences prefs;
    CircleImageView profileImage;
    DatabaseHelper2 dbHelper;

    private EditText nameField, emailField, testimonyField;
    private ProgressBar progressBar;
    TextView successMessage;

    Button submitButton;

    /**
     * Read from preferences in onCreate and added to every submission as the names parameter.
     */
    String userName;

    /**
     * The email, testimony and name are each URI-encoded and joined with the language into one
     * query string. URL encoding in the client is turned off so these values are sent as built
     * rather than encoded a second time.
     */
    public void submitTestimony(String email, String testimony) {
        progressBar.setVisibility(View.VISIBLE);
        String url = AppConfig.testimonyUrl + "&email=" + Uri.encode(email) + "&testimony=" + Uri.encode(testimony) + "&names=" + Uri.encode(userName) + "&lang=" + AppConfig.language;
        Log.e("testimony_url", url);
        AsyncHttpClient asyncClient = new AsyncHttpClient();
        asyncClient.setURLEncodingEnabled(false);
        // No RequestParams are passed, because the URL already holds every value.
        asyncClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String jsonString = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int apiStatus = jsonObject.getInt("status");
                    String message = jsonObject.getString("response");
                    if (apiStatus == 1) {
                        Toast.makeText(NewTestimonyActivity.this, "紹介文の提出に成功", Toast.LENGTH_SHORT).show();
                        successMessage.setVisibility(View.VISIBLE);
                        testimonyField.setText("");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(NewTestimonyActivity.this, message, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(NewTestimonyActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                }
            }

            // A transport failure or HTTP error status hides the progress bar and shows the
            // generic network message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NewTestimonyActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_testimony);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dbHelper = new DatabaseHelper2(this);
        AppHelper.applyWindowStyle(getWindow(), this);
        // The user name and email come from the "login" preferences under userName and userEmail,
        // and are null when absent.
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userName = prefs.getString("userName", null);
        String email = prefs.getString("userEmail", null);
        toolbar = findViewById(R.id.toolbar_edit_profile);

        toolbar.setTitle(getResources().getString(R.string.share_testimony));
        setSupportActionBar(toolbar);

        profileImage = findViewById(R.id.imageView_user_edit_profile);
        // Only the first matching row's local_img_url is used. An empty or null path shows the
        // default add-user drawable, and when no row exists the layout's own image stays.
        Cursor cursor = dbHelper.getUser(prefs.getString("userEmail", null));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String profilePath = cursor.getString(cursor.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(profilePath)) {
                    profileImage.setImageBitmap(BitmapFactory.decodeFile(profilePath));
                } else {
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
                }
            }
            cursor.close();
        }

        // Safe to call here because setSupportActionBar was just given the toolbar, so the action
        // bar exists.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);

        nameField = findViewById(R.id.editText_name_edit_profile);
        emailField = findViewById(R.id.editText_email_edit_profile);
        testimonyField = findViewById(R.id.edt_testimony);
        successMessage = findViewById(R.id.success_msg);

        progressBar.setVisibility(View.GONE);
        // The fields are prefilled from preferences. The email sent is whatever the email field
        // holds at submit time, not the stored value.
        nameField.setText(userName);
        emailField.setText(email);

        submitButton = findViewById(R.id.btn_testimony);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email;
                String testimony;
                email = emailField.getText().toString();
                testimony = testimonyField.getText().toString();

                // Only the testimony is checked for emptiness. Name and email are not validated
                // before sending.
                if (testimony.isEmpty()) {
                    testimonyField.requestFocus();
                    testimonyField.setError("証言は空にできません");

                } else {

                    submitTestimony( email, testimony);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    /**
     * Home goes back. True is returned for every item, so no menu selection falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The toolbar's up arrow behaves the same as Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
