/*
 * Runs the login screen, checking the typed email and password and posting them to the login API
 * with Volley. On a success reply it saves the session through AppHelper, adds a local user row if
 * none exists, and applies the remember-me choice. It then either returns to the calling screen or
 * opens MainActivity. The remember-me values live in the "mypref" preferences behind static fields
 * that onCreate must set before any listener or callback uses them. The static
 * AppHelper.returnToCaller flag decides where both the continue button and a successful login go.
 */
package com.fenlato.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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
import androidx.core.content.ContextCompat;

import cn.refactor.library.SmoothCheckBox;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    private EditText emailField, passwordField;
    private ProgressDialog progressDialog;
    private AppHelper appHelper;
    /**
     * The click handler copies email and password from the fields before it calls attemptLogin,
     * which reads these fields rather than the views. loginType is set to "basic" only when a
     * login succeeds, and is then written to both the session and the local user row.
     */
    private String email, password, loginType;
    TextView rememberMeTitle, accountTitle;

    /**
     * These are static and shared by every instance, assigned in onCreate. The checkbox listener
     * and the login success path both write through the same editor.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    DatabaseHelper2 databaseHelper;

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Inflates the blue response layout into an AlertDialog and fills in its title and message.
     * The dialog closes when OK is tapped.
     */
    private void showResponseDialog(final String message, String title, String result){
        // The content root is passed only as the inflate parent (attachToRoot false), so the
        // layout's root params resolve without the view being added to the screen.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog_response_blue, viewGroup, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView titleTxt = dialogView.findViewById(R.id.txt_response_title);
        TextView alertMsg = dialogView.findViewById(R.id.txt_response_content);


        alertMsg.setText(message);
        titleTxt.setText(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(result.equals("true")){

                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fullscreen and portrait are set right after the content view, before the shared window
        // style is applied.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppHelper.applyWindowStyle(getWindow(), this);

        //Init
        appHelper = new AppHelper(this);
        databaseHelper = new DatabaseHelper2(this);

        // Permissions are requested before anything else is set up, and the reply arrives later in
        // onRequestPermissionsResult.
        checkPermissions();

        // The "mypref" file holds the remember-me keys pref_email, pref_password and pref_check.
        // The editor is kept so the listeners below can write without fetching it again.
        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        progressDialog = new ProgressDialog(this);

        emailField = findViewById(R.id.editText_email_login_activity);
        passwordField = findViewById(R.id.editText_password_login_activity);
        rememberMeTitle = findViewById(R.id.text_reme_title);
        accountTitle = findViewById(R.id.title_acc);


        Button loginBtn = findViewById(R.id.button_login_activity);
        TextView textViewSignUp = findViewById(R.id.textView_signup_login);
        final Button continueBtn = findViewById(R.id.button_skip_login_activity);
        TextView forgetPasswordTV = findViewById(R.id.textView_forget_password_login);
        final SmoothCheckBox rememberMe = findViewById(R.id.checkbox_login_activity);
        // The checkbox listener is attached only after the saved state is restored below, so
        // restoring the box does not write to the preferences again.
        rememberMe.setChecked(false);

        rememberMeTitle.setTypeface(AppHelper.typeface);
        continueBtn.setTypeface(AppHelper.typeface);
        loginBtn.setTypeface(AppHelper.typeface);
        textViewSignUp.setTypeface(AppHelper.typeface);
        forgetPasswordTV.setTypeface(AppHelper.typeface);
        accountTitle.setTypeface(AppHelper.typeface);

        // When pref_check is true, the saved email and password refill the form. Otherwise the
        // form starts empty and unchecked.
        if (prefs.getBoolean("pref_check", false)){
            emailField.setText(prefs.getString("pref_email", null));
            passwordField.setText(prefs.getString("pref_password", null));
            rememberMe.setChecked(true);
        } else {
            emailField.setText("");
            passwordField.setText("");
            rememberMe.setChecked(false);
        }


        // Checking the box saves whatever the fields hold right now, even before any login.
        // Unchecking only clears pref_check and leaves the stored email and password until a
        // successful login removes them. commit() writes synchronously.
        rememberMe.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                Log.d("SmoothCheckBox", String.valueOf(isChecked));

                if (isChecked) {
                    Log.e("login status-->", "login using shared prefs");
                    prefsEditor.putString("pref_email", emailField.getText().toString());
                    prefsEditor.putString("pref_password", passwordField.getText().toString());
                    prefsEditor.putBoolean("pref_check", true);
                    prefsEditor.commit();

                } else {
                    prefsEditor.putBoolean("pref_check", false);
                    prefsEditor.commit();
                }

            }
        });



        // The current field text is captured into the email and password fields before validation,
        // because attemptLogin reads those fields rather than the views.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CAll attemptLogin Function

                email = emailField.getText().toString();
                password = passwordField.getText().toString();

                attemptLogin(rememberMe);

            }
        });

        textViewSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // If another screen set returnToCaller, the flag is cleared and this screen goes back to
        // that caller. Otherwise it opens registration and finishes itself, so Back does not
        // return here.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppHelper.returnToCaller) {
                    AppHelper.returnToCaller = false;

                    LoginActivity.this.onBackPressed();
                } else {                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    LoginActivity.this.finish();
                }
            }
        });

        forgetPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassWordActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Code 101 matches the request in checkPermissions, and only the first result is inspected. An
     * empty result array, as when the request is interrupted, counts as denied and clears the
     * shared storagePermissionGranted flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 101) {
            boolean allPermissionAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!allPermissionAccepted) {
                Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                AppHelper.storagePermissionGranted = false;
            } else {
                AppHelper.storagePermissionGranted = true;
            }
        }
    }

    /**
     * When the check reports not granted, API 23 and later ask for the four permissions with code
     * 101 and get the answer in onRequestPermissionsResult. Older versions grant at install, so
     * the flag is set true directly.
     */
    public void checkPermissions() {
        final String permissionsNeeded = android.Manifest.permission.WRITE_EXTERNAL_STORAGE  +
                "android.permission.WRITE_INTERNAL_STORAGE" +
                android.Manifest.permission.READ_EXTERNAL_STORAGE +
                Manifest.permission.READ_PHONE_STATE;
        if(ContextCompat.checkSelfPermission(this, permissionsNeeded) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                "android.permission.WRITE_INTERNAL_STORAGE",
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        101);
            } else {
                AppHelper.storagePermissionGranted = true;
            }
        }
    }


    /**
     * Returns 1 only for a non-blank string made solely of ASCII letters and digits, and 0
     * otherwise. For example, "abc123" gives 1, "abc 123" gives 0 because the space matches
     * [^A-Za-z0-9], and null or "   " gives 0.
     */
    public int validatePassword(String string) {
        if (string != null && !string.trim().isEmpty()) {
            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
            Matcher matcher = pattern.matcher(string);
            boolean result = matcher.find();
            if (result) {
                System.out.println("There is a special character in my string ");
                return 0;
            } else {
                System.out.println("There is no special char.");
                return 1;
            }
        } else {
            System.out.println("Incorrect format of string");
            return 0;
        }
    }


    //Attempt Login
    public void attemptLogin(SmoothCheckBox rememberMeChkBox) {
        //Reset Errors
        emailField.setError(null);
        // Errors from an earlier attempt are cleared first. The checks then run in order (email
        // format, empty password, password characters, network), and the first one that fails sets
        // its error and focus, so no request is sent.
        passwordField.setError(null);

        //Checks
        //checkif valid email format
        if (!isValidEmail(email) || email.isEmpty()) {

            emailField.requestFocus();
            emailField.setError(getResources().getString(R.string.please_enter_email));
        } else if (password.isEmpty()) {        //check if password isEmpty

            passwordField.requestFocus();
            passwordField.setError(getResources().getString(R.string.please_enter_password));
        } else if (validatePassword(password)==0) {
            passwordField.requestFocus();
            passwordField.setError("Only Numbers and Letters allowed");

        } else {
            //check network
            if (AppHelper.isNetworkAvailable(this))
                sendLoginRequest(email, password, rememberMeChkBox);
            else
                Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows a progress dialog the user cannot dismiss. Every path through the callbacks (success,
     * wrong credentials, bad JSON, network error) dismisses it.
     */
    public void sendLoginRequest(final String email, final String password, final SmoothCheckBox rememberMeCheckBox) {
        //show progress dialog
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        Log.e("login status-->", "checking server for credentials");

        // Only the URI-encoded email goes in the query string. The password travels in the POST
        // form body through getParams.
        String url = AppConfig.apiUrl + "login&email=" + Uri.encode(email);
        // The password is left out of the logged link
        Log.e("login login link-->", AppConfig.apiUrl + "login&email=" + Uri.encode(email));
        // A new queue is built on the application context for each attempt, so it does not hold a
        // reference to this activity.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("JDN SUCCESS", response);
                        try {
                            // The reply must be JSON with a string "status". "1" means success and
                            // any other value shows the failure dialog. Unparseable JSON or a
                            // missing key throws, and the catch below reports a network error.
                            JSONObject jsonObject = new JSONObject(response);
                            String loginRes = jsonObject.getString("status");
                            if (loginRes.contentEquals("1")) {
                                progressDialog.dismiss();
                                Log.e("Login Status " + 1, loginRes);
                                // The reply is parsed again to take its "data" object, which must
                                // contain id, fullname and email.
                                jsonObject = new JSONObject(response).getJSONObject("data");
                                String id = jsonObject.getString("id");
                                String fullname = jsonObject.getString("fullname");
                                // The value is discarded, but a reply without data.email throws
                                // here and jumps to the catch before anything is saved.
                                jsonObject.getString("email");
                                loginType = "basic";

                                //Save to appData
                                appHelper.editor.putBoolean(appHelper.isLoggedInKey, true);
                                appHelper.editor.putString(appHelper.userIdKey, id);
                                appHelper.editor.putString(appHelper.keyFullName, fullname);
                                appHelper.editor.putString(appHelper.keyEmail, email);
                                appHelper.editor.remove(appHelper.keyPassword);
                                appHelper.editor.putString(appHelper.keyLoginType, loginType);
                                appHelper.editor.commit();        //must do to save


                                // A local user row is inserted only when getUser finds none for
                                // this email. The new row gets blank values except name, email,
                                // login type and the device date. The cursor is closed whichever
                                // branch runs.
                                Cursor cursor = databaseHelper.getUser(email);
                                if (cursor.moveToFirst()&&cursor.getCount()!=0) {
                                    Log.e("sqlite check", "do nothing");

                                } else {

                                    String updatedAt = AppHelper.deviceDate();
                                    if (databaseHelper.insertUser(fullname, email, "", loginType, "", "", "","",updatedAt)) {

                                        Log.e("sqlite check", "insert ok");

                                    } else
                                        Log.e("sqlite check", "somethign wrong");
                                }
                                cursor.close();

                                // Remember-me is settled from the box at the moment of success.
                                // Checked saves the current field text, and unchecked removes both
                                // saved credentials and clears pref_check.
                                if (rememberMeCheckBox.isChecked()) {
                                    prefsEditor.putString("pref_email", emailField.getText().toString());
                                    prefsEditor.putString("pref_password", passwordField.getText().toString());
                                    prefsEditor.putBoolean("pref_check", true);
                                } else {
                                    prefsEditor.remove("pref_email").remove("pref_password").putBoolean("pref_check", false);
                                }
                                prefsEditor.commit();

                                // The fields are cleared only after the preferences have read
                                // their text. Doing it earlier would save empty credentials.
                                emailField.setText("");
                                passwordField.setText("");

                                // When called from another screen, the flag is reset and
                                // MainActivity's appSync adapter, if it exists, is told to refresh
                                // before going back. Otherwise MainActivity starts in a fresh
                                // task, which removes this login screen from the back stack.
                                if (AppHelper.returnToCaller) {
                                    AppHelper.returnToCaller = false;
                                    if (MainActivity.appSync != null)
                                        MainActivity.appSync.notifyDataSetChanged();
                                    LoginActivity.this.onBackPressed();
                                } else {
                                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                    //Clear all activities and start new task
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                }

                            } else {
                                // Any status other than "1" is treated as wrong credentials.
                                progressDialog.dismiss();
                                Log.e("Login Status " + 0, loginRes);
                                showResponseDialog("Your email or password is incorrect. Please try again", "Login Failed", "false");
                            }
                        } catch (JSONException ex) {
                            Log.e("Login Res", ex.toString());
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A Volley error, such as a timeout or an HTTP error status, is only logged
                    // and the dialog dismissed. The user stays on the form.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("JDN ERROR", error.toString());
                        progressDialog.dismiss();
                    }
                }
        ) {
            // Volley sends these params as the form-encoded body of the POST.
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
