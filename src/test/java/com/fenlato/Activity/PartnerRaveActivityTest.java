/*
 * Checks which donation screen the main screen's donate drawer item opens, and which URL that
 * screen loads. The outcome depends on the SIM country and default time zone set before launch. A
 * Kenyan SIM with the Nairobi zone leads to PartnerRaveActivity with a rave URL. A Japanese SIM
 * with the Tokyo zone leads to PartnerStripeActivity, a subclass, with a stripe URL.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The donation pages (PartnerRaveActivity and its PartnerStripeActivity), from the drawer's donate entry. */
@RunWith(RobolectricTestRunner.class)
public class PartnerRaveActivityTest {

    /**
     * Captured when the test instance is built so restoreZone can put it back. donate() changes
     * the JVM-wide default zone, which would otherwise carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A logged-in user on a device with the given SIM country and time zone taps "donate" in the drawer. */
    private static MainActivity donate(String simCountry, String timeZone) {
        Application app = AppHost.prepare();
        // The session keys are written by their literal names rather than through AppHelper's
        // constants.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true)
                .putString("userEmail", "kenji@reader.example").putString("userName", "Kenji Sato").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        // The SIM country and the zone are both set before the activity starts and donate is
        // tapped, so anything read at that point sees them.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        MainActivity main = AppHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_donate, 0);
        return main;
    }

    /**
     * Starts the page with the exact intent the drawer queued and returns the last URL its WebView
     * was asked to load. The bounded type lets the Stripe subclass go through the same helper.
     */
    private static String pageOf(Class<? extends PartnerRaveActivity> screen, Intent intent) {
        PartnerRaveActivity page = AppHost.start(screen, intent);
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void userInAfricaGetsTheRavePage() {
        Intent intent = shadowOf(donate("KE", "Africa/Nairobi")).getNextStartedActivity();
        assertEquals(PartnerRaveActivity.class.getName(), intent.getComponent().getClassName());
        String url = pageOf(PartnerRaveActivity.class, intent);
        // The expected prefix shows the encoding: the email's at sign as %40, the space in the
        // name as %20, and the country code in lower case.
        assertTrue(url, url.startsWith("https://payments.example/donate/?method=rave&email=kenji%40reader.example&name=Kenji%20Sato&country=ke"));
    }

    @Test
    public void userElsewhereGetsTheStripePage() {
        Intent intent = shadowOf(donate("JP", "Asia/Tokyo")).getNextStartedActivity();
        assertEquals(PartnerStripeActivity.class.getName(), intent.getComponent().getClassName());
        // Only the method parameter is checked for the stripe page.
        assertTrue(pageOf(PartnerStripeActivity.class, intent).startsWith("https://payments.example/donate/?method=stripe&"));
    }
}
