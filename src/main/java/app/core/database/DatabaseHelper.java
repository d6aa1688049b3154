package app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The day cache of server responses: one JSON text per section (for example "home" or
 * "cat_list") and the day ("yyyy-MM-dd") it was stored on.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "json_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "json_cache";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // section is not unique. insertJson keeps one row per section by deleting the old row
        // first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "section TEXT, jsoncontent TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only cached responses are lost here. Later inserts fill the cache again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the JSON of a section for the given day, in place of what the section held before. */
    public boolean insertJson(String section, String json, String date) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the insert are separate steps. If the insert then fails, the section is
        // left with no row and the method returns false.
        db.delete(TABLE, "section = ?", new String[]{section});
        ContentValues values = new ContentValues();
        values.put("section", section);
        values.put("jsoncontent", json);
        values.put("date", date);
        return db.insert(TABLE, null, values) != -1;
    }

    /** The cached row (column "jsoncontent") of a section for the given day; empty if none. */
    public Cursor getJsonCursor(String section, String date) {
        // A row stored on another day does not match, so an old cache reads as empty. Newest rows
        // come first. The caller closes the cursor.
        return getReadableDatabase().query(TABLE, null, "section = ? AND date = ?",
                new String[]{section, date}, null, null, "id DESC");
    }
}
