/*
 * Robolectric tests of the photo editor, opened from the footer strip, each with an 800 x 800 and
 * a 900 x 700 photo on the phone and a local photo server. The tests select both photos on the
 * grid, open the editor on the first, then drive its buttons: rotate and complete, the circle menu
 * of copy counts, and delete. They read the effects from the app's SQLite database through row,
 * from the cache directory, from the bytes the server stored, and from text on screen. The static
 * helpers hold the selecting, opening, menu and database steps the tests share.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.fragments.EditImageFragment;
import com.brametix.getirali.fragments.MainFragment;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.cropiwa.CropIwaView;

import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import photoservice.PhotoServer;

/** J14: the photo editor, opened from a thumbnail in the footer strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTest {

    private PhotoServer server;

    @Before
    public void setUp() {
        server = Phone.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editorCropsRotatesAndCompletesWhileThePhotosUpload() throws Exception {
        Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        selectPhotos(main, 2);
        openEditor(main, 0);

        Images first = main.selectedImages.get(0);
        CropIwaView crop = main.findViewById(R.id.crop_view);
        RectF rect = crop.getCroppedRect();
        // The crop frame starts at a 1.5 aspect (15/10), within 0.01, even though this photo is
        // square.
        assertEquals(15f / 10f, rect.width() / rect.height(), 0.01f);

        main.findViewById(R.id.cevir).performClick();
        // row returns text, so the rotation is compared as "90".
        Phone.until("the rotation in the DB", () -> "90".equals(row(first.getGuid(), "rotateCount")));

        main.findViewById(R.id.tamamla).performClick();
        // Completing moves the editor to the photo at position 1.
        Phone.until("the editor on the other photo", () -> main.footerImageAdapter.positionEdit == 1);
        // its first visit marks it in the DB: crop status 1, portrait flag 0 (a square photo)
        Images second = main.selectedImages.get(1);
        Phone.until("the visit in the DB", () -> "1".equals(row(second.getGuid(), "isCroped")));
        assertEquals("0", row(second.getGuid(), "isPortrait"));
        byte[] png = Files.readAllBytes(new File(main.getCacheDir(), first.getGuid()).toPath());
        // Bytes 1 to 3 of a PNG file spell "PNG", so the cached copy of the first photo is a PNG.
        assertEquals("PNG", new String(png, 1, 3));
        // The completed first photo has crop status 3, against 1 for a photo that has only been
        // visited.
        assertEquals("3", row(first.getGuid(), "isCroped"));
        assertEquals("1", row(first.getGuid(), "isCompleted"));
        RectF saved = first.getCropRect();
        // The crop rect is stored as left, top, right and bottom joined by "!%!".
        assertEquals(saved.left + "!%!" + saved.top + "!%!" + saved.right + "!%!" + saved.bottom,
                row(first.getGuid(), "cropRect"));

        Phone.until("both photos uploaded", () -> main.selectedImages.get(0).isUploaded()
                && main.selectedImages.get(1).isUploaded());
        for (Images image : main.selectedImages) {
            byte[] bytes = server.photoByDynamicId(image.getDynamicID()).bytes;
            // The uploaded bytes start with FF D8, the JPEG start marker, so the server gets JPEGs
            // while the cached copy is a PNG.
            assertEquals((byte) 0xFF, bytes[0]);
            assertEquals((byte) 0xD8, bytes[1]);
        }

        // Completing on the last photo shows the crop_finished balloon.
        main.findViewById(R.id.tamamla).performClick();
        TextView balloon = main.findViewById(R.id.notification_text);
        Phone.until("the crop finished balloon",
                () -> main.getString(R.string.crop_finished).equals(balloon.getText().toString()));
    }

    @Test
    public void copiesFromTheCircleMenuSetCountAndPriceUpToTheLimit() throws Exception {
        Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        selectPhotos(main, 2);
        openEditor(main, 0);
        Images image = main.selectedImages.get(0);
        TextView price = main.findViewById(R.id.total_price);

        // Button index 2 is count 3. The price text uses a decimal comma: three copies read "6,0".
        openCountMenu(main).get(2).performClick();
        assertEquals(3, image.getCount());
        assertEquals("3", row(image.getGuid(), "count"));
        assertEquals("6,0", price.getText().toString());

        // each "+" shows the next four counts; 25 pages on, the first button asks for 101
        List<View> buttons = openCountMenu(main);
        // With four counts per page, 25 presses of "+" move the first button from 1 to 1 + 25 x 4
        // = 101. The count is expected to be capped at maxLimitPhoto - 1.
        for (int i = 0; i < 25; i++) buttons.get(4).performClick();
        buttons.get(0).performClick();
        assertEquals(main.maxLimitPhoto - 1, image.getCount());
        assertEquals(String.valueOf(main.maxLimitPhoto - 1), row(image.getGuid(), "count"));
        assertEquals("150,0", price.getText().toString());
    }

    @Test
    public void deleteDropsThePhotoAndTheEditorMovesOnOrLeaves() throws Exception {
        Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        selectPhotos(main, 2);
        EditImageFragment editor = openEditor(main, 0);
        Images first = main.selectedImages.get(0);
        Images second = main.selectedImages.get(1);

        // Delete drops the photo from selectedImages at once, while its database row is only
        // waited for.
        main.findViewById(R.id.cop_kutusu).performClick();
        assertEquals(1, main.selectedImages.size());
        // row matches only rows with isActive=1, so a row that is deactivated and one that is
        // deleted both read as null.
        Phone.until("the row to leave the DB", () -> row(first.getGuid(), "imageGUID") == null);
        // The editor has moved on once it has a bitmap and the second photo's crop status shows
        // its first visit.
        Phone.until("the editor on the other photo",
                () -> editor.bitmapSource != null && second.getIsCroped() == 1);

        // Deleting the last photo leaves the editor and puts MainFragment back in the frame.
        main.findViewById(R.id.cop_kutusu).performClick();
        assertEquals(0, main.selectedImages.size());
        Phone.until("the photo grid again", () -> main.getFragmentManager()
                .findFragmentByTag(main.getString(R.string.edit_fragment)) == null);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment);
    }

    /** Opens the editor's circle menu; its buttons in order: 1, 2, 3, 4 and "+". */
    static List<View> openCountMenu(MainActivity main) {
        // the menu ignores taps while it still animates (init closes it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sub buttons appear as direct children of the content view, so the search looks only
        // one level deep.
        main.findViewById(R.id.float_action_button).performClick();
        ViewGroup content = main.findViewById(android.R.id.content);
        List<View> buttons = new ArrayList<>();
        Phone.until("the circle menu", () -> {
            // The list is cleared on every poll, so a pass that sees only some of the buttons does
            // not leave duplicates behind.
            buttons.clear();
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof SubActionButton) buttons.add(content.getChildAt(i));
            }
            return buttons.size() == 5;
        });
        return buttons;
    }

    /** Clicks the first n photos of the grid and waits for their rows in the DB. */
    static void selectPhotos(MainActivity main, int n) {
        for (int i = 0; i < n; i++) {
            MainScreenTest.tap(main, i);
        }
        // With no selected images the loop passes trivially, so the size check is what keeps the
        // wait going until all n photos are in.
        Phone.until("the rows in the DB", () -> {
            for (Images image : main.selectedImages) {
                if (row(image.getGuid(), "imageGUID") == null) return false;
            }
            return main.selectedImages.size() == n;
        });
    }

    /** Clicks the footer thumbnail at the position and waits for the editor to show its photo. */
    static EditImageFragment openEditor(MainActivity main, int position) {
        RecyclerView footer = main.findViewById(R.id.footer_list);
        // The thumbnail's view holder exists only once the strip has bound that position, so the
        // test waits before clicking.
        Phone.until("the footer strip", () -> footer.findViewHolderForAdapterPosition(position) != null);
        footer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
        Phone.until("the editor", () -> {
            Fragment editor = main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_fragment));
            return editor != null && ((EditImageFragment) editor).bitmapSource != null;
        });
        // The fragment is looked up again because the lambda above cannot hand it out.
        return (EditImageFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_fragment));
    }

    /** A column of the photo's row in the app's DB, or null without a row. */
    static String row(String guid, String column) {
        Context app = RuntimeEnvironment.getApplication();
        // The database is opened read-only on each call. The column name is joined into the SQL
        // text, since only values such as the id can be bound as parameters.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DbImages").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT " + column + " FROM TableImages WHERE imageGUID=? AND isActive=1",
                     new String[]{guid})) {
            // No matching active row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (android.database.sqlite.SQLiteException e) {
            // An SQLite error, such as the database not existing yet, also gives null, so polling
            // callers treat it as "not there yet".
            return null;
        }
    }
}
