/*
 * Collects a name, email and prayer text and sends them with a GET to the backend's "prayer"
 * endpoint. The name and email fields are prefilled from the "login" preferences. onCreate also
 * shows the user's stored profile picture from the local database and wires the button, which
 * checks the text and then calls submitPrayerRequest. That method's callbacks hide the progress
 * bar and read a JSON reply carrying "status" and "response". A status of 1 clears the prayer text
 * and shows the success message; any other status shows the server's message in a toast.
 */
package com.fenlato.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.loopj.android.http.RequestParams;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.database.DatabaseHelper2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a prayer request, like NewTestimonyActivity sends a testimony:
 * AppConfig.apiUrl + "prayer&email=..&names=..&request=..&lang=..".
 */
public class PrayerRequestActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * Static, so it is shared by every instance; onCreate assigns it before anything in this class
     * reads it.
     */
    private static SharedPreferences prefs;
    CircleImageView profileImage;
    DatabaseHelper2 dbHelper;

    private EditText nameField, emailField, prayerField;
    private ProgressBar progressBar;
    TextView successMessage;

    Button submitButton;

    /**
     * Callers hide successMessage before calling, so a reply from this request is the only thing
     * that can show it again.
     */
    public void submitPrayerRequest(String name, String email, String request) {
        progressBar.setVisibility(View.VISIBLE);
        String url = AppConfig.apiUrl + "prayer";
        // passed as parameters, so that the client encodes the free text ("&", "#", "+" included)
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("names", name);
        params.put("request", request);
        // AppConfig.language goes as "lang", so the server can answer in the app's language.
        params.put("lang", AppConfig.language);
        Log.e("prayer_url", url);
        AsyncHttpClient asyncClient = new AsyncHttpClient();
        // The handler is created on the main thread here, so the client posts its callbacks back
        // to that thread and they may touch views.
        asyncClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Both keys are read before the status is tested, so a reply with status 1 but
                    // no "response" key jumps to the catch and shows nothing. For
                    // {"status":1,"response":"ok"} the toast, success text and cleared field
                    // appear; for {"status":0,"response":"Missing email"} the toast says "Missing
                    // email".
                    int apiStatus = jsonObject.getInt("status");
                    String message = jsonObject.getString("response");
                    if (apiStatus == 1) {
                        Toast.makeText(PrayerRequestActivity.this, getResources().getString(R.string.prayer_request_sent), Toast.LENGTH_SHORT).show();
                        successMessage.setVisibility(View.VISIBLE);
                        // Only the prayer text is cleared, so the name and email stay filled for
                        // another request.
                        prayerField.setText("");
                    } else {
                        Toast.makeText(PrayerRequestActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An unparsable body only prints a stack trace; the progress bar was already
                    // hidden above, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Runs for a non-2xx status or when no response arrives.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PrayerRequestActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_request);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dbHelper = new DatabaseHelper2(this);
        AppHelper.applyWindowStyle(getWindow(), this);
        // With no saved values both strings are null, and setText(null) below leaves the fields
        // empty.
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        String userName = prefs.getString("userName", null);
        String email = prefs.getString("userEmail", null);
        toolbar = findViewById(R.id.toolbar_edit_profile);

        toolbar.setTitle(getResources().getString(R.string.prayer_request_title));
        setSupportActionBar(toolbar);

        profileImage = findViewById(R.id.imageView_user_edit_profile);
        // With no matching row the picture stays as the layout sets it; the cursor is closed in
        // either case.
        Cursor cursor = dbHelper.getUser(email);
        if (cursor.moveToFirst()) {
            String profilePath = cursor.getString(cursor.getColumnIndex("local_img_url"));
            if (!TextUtils.isEmpty(profilePath)) {
                // decodeFile returns null for a missing or undecodable file, which leaves the view
                // without an image.
                profileImage.setImageBitmap(BitmapFactory.decodeFile(profilePath));
            } else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }
        }
        cursor.close();

        // These calls depend on setSupportActionBar having run above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);

        nameField = findViewById(R.id.editText_name_edit_profile);
        emailField = findViewById(R.id.editText_email_edit_profile);
        prayerField = findViewById(R.id.edt_prayer);
        successMessage = findViewById(R.id.success_msg);

        // Hidden until a request starts.
        progressBar.setVisibility(View.GONE);
        nameField.setText(userName);
        emailField.setText(email);

        submitButton = findViewById(R.id.btn_prayer);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String request = prayerField.getText().toString();

                // trim is used only for the test, so "   " is rejected while the text is sent
                // untrimmed.
                if (request.trim().isEmpty()) {
                    prayerField.requestFocus();
                    prayerField.setError(getResources().getString(R.string.prayer_request_empty));
                } else {
                    successMessage.setVisibility(View.GONE);
                    submitPrayerRequest(nameField.getText().toString(), emailField.getText().toString(), request);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
