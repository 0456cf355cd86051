/*
 * Robolectric tests of the album cover editor, each against a local photo server that is started
 * before it and stopped after it. Both tests put fifteen photos on the phone and walk to the
 * upload screen. They wait for the editor to fill its 14 slots, then drive slot taps, long presses
 * and buttons. The first test follows a crop, a rotation, a swap and the album name through to the
 * cover info and album stored for the server's user. The second reopens the editor and checks that
 * its crop overlay is not doubled, and that it closes when the spare photo's file has gone.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brametix.getirali.fragments.CoverEditFragment;
import com.brametix.getirali.fragments.UploadImageFragment;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.GetiraliDialog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import photoservice.Model;
import photoservice.PhotoServer;

/** J17: the album cover editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverEditTest {

    /**
     * The 14 slot views in cover order. coverShown treats the editor as ready only when each one
     * has a drawable, and the first test expects exactly this many entries in the cover info it
     * sends.
     */
    private static final int[] SLOTS = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6,
            R.id.img_7, R.id.img_8, R.id.img_9, R.id.img_10, R.id.img_11, R.id.img_12, R.id.img_13, R.id.img_14};

    /**
     * Set in setUp and stopped in tearDown, so every test runs against its own started server.
     */
    private PhotoServer server;

    @Before
    public void setUp() {
        server = Phone.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user can touch the screen again: no progress dialog in front of it. */
    private static boolean idle() {
        // Dialogs of other types are ignored, and a GetiraliDialog that has been dismissed no
        // longer counts, so this turns true once every progress dialog from an earlier step has
        // closed.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof GetiraliDialog && d.isShowing());
    }

    /** Two portrait photos for the cover's two tall slots, and one photo more than the 14 slots. */
    private static MainActivity mainScreenWithFifteenPhotos() throws Exception {
        int[][] sizes = new int[15][];
        // The first two photos are 1000 x 1500 (portrait) and the other thirteen are 1500 x 1000.
        // Fifteen photos against 14 slots leave exactly one photo off the cover for the swap.
        for (int i = 0; i < 15; i++) sizes[i] = i < 2 ? new int[] {1000, 1500} : new int[] {1500, 1000};
        Phone.putPhotos("Camera", sizes);
        return Phone.toMainScreen(Phone.launch());
    }

    @Test
    public void coverSlotsAreCroppedSwappedAndSentWithTheAlbumName() throws Exception {
        MainActivity main = mainScreenWithFifteenPhotos();
        UploadImageFragment upload = UploadTest.toUploadScreen(main, 15);
        View cover = coverShown(main);

        // tap: crop and rotate the first slot
        cover.findViewById(R.id.img_1).performClick();
        // The test waits for the rotation's progress dialog to close before completing, so the
        // saved slot carries the turn; RotatedDegree is later expected to be 90.
        main.findViewById(R.id.rotate).performClick();
        Phone.until("the rotation", CoverEditTest::idle);
        main.findViewById(R.id.tamamla).performClick();
        // tik_1 shows once slot 1 is done; the cropped image for the first slot (index 0) is then
        // expected as a file in the cache directory.
        Phone.until("the cropped slot", () -> cover.findViewById(R.id.tik_1).getVisibility() == View.VISIBLE && idle());
        assertTrue(new File(main.getCacheDir(), "Kapak-0").exists());
        // long press: the second slot takes the photo that had no slot
        ImageView second = cover.findViewById(R.id.img_2);
        // The old drawable is kept so that the wait below needs a different drawable object, not
        // just any drawable.
        Drawable before = second.getDrawable();
        second.performLongClick();
        Phone.until("the swapped slot", () -> second.getDrawable() != null && second.getDrawable() != before && idle());

        ((EditText) cover.findViewById(R.id.album_name)).setText("Yaz Tatili");
        ((EditText) cover.findViewById(R.id.album_name_tarih)).setText("01.08.2024");
        // Before sending, the button reads R.string.bitti; after the send it should read
        // R.string.kapak.
        assertEquals(main.getString(R.string.bitti), UploadTest.text(upload.getView(), R.id.cover_button_text));
        upload.getView().findViewById(R.id.cover_button).performClick();
        // The editor's fragment tag leaving the fragment manager marks the return to the upload
        // screen.
        Phone.until("the upload screen", () -> main.getFragmentManager().findFragmentByTag("cover_edit") == null);

        Model.User user = server.users.get(0);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> slots = (List<Map<String, Object>>) (List<?>) user.invoice().coverInfo;
        assertEquals(14, slots.size());
        Set<String> photos = new HashSet<>();
        for (Model.Photo photo : user.invoice().photos) photos.add(photo.guid);
        Set<String> onCover = new HashSet<>();
        for (Map<String, Object> slot : slots) onCover.add((String) slot.get("Target_GetiraliPhoto"));
        // Fourteen distinct photo ids mean that no photo sits on two slots, and the next line
        // checks that each of them is among the invoice's photos.
        assertEquals(14, onCover.size());
        assertTrue(photos.containsAll(onCover));
        Map<String, Object> first = slots.get(0);
        // The first slot was both cropped and rotated. The long-press swap marks slot 2 as chosen
        // by the user, while slot 3, left untouched, stays unchosen.
        assertEquals(true, first.get("CroppedByTheUser"));
        assertEquals(90, ((Number) first.get("RotatedDegree")).intValue());
        assertEquals(true, slots.get(1).get("ChosenByTheUser"));
        assertEquals(false, slots.get(2).get("ChosenByTheUser"));
        assertEquals("Yaz Tatili", user.album().name);
        // The subtitle only has to start with the typed date, so text after it is allowed.
        assertTrue(user.album().subtitle.startsWith("01.08.2024"));
        assertTrue(main.coverCompleted);
        assertEquals(main.getString(R.string.kapak), UploadTest.text(upload.getView(), R.id.cover_button_text));
        assertEquals(View.VISIBLE, upload.backgroundImage.getVisibility());
    }

    @Test
    public void reopenedCoverSwapsACroppedSlotAndClosesOnAPhotoGoneFromThePhone() throws Exception {
        MainActivity main = mainScreenWithFifteenPhotos();
        UploadImageFragment upload = UploadTest.toUploadScreen(main, 15);
        View cover = coverShown(main);
        // This time slot 1 is completed without a rotation.
        cover.findViewById(R.id.img_1).performClick();
        main.findViewById(R.id.tamamla).performClick();
        Phone.until("the cropped slot", () -> cover.findViewById(R.id.tik_1).getVisibility() == View.VISIBLE && idle());
        main.onBackPressed();
        Phone.until("the upload screen", () -> main.getFragmentManager().findFragmentByTag("cover_edit") == null);
        // No overlay may be left in the window after leaving the editor.
        assertEquals(0, cropOverlays(main));

        // back on the cover: one crop overlay, and the cropped first slot still knows its photo
        upload.getView().findViewById(R.id.cover_button).performClick();
        View again = coverShown(main);
        // Reopening adds exactly one overlay, not a second one on top of an old one.
        assertEquals(1, cropOverlays(main));
        // The cropList entry whose id matches the photo on the first cover slot; it is kept to
        // check that the swap deselects it.
        Images onFirstSlot = main.cropList.stream().filter(i -> i.getGuid().equals(main.covers.get(0).getGuid())).findFirst().get();
        // the one photo off the cover is gone from the phone by now
        Images spare = main.cropList.stream().filter(i -> !i.isSelectedForCover()).findFirst().get();
        assertTrue(new File(spare.getImagePath()).delete());
        again.findViewById(R.id.img_1).performLongClick();
        // The check runs right after the long press, before any waiting, so the deselection must
        // happen at once. The editor then closes and takes its overlay with it.
        assertFalse(onFirstSlot.isSelectedForCover());
        Phone.until("the upload screen", () -> main.getFragmentManager().findFragmentByTag("cover_edit") == null && idle());
        assertEquals(0, cropOverlays(main));
    }

    /** Waits for the cover editor with its 14 slots filled; returns its view. */
    private static View coverShown(MainActivity main) {
        // The fragment is looked up again after the wait, because it only exists once the wait has
        // ended.
        Phone.until("the cover editor", () -> main.getFragmentManager().findFragmentByTag("cover_edit") != null);
        View cover = ((CoverEditFragment) main.getFragmentManager().findFragmentByTag("cover_edit")).getView();
        Phone.until("the 14 slots", () -> {
            for (int slot : SLOTS) if (((ImageView) cover.findViewById(slot)).getDrawable() == null) return false;
            return idle();
        });
        return cover;
    }

    /** The cover editor's crop overlays laid over the whole window. */
    private static int cropOverlays(MainActivity main) {
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        int overlays = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Each direct child of the decor view whose subtree holds a close_view counts once,
            // however many close_views it holds.
            if (root.getChildAt(i).findViewById(R.id.close_view) != null) overlays++;
        }
        return overlays;
    }
}
