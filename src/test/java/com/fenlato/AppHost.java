package com.fenlato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.Backend;

/**
 * The app's host in the tests: what a device and the manifest merger give the app (the library
 * providers, no Custom Tabs browser), the backend replacement, and a wait for network answers.
 */
public class AppHost {

    /** Call before an activity starts. */
    public static Application prepare() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // as on a device with no Custom Tabs browser: the warm-up bind fails
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // the merged manifest of a device build declares Picasso's provider, which sets its context
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a new process on a device: no broadcast manager left over from an earlier test's app
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return app;
    }

    /**
     * Prepares the host, then takes the screen through create, start and resume with setup().
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        prepare();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, or about 15 s have passed. */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        // 150 rounds with a 100 ms sleep each make about 15 s, plus the time each idle takes.
        for (int i = 0; i < 150; i++) {
            // Runs posted work, such as answers delivered to the main thread, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        // Returns false rather than throwing, so the caller's assertion reports the failure.
        return false;
    }
}
