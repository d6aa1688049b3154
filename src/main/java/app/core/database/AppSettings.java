package app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The days on which the devotional of the day was read.
 */
public class AppSettings extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "settings.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "read_dates";

    public AppSettings(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // read_date is the primary key, so each day is stored at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (read_date TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every recorded day is lost when the version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Records that the devotional was read on this day (once per day). */
    public boolean saveReadDate(String date) {
        ContentValues values = new ContentValues();
        values.put("read_date", date);
        // A day already stored is ignored rather than replaced. In that case the insert returns
        // -1, so the method returns false.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }
}
