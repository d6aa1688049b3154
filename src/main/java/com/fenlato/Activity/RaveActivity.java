/*
 * Shows a subscription page from the "url" intent extra in a WebView under a toolbar, with a
 * loading dialog that closes when the first page finishes. The plan values it receives (month,
 * year, three-month, currency, country) are kept only so that leaving the screen can reopen
 * SubscriptionOtherActivity with them. Both the toolbar up arrow and the back button take that
 * route.
 */
package com.fenlato.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlato.R;

public class RaveActivity extends AppCompatActivity
{
    private WebView webView;
    ProgressDialog loadingDialog;
    public Toolbar toolbar;
    /**
     * Copied from the intent in onCreate and sent back unchanged on back navigation.
     */
    String month,year,currency,country,threeMonth;
    String monthKey="mnt";
    String yearKey="yr";
    String threeMonthKey="threemonth";
    String currencyKey="cur";
    String countryKey="country";
    String fromKey="from";
    String url;
    String urlKey="url";
    private static SharedPreferences prefs;


    @Override
    public void onBackPressed() {
        // super finishes this activity; the new intent then rebuilds the subscription screen with
        // the same plan values and from set to "RaveActivity".
        super.onBackPressed();
        Intent intent=new Intent(this,com.fenlato.Activity.SubscriptionOtherActivity.class);
        intent.putExtra(monthKey,month);
        intent.putExtra(yearKey,year);
        intent.putExtra(threeMonthKey,threeMonth);
        intent.putExtra(currencyKey,currency);
        intent.putExtra(countryKey,country);
        intent.putExtra(fromKey,"RaveActivity");
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview_subscription);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON );
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        prefs.edit();
        month=getIntent().getStringExtra(monthKey);
        year=getIntent().getStringExtra(yearKey);
        currency=getIntent().getStringExtra(currencyKey);
        country=getIntent().getStringExtra(countryKey);
        threeMonth=getIntent().getStringExtra(threeMonthKey);
        // The page to open; it comes only from the intent.
        url=getIntent().getStringExtra(urlKey);
        toolbar = findViewById(R.id.toolbar_profile);

        toolbar.setTitle("申し込み");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        webView = findViewById(R.id.webView);
        // JavaScript is enabled, and wide-viewport and overview mode fit the page to the screen
        // width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings =webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        loadingDialog=new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();

        loadingDialog.getOwnerActivity();
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // only dismiss while the owning activity is still alive
                if (loadingDialog!=null && loadingDialog.isShowing() ) {
                    // Unwraps the dialog's context to reach the activity it was created with, and
                    // dismisses only while that activity is neither finishing nor destroyed.
                    Context context = ((ContextWrapper)loadingDialog.getContext()).getBaseContext();
                    if (context instanceof Activity) {
                        if (!((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
                            loadingDialog.dismiss();
                    } else
                        loadingDialog.dismiss();
                }
                // Cleared after the first finished page, so later pages skip the dismissal check.
                loadingDialog=null;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded inside this WebView rather than handed to another app.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }


        });
        webView.loadUrl(url);


    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow follows the same path back to SubscriptionOtherActivity.
        onBackPressed();
        return true;
    }
}
