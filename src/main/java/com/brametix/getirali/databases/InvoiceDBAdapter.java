/*
 * Stores invoice rows in one SQLite table through a SQLiteOpenHelper. Each row has an
 * autoincrement _id, a GUID, an album id, a name and three prices. Call open() once before
 * anything else. After that, every data method first reopens the writable database if it has been
 * closed, so callers need not track its state. ALL_KEYS fixes the column order of every cursor
 * returned, and the COL_ constants index into that order. getRow and deleteAll close the database
 * before returning, while getAllRows leaves it open.
 */
package com.brametix.getirali.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

public class InvoiceDBAdapter
{
    public static final String KEY_ROWID = "_id";
    public static final String KEY_GUID = "invoiceGUID";
    public static final String KEY_ALBUM_ID = "albumID";
    public static final String KEY_INVOICE_NAME = "invoiceName";
    public static final String KEY_PRODUCTION_PRICE = "productionPrice";
    public static final String KEY_TOTAL_PRICE = "totalPrice";
    public static final String KEY_TRANSPORTATION_PRICE = "transportationPrice";

    /**
     * Column order for both queries in this class. The COL_ indexes below depend on it, so a
     * change to one list must be matched in the other. For example, COL_TOTAL_PRICE is 5 because
     * totalPrice is the sixth entry here.
     */
    public static final String[] ALL_KEYS = new String[] {
            KEY_ROWID,
            KEY_GUID,
            KEY_ALBUM_ID,
            KEY_INVOICE_NAME,
            KEY_PRODUCTION_PRICE,
            KEY_TOTAL_PRICE,
            KEY_TRANSPORTATION_PRICE
    };

    /**
     * These index a cursor built from ALL_KEYS, not the created table. They agree with the table
     * only because both list the columns in the same order.
     */
    public static final int COL_ROWID = 0;
    public static final int COL_GUID = 1;
    public static final int COL_ALBUM_ID = 2;
    public static final int COL_INVOICE_NAME = 3;
    public static final int COL_PRODUCTION_PRICE = 4;
    public static final int COL_TOTAL_PRICE = 5;
    public static final int COL_TRANSPORTATION_PRICE = 6;

    private SQLiteDatabase database;

    public static final String DATABASE_NAME = "DbUser";
    public static final String DATABASE_TABLE = "TableUser";
    /**
     * Passed to the helper. Raising it makes onUpgrade run on the next open, which drops the table
     * and every row in it.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Column names here must match the KEY_ constants, since inserts and updates address columns
     * by those names. Every column but _id is NOT NULL.
     */
    static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
            + " (_id integer primary key autoincrement, "
            + "invoiceGUID string not null, "
            + "albumID string not null, "
            + "invoiceName string not null, "
            + "productionPrice double not null, "
            + "totalPrice double not null, "
            + "transportationPrice double not null);";

    private final Context context;
    private InvoiceDbHelper dbHelper;

    /**
     * No database is opened here, and database stays null until open() runs. isOpen() and every
     * data method dereference it, so open() must come first.
     */
    public InvoiceDBAdapter(Context con)
    {
        context = con;
        dbHelper = new InvoiceDbHelper(context);
    }

    /**
     * Returns this so creation and opening can be chained, as in new InvoiceDBAdapter(ctx).open().
     * On a new database file, getWritableDatabase() runs the helper's onCreate, which creates the
     * table.
     */
    public InvoiceDBAdapter open() throws SQLException
    {
        dbHelper = new InvoiceDbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // Closes the database through the current helper. A later data call sees it closed and
        // reopens it through open().
        dbHelper.close();
    }

    public boolean isOpen() { return database.isOpen(); }


