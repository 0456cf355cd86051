/*
 * Stores image records for albums in one SQLite table and hands them to callers as cursors. Each
 * public data method first reopens the connection if it has been closed, then runs one insert,
 * query, update or delete through the shared database field, which the nested helper creates and
 * rebuilds. Rows are soft-deleted by clearing isActive, and the active-row queries sort by
 * dateAdded, so the time stamp written on insert and on reassignment decides the order callers
 * see. Callers read cursor columns by the COL_ positions, which follow ALL_KEYS, not the table's
 * create order.
 */
package com.brametix.getirali.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.RectF;
import android.util.Log;

import java.sql.SQLException;
import java.util.Date;

public class ImageDBAdapter {
	/**
	 * Column names, used both in the create statement and in every where clause and ContentValues
	 * key, so renaming one changes the schema and all queries together.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_GUID = "imageGUID";
	public static final String KEY_ALBUM_GUID = "albumGUID";
	public static final String KEY_IS_ACTIVE = "isActive";
	public static final String KEY_IS_CROPED = "isCroped";
	public static final String KEY_BYTE = "byte";
	public static final String KEY_ROTATE_COUNT = "rotateCount";
	public static final String KEY_COUNT = "count";
	public static final String KEY_DYNAMIC_ID = "dynamicIdentifier";
	public static final String KEY_COMPLETE = "isCompleted";
	public static final String KEY_IMAGE_PATH_URL = "imagePath";
	public static final String KEY_THUMBNAIL_URL = "ThumbnailUrl";
	public static final String KEY_CROP_PATH = "cropPath";
	public static final String KEY_CROP_RECT = "cropRect";
	public static final String KEY_PHOTO_TYPE = "photoType";
	public static final String KEY_DATE_ADDED = "dateAdded";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_SIZE = "size";
	public static final String KEY_ALBUMID = "albumID";
	public static final String KEY_IS_PORTRAIT= "isPortrait";
	
	/**
	 * Positions in ALL_KEYS, which every query uses as its projection; they index cursor columns,
	 * not the table layout, where albumGUID sits fourth. Reordering ALL_KEYS without renumbering
	 * these makes reads return the wrong column.
	 */
	public static final int COL_ROWID = 0;
	public static final int COL_GUID = 1;
	public static final int COL_PATH_URL = 2;
	public static final int COL_ALBUM_ID = 3;
	public static final int COL_WIDTH = 4;
	public static final int COL_HEIGHT = 5;
	public static final int COL_BYTE = 6;
	public static final int COL_COUNT = 7;
	public static final int COL_SIZE = 8;
	public static final int COL_DYNAMIC_ID = 9;
	public static final int COL_IS_COMPL = 10;
	public static final int COL_CROP_PATH = 11;
	public static final int COL_ROTATE_COUNT = 12;
	public static final int COL_IS_CROPED = 13;
	public static final int COL_THUMBNAIL_URL = 14;
	public static final int COL_PHOTO_TYPE = 15;
	public static final int COL_CROP_RECT = 16;
	public static final int COL_ALBUM_GUID = 17;
	public static final int COL_IS_ACTIVE = 18;
	public static final int COL_DATE_ADDED = 19;
	public static final int COL_IS_PORTRAIT = 20;

	/**
	 * Projection passed to every query; it holds all 21 columns, with _id first, which also keeps
	 * the distinct flag from merging rows.
	 */
	public static final String[] ALL_KEYS = new String[] { KEY_ROWID,
			KEY_GUID, KEY_IMAGE_PATH_URL, KEY_ALBUMID, KEY_WIDTH, KEY_HEIGHT,
			KEY_BYTE, KEY_COUNT, KEY_SIZE, KEY_DYNAMIC_ID, KEY_COMPLETE,
			KEY_CROP_PATH, KEY_ROTATE_COUNT, KEY_IS_CROPED, KEY_THUMBNAIL_URL,
			KEY_PHOTO_TYPE, KEY_CROP_RECT, KEY_ALBUM_GUID, KEY_IS_ACTIVE,
			KEY_DATE_ADDED, KEY_IS_PORTRAIT};

