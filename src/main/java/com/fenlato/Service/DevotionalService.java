/*
 * Looks up today's date in the devotional database and, when no row is found, fetches that date's
 * devotionals over HTTP and stores the last one under the same date string. The service stops
 * itself with its own startId on each path: at once when a row exists, or later from the success
 * or failure callback, so a newer start is not ended by an older request.
 */
package com.fenlato.Service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.fenlato.Util.AppConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.database.DevotionalDatabase;
import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores today's devotional in the local database, when it is not there yet, so that the home
 * screen can show it offline later in the day; then stops.
 */
public class DevotionalService extends Service {

    private static final String TAG = "DevotionalService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The same date string is the lookup key and the stored date, so the check and the insert
        // agree.
        final String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        final DevotionalDatabase devotionalDb = new DevotionalDatabase(this);
        Cursor cursor = devotionalDb.getDevotional(todayDate);
        // moveToFirst is true only when at least one row exists for the date.
        boolean stored = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        if (stored) {
            // stopSelf(startId) stops the service only if no newer start has arrived since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        String url = "https://api.devoapi.example/?lang=" + AppConfig.language + "&devotional&date=" + todayDate;
        // The request is asynchronous, so this method returns at once and the service keeps
        // running until a callback stops it.
        new AsyncHttpClient().get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONArray devotionals = new JSONObject(new String(response)).getJSONArray("devotionals");
                    if (devotionals.length() > 0) {
                        // When several devotionals come back, the last one is stored; with 3
                        // entries that is index 2.
                        JSONObject devotional = devotionals.getJSONObject(devotionals.length() - 1);
                        // A missing key throws JSONException before the insert, so nothing is
                        // stored.
                        devotionalDb.insertDevotional(devotional.getString("title"), devotional.getString("excerpt"),
                                devotional.getString("photo_link"), devotional.getString("content_body"),
                                devotional.getString("further_study"), devotional.getString("confession_or_prayer"),
                                devotional.getString("one_yearbb"), devotional.getString("two_yearbb"), todayDate);
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and the service still stops below.
                    Log.e(TAG, e.toString());
                }
                stopSelf(startId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Nothing is stored on failure, so the next start tries again.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