    /**
     * Returns the new _id, or -1 when SQLite rejects the row. For example, a null invoiceGUID hits
     * its NOT NULL column.
     */
    public long insertRow(String invoiceGUID, String albumID, String invoiceName, double productionPrice, double totalPrice, double transportationPrice)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GUID, invoiceGUID);
        initialValues.put(KEY_ALBUM_ID, albumID);
        initialValues.put(KEY_INVOICE_NAME, invoiceName);
        initialValues.put(KEY_PRODUCTION_PRICE, productionPrice);
        initialValues.put(KEY_TOTAL_PRICE, totalPrice);
        initialValues.put(KEY_TRANSPORTATION_PRICE, transportationPrice);
        try {
            // Reopens the database if getRow, deleteAll or close() has closed it. The same guard
            // starts every data method, and a failure is only logged.
            if (!database.isOpen()) {
                open();
            }
        }catch (SQLException e){
            Log.d("SQLError", e.toString());
        }
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteRow(long row)
    {
        // The id goes straight into the where clause. The result is true when any row matched;
        // since _id is the primary key, that is exactly one.
        String where = KEY_ROWID + "=" + row;
        try {
            if (!database.isOpen()) {
                open();
            }
        }catch (SQLException e){
            Log.d("SQLError", e.toString());
        }
        return database.delete(DATABASE_TABLE, where, null) != 0;
    }

    public void deleteAll()
    {
        Cursor c = getAllRows();
        long rowIdColumn = c.getColumnIndexOrThrow(KEY_ROWID);
        // getAllRows leaves the database open for the cursor; this check reopens it only if it has
        // been closed since.
        try {
            if (!database.isOpen()) {
                open();
            }
        }catch (SQLException e){
            Log.d("SQLError", e.toString());
        }
        // From the last row back, so a deleted row never shifts one still to be read when the
        // cursor refills its window.
        if (c.moveToLast())
        {
            do {
                // deleteRow runs the open check again on each call, so this loop does not manage
                // the connection itself.
                deleteRow(c.getLong((int)rowIdColumn));
            } while (c.moveToPrevious());
        }
        if (database.isOpen()){
            // After this, the database is closed even if the caller opened it. The next data call
            // reopens it.
            database.close();
        }
        c.close();
    }

    public Cursor getAllRows()
    {
        try {
            if (!database.isOpen()) {
                open();
            }
        }catch (SQLException e){
            Log.d("SQLError", e.toString());
        }
        String where = null;
        // distinct is true, but every row has its own _id, so no row is merged away.
        Cursor c = 	database.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        // moveToFirst returns false on an empty result, so callers must check the count before
        // reading. The database stays open while the caller reads the cursor, which may refill its
        // window from it; close() closes it.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getRow(long rowId)
    {
        try {
            if (!database.isOpen()) {
                open();
            }
        }catch (SQLException e){
            Log.d("SQLError", e.toString());
        }
        String where = KEY_ROWID + "=" + rowId;
        // Matches at most one row. The cursor is moved onto that row, or past the end when no row
        // has this id, so check getCount() before reading.
        Cursor c = 	database.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        try {
            if (c != null) {
                c.moveToFirst();
            }
        } finally {
            database.close();
        }
        return c;
    }

    /**
     * Overwrites all six value columns of the row with this id. Returns false when no row has that
     * id.
     */
    public boolean updateRow(long rowId, String invoiceGUID, String albumID, String invoiceName, double productionPrice, double totalPrice, double transportationPrice)
    {
        String where = KEY_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_GUID, invoiceGUID);
        newValues.put(KEY_ALBUM_ID, albumID);
        newValues.put(KEY_INVOICE_NAME, invoiceName);
        newValues.put(KEY_PRODUCTION_PRICE, productionPrice);
        newValues.put(KEY_TOTAL_PRICE, totalPrice);
        newValues.put(KEY_TRANSPORTATION_PRICE, transportationPrice);
        try {
            if (!database.isOpen()) {
                open();
            }
        }catch (SQLException e){
            Log.d("SQLError", e.toString());
        }
        return database.update(DATABASE_TABLE, newValues, where, null) != 0;
    }

    /**
     * Opens the DbUser file at DATABASE_VERSION. It creates the table the first time a database is
     * requested for a new file.
     */
    static class InvoiceDbHelper extends SQLiteOpenHelper
    {
        InvoiceDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w("DBUser", "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");
            // Old rows are not migrated: the table is dropped and recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
