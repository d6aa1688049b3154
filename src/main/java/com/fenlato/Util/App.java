/*
 * Sets up the application: initialises Firebase and works out the user agent that every HTTP
 * source sends. It builds the data source and renderer factories for the players, and creates the
 * download cache, database provider, download manager and event hub lazily, through synchronized
 * getters, so each exists once. Playback reads the same cache the download manager writes to,
 * which is how downloaded media plays offline.
 */
package com.fenlato.Util;

import android.app.Application;

import com.fenlato.R;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The application: builds the media factories the players use, and owns the download cache,
 * the download manager and the event hub that tracks its downloads.
 */
public class App extends Application {

    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    private String userAgent;
    private DatabaseProvider databaseProvider;
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private AppEventHub eventHub;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialised before anything else in the app starts.
        FirebaseApp.initializeApp(this);
        // Factories built from userAgent must be created after onCreate has set it.
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
    }

    /**
     * Reads what is already in the download cache and streams everything else over HTTP.
     */
    public DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSourceFactory opens local files, assets and content URIs itself and passes
        // HTTP(S) URIs to the given factory.
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
        // With no write sink, streaming never adds to the cache, so only downloads fill it;
        // FLAG_IGNORE_CACHE_ON_ERROR falls back to the network when reading the cache fails.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        // PREFER tries extension renderers before the built-in ones; ON keeps them only as a
        // fallback after the built-in ones.
        int extensionRendererMode = preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * Both getters initialise the manager first, so the hub always tracks this exact manager.
     */
    public AppEventHub getEventHub() {
        initDownloadManager();
        return eventHub;
    }

    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
    }

    /**
     * synchronized so two threads cannot create two managers and two hubs.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this, getDatabaseProvider(), getDownloadCache(),
                    buildHttpDataSourceFactory(), Executors.newFixedThreadPool(6));
            eventHub = new AppEventHub(downloadManager);
        }
    }

    /**
     * One provider backs both the cache index and the download index.
     */
    private synchronized DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * SimpleCache allows only one instance per folder at a time, so this must stay a single shared
     * cache.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            // getExternalFilesDir returns null when external storage is unavailable; internal
            // storage is then used.
            File directory = getExternalFilesDir(null);
            if (directory == null) {
                directory = getFilesDir();
            }
            downloadCache = new SimpleCache(new File(directory, DOWNLOAD_CONTENT_DIRECTORY),
                    new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }
}
