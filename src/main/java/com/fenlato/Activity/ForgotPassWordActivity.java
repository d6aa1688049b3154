/*
 * The send button validates the email and checks the network before sendResetRequest runs. That
 * method shows a non-cancelable dialog, sends a GET request through Volley and dismisses the
 * dialog on both the answer and the error.
 */
package com.fenlato.Activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * Asks the backend (AppConfig.apiUrl + "forgot&email=..") to reset the password of an email; shows
 * the server's answer and goes back to the login screen when the request was taken.
 */
public class ForgotPassWordActivity extends AppCompatActivity {

    private EditText emailField;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The window runs full screen, hiding the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppHelper.applyWindowStyle(getWindow(), this);

        // A single dialog is created here and reused for each request.
        progressDialog = new ProgressDialog(this);

        emailField = findViewById(R.id.editText_email_forgot_password);
        TextView title = findViewById(R.id.title_forgot_password);
        TextView info = findViewById(R.id.text_forgot_password_info);
        Button sendBtn = findViewById(R.id.button_forgot_password);

        title.setTypeface(AppHelper.typeface);
        info.setTypeface(AppHelper.typeface);
        sendBtn.setTypeface(AppHelper.typeface);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString().trim();
                // The previous error is cleared first, so a now-valid email no longer shows the
                // old message.
                emailField.setError(null);
                // Android's EMAIL_ADDRESS pattern rejects, for example, "name@" before any request
                // is sent.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.requestFocus();
                    emailField.setError(getResources().getString(R.string.please_enter_email));
                } else if (AppHelper.isNetworkAvailable(ForgotPassWordActivity.this)) {
                    sendResetRequest(email);
                } else {
                    Toast.makeText(ForgotPassWordActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void sendResetRequest(String email) {
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be dismissed by the user, so it stays up until the answer or the error
        // handler dismisses it.
        progressDialog.setCancelable(false);

        String url = AppConfig.apiUrl + "forgot&email=" + Uri.encode(email);
        Log.e("forgot password link-->", url);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("JDN SUCCESS", response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's message is shown whatever the status is; only status
                            // "1" closes the screen and returns to the previous one.
                            Toast.makeText(ForgotPassWordActivity.this, jsonObject.getString("response"), Toast.LENGTH_LONG).show();
                            if (jsonObject.getString("status").contentEquals("1")) {
                                finish();
                            }
                        } catch (JSONException ex) {
                            // A malformed answer is only logged; the dialog is already dismissed,
                            // and the user stays on the form.
                            Log.e("Forgot Res", ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("JDN ERROR", error.toString());
                        progressDialog.dismiss();
                        // A network failure shows a generic error, and the form stays filled in
                        // for another try.
                        Toast.makeText(ForgotPassWordActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        queue.add(stringRequest);
    }
}
