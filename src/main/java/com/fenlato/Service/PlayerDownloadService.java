/*
 * Runs the app's media downloads as a foreground service with a progress notification, using the
 * single DownloadManager that App holds. The notification helper is built the first time a
 * notification is needed.
 */
package com.fenlato.Service;

import android.app.Notification;

import androidx.annotation.Nullable;

import com.fenlato.R;
import com.fenlato.Util.App;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import java.util.List;

/**
 * Runs the app's media downloads, showing their progress in a notification while they run.
 */
public class PlayerDownloadService extends DownloadService {

    private static final String CHANNEL_ID = "download_channel";
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    private DownloadNotificationHelper notificationHelper;

    public PlayerDownloadService() {
        // Passes foreground notification id 1, the library's default update interval and the
        // channel name; the 0 means no channel description.
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID,
                R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // All downloads share the manager that App creates lazily, together with its event hub.
        return ((App) getApplication()).getDownloadManager();
    }

    /**
     * No scheduler: downloads waiting for their requirements resume the next time the service runs.
     */
    @Nullable
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // Built lazily, when the library first asks for a notification.
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
        }
        // The nulls mean no tap action and no message text, so only the icon and the download
        // progress show.
        return notificationHelper.buildProgressNotification(this, R.drawable.exo_notification_small_icon, null, null, downloads);
    }
}
