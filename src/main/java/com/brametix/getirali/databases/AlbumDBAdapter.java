/*
 * Stores album rows, each with an autoincrement id, a GUID and an album name, in one SQLite table
 * managed by a nested SQLiteOpenHelper. open() must be called before any other method, because
 * each of them calls isOpen() on the database field that open() sets. The insert, update and
 * delete methods reopen the database when they find it closed. getAllRows and getRow close it
 * before returning their cursor. deleteAll reads every row id first and then deletes the rows one
 * at a time.
 */
package com.brametix.getirali.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

public class AlbumDBAdapter {

    public static final String DATABASE_TABLE = "TableAlbums";
    // Table columns
    public static final String KEY_ROWID = "_id";
    public static final String KEY_GUID = "albumGUID";
    public static final String KEY_ALBUMNAME = "AlbumName";
    // Database information
    public static final String DATABASE_NAME = "DbAlbum";
    // database version
    public static final int DATABASE_VERSION = 4;
    /**
     * Column positions in the same order as ALL_KEYS, for reading cursors by index.
     */
    public static final int COL_ROWID = 0;
    public static final int COL_GUID = 1;
    public static final int COL_ALBUMNAME = 2;
    // Context of application who uses us.
    private final Context context;
    public static final String[] ALL_KEYS = new String[]{KEY_ROWID,
            KEY_GUID, KEY_ALBUMNAME,};
    private AlbumDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public AlbumDBAdapter(Context ctx) {
        this.context = ctx;
        dbHelper = new AlbumDatabaseHelper(context);
    }

    public AlbumDBAdapter open() throws SQLException {

        // Each call builds a new helper that replaces the one made in the constructor.
        dbHelper = new AlbumDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    // Close the database
    public void close() {
        dbHelper.close();
    }

    // Check if the database is open
    public boolean isOpen() {
        return database.isOpen();
    }

    public long insertRow(String photoguid, String Album) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GUID, photoguid);
        initialValues.put(KEY_ALBUMNAME, Album);

        try {
            // A failure to open is only logged, and the insert still runs. insert returns the new
            // row id, or -1 on error.
            if (!database.isOpen())
                open();
        } catch (SQLException ex) {
            Log.d("SQLError", ex.toString());
        }

        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    // Deletes a particular Album
    public boolean deleteRow(long rowId) {
        // rowId is a long, so the WHERE text is always digits, for example "_id=7".
        String where = KEY_ROWID + "=" + rowId;
        try {
            if (!database.isOpen())
                open();
        } catch (SQLException ex) {
            Log.d("SQLError", ex.toString());
        }
        // Returns true when at least one row was removed.
        return database.delete(DATABASE_TABLE, where, null) != 0;
    }

    public void deleteAll() {
        Cursor c = getAllRows();
        long rowIdColumn = c.getColumnIndexOrThrow(KEY_ROWID);
        try {
            if (!database.isOpen())
                open();
        } catch (SQLException ex) {
            Log.d("SQLError", ex.toString());
        }

        if (c.moveToFirst()) {
            do {
                // Each deleteRow call reopens the database if the earlier query closed it.
                deleteRow(c.getLong((int) rowIdColumn));
            } while (c.moveToNext());
        }
        if (database.isOpen())
            database.close();
        c.close();
    }

    // Return all data in the database.
    public Cursor getAllRows() {
        try {
            if (!database.isOpen())
                open();
        } catch (SQLException ex) {
            Log.d("SQLError", ex.toString());
        }
        String where = null;
        // A distinct query over all columns, with no filter and no ordering.
        Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            try {
                // If moving to the first row fails, the database is closed and the error is thrown
                // on.
                c.moveToFirst();
            } catch (Throwable e) {
                database.close();
                throw e;
            }
        }
        database.close();
        return c;
    }

    // Get a specific row (by rowId)
    public Cursor getRow(long rowId) {
        try {
            if (!database.isOpen())
                open();
        } catch (SQLException ex) {
            Log.d("SQLError", ex.toString());
        }
        String where = KEY_ROWID + "=" + rowId;
        Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            try {
                c.moveToFirst();
            } catch (Throwable e) {
                database.close();
                throw e;
            }
        }
        database.close();
        return c;
    }

    // Change an existing row to be equal to new data.
    public boolean updateRow(long rowId, String photoguid, String Album) {
        String where = KEY_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_GUID, photoguid);
        newValues.put(KEY_ALBUMNAME, Album);

        try {
            if (!database.isOpen())
                open();
        } catch (SQLException ex) {
            Log.d("SQLError", ex.toString());
        }

        // Returns true when at least one row changed.
        return database.update(DATABASE_TABLE, newValues, where, null) != 0;
    }

    static class AlbumDatabaseHelper extends SQLiteOpenHelper {
        AlbumDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The GUID and name columns are declared with type "string" and must be non-null.
            db.execSQL("create table " + DATABASE_TABLE + " ("
                    + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_GUID + " string not null, "
                    + KEY_ALBUMNAME + " string not null"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion,
                              int newVersion) {
            Log.w("DBAlbum", "Upgrading application's database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data!");

            // Upgrading keeps no data. For example, an install at version 3 loses all its albums
            // when it moves to version 4.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE); // Drop the old table.
            onCreate(_db); // Create a new one.
        }
    }
}
