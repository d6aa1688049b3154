/*
 * Keeps one row per downloaded book in the table "downloads" of downloads.db, keyed by book_id.
 * importBook adds a row, getBooks reads every row back as a DownloadItem, isMissing tests whether
 * an id is stored, and remove deletes by id. Each call opens the database through
 * SQLiteOpenHelper. A change of DATABASE_VERSION runs onUpgrade, which drops the table, so every
 * stored record is lost then.
 */
package app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.DownloadItem;

/**
 * The store of the books downloaded to the device: id, title, author, and the paths of the cover
 * and of the EPUB file.
 */
public class BookImporter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "downloads.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "downloads";

    public BookImporter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (book_id TEXT PRIMARY KEY, title TEXT, "
                + "image_path TEXT, author TEXT, file_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Records a book on the device; a book already recorded keeps its record. */
    public boolean importBook(String bookId, String title, String imagePath, String author,
                              String filePath) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("title", title);
        values.put("image_path", imagePath);
        values.put("author", author);
        values.put("file_path", filePath);
        // The result is true only when insertWithOnConflict reports a row id; it returns -1 on an
        // error, which gives false.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public List<DownloadItem> getBooks() {
        List<DownloadItem> books = new ArrayList<>();
        // Ordering by the implicit rowid lists books in the order they were first imported:
        // imports A, B, C come back as A, B, C. Importing A again keeps its place, because the
        // existing row is left as it is.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // Columns are found by name; getColumnIndexOrThrow throws if the table lacks one. A
            // NULL stored in a column comes back as a null string.
            books.add(new DownloadItem(
                    cursor.getString(cursor.getColumnIndexOrThrow("book_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image_path")),
                    cursor.getString(cursor.getColumnIndexOrThrow("author")),
                    cursor.getString(cursor.getColumnIndexOrThrow("file_path"))));
        }
        cursor.close();
        return books;
    }

    /** True if the store has no record of this book. */
    public boolean isMissing(String bookId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"book_id"}, "book_id = ?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        // The query selects only book_id, so the row count alone answers the question.
        boolean missing = cursor.getCount() == 0;
        cursor.close();
        return missing;
    }

    public boolean remove(String bookId) {
        // delete returns the number of rows removed. Because book_id is the primary key, that
        // number is 0 or 1, so false means no such book was stored.
        return getWritableDatabase().delete(TABLE, "book_id = ?",
                new String[]{String.valueOf(bookId)}) > 0;
    }
}
