/*
 * onCreate fills the form from the extras. The save button checks that a name was entered and then
 * calls updateProfile, which sends the name and phone keyed by email. When the answer's status is
 * "1", the server's full name is stored in the session and the screen closes. The picture is
 * handled only on the device: the picker's result comes back in onActivityResult, which copies the
 * image into the app's files, records its path for the user's email through DatabaseHelper2 and
 * shows it.
 */
package com.fenlato.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.database.DatabaseHelper2;

/**
 * Edits the name and phone of the user named by the extra "email" (ProfileActivity sends "name",
 * "email", "phone" and "profileId") at AppConfig.apiUrl + "edit_profile&email=..&fullname=..&phone=..",
 * and keeps the new name in the session. The server names the user by email, so "profileId" is not sent.
 * A tap on the picture picks an image, copied into the app's files; its path goes into the user's row.
 */
public class EditProfileActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private EditText nameField, phoneField;
    private ProgressBar progressBar;
    private AppHelper appHelper;
    /**
     * The email keys both the server request and the local picture, through its file name and its
     * database row.
     */
    private String email;
    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), this);

        appHelper = new AppHelper(this);

        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getResources().getString(R.string.edit_profile_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        email = getIntent().getStringExtra("email");

        progressBar = findViewById(R.id.progressbar_edit_profile);
        TextView emailText = findViewById(R.id.textView_email_edit_profile);
        nameField = findViewById(R.id.editText_name_edit_profile);
        phoneField = findViewById(R.id.editText_phone_edit_profile);
        Button saveButton = findViewById(R.id.btn_save_edit_profile);
        pictureView = findViewById(R.id.imageView_edit_profile);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is what onActivityResult matches to recognise the picker's
                // answer.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        });

        // The progress bar stays hidden until a save is in flight.
        progressBar.setVisibility(View.GONE);
        emailText.setText(email);
        nameField.setText(getIntent().getStringExtra("name"));
        phoneField.setText(getIntent().getStringExtra("phone"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, and an empty name blocks the request; the phone may be
                // empty and is sent as an empty parameter.
                String name = nameField.getText().toString().trim();
                if (name.isEmpty()) {
                    nameField.requestFocus();
                    nameField.setError(getResources().getString(R.string.register_enter_name));
                } else if (AppHelper.isNetworkAvailable(EditProfileActivity.this)) {
                    updateProfile(name, phoneField.getText().toString().trim());
                } else {
                    Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void updateProfile(String name, String phone) {
        progressBar.setVisibility(View.VISIBLE);
        // Each value is encoded separately, so a name such as "a&b" cannot add a query parameter;
        // it is sent as "a%26b".
        String url = AppConfig.apiUrl + "edit_profile&email=" + Uri.encode(email) + "&fullname=" + Uri.encode(name)
                + "&phone=" + Uri.encode(phone);
        Log.e("edit_profile_url", url);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("JDN SUCCESS", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown whatever the status is.
                    Toast.makeText(EditProfileActivity.this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                    // The status is compared as a string; getString also turns a numeric 1 into
                    // "1".
                    if (jsonObject.getString("status").contentEquals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The name saved in the session is the server's "fullname", not the typed
                        // value.
                        appHelper.editor.putString(appHelper.keyFullName, data.getString("fullname"));
                        appHelper.editor.commit();
                        // The screen closes only on success; otherwise it stays open so the user
                        // can retry.
                        finish();
                    }
                } catch (JSONException e) {
                    Log.e("JDN ERROR 2", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("JDN ERROR 3", error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            File picture = new File(getFilesDir(), "profile-" + Uri.encode(email));
            // try-with-resources closes both streams, including when the copy fails.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(picture)) {
                byte[] buffer = new byte[8192];
                // The image is copied in chunks of up to 8 KB until read returns -1 at the end of
                // the stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.e("profile_picture", e.toString());
                // On a failed copy, the database row and the image view are left untouched.
                return;
            }
            // The path is stored first and then decoded from that same file for display.
            new DatabaseHelper2(this).updateProfileImage(picture.getPath(), email);
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
