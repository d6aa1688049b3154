/*
 * Builds a donation-page address from the saved login details and shows that page in a WebView. A
 * progress dialog covers the wait for the first page to finish. onCreate reads the "login"
 * preferences and puts the encoded email, name and locale code after the value that paymentMethod
 * returns. A subclass therefore only has to override that one method to change the page. Links
 * followed on the page load in the same WebView rather than in another app.
 */
package com.fenlato.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlato.R;
import com.fenlato.Util.AppHelper;

/**
 * The backend's donation page in a WebView, as RaveActivity shows the subscription page: for users
 * in Africa (MainActivity opens PartnerStripeActivity for the rest of the world). The page takes no
 * payment here; nothing in the app passes one.
 */
public class PartnerRaveActivity extends AppCompatActivity {

    /**
     * The query string ends with "method=", so paymentMethod's value must come right after it, and
     * each later parameter begins with "&".
     */
    private static final String DONATE_URL = "https://payments.example/donate/?method=";

    private WebView webView;
    ProgressDialog loadingDialog;
    public Toolbar toolbar;

    /** The "method" of the donation page: "rave" (local currencies, Africa). */
    protected String paymentMethod() {
        return "rave";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_subscription);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), this);

        // Missing keys become empty strings, so the URL keeps all four parameters, e.g.
        // "...&email=&name=&country=". Uri.encode turns a name like "A & B" into "A%20%26%20B", so
        // it stays one value.
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String url = DONATE_URL + paymentMethod()
                + "&email=" + Uri.encode(prefs.getString("userEmail", ""))
                + "&name=" + Uri.encode(prefs.getString("userName", ""))
                + "&country=" + Uri.encode(prefs.getString("user_locale_code", ""));

        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getResources().getString(R.string.partner_title));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above; swapping the two would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Shown before loadUrl so it covers the time until the first onPageFinished.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page, including links followed later. Setting the
                // field to null after the first call makes the later calls skip this block. The
                // finishing and destroyed checks avoid dismissing a dialog whose window is already
                // gone.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as the back key.
        onBackPressed();
        return true;
    }
}
