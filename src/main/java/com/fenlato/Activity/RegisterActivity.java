/*
 * Validates the registration fields and POSTs a registration request to the backend with Volley.
 * attemptRegister checks the fields in order and stops at the first failure, then calls
 * sendRegisterRequest only when the device reports a network. A request is therefore only sent
 * with a non-empty name, an email that matches Patterns.EMAIL_ADDRESS and a password of letters
 * and digits. On a reply whose "status" is "1", it stores the returned id and name in AppHelper's
 * preference editor and adds a local user row if the email is new. It then starts MainActivity in
 * a fresh task. Any other status shows the server's message in a dialog.
 */
package com.fenlato.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import app.core.database.DatabaseHelper2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a user at the backend (AppConfig.apiUrl + "register&fullname=..&email=..&phone=..", the password
 * in the POST form body)
 * and, on success, keeps the session as LoginActivity does and opens MainActivity.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * The phone field is never checked, so an empty phone is sent as "phone=".
     */
    private EditText nameField, emailField, passwordField, phoneField;
    private ProgressDialog progressDialog;
    private AppHelper appHelper;
    DatabaseHelper2 databaseHelper;

    /**
     * The content view is passed only for layout parameters (attachToRoot is false), so the dialog
     * owns the inflated view. The OK button has no listener and just closes the dialog.
     */
    private void showResponseDialog(String message, String title) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog_response_blue, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView titleTxt = dialogView.findViewById(R.id.txt_response_title);
        TextView alertMsg = dialogView.findViewById(R.id.txt_response_content);
        alertMsg.setText(message);
        titleTxt.setText(title);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppHelper.applyWindowStyle(getWindow(), this);

        // The instance supplies the editor and key names used in onResponse, so it must exist
        // before any request is sent.
        appHelper = new AppHelper(this);
        databaseHelper = new DatabaseHelper2(this);
        // One dialog is reused for every attempt; both Volley callbacks dismiss it.
        progressDialog = new ProgressDialog(this);

        nameField = findViewById(R.id.editText_name_register);
        emailField = findViewById(R.id.editText_email_register);
        passwordField = findViewById(R.id.editText_password_register);
        phoneField = findViewById(R.id.editText_phone_register);
        TextView title = findViewById(R.id.title_register);
        Button registerBtn = findViewById(R.id.button_register);
        TextView loginLink = findViewById(R.id.textView_login_register);

        title.setTypeface(AppHelper.typeface);
        registerBtn.setTypeface(AppHelper.typeface);
        loginLink.setTypeface(AppHelper.typeface);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                // finish removes this screen, so pressing back in LoginActivity does not return
                // here.
                finish();
            }
        });
    }

    public void attemptRegister() {
        String fullname = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String phone = phoneField.getText().toString().trim();

        // Errors from the previous attempt are cleared first. The phone field never gets one.
        nameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);

        if (fullname.isEmpty()) {
            nameField.requestFocus();
            nameField.setError(getResources().getString(R.string.register_enter_name));
        } else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.requestFocus();
            emailField.setError(getResources().getString(R.string.please_enter_email));
        } else if (password.isEmpty()) {
            passwordField.requestFocus();
            passwordField.setError(getResources().getString(R.string.please_enter_password));
        } else if (Pattern.compile("[^A-Za-z0-9]").matcher(password).find()) {
            // LoginActivity accepts letters and digits only
            passwordField.requestFocus();
            // find succeeds on any single character outside A-Z, a-z and 0-9, so "pass word" and
            // "pässwort" are rejected while "Abc123" passes.
            passwordField.setError(getResources().getString(R.string.register_password_chars));
        } else if (AppHelper.isNetworkAvailable(this)) {
            sendRegisterRequest(fullname, email, password, phone);
        } else {
            // Offline, nothing is sent and the entered fields are kept.
            Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public void sendRegisterRequest(final String fullname, final String email, final String password, String phone) {
        // Not cancelable, so the user cannot dismiss the dialog while the request runs.
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Each value is encoded, so a phone like "+1 555" becomes "%2B1%20555" and the plus is not
        // read as a space. The password goes only through getParams.
        String url = AppConfig.apiUrl + "register&fullname=" + Uri.encode(fullname) + "&email=" + Uri.encode(email)
                + "&phone=" + Uri.encode(phone);
        // The logged URL carries only the email.
        Log.e("register link-->", AppConfig.apiUrl + "register&email=" + Uri.encode(email));
        // A new queue is created for each request.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("JDN SUCCESS", response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status is compared as text. Android's JSONObject.getString also
                            // turns a numeric 1 into "1", so both forms count as success.
                            if (jsonObject.getString("status").contentEquals("1")) {
                                // A missing "data", "id" or "fullname" throws into the catch
                                // below, and nothing is stored.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String id = data.getString("id");
                                String name = data.getString("fullname");
                                String loginType = "basic";

                                // The name saved is the server's "fullname", while the email saved
                                // is the trimmed one that was typed. remove drops any password
                                // kept from an earlier login. commit writes the changes
                                // synchronously, before MainActivity starts.
                                appHelper.editor.putBoolean(appHelper.isLoggedInKey, true);
                                appHelper.editor.putString(appHelper.userIdKey, id);
                                appHelper.editor.putString(appHelper.keyFullName, name);
                                appHelper.editor.putString(appHelper.keyEmail, email);
                                appHelper.editor.remove(appHelper.keyPassword);
                                appHelper.editor.putString(appHelper.keyLoginType, loginType);
                                appHelper.editor.commit();

                                // The row is inserted only when no user with this email exists, so
                                // registering twice on a device keeps one row. The cursor is
                                // closed either way.
                                Cursor cursor = databaseHelper.getUser(email);
                                if (!cursor.moveToFirst()) {
                                    // The registration reply gives no values for the other
                                    // columns, so they are written as empty strings.
                                    databaseHelper.insertUser(name, email, "", loginType, "", "", "", "", AppHelper.deviceDate());
                                }
                                cursor.close();

                                Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                                // CLEAR_TASK with NEW_TASK empties the back stack, so back from
                                // MainActivity does not return to this screen.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else {
                                showResponseDialog(jsonObject.getString("response"), getResources().getString(R.string.register_failed));
                            }
                        } catch (JSONException ex) {
                            // A malformed reply is only logged; the dialog is already dismissed,
                            // and the user sees no message.
                            Log.e("Register Res", ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("JDN ERROR", error.toString());
                        progressDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
