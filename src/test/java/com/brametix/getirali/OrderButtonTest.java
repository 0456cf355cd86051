/*
 * Exercises the order button (bas_button) of the photo screen, with photos chosen and edited
 * through EditImageTest's helpers. After a gift offer balloon, cropped photos lead to the upload
 * fragment, uncropped ones open the editor on the first of them once the offer times out, and
 * choosing to continue on the offer keeps the user on the selection. A session value of
 * "tokenValue" sends the user back to the splash, and photos whose files have been deleted are
 * dropped with a toast before any offer. Each test polls with Phone.until, because the fragments
 * and balloons change after the click.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brametix.getirali.fragments.EditImageFragment;
import com.brametix.getirali.fragments.MainFragment;
import com.brametix.getirali.fragments.UploadImageFragment;
import com.brametix.getirali.tools.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import photoservice.PhotoServer;

/** J15: the order button (Bas) on the photo screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderButtonTest {

    /**
     * One server per test, started in setUp and stopped in tearDown.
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

    @Test
    public void croppedPhotosGoPastTheGiftOfferToTheUploadScreen() throws Exception {
        Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        // Editing the first photo and pressing tamamla moves the editor to position 1; pressing it
        // again there returns to the grid with both photos done.
        EditImageTest.selectPhotos(main, 2);
        EditImageTest.openEditor(main, 0);
        main.findViewById(R.id.tamamla).performClick();
        Phone.until("the editor on the other photo", () -> main.footerImageAdapter.positionEdit == 1);
        main.findViewById(R.id.tamamla).performClick();
        Phone.until("the photo grid again", () -> main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment);

        main.findViewById(R.id.bas_button).performClick();
        // Two prints bring the offer balloon with the notification_album_hediye text and the
        // yirmi_dorte_tamamla continue label.
        assertBalloon(main, R.string.notification_album_hediye, R.string.yirmi_dorte_tamamla);
        // Closing the balloon lets the order go on to the upload fragment.
        main.findViewById(R.id.notification_close_button).performClick();
        Phone.until("the upload screen", () -> main.getFragmentManager()
                .findFragmentByTag(main.getString(R.string.upload_image)) instanceof UploadImageFragment);
    }

    @Test
    public void uncroppedPhotosOpenTheEditorOnTheFirstOfThem() throws Exception {
        Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        EditImageTest.selectPhotos(main, 2);

        // Nothing has been cropped this time, so after the offer the editor must open.
        main.findViewById(R.id.bas_button).performClick();
        assertBalloon(main, R.string.notification_album_hediye, R.string.yirmi_dorte_tamamla);
        // the offer times out, then the order goes on
        Phone.until("the editor", () -> {
            Fragment editor = main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_fragment));
            // The editor counts as open only once its source bitmap is loaded.
            return editor != null && ((EditImageFragment) editor).bitmapSource != null;
        });
        // The editor opens on position 0, and the balloon says cropping isn't finished.
        assertEquals(0, main.footerImageAdapter.positionEdit);
        TextView balloon = main.findViewById(R.id.notification_text);
        assertEquals(main.getString(R.string.crop_not_finished), balloon.getText().toString());
    }

    @Test
    public void continueOnTheOfferForFortyEightPrintsStaysOnTheSelection() throws Exception {
        Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        EditImageTest.selectPhotos(main, 2);
        EditImageTest.openEditor(main, 0);
        // 47 copies: "+" eleven times shows 45 to 48
        List<View> buttons = EditImageTest.openCountMenu(main);
        for (int i = 0; i < 11; i++) buttons.get(4).performClick();
        buttons.get(2).performClick();
        // Back leaves the editor for the grid.
        main.onBackPressed();
        Phone.until("the photo grid again", () -> main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment);

        main.findViewById(R.id.bas_button).performClick();
        // This count brings the notification_album_hediye_kazandin text with the
        // kirk_sekize_tamamla label.
        assertBalloon(main, R.string.notification_album_hediye_kazandin, R.string.kirk_sekize_tamamla);
        // Continue must hide the balloon and, after 7 seconds of looper time, neither the editor
        // nor the upload fragment may have opened.
        main.findViewById(R.id.continue_select).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, main.findViewById(R.id.notification_background).getVisibility());
        assertNull(main.getFragmentManager().findFragmentByTag(main.getString(R.string.edit_fragment)));
        assertNull(main.getFragmentManager().findFragmentByTag(main.getString(R.string.upload_image)));
    }

    @Test
    public void orderButtonWithoutSessionGoesBackToTheSplash() {
        MainActivity main = Phone.toMainScreen(Phone.launch());
        // Set after the screen is reached, so only the order click sees this session value.
        App.SESSION_VALUE = "tokenValue";

        main.findViewById(R.id.bas_button).performClick();
        // The click finishes the activity and starts SplashScreenActivity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void orderButtonDropsPhotosWhoseFilesAreGone() throws Exception {
        List<String> paths = Phone.putPhotos("Camera", new int[]{800, 800}, new int[]{900, 700});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        MainFragment grid = (MainFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment));
        // Both cells must be laid out before they can be tapped.
        Phone.until("the grid", () -> grid.gridView.findViewHolderForAdapterPosition(1) != null);
        // The first photo's file is deleted after the grid is built but before it is selected.
        new File(paths.get(0)).delete();
        grid.gridView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        grid.gridView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        // The footer adapter records the guid of the photo whose file is gone.
        Phone.until("the missing file noticed", () -> main.footerImageAdapter.notFoundGuids.size() == 1);

        main.findViewById(R.id.bas_button).performClick();
        // The order click shows a toast and keeps only the second photo, and no offer balloon
        // appears.
        assertEquals(main.getString(R.string.not_found_delete_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.selectedImages.size());
        assertEquals(paths.get(1), main.selectedImages.get(0).getImagePath());
        assertEquals(View.GONE, main.findViewById(R.id.notification_background).getVisibility());
    }

    private static void assertBalloon(MainActivity main, int text, int continueText) {
        // Polls until the balloon's background is visible, then checks its text and the continue
        // label.
        Phone.until("the offer balloon", () -> main.findViewById(R.id.notification_background).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(text), ((TextView) main.findViewById(R.id.notification_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.continue_select).getVisibility());
        assertEquals(main.getString(continueText),
                ((TextView) main.findViewById(R.id.continue_select_text)).getText().toString());
    }
}
