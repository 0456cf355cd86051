/*
 * Exercises the photo table adapter against a SQLite database under Robolectric. One test takes
 * selected photos through insert, crop and count updates, soft delete and re-selection. The other
 * fills the photo and invoice tables past one cursor window, then checks that every row is read
 * and that deleteAll empties both. The counts asserted assume both tables start empty.
 */
package com.brametix.getirali.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImageDBAdapterTest {

    @Test
    public void selectedPhotosAreStoredUpdatedAndSoftDeleted() throws Exception {
        ImageDBAdapter db = new ImageDBAdapter(RuntimeEnvironment.getApplication()).open();
        // Both inserts must differ in dateAdded, because the re-selection check at the end relies
        // on ordering by it.
        db.insertRow("g1", "album", "/sdcard/a.jpg", 1, 400, 300, 1000, 1, "10x15", "d1", 0);
        // A 200 ms wait is at least two tenth-second ticks, so g2's dateAdded is strictly later
        // than g1's wherever a tick boundary falls.
        Thread.sleep(200); // dateAdded counts tenths of a second
        db.insertRow("g2", "album", "/sdcard/b.jpg", 1, 300, 400, 1000, 1, "10x15", "d2", 0);

        // The 400x266 rect on the 400x300 photo comes back as the stored string checked below.
        assertTrue(db.updateRowCropRect("g1", new RectF(0, 0, 400, 266)));
        assertTrue(db.updateRowCount("g2", 3));
        // A soft delete: getRowGUID can still read g1 further down, while getAllRows no longer
        // lists it.
        assertTrue(db.deleteRowGUID("g1"));
        // updates keyed by GUID skip a soft-deleted row
        assertFalse(db.updateRowCount("g1", 5));

        Cursor c = db.getAllRows();
        assertEquals(1, c.getCount());
        // No moveToFirst is called, so getAllRows hands back a cursor already on its first row.
        assertEquals("g2", c.getString(ImageDBAdapter.COL_GUID));
        assertEquals(3, c.getInt(ImageDBAdapter.COL_COUNT));
        c.close();

        // re-selecting the soft-deleted row brings it back, last in dateAdded order
        Cursor old = db.getRowGUID("g1");
        // The row id is read before closing, since updateRowGUID finds the row by id rather than
        // by GUID.
        long rowId = old.getLong(ImageDBAdapter.COL_ROWID);
        // The rect is stored as left, top, right and bottom, each printed as a float and joined by
        // "!%!".
        assertEquals("0.0!%!0.0!%!400.0!%!266.0", old.getString(ImageDBAdapter.COL_CROP_RECT));
        assertEquals(3, old.getInt(ImageDBAdapter.COL_IS_CROPED));
        old.close();
        // Waiting again gives g1's new dateAdded a later tick than g2's, which is why it comes
        // back last.
        Thread.sleep(200);
        assertTrue(db.updateRowGUID(rowId, "g1", "album", 1));
        c = db.getAllRows();
        assertEquals(2, c.getCount());
        // Rows come in ascending dateAdded order, so the re-selected g1 is the last of the two.
        c.moveToLast();
        assertEquals("g1", c.getString(ImageDBAdapter.COL_GUID));
        c.close();
    }

    @Test
    public void tablesLargerThanOneCursorWindowAreReadAndDeletedWhole() throws Exception {
        // this many rows take more than one cursor window: the cursor refills it from the database
        ImageDBAdapter images = new ImageDBAdapter(RuntimeEnvironment.getApplication()).open();
        // The long random GUIDs and paths make each row large, so 8000 of them overflow a single
        // cursor window.
        for (int i = 0; i < 8000; i++) {
            images.insertRow(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                    "/storage/emulated/0/DCIM/Camera/IMG_" + i + ".jpg", 1, 4000, 3000, 1000, 1, "10x15", "d" + i, 0);
        }
        InvoiceDBAdapter invoices = new InvoiceDBAdapter(RuntimeEnvironment.getApplication()).open();
        for (int i = 0; i < 16000; i++) {
            invoices.insertRow(UUID.randomUUID().toString(), "1", "Fatura " + UUID.randomUUID(), 1.5, 16.5, 4.5);
        }
        // Counting by stepping with moveToNext, rather than calling getCount, makes the cursor
        // refill its window from the database as it passes each boundary.
        assertEquals(8000, rowsRead(images.getAllRows()));
        assertEquals(16000, rowsRead(invoices.getAllRows()));

        images.deleteAll();
        invoices.deleteAll();
        // On an empty table moveToFirst is false, so rowsRead returns 0 without reading a row.
        assertEquals(0, rowsRead(images.getAllRows()));
        assertEquals(0, rowsRead(invoices.getAllRows()));
        images.close();
        invoices.close();
    }

    /** Reads the cursor from its first row to its end, and closes it. */
    private static int rowsRead(Cursor c) {
        int read = 0;
        // The loop stops when moveToNext reports no further row; each true step counts one row.
        for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) read++;
        c.close();
        return read;
    }
}
