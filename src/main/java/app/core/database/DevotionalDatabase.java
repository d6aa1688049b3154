/*
 * Stores one devotional per day in devotionals.db, with devodate as the primary key, so a day
 * holds at most one row. insertDevotional writes or overwrites the row of a day, and getDevotional
 * returns a cursor over it, which the caller must close. A change of DATABASE_VERSION drops the
 * table together with every stored day.
 */
package app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The devotionals already fetched, one per day (column "devodate", "yyyy-MM-dd"), for reading
 * them offline.
 */
public class DevotionalDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "devotionals.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "devotionals";

    public DevotionalDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (devodate TEXT PRIMARY KEY, title TEXT, "
                + "excerpt TEXT, img TEXT, full_devo TEXT, further TEXT, confession TEXT, "
                + "r1 TEXT, r2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the devotional of a day, in place of one stored earlier for that day. */
    public boolean insertDevotional(String title, String excerpt, String img, String fullDevo,
                                    String further, String confession, String r1, String r2,
                                    String devodate) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("excerpt", excerpt);
        values.put("img", img);
        values.put("full_devo", fullDevo);
        values.put("further", further);
        values.put("confession", confession);
        values.put("r1", r1);
        values.put("r2", r2);
        values.put("devodate", devodate);
        // CONFLICT_REPLACE deletes the old row with the same devodate and inserts the new one.
        // Every column therefore comes from this call, and a null argument wipes out the value
        // that was stored for that day.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public Cursor getDevotional(String devodate) {
        // The date is matched as exact text, so it must be written in the same format it was
        // stored with. Because devodate is the primary key, the cursor holds zero or one row.
        return getReadableDatabase().query(TABLE, null, "devodate = ?",
                new String[]{devodate}, null, null, null);
    }
}
