/*
 * Keeps per-photo counters in a local SQLite table named log, apart from the bundled photo
 * database. getInstance returns one helper built on the application context. open() must run
 * before incrementLog, getAllLogs or clearLogs, because all three use the database field it sets.
 * incrementLog creates a row on a photo's first event and raises the named counter after that;
 * getAllLogs reads every row back as PhotoState objects.
 */
package sig.skreen.unique.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import sig.skreen.unique.model.PhotoState;

public class LogDatabaseHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "local.sqlite";
    private final static int DB_VERSION = 1;
    /**
     * Shared helper from getInstance, built on the application context so it does not hold an
     * activity.
     */
    private static LogDatabaseHelper instance;

    /**
     * Null until open() runs; each method below uses it directly.
     */
    private SQLiteDatabase database;

    public LogDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized LogDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void open() {
        database = getWritableDatabase();
    }

    /**
     * field is used as a column name, so it must be an existing counter column such as seen or
     * download; a stored seen of 3 becomes 4.
     */
    public void incrementLog(String field, int categoryId, int photoId) {
        String where = "photo_id = " + photoId;
        Cursor cursor = database.query("log",
                new String[]{field},
                where,
                null, null, null, null);
        // Only the first matching row is read, but the update applies to every row with this
        // photo_id.
        if (cursor.moveToFirst()) {
            int fieldValue = cursor.getInt(cursor.getColumnIndex(field));
            ContentValues cv = new ContentValues();
            cv.put(field, ++fieldValue);
            database.update("log", cv, where, null);
        } else {
            // On a photo's first event the named counter starts at 1 and the other counter takes
            // its default of 0; category_id is set because the column is not null.
            ContentValues cv = new ContentValues();
            cv.put("photo_id", photoId);
            cv.put("category_id", categoryId);
            cv.put(field, 1);
            database.insert("log", null, cv);
        }
        cursor.close();
    }

    /**
     * Returns every row as a PhotoState, or an empty list when the table is empty.
     */
    public ArrayList<PhotoState> getAllLogs() {
        ArrayList<PhotoState> photoStates = new ArrayList<>();
        Cursor cursor = database.query("log", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                PhotoState photoState = new PhotoState();
                photoState.setId(cursor.getInt(cursor.getColumnIndex("id")));
                photoState.setPhotoId(cursor.getInt(cursor.getColumnIndex("photo_id")));
                photoState.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
                photoState.setDownload(cursor.getInt(cursor.getColumnIndex("download")));
                photoState.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
                photoStates.add(photoState);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photoStates;
    }

    public void clearLogs() {
        // Deletes every row; because the id column uses AUTOINCREMENT, SQLite does not reuse old
        // ids for new rows.
        database.execSQL("delete from log");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when local.sqlite is first created; both counters default to 0.
        String createLogTable = "CREATE TABLE IF NOT EXISTS log " +
                "(id integer primary key autoincrement, photo_id integer, " +
                "category_id integer not null, " +
                "seen integer default 0, download integer default 0)";
        db.execSQL(createLogTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
