/*
 * Opens the launched main activity's settings screen through the drawer menu, taps the
 * alternate-mode switch, then starts a search for "faith" and checks that its main layout is
 * painted black. The switch reaches other screens through the static AppHelper.alternateMode flag,
 * which the after-test method sets back to false.
 */
package com.fenlato.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.fenlato.Activity.MainActivity;
import com.fenlato.Activity.SearchActivity;
import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's settings, and the screens that read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Runs after each test, pass or fail, so the flag the switch set does not stay true for the
     * next test.
     */
    @After
    public void defaultLook() {
        AppHelper.alternateMode = false;
    }

    @Test
    public void settingsReachTheBookLists() throws Exception {
        Application app = AppHost.prepare();
        MainActivity main = AppHost.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // Waits for a view of the settings layout, since the fragment's views exist only after the
        // menu action's transaction has run.
        AppHost.waitUntil(() -> main.findViewById(R.id.switch_extension_decoder_settings) != null);

        main.findViewById(R.id.switch_alternate_mode_settings).performClick();
        // Runs the tasks the click left on the main looper before the search screen is built, so
        // that screen reads the changed setting.
        shadowOf(main.getMainLooper()).idle();

        SearchActivity search = AppHost.start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("search", "faith"));
        // The background is cast to ColorDrawable, so a background of any other kind fails with
        // ClassCastException rather than an assertion.
        assertEquals(Color.BLACK, ((ColorDrawable) search.findViewById(R.id.linearLayout_main).getBackground()).getColor());
    }
}
