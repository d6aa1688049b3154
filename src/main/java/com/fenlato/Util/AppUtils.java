package com.fenlato.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

import app.model.AudioItem;
import app.model.VideoItem;

/**
 * Small shared helpers: the last server responses kept in preferences (shown before the network
 * answers), the player settings, the parsing of audio and video items, dp conversion and the
 * number of months of audio that can be paged back through.
 */
public class AppUtils {

    /**
     * Server responses and player settings live in separate preference files, so the same key in
     * each names a different value.
     */
    private static final String RESPONSES = "responses";
    private static final String SETTINGS = "settings";

    /** Keeps a server response under a key. */
    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background, but a loadString right after, in the same
        // process, already sees the new value.
        context.getSharedPreferences(RESPONSES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The response kept under a key, or null. */
    public static String loadString(Context context, String key) {
        return context.getSharedPreferences(RESPONSES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveSetting(Context context, String key, String value) {
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String loadSetting(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Video items from a JSON array of objects with "videoid", "title", "thumbnail",
     * "description" and "url".
     */
    public static ArrayList<VideoItem> parseVideoItems(Context context, JSONArray array) throws JSONException {
        ArrayList<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // A missing field throws JSONException and a non-numeric "videoid" throws
            // NumberFormatException; either one fails the whole list, not just that item.
            items.add(new VideoItem(Integer.parseInt(obj.getString("videoid")),
                    obj.getString("title"),
                    null,
                    obj.getString("thumbnail"),
                    obj.getString("description"),
                    Uri.parse(obj.getString("url")),
                    null, null, null, null, null));
        }
        return items;
    }

    /**
     * Audio items from a JSON array of objects with "id", "title", "detail", "date"
     * ("yyyy-MM-dd"), "image" and "url".
     */
    public static ArrayList<AudioItem> parseAudioItems(Context context, JSONArray array) throws JSONException {
        ArrayList<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // The constructor takes "date" third and "detail" fifth, which is not the order the
            // JSON fields are listed in.
            items.add(new AudioItem(Integer.parseInt(obj.getString("id")),
                    obj.getString("title"),
                    obj.getString("date"),
                    obj.getString("image"),
                    obj.getString("detail"),
                    Uri.parse(obj.getString("url")),
                    null, null, null, null, null));
        }
        return items;
    }

    /**
     * The result is not rounded: for example, 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The months of this year whose audio can be listed, the current one included: the current
     * month's number (1 to 12), which the audio list asks for first before paging back.
     */
    public static int getMonthsRemaining() {
        // Calendar.MONTH counts from 0 for January, so the +1 is needed; in March this returns 3.
        // The month is read in the device's default time zone.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
