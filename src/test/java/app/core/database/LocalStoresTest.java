/*
 * Checks two SQLite helpers on Robolectric's application context. DatabaseHelper keeps JSON
 * responses by section and day; DatabaseHelper2 keeps users, looked up by email. Each test closes
 * every cursor it opens, through count() where only the number of rows matters.
 */
package app.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDayCacheGivesOnlyTheAskedDaysRowOfASection() {
        DatabaseHelper cache = new DatabaseHelper(context);
        // Rows for two days and two sections. The later "home" row for 2024-06-02 is the one the
        // query below must return on its own.
        cache.insertJson("home", "{\"day\":1}", "2024-06-01");
        cache.insertJson("cat_list", "{\"cats\":1}", "2024-06-02");
        cache.insertJson("home", "{\"day\":2}", "2024-06-02");

        Cursor today = cache.getJsonCursor("home", "2024-06-02");
        assertEquals(1, today.getCount());
        today.moveToFirst();
        assertEquals("{\"day\":2}", today.getString(today.getColumnIndex("jsoncontent")));
        today.close();
        // yesterday's home JSON is gone, and another section's row of today is not given
        assertEquals(0, count(cache.getJsonCursor("home", "2024-06-01")));
        // Asking for a section that was never stored, on a day that has other sections' rows,
        // gives no row.
        assertEquals(0, count(cache.getJsonCursor("popular", "2024-06-02")));
        cache.close();
    }

    @Test
    public void aUserIsFoundByEmailWithItsPicturePath() {
        DatabaseHelper2 users = new DatabaseHelper2(context);
        // insertUser returns true when the row is added; the fifth argument is the picture path
        // read back from the local_img_url column.
        assertTrue(users.insertUser("花子", "hana@example.com", "pw1", "basic", "/sdcard/hana.jpg",
                "inactive", "", "", "2024-06-02"));
        users.insertUser("太郎", "taro@example.com", "pw2", "basic", "", "", "", "", "2024-06-02");

        Cursor cursor = users.getUser("hana@example.com");
        assertTrue(cursor.moveToFirst());
        assertEquals("/sdcard/hana.jpg", cursor.getString(cursor.getColumnIndex("local_img_url")));
        cursor.close();
        assertEquals(0, count(users.getUser("nobody@example.com")));
        // A null email finds no row rather than throwing.
        assertEquals(0, count(users.getUser(null)));

        assertTrue(users.updateSubscription("active", "hana@example.com", "monthly"));
        // updateSubscription returns true for a known email and false when no user has that email.
        assertFalse(users.updateSubscription("active", "nobody@example.com", "monthly"));
        users.clearUserData();
        // After clearUserData, the email found before gives no row.
        assertEquals(0, count(users.getUser("hana@example.com")));
        users.close();
    }

    /**
     * Returns a cursor's row count and closes the cursor.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
