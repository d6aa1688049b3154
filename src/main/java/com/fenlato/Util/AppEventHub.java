/*
 * Keeps a map from media URI to its latest Download, filled once from the manager's index and then
 * updated by the manager's change and removal events. After each event every registered listener
 * is told, and screens look up a URI's request through getDownloadRequest.
 */
package com.fenlato.Util;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks the downloads of the app's DownloadManager and tells the registered screens when they
 * change.
 */
public class AppEventHub {

    private static final String TAG = "AppEventHub";

    public interface AppEventListener {
        void onDataChanged();
    }

    /**
     * A copy-on-write set lets a listener unregister during notification without a
     * ConcurrentModificationException, and adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<AppEventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by request URI, so a later download of the same URI replaces the earlier entry.
     */
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public AppEventHub(DownloadManager downloadManager) {
        // Registering before the index is read means changes from then on reach the map.
        downloadManager.addListener(new DownloadManagerListener());
        // try-with-resources closes the cursor even when reading fails.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            // On failure the map keeps what was read so far and is filled by later events.
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    public void register(AppEventListener listener) {
        listeners.add(listener);
    }

    public void unregister(AppEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The stored request for the URI, or null when it was never downloaded or its download failed.
     */
    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        // A queued, running or completed download returns its request; a failed one returns null,
        // the same as an unknown URI.
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    private void notifyListeners() {
        for (AppEventListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    private class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
            // Each change replaces the entry with the newest state of that download.
            downloads.put(download.request.uri, download);
            notifyListeners();
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            downloads.remove(download.request.uri);
            notifyListeners();
        }
    }
}
