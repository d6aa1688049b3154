package com.fenlato.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import app.model.AudioItem;
import app.model.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class SessionAndParsingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void whatLoginWritesIsWhatTheOtherScreensRead() {
        // as LoginActivity stores a successful login
        AppHelper login = new AppHelper(context);
        login.editor.putBoolean(login.isLoggedInKey, true);
        login.editor.putString(login.userIdKey, "7");
        login.editor.putString(login.keyFullName, "花子");
        login.editor.putString(login.keyEmail, "hana@example.com");
        login.editor.commit();

        // as MainActivity, SupportActivity and the subscription screens read it
        SharedPreferences read = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertEquals("hana@example.com", read.getString("userEmail", null));
        assertEquals("花子", read.getString("userName", null));
        assertEquals("7", read.getString("profileId", null));
        AppHelper drawer = new AppHelper(context);
        assertTrue(drawer.prefs.getBoolean(drawer.isLoggedInKey, false));
        assertEquals("7", drawer.prefs.getString(drawer.userIdKey, null));
        // no subscription counts as active until the server says so
        assertEquals("inactive", read.getString("subscription_status", null));
        read.edit().putString("subscription_status", "active").commit();
        AppHelper.checkSession();
        assertEquals("active", read.getString("subscription_status", null));
    }

    @Test
    public void theAudioListJsonBecomesAudioItems() throws Exception {
        JSONArray audio = new JSONObject("{\"audio\":[{\"id\":\"20240602\",\"title\":\"朝の朗読\","
                + "\"detail\":\"短い朝の朗読。\",\"date\":\"2024-06-02\","
                + "\"image\":\"https://cms.readerapp.example/media/cover-red.png\","
                + "\"url\":\"https://cms.readerapp.example/media/tone-a.wav\"}]}").getJSONArray("audio");

        ArrayList<AudioItem> items = AppUtils.parseAudioItems(context, audio);

        assertEquals(1, items.size());
        AudioItem item = items.get(0);
        assertEquals("朝の朗読", item.title);
        assertEquals("2024-06-02", item.date);
        assertEquals("短い朝の朗読。", item.getDetail());
        assertEquals("https://cms.readerapp.example/media/cover-red.png", item.getImageUrl());
        assertEquals("https://cms.readerapp.example/media/tone-a.wav", item.getUri().toString());
    }

    @Test
    public void theVideoGroupsJsonBecomesVideoItemsThatOpenThePlayer() throws Exception {
        JSONArray travels = new JSONObject("{\"TV_APP\":{\"rhapsody_travels\":[{\"videoid\":\"601\","
                + "\"title\":\"Islands of the South\",\"description\":\"A journey by boat.\","
                + "\"thumbnail\":\"https://cms.readerapp.example/media/thumb-grey.png\","
                + "\"url\":\"https://cms.readerapp.example/media/clip.mp4\"}]}}")
                .getJSONObject("TV_APP").getJSONArray("rhapsody_travels");

        ArrayList<VideoItem> items = AppUtils.parseVideoItems(context, travels);

        assertEquals(1, items.size());
        VideoItem video = items.get(0);
        assertEquals(601, video.id);
        assertEquals("Islands of the South", video.getTitle());
        assertEquals("A journey by boat.", video.getDetail());
        assertEquals("https://cms.readerapp.example/media/thumb-grey.png", video.getImageUrl());
        assertNull(video.date);
        assertEquals("https://cms.readerapp.example/media/clip.mp4",
                video.createIntent(context, false, "default").getStringExtra("stream_url"));
    }

    @Test
    public void theAudioListStartsAtThisMonthAndPagesBackToJanuary() {
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, AppUtils.getMonthsRemaining());
    }
}