	public static final String DATABASE_TABLE = "TableImages";
	/**
	 * Raising this number makes the helper's onUpgrade drop and recreate the table, so every
	 * stored row is lost on the next open.
	 */
	public static final int DATABASE_VERSION = 14;
	public static final String DATABASE_NAME = "DbImages";

	private final Context context;

	/**
	 * Replaced by a new helper on each open(); close() closes whichever helper is current.
	 */
	private ImageDbHelper dbHelper;

	/**
	 * Shared connection used by all methods; it stays null until open() runs.
	 */
	private SQLiteDatabase database;

	/**
	 * Only builds the helper; no database file is opened or created until open() is called.
	 */
	public ImageDBAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new ImageDbHelper(context);
	}

	// ---opens the database---
	public ImageDBAdapter open() throws SQLException {
		// getWritableDatabase creates the file and table through onCreate on first use, or runs
		// onUpgrade when the stored version is lower.
		dbHelper = new ImageDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper closes the database it handed out, after which isOpen() reports false
		// and the next data method reopens it.
		dbHelper.close();
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	/**
	 * Short form for a new image: rotation, crop state and photo type start at 0, thumbnail and
	 * crop rect are empty, and the row is active and portrait. Returns the new _id, or -1 if
	 * SQLiteDatabase.insert fails, for example when a string passed for a not-null column is null.
	 */
	public long insertRow(String guid, String albumGUID, String imagePath,
			int albumID, int width, int height, int byte_, int count,
			String size, String uniqueID, int isCompl) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GUID, guid);
		initialValues.put(KEY_IMAGE_PATH_URL, imagePath);
		initialValues.put(KEY_ALBUMID, albumID);
		initialValues.put(KEY_ALBUM_GUID, albumGUID);
		initialValues.put(KEY_WIDTH, width);
		initialValues.put(KEY_HEIGHT, height);
		initialValues.put(KEY_BYTE, byte_);
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_DYNAMIC_ID, uniqueID);
		initialValues.put(KEY_COMPLETE, isCompl);
		initialValues.put(KEY_ROTATE_COUNT, 0);
		initialValues.put(KEY_IS_CROPED, 0);
		initialValues.put(KEY_THUMBNAIL_URL, "");
		initialValues.put(KEY_PHOTO_TYPE, 0);
		initialValues.put(KEY_CROP_RECT, "");
		initialValues.put(KEY_IS_ACTIVE, 1);
		initialValues.put(KEY_IS_PORTRAIT, 1);
		Date date = new Date();
		// Stored in tenths of a second: a getTime() of 12,345 ms becomes 123. getAllRows sorts by
		// this value, so rows added within the same tenth tie.
		initialValues.put(KEY_DATE_ADDED, (date.getTime() / 100));
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Same as the short form, but the caller also sets the thumbnail URL, photo type and portrait
	 * flag; crop rect stays empty and rotation and crop state stay 0.
	 */
	public long insertRow(String guid, String albumGUID, String imagePath,
			int albumID, int width, int height, int byte_, int count,
			String size, String uniqueID, int isCompl, String ThumbnailUrl,
			int photoType, int isPortrait) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GUID, guid);
		initialValues.put(KEY_IMAGE_PATH_URL, imagePath);
		initialValues.put(KEY_ALBUMID, albumID);
		initialValues.put(KEY_ALBUM_GUID, albumGUID);
		initialValues.put(KEY_WIDTH, width);
		initialValues.put(KEY_HEIGHT, height);
		initialValues.put(KEY_BYTE, byte_);
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_DYNAMIC_ID, uniqueID);
		initialValues.put(KEY_COMPLETE, isCompl);
		initialValues.put(KEY_ROTATE_COUNT, 0);
		initialValues.put(KEY_IS_CROPED, 0);
		initialValues.put(KEY_THUMBNAIL_URL, ThumbnailUrl);
		initialValues.put(KEY_PHOTO_TYPE, photoType);
		initialValues.put(KEY_CROP_RECT, "");
		initialValues.put(KEY_IS_ACTIVE, 1);
		initialValues.put(KEY_IS_PORTRAIT, isPortrait);
		Date date = new Date();
		initialValues.put(KEY_DATE_ADDED, (date.getTime() / 100));
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Fullest insert form, used when rotation, crop rect and crop state are already known; only
	 * isActive and dateAdded are set here rather than taken from the caller.
	 */
	public long insertRow(String guid, String albumGUID, String imagePath,
			int albumID, int width, int height, int byte_, int count,
			String size, String uniqueID, int isCompl, String ThumbnailUrl,
			int photoType, int rotateCount , String cropRect , int isCroped , int isPortrait) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GUID, guid);
		initialValues.put(KEY_IMAGE_PATH_URL, imagePath);
		initialValues.put(KEY_ALBUMID, albumID);
		initialValues.put(KEY_ALBUM_GUID, albumGUID);
		initialValues.put(KEY_WIDTH, width);
		initialValues.put(KEY_HEIGHT, height);
		initialValues.put(KEY_BYTE, byte_);
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_DYNAMIC_ID, uniqueID);
		initialValues.put(KEY_COMPLETE, isCompl);
		initialValues.put(KEY_ROTATE_COUNT, rotateCount);
		initialValues.put(KEY_IS_CROPED, isCroped);
		initialValues.put(KEY_THUMBNAIL_URL, ThumbnailUrl);
		initialValues.put(KEY_PHOTO_TYPE, photoType);
		initialValues.put(KEY_CROP_RECT, cropRect);
		initialValues.put(KEY_IS_ACTIVE, 1);
		initialValues.put(KEY_IS_PORTRAIT,isPortrait);
		Date date = new Date();
		initialValues.put(KEY_DATE_ADDED, (date.getTime() / 100));
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Hard delete by _id, unlike deleteRowGUID; returns true when at least one row was removed.
	 */
	public boolean deleteRow(long rowId) {
		String where = KEY_ROWID + "=" + rowId;
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.delete(DATABASE_TABLE, where, null) != 0;
	}

	/**
	 * Soft delete: every row with this guid, active or not, gets isActive 0 and count 1 but stays
	 * in the table, so getAllRowsAlbumID and getRowGUID still return it.
	 */
	public boolean deleteRowGUID(String guid) {
		String where = KEY_GUID + "=?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IS_ACTIVE, 0);
		initialValues.put(KEY_COUNT, 1);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		// update returns the number of rows changed, so false means no row had this guid.
		return database.update(DATABASE_TABLE, initialValues, where,
				new String[] { String.valueOf(guid) }) != 0;
	}

	public void deleteAll() {
		Cursor c = getAllRows();
		// Read from the cursor before the loop because each deleteRow call below reuses the same
		// index for every row.
		long rowIdColumn = c.getColumnIndexOrThrow(KEY_ROWID);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		// Only active rows come from getAllRows, so soft-deleted rows are left in the table. The
		// rows are taken from the last back, so a deleted row never shifts one still to be read
		// when the cursor refills its window.
		if (c.moveToLast()) {
			do {
				deleteRow(c.getLong((int) rowIdColumn));
			} while (c.moveToPrevious());
		}
		if (database.isOpen()) {
			database.close();
		}
		c.close();
	}

	public Cursor getAllRows() {
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		// Only active rows, oldest dateAdded first; the distinct flag has no effect because _id is
		// unique.
		String where = KEY_IS_ACTIVE + "=1 order by " + KEY_DATE_ADDED + " asc";
		Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS, where, null,
				null, null, null, null);
		// The database stays open while the caller reads the cursor, which may refill its window
		// from it; close() closes it.
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getAllRows(int albumID) {
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		// Same filter and order as getAllRows, narrowed to one album; albumID is an int, so
		// concatenating it into the clause cannot add SQL text.
		String where = KEY_IS_ACTIVE + "= 1 and " + KEY_ALBUMID + "= "+albumID+" order by " + KEY_DATE_ADDED + " asc";
		Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getAllRowsAlbumID(int albumID) {
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		// Unlike getAllRows(int), this returns soft-deleted rows too and applies no ordering.
		String where = KEY_ALBUMID + "=" + albumID;
		Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Looks up one row by its _id; the cursor is moved to its first row, or left before it when no
	 * row matches.
	 */
	public Cursor getRow(long rowId) {
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		String where = KEY_ROWID + "=" + rowId;
		Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS, where, null,
				null, null, null, null);
		try {
			if (c != null) {
				c.moveToFirst();
			}
		} finally {
			database.close();
		}
		return c;
	}

	public Cursor getRowLocalPath(String imagePath) {
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		String where = KEY_IMAGE_PATH_URL + "= ?";
		Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS, where,
				new String[] { imagePath }, null, null, null, null);
		try {
			if (c != null) {
				// Moves to the last matching row when several share the path; with no order
				// clause, which row is last is whatever order SQLite returns.
				c.moveToLast();
			}
		} finally {
			database.close();
		}
		return c;
	}

	/**
	 * Matches on guid regardless of isActive, so soft-deleted rows can be returned.
	 */
	public Cursor getRowGUID(String guid) {
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		String where = KEY_GUID + "=?";
		Cursor c = database.query(true, DATABASE_TABLE, ALL_KEYS, where,
				new String[] { String.valueOf(guid) }, null, null, null, null);
		try {
			if (c != null) {
				// As with the path lookup, several rows with one guid leave the cursor on the last
				// one SQLite returns.
				c.moveToLast();
			}
		} finally {
			database.close();
		}
		return c;
	}
	/**
	 * Each guid-based update below matches only active rows, so calls for a soft-deleted guid
	 * change nothing and return false.
	 */
	public boolean updateRowCount(String guid, int count) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_COUNT, count);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}

	/**
	 * Reassigns a row by _id to a new guid and album, reactivates it, and gives it a fresh
	 * dateAdded so it sorts after rows already in the active list.
	 */
	public boolean updateRowGUID(long rowId, String guid,String albumGUID,int albumID) {
		String where = KEY_ROWID + "= " + rowId;
		ContentValues args = new ContentValues();
		args.put(KEY_GUID, guid);
		args.put(KEY_ALBUM_GUID, albumGUID);
		args.put(KEY_ALBUMID, albumID);
		args.put(KEY_IS_ACTIVE, 1);
		Date date = new Date();
		args.put(KEY_DATE_ADDED, (date.getTime()/100));
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where, null) != 0;
	}

	/**
	 * Overwrites the stored rotation count; any value is stored as given.
	 */
	public boolean updateRowRotate(String guid, int rotateCount) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_ROTATE_COUNT, rotateCount);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}
	
	/**
	 * Sets crop state and portrait flag together for the active rows with this guid.
	 */
	public boolean updateRowCropStatus(String guid, int isCroped, int isPortrait) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_IS_CROPED, isCroped);
		args.put(KEY_IS_PORTRAIT, isPortrait);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}

	/**
	 * Marks the image complete and sets crop state to 3 while saving the rectangle.
	 */
	public boolean updateRowCropRect(String guid, RectF cropRect) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_COMPLETE, 1);
		args.put(KEY_IS_CROPED, 3);
		// Saved as left, top, right and bottom joined by "!%!": RectF(0, 10, 100, 200) becomes
		// "0.0!%!10.0!%!100.0!%!200.0", so any reader must split on that exact separator.
		args.put(KEY_CROP_RECT, cropRect.left + "!%!" + cropRect.top + "!%!"
				+ cropRect.right + "!%!" + cropRect.bottom);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}

	/**
	 * Replaces the dynamic identifier for the active rows with this guid.
	 */
	public boolean updateRowDynamicID(String guid, String dynamicID) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_DYNAMIC_ID, dynamicID);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}

	/**
	 * Records the new size and clears completion, crop state, crop path and crop rect, so an
	 * earlier crop no longer applies.
	 */
	public boolean updateRowUnComplete(String guid, String size) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_SIZE, size);
		args.put(KEY_COMPLETE, 0);
		args.put(KEY_IS_CROPED, 0);
		args.put(KEY_CROP_PATH, "");
		args.put(KEY_CROP_RECT, "");
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}

	/**
	 * The log line prints each guid marked here, including calls that match no active row.
	 */
	public boolean updateRowComplete(String guid, int complete, String cropPath,int isPortrait) {
		String where = KEY_GUID + "=? AND " + KEY_IS_ACTIVE
				+ "=1";
		ContentValues args = new ContentValues();
		args.put(KEY_COMPLETE, complete);
		args.put(KEY_CROP_PATH, cropPath);
		args.put(KEY_IS_PORTRAIT, isPortrait);
		Log.d("CompletedImage", guid);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where,
				new String[] { String.valueOf(guid) }) != 0;
	}
	
	/**
	 * Rewrites the main fields of one row by _id; album GUID, crop data, rotation, thumbnail,
	 * photo type, isActive and dateAdded keep their stored values.
	 */
	public boolean updateRow(long rowId, String guid, String imagePath,
			int albumID, int width, int height, int byte_, int count,
			String size, String uniqueID, int isCompl) {
		String where = KEY_ROWID + "=" + rowId;
		ContentValues args = new ContentValues();
		args.put(KEY_GUID, guid);
		args.put(KEY_IMAGE_PATH_URL, imagePath);
		args.put(KEY_ALBUMID, albumID);
		args.put(KEY_WIDTH, width);
		args.put(KEY_HEIGHT, height);
		args.put(KEY_BYTE, byte_);
		args.put(KEY_COUNT, count);
		args.put(KEY_SIZE, size);
		args.put(KEY_DYNAMIC_ID, uniqueID);
		args.put(KEY_COMPLETE, isCompl);
		try {
			if(isOpen()!=true){
				open();
			}
		} catch (SQLException e) {
			Log.d("SQLError", e.toString());
		}
		return database.update(DATABASE_TABLE, args, where, null) != 0;
	}

	/**
	 * Opens the single database file at DATABASE_VERSION and owns creating and upgrading its one
	 * table.
	 */
	static class ImageDbHelper extends SQLiteOpenHelper {
		ImageDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order here differs from ALL_KEYS, which is why reads go through the
			// projection positions rather than table order. Only the first twelve columns are not
			// null; the crop, rotation, thumbnail, type, active, date and portrait columns may be
			// null.
			db.execSQL("create table " + DATABASE_TABLE + " ("
									+ KEY_ROWID
									+ " integer primary key autoincrement, "
									+ KEY_GUID
									+ " string not null, "
									+ KEY_IMAGE_PATH_URL
									+ " string not null, "
									+ KEY_ALBUMID
									+ " integer not null, "
									+ KEY_ALBUM_GUID
									+ " string not null, "
									+ KEY_WIDTH
									+ " integer not null, "
									+ KEY_HEIGHT
									+ " integer not null, "
									+ KEY_BYTE
									+ " integer not null, "
									+ KEY_COUNT
									+ " integer not null, "
									+ KEY_SIZE
									+ " string not null, "
									+ KEY_DYNAMIC_ID
									+ " string not null, "
									+ KEY_COMPLETE
									+ " integer not null, "
									+ KEY_CROP_PATH
									+ " string, "
									+ KEY_ROTATE_COUNT
									+ " integer, "
									+ KEY_IS_CROPED
									+ " integer, "
									+ KEY_THUMBNAIL_URL
									+ " string, "
									+ KEY_PHOTO_TYPE
									+ " integer, "
									+ KEY_CROP_RECT
									+ " string, "
									+ KEY_IS_ACTIVE
									+ " integer, "
									+ KEY_DATE_ADDED
									+ " integer, "
									+ KEY_IS_PORTRAIT
									+ " integer);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DBImage",
					"Upgrading application's database from version "
							+ oldVersion + " to " + newVersion
							+ ", which will destroy all old data!");

			// Any version change drops the table rather than migrating it, then onCreate rebuilds
			// it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
