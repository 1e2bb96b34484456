/*
 * Wraps a prebuilt SQLite file of photos and categories that ships zipped in the assets. The
 * private constructor, reached through getInstance, copies the asset zip to the files directory
 * and extracts it to the database path if no database file is there yet. open() then gets the
 * writable connection used by every other method. Most reads use withVisibleFilter to leave out
 * rows whose visibility is not 1, but getCategory, the insert-or-update methods and the flag
 * updates ignore visibility. Transactions are three separate calls so a caller can group several
 * writes into one.
 */
package sig.skreen.unique.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;

/**
 * Opens a prebuilt database bundled with the app. Use getInstance and call open() before any
 * query.
 */
public class PhotoDatabase extends SQLiteOpenHelper {
    private final static String DB_NAME = "db.sqlite";
    private final static int DB_VERSION = 1;
    /**
     * Set only after extraction succeeds, so a failed constructor leaves it null for the next
     * attempt.
     */
    private static PhotoDatabase instance;
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase database;

    /**
     * super only records the name here; the file is opened later when open() calls
     * getWritableDatabase, so the extraction below finishes before SQLite touches it.
     */
    private PhotoDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // The asset is copied out to a real file first because unzip reads from a file path, not
        // from an asset stream.
        String zipDbPath = context.getFilesDir().getAbsolutePath() +
                File.separator + DB_NAME + ".zip";
        String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        File dbFile = new File(dbPath);
        // The bundled database is shipped zipped in the assets and unpacked on first use
        if (!dbFile.exists()) {
            try {
                InputStream zipAsset = context.getAssets().open(DB_NAME + ".zip");
                FileOutputStream zipOutput = new FileOutputStream(zipDbPath);
                CommonUtils.copyStream(zipAsset, zipOutput);
                zipAsset.close();
                zipOutput.close();
                // Writes the archive's file entries straight to dbPath and creates the databases
                // directory as its parent if it is missing.
                CommonUtils.unzip(zipDbPath, dbPath);

            } catch (IOException e) {
                // A part-written file would pass the exists check above, so it goes; the instance
                // stays unset and the next getInstance tries again.
                dbFile.delete();
                throw new IllegalStateException("The bundled database could not be unpacked", e);
            }
        }
    }

    /**
     * Copies only id, filename, seen, download and category_id; the cursor must include those
     * columns, which is why callers query with a null column list.
     */
    private Photo cursorToPhoto(Cursor cursor) {
        Photo photo = new Photo();
        photo.setId(cursor.getInt(cursor.getColumnIndex("id")));
        photo.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
        photo.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
        photo.setDownload(cursor.getInt(cursor.getColumnIndex("download")));
        photo.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
        return photo;
    }

    /**
     * Synchronized so two threads cannot both extract the database. An extraction failure
     * propagates from here as IllegalStateException.
     */
    public static synchronized PhotoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Appends the visibility condition to a clause or replaces a null one: "category_id = 3"
     * becomes "category_id = 3 AND + visibility = 1", where the unary plus leaves the value
     * unchanged.
     */
    private String withVisibleFilter(String whereClause) {
        return (whereClause == null) ? "visibility = 1" :
                whereClause + " AND + visibility = 1";
    }

    /**
     * Returns the new rowid when the insert succeeds; otherwise returns the number of rows
     * updated, such as 1 for an existing id 7.
     */
    public long insertOrUpdateCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("name", category.getName());
        values.put("cover", category.getCover());
        values.put("visibility", category.getVisibility());
        values.put("created_at", category.getCreatedAt());
        values.put("updated_at", category.getUpdatedAt());

        long insertId = database.insertWithOnConflict("categories",
                null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        // CONFLICT_IGNORE makes insertWithOnConflict return -1 when the id already exists, which
        // selects the update path.
        if (insertId == -1) {
            // id moves into the WHERE clause, so the row keeps its key and only the other columns
            // are overwritten.
            values.remove("id");
            insertId = database.update("categories", values, "id = " +
                    category.getId(), null);
        }

        return insertId;
    }


    public long insertOrUpdatePhoto(Photo photo) {
        ContentValues values = new ContentValues();
        values.put("id", photo.getId());
        values.put("category_id", photo.getCategoryId());
        values.put("filename", photo.getFilename());
        values.put("download", photo.getDownload());
        values.put("seen", photo.getSeen());
        values.put("visibility", photo.getVisibility());
        values.put("created_at", photo.getCreatedAt());
        values.put("updated_at", photo.getUpdatedAt());

        long insertId = database.insertWithOnConflict("photos",
                null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (insertId == -1) {
            values.remove("id");
            insertId = database.update("photos", values, "id = " +
                    photo.getId(), null);
        }

        return insertId;
    }

    /**
     * Returns a cursor of visible categories whose name contains term; a % or _ inside term acts
     * as a LIKE wildcard.
     */
    public Cursor searchCategories(String term) {
        String searchQuery = "SELECT id AS _id, name" +
                " from categories WHERE name LIKE ?";

        // The filter is appended after the full statement, giving "... WHERE name LIKE ? AND +
        // visibility = 1"; the _id alias is the column name that Android's CursorAdapter requires.
        return database.rawQuery(withVisibleFilter(searchQuery),
                new String[]{"%" + term + "%"});
    }


    /**
     * order is placed directly before " DESC", so it must be a column name: "created_at" sorts
     * newest first.
     */
    public ArrayList<Photo> getPhotosByCategory(int categoryId, String order) {
        ArrayList<Photo> photoList = new ArrayList<>();
        String where = "category_id = " + categoryId;
        Cursor cursor = database.query("photos", null,
                withVisibleFilter(where),
                null, null, null, order + " DESC");

        if (cursor.moveToFirst()) {
            do {
                photoList.add(cursorToPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photoList;
    }

    /**
     * Returns an empty Category rather than null when the id is missing; hidden categories are
     * returned too, since no visibility filter applies.
     */
    public Category getCategory(int id) {
        Cursor cursor = database.query("categories",
                null,
                "id = " + id,
                null, null, null, null);
        Category category = new Category();

        if (cursor.moveToFirst()) {
            category.setId(cursor.getInt(cursor.getColumnIndex("id")));
            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            category.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            category.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
            category.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        }
        cursor.close();

        return category;
    }

    //Direct access database instance.
    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Compares the lowercased stored name with name as given, so a case-insensitive match needs a
     * lowercase argument; the caller closes the returned cursor.
     */
    public Cursor findCategoryByName(String name) {
        String where = "LOWER(name) = ?";
        return database.query("categories",
                null,
                withVisibleFilter(where),
                new String[]{String.valueOf(name)}, null, null, null);
    }

    /**
     * Returns an empty string when the category is missing or hidden.
     */
    public String getCategoryName(int categoryId) {
        String name;
        String where = "id = " + categoryId;
        Cursor cursor = database.query("categories", new String[]{"name"},
                withVisibleFilter(where), null, null, null, null);
        if (cursor.moveToFirst())
            name = cursor.getString(cursor.getColumnIndex("name"));
        else
            name = "";
        cursor.close();
        return name;
    }

    /**
     * Pair with endTransaction in a finally block; nested calls join the outer transaction.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Must be called before endTransaction, or every write since beginTransaction is rolled back.
     */
    public void markTransactionSuccessful() {
        database.setTransactionSuccessful();
    }


    /**
     * Commits if markTransactionSuccessful was called since beginTransaction, and rolls back
     * otherwise.
     */
    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Grouping by category_id yields one Category per category that has at least one visible
     * photo; only id and name are filled in.
     */
    public ArrayList<Category> getCategoriesWithPhotos() {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = database.query(
                "photos",
                new String[]{"category_id"},
                withVisibleFilter(null),
                null,
                "category_id",
                null,
                "created_at" + " DESC");
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                // Runs one extra query per category, and gives an empty name when the category
                // itself is hidden.
                category.setName(getCategoryName(category.getId()));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    /**
     * Returns the visible categories with only id, name and cover set, in the order SQLite returns
     * them.
     */
    public ArrayList<Category> getAllCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = database.query("categories", null, withVisibleFilter(null),
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex("id")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }


    /**
     * The limit keeps at most the 20 newest visible photos of the category.
     */
    public ArrayList<Photo> getLatestPhotos(int categoryId) {
        ArrayList<Photo> photos = new ArrayList<>();
        String where = "category_id = " + categoryId;
        Cursor cursor = database.query("photos", null,
                withVisibleFilter(where),
                null, null, null,
                "created_at" + " DESC", " 20 ");
        if (cursor.moveToFirst()) {
            do {
                photos.add(cursorToPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;
    }


    /**
     * Returns every visible photo, shuffled by SQLite's RANDOM() on each call.
     */
    public ArrayList<Photo> getRandomPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = database.query("photos", null,
                withVisibleFilter(null),
                null, null, null,
                "RANDOM()");
        if (cursor.moveToFirst()) {
            do {
                photos.add(cursorToPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;
    }

    /**
     * True only when the photo exists, is visible and has favourite set to 1.
     */
    public boolean isFavourite(int photoId) {
        boolean result;
        String where = "id = " + photoId + " AND favourite = 1";
        Cursor cursor = database.query("photos", null,
                withVisibleFilter(where),
                null, null, null, null);
        result = cursor.moveToFirst();
        cursor.close();
        return result;
    }


    /**
     * Returns the number of rows changed, which is 0 when no photo has this id.
     */
    public long setFavourite(int id) {
        ContentValues values = new ContentValues();
        values.put("favourite", 1);
        return database.update("photos", values, "id = " + id, null);
    }

    /**
     * Loads every visible photo and then sorts it in memory.
     */
    public ArrayList<Photo> getAllPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = database.query("photos", null,
                withVisibleFilter(null), null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                photos.add(cursorToPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo photo1, Photo photo2) {
                // Negating the comparison reverses the order that Photo.compareByUsage gives.
                return -photo1.compareByUsage(photo2);
            }
        });
        return photos;
    }

    /**
     * Returns how many photos were unmarked.
     */
    public int clearFavourites() {
        ContentValues values = new ContentValues();
        values.put("favourite", 0);
        return database.update("photos", values,
                "favourite = 1", null);
    }

    public int unsetFavourite(int id) {
        ContentValues values = new ContentValues();
        values.put("favourite", 0);
        return database.update("photos", values, "id = " + id, null);
    }

    /**
     * Flags the photo for getHistory and returns the number of rows changed.
     */
    public long markHistory(int photoId) {
        ContentValues values = new ContentValues();
        values.put("history", 1);
        return database.update("photos", values, "id = " + photoId, null);
    }

    /**
     * Lists visible photos with favourite set; the favourite column itself is not copied into the
     * Photo objects.
     */
    public ArrayList<Photo> getFavourites() {
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = database.query("photos", null,
                withVisibleFilter("favourite = 1"),
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                photos.add(cursorToPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;
    }

    /**
     * Returns how many photos were removed from history.
     */
    public int clearHistory() {
        ContentValues values = new ContentValues();
        values.put("history", 0);
        return database.update("photos", values,
                "history = 1", null);
    }

    public int clearHistoryItem(int id) {
        ContentValues values = new ContentValues();
        values.put("history", 0);
        return database.update("photos", values, "id = " + id, null);
    }

    /**
     * Lists visible photos with history set to 1, in the order SQLite returns them.
     */
    public ArrayList<Photo> getHistory() {
        ArrayList<Photo> photos = new ArrayList<>();
        Cursor cursor = database.query("photos", null,
                withVisibleFilter("history = 1"),
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                photos.add(cursorToPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;
    }

    /**
     * Creates no tables, so every table queried here must already exist in the extracted file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
