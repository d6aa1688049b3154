/*
 * Puts the app in the foreground with an ongoing, low-importance notification that opens
 * MainActivity, but only when the start intent carries the extra "player" set to "playing"; any
 * other start leaves the service as it is. The service cannot be bound, and the system does not
 * restart it after its process is killed.
 */
package com.fenlato.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenlato.Activity.MainActivity;
import com.fenlato.R;

/**
 * Keeps the app in the foreground, with a notification that leads back to it, while audio plays.
 */
public class AudioPlayerService extends Service {

    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check covers a start with no intent; any other "player" value is ignored.
        if (intent != null && "playing".equals(intent.getStringExtra("player"))) {
            // Id 2 keeps this notification apart from the download service's id 1.
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        // Notification channels exist only from API 26; creating one whose id already exists does
        // not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Recent Android versions require a mutability flag on a PendingIntent, and FLAG_IMMUTABLE
        // meets it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.exo_notification_small_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only.
        return null;
    }
}
