package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The donation pages (PartnerRaveActivity and its PartnerStripeActivity), from the drawer's donate entry. */
@RunWith(RobolectricTestRunner.class)
public class PartnerRaveActivityTest {

    /** A logged-in user of the given continent taps "donate" in the drawer. */
    private static MainActivity donate(String continent) {
        Application app = AppHost.prepare();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true)
                .putString("userEmail", "kenji@reader.example").putString("userName", "Kenji Sato")
                .putString("user_locale_code", "JP").putString("user_locale_continent", continent).commit();
        MainActivity main = AppHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_donate, 0);
        return main;
    }

    private static String pageOf(Class<? extends PartnerRaveActivity> screen, Intent intent) {
        PartnerRaveActivity page = AppHost.start(screen, intent);
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void userInAfricaGetsTheRavePage() {
        Intent intent = shadowOf(donate("Africa")).getNextStartedActivity();
        assertEquals(PartnerRaveActivity.class.getName(), intent.getComponent().getClassName());
        String url = pageOf(PartnerRaveActivity.class, intent);
        assertTrue(url, url.startsWith("https://payments.example/donate/?method=rave&email=kenji%40reader.example&name=Kenji%20Sato&country=JP"));
    }

    @Test
    public void userElsewhereGetsTheStripePage() {
        Intent intent = shadowOf(donate("Asia")).getNextStartedActivity();
        assertEquals(PartnerStripeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(pageOf(PartnerStripeActivity.class, intent).startsWith("https://payments.example/donate/?method=stripe&"));
    }
}
