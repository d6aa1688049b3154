/*
 * Starts RaveActivity with the amount, currency, country and URL extras its caller passes. It
 * checks that the WebView loads exactly the given URL, and that back starts
 * SubscriptionOtherActivity marked as coming from RaveActivity, with the currency handed back.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaveActivityTest {

    @Test
    public void thePaymentPageLoadsAndBackReturnsToThePlans() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://payments.example/subscription/mobile.php?email=aiko@reader.example&amount=917";
        // as SubscriptionOtherActivity starts it
        RaveActivity activity = AppHost.start(RaveActivity.class, new Intent(context, RaveActivity.class)
                .putExtra("mnt", "917").putExtra("cur", "RWF").putExtra("country", "rw").putExtra("url", url));
        // The URL is loaded unchanged, with the other extras not appended to it.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.onBackPressed();
        // Back queues a start of the plans screen carrying a "from" extra and the same "cur" value
        // that came in.
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionOtherActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("RaveActivity", plans.getStringExtra("from"));
        assertEquals("RWF", plans.getStringExtra("cur"));
    }
}
