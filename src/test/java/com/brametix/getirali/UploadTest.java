/*
 * Drives the order path from the photo grid to UploadImageFragment and checks both the order the
 * server receives and the totals shown for each payment method. The static helpers order,
 * pressOrder, toUploadScreen, upload and text are package-visible so other screen tests can reach
 * the upload screen the same way. order selects every grid photo and then calls pressOrder, which
 * presses the order button and closes an album offer balloon if one appears first. The tests cover
 * the normal upload, an order the server rejects and group photos sent with their crops. NATIVE
 * graphics mode gives real bitmaps for the photos, and each test gets its own PhotoServer.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.fragments.EditImageFragment;
import com.brametix.getirali.fragments.MainFragment;
import com.brametix.getirali.fragments.UploadImageFragment;
import com.brametix.getirali.models.Images;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import photoservice.Model;
import photoservice.PhotoServer;

/** J16: the upload screen registers the order, uploads the photos and prices each payment method. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

    /**
     * Created in setUp and stopped in tearDown, once per test.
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

    /**
     * Taps every photo of the grid and the order button; an album offer balloon is closed with
     * its cross, which goes on to the order.
     */
    static void order(MainActivity main, int count) {
        RecyclerView grid = main.findViewById(R.id.grid);
        // The grid fills in later, so the wait is for an adapter holding exactly count items
        // before any tap.
        Phone.until("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        for (int i = 0; i < count; i++) {
            MainScreenTest.tap(main, i);
        }
        // Taps may be handled later, so the order waits until every photo is selected.
        Phone.until("the selection", () -> main.selectedImages.size() == count);
        pressOrder(main);
    }

    /** Taps the order button and closes an album offer balloon with its cross. */
    static void pressOrder(MainActivity main) {
        main.findViewById(R.id.bas_button).performClick();
        // Either the upload screen opens at once, or the album offer balloon shows first.
        Phone.until("the upload screen or the album offer", () -> upload(main) != null
                || main.findViewById(R.id.notification_close_button).getVisibility() == View.VISIBLE);
        if (upload(main) == null) {
            // Closing the balloon with its cross goes on to the upload screen.
            main.findViewById(R.id.notification_close_button).performClick();
        }
    }

    static UploadImageFragment toUploadScreen(MainActivity main, int count) {
        order(main, count);
        Phone.until("the upload screen", () -> upload(main) != null);
        return upload(main);
    }

    static UploadImageFragment upload(MainActivity main) {
        // The upload screen is found by the tag held in the upload_image string, and is null while
        // it is not shown.
        return (UploadImageFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.upload_image));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadScreenRegistersTheOrderUploadsThePhotosAndPricesEachMethod() throws Exception {
        // The second photo is portrait (1000 wide, 1500 high); the others are landscape (1500
        // wide).
        List<String> paths = Phone.putPhotos("Camera", new int[] {1500, 1000}, new int[] {1000, 1500}, new int[] {1500, 1000});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        UploadImageFragment upload = toUploadScreen(main, 3);
        // every photo uploaded, then the card form opens
        Phone.until("the uploads", () -> upload.imagesList.isEmpty() && main.paymentType == 0);

        Model.Invoice invoice = server.users.get(0).invoice();
        assertEquals(3, invoice.photos.size());
        for (Model.Photo photo : invoice.photos) {
            assertTrue(paths.contains(photo.localPath));
            assertTrue(photo.uploaded);
            // Every photo is sent as cropped, with its crop corners stored on the invoice.
            assertEquals(true, photo.sent.get("IsCropped"));
            Number right = (Number) invoice.cropInfo.get(photo.guid).get("BottomRightX");
            // The crop spans the whole width, so BottomRightX is 1000 for the portrait photo and
            // 1500 for the others.
            assertEquals(photo.localPath.equals(paths.get(1)) ? 1000 : 1500, right.intValue());
        }
        View view = upload.getView();
        assertEquals("3", text(view, R.id.uploaded));
        assertEquals("3", text(view, R.id.total));
        // 3 prints of 10x15 at 1,5, the album 15 and each method's cargo
        assertEquals("Toplam: 27,4 TL ödenecektir.", text(view, R.id.toplam_odeme));
        assertEquals("Toplam: 31,9 TL ödenecektir.", text(view, R.id.kapida_odeme_toplam_odeme));
        assertEquals("Toplam: 27,4 TL ödenecektir.", text(view, R.id.eft_toplam_odeme));
        // The card form shows the invoice identifier as the order number.
        assertEquals(invoice.identifier, text(view, R.id.kart_siparis_no));

        // the album box takes the album out of every total
        view.findViewById(R.id.kart_album_check_layout).performClick();
        // Without the album, the totals are 4,5 + 7,9 = 12,4 and 4,5 + 12,4 = 16,9.
        assertEquals("Toplam: 12,4 TL ödenecektir.", text(view, R.id.toplam_odeme));
        assertEquals("Toplam: 16,9 TL ödenecektir.", text(view, R.id.kapida_odeme_toplam_odeme));
        assertEquals("Toplam: 12,4 TL ödenecektir.", text(view, R.id.eft_toplam_odeme));
    }

    @Test
    public void orderTheServerRejectsLeavesTheUploadScreenWithTheError() throws Exception {
        Phone.putPhotos("Camera", new int[] {1500, 1000});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        // the session ended on the server: AddPhotos answers an error instead of the order
        Model.User user = server.users.get(0);
        // The server's token no longer matches the one the app holds.
        user.token().value = "expired";

        order(main, 1);
        // The rejection surfaces as the hata_image_prepare toast.
        Phone.until("the error", () -> main.getString(R.string.hata_image_prepare).equals(ShadowToast.getTextOfLatestToast()));
        Phone.until("the upload screen to close", () -> upload(main) == null);
        // No photo reached the invoice.
        assertTrue(user.invoice().photos.isEmpty());
    }

    @Test
    public void groupPhotosGoOutWithTheirCropAndStayOffTheUploadList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The group photos are read from storage, so the read permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The link's GroupGUID makes the photo screen show that group.
        intent.setData(Uri.parse("getirali://Group?GroupGUID=" + MainScreenTest.GROUP));
        MainActivity main = MainScreenTest.photoScreen(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
        MainScreenTest.tap(main, 0);
        MainScreenTest.tap(main, 1);
        Phone.until("the selection", () -> main.selectedImages.size() == 2);
        EditImageTest.openEditor(main, 0);
        // Finishing the first photo moves the editor to the other one; the wait also needs its
        // bitmap loaded before the next press.
        main.findViewById(R.id.tamamla).performClick();
        Phone.until("the editor on the other photo", () -> main.footerImageAdapter.positionEdit == 1 && ((EditImageFragment)
                main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_fragment))).bitmapSource != null);
        // Finishing the last photo returns to the grid.
        main.findViewById(R.id.tamamla).performClick();
        Phone.until("the photo grid again", () -> main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment);
        pressOrder(main);
        Phone.until("the upload screen", () -> upload(main) != null);
        // Every image left on the upload list has type 0; the group photos are not uploaded again.
        for (Images image : upload(main).imagesList) assertEquals(0, image.getType());

        // the order as the upload screen sends it
        Model.Invoice invoice = server.users.get(0).invoice();
        // The order number appears once the order is registered, so the sent photos can be read
        // after this.
        Phone.until("the order", () -> invoice.identifier.equals(text(upload(main).getView(), R.id.kart_siparis_no)));
        for (Images image : main.selectedImages) {
            Model.Photo photo = null;
            // Each selected image is matched to its sent photo by local path.
            for (Model.Photo sent : invoice.photos) if (sent.localPath.equals(image.getImagePath())) photo = sent;
            RectF crop = image.getCropRect();
            // Each sent corner equals the editor's crop rectangle within 0.01.
            assertEquals(crop.left, ((Number) photo.sent.get("TopLeftPointX")).floatValue(), 0.01);
            assertEquals(crop.top, ((Number) photo.sent.get("TopLeftPointY")).floatValue(), 0.01);
            assertEquals(crop.right, ((Number) photo.sent.get("BottomRightPointX")).floatValue(), 0.01);
            assertEquals(crop.bottom, ((Number) photo.sent.get("BottomRightPointY")).floatValue(), 0.01);
        }
    }
}
