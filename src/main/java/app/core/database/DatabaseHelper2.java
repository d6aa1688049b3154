package app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The users who logged in on this device: name, email, login type, the path of the profile
 * picture on the device (column "local_img_url") and the subscription status, plan and expiry.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "users.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "users";

    public DatabaseHelper2(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // email is UNIQUE, so inserting an email already stored fails. SQLite still allows several
        // rows whose email is null.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "fullname TEXT, email TEXT UNIQUE, password TEXT, login_type TEXT, "
                + "local_img_url TEXT, subscription_status TEXT, subscription_plan TEXT, "
                + "expiry_date TEXT, updated_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored user is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Returns false when the email is already stored or the insert fails, because insert returns
     * -1 in both cases.
     */
    public boolean insertUser(String fullname, String email, String password, String loginType,
                              String localImgUrl, String subscriptionStatus, String subscriptionPlan,
                              String expiryDate, String updatedAt) {
        ContentValues values = new ContentValues();
        values.put("fullname", fullname);
        values.put("email", email);
        values.put("password", password);
        values.put("login_type", loginType);
        values.put("local_img_url", localImgUrl);
        values.put("subscription_status", subscriptionStatus);
        values.put("subscription_plan", subscriptionPlan);
        values.put("expiry_date", expiryDate);
        values.put("updated_at", updatedAt);
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /** The row of the user with this email (no row if there is none). */
    public Cursor getUser(String email) {
        // A null email is looked up as the text "null". The caller closes the cursor.
        return getReadableDatabase().query(TABLE, null, "email = ?",
                new String[]{String.valueOf(email)}, null, null, null);
    }

    /** Sets the subscription status and plan of a user; false if no such user is stored. */
    public boolean updateSubscription(String status, String email, String plan) {
        ContentValues values = new ContentValues();
        values.put("subscription_status", status);
        values.put("subscription_plan", plan);
        // Since email is unique, this changes at most one row.
        return getWritableDatabase().update(TABLE, values, "email = ?",
                new String[]{String.valueOf(email)}) > 0;
    }

    /**
     * Returns false when no user with this email is stored.
     */
    public boolean updateExpiryDate(String expiryDate, String email) {
        ContentValues values = new ContentValues();
        values.put("expiry_date", expiryDate);
        return getWritableDatabase().update(TABLE, values, "email = ?",
                new String[]{String.valueOf(email)}) > 0;
    }

    /** Sets the path of the user's profile picture on the device. */
    public boolean updateProfileImage(String localImgUrl, String email) {
        ContentValues values = new ContentValues();
        values.put("local_img_url", localImgUrl);
        return getWritableDatabase().update(TABLE, values, "email = ?",
                new String[]{String.valueOf(email)}) > 0;
    }

    /** Forgets every stored user (on logout). */
    public boolean clearUserData() {
        // Returns false when the table was already empty.
        return getWritableDatabase().delete(TABLE, null, null) > 0;
    }
}
