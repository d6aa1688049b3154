/*
 * Robolectric tests of two services: the audio player service, started with and without a
 * player=playing extra, and the devotional service, which is expected to save today's entry to the
 * local database and then stop itself. The player test reads the foreground notification and the
 * intent behind its tap; the devotional test waits for the stop, then queries the database by
 * today's date.
 */
package com.fenlato.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;

import com.fenlato.Activity.MainActivity;
import com.fenlato.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.core.database.DevotionalDatabase;

/** The player's foreground service, and the service that keeps today's devotional for offline reading. */
@RunWith(RobolectricTestRunner.class)
public class MediaServicesTest {

    @Test
    public void playingKeepsANotificationThatLeadsBackToTheApp() {
        // Created and started by hand; with the playing extra the service goes to the foreground,
        // so a notification must be recorded.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class,
                new Intent().putExtra("player", "playing")).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification's tap target, read back from its PendingIntent, must open MainActivity.
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // A second instance started without the extra must not enter the foreground.
        AudioPlayerService other = Robolectric.buildService(AudioPlayerService.class, new Intent())
                .create().startCommand(0, 1).get();
        assertNull(shadowOf(other).getLastForegroundNotification());
    }

    @Test
    public void todaysDevotionalIsStoredThenTheServiceStops() throws Exception {
        AppHost.prepare();
        DevotionalService service = Robolectric.buildService(DevotionalService.class).create().startCommand(0, 1).get();
        assertTrue(AppHost.waitUntil(() -> shadowOf(service).isStoppedBySelf()));
        // LocalDate.toString gives the ISO year-month-day form used as the lookup key;
        // try-with-resources closes the cursor.
        try (Cursor cursor = new DevotionalDatabase(service).getDevotional(LocalDate.now().toString())) {
            assertTrue(cursor.moveToFirst());
        }
    }
}
