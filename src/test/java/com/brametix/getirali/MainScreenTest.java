/*
 * Drives the app from launch, through the splash, to the photo screen, against a local photo
 * service from Phone.startServer and photos put on the simulated device by Phone.putPhotos. Each
 * test acts through the views (taps on grid cells, button clicks, raw touch events) and then polls
 * with Phone.until for results that arrive later: rows in the app's photo database read back
 * through ImageDBAdapter, footer totals, toasts, balloon texts and started intents. setUp starts
 * the server and grants storage reading before any launch, and tearDown stops it. The helpers at
 * the end wait out the intro, scroll grid cells into view and sample colours from bitmaps.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.adapter.FolderAdapter;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.fragments.MainFragment;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import photoservice.Model;
import photoservice.PhotoServer;

/** J5-J13: the photo screen's jobs, from the launcher against the stand-in photo service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Group GUID used in the deep link, and expected again in the group photos' URLs and in the
     * link the top-right button opens.
     */
    static final String GROUP = "3f6c2a1e-8d4b-4c7a-9e2f-5b1d7c9a0e11";

    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private PhotoServer server;
    /**
     * The application's default preferences, read back to check the saved size, the album name and
     * the intro's settings.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Started before any launch so that the app's first service calls find it.
        server = Phone.startServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the user lets the app read the phone's photos
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a fresh one.
        server.stop();
    }

    @Test
    public void picksPhotosFromThePhoneAndKeepsThemAcrossLaunches() throws Exception {
        // Five photos in one folder, with their paths returned in the order given; the grid is
        // then expected to list only two of them, the first being paths.get(0).
        List<String> paths = Phone.putPhotos("Camera", new int[] {1600, 1000}, new int[] {800, 1200},
                new int[] {510, 900}, new int[] {900, 368}, new int[] {900, 600});
        // the last one is a file of 300 bytes as the MediaStore tells it
        Phone.MediaRows.rows.get(4)[5] = 300L;
        // photoScreen follows the splash and waits until the grid frame is visible.
        MainActivity main = photoScreen(Phone.launch());
        MainFragment fragment = fragment(main);
        assertEquals(2, fragment.images.size());
        assertEquals(paths.get(0), fragment.images.get(0).getImagePath());

        // Selecting a photo writes its row to the database later, so the test polls rather than
        // reading at once.
        tap(main, 0);
        Phone.until("the photo's row", () -> activeRows().getCount() == 1);
        Cursor row = activeRows();
        // A selected phone photo keeps its file path and takes "10x15" as its size.
        assertEquals(paths.get(0), row.getString(ImageDBAdapter.COL_PATH_URL));
        assertEquals("10x15", row.getString(ImageDBAdapter.COL_SIZE));
        // a landscape photo gets a landscape crop of the size's aspect
        String[] rect = row.getString(ImageDBAdapter.COL_CROP_RECT).split("!%!");
        // The crop rect is stored as four floats joined by "!%!", with width taken as element 2
        // minus 0 and height as 3 minus 1; for example "0!%!0!%!1500!%!1000" gives 1500 / 1000 =
        // 1.5.
        float width = Float.parseFloat(rect[2]) - Float.parseFloat(rect[0]);
        float height = Float.parseFloat(rect[3]) - Float.parseFloat(rect[1]);
        assertEquals(1.5f, width / height, 0.01f);
        // 0 marks the landscape photo as not portrait.
        assertEquals(0, row.getInt(ImageDBAdapter.COL_IS_PORTRAIT));
        // The footer strip, the count and the price all follow the one selection; prices use a
        // decimal comma, so one print shows "1,5".
        assertEquals(1, main.footerList.getAdapter().getItemCount());
        assertEquals("1", text(main, R.id.total_count));
        assertEquals("1,5", text(main, R.id.total_price));

        // A second tap on a selected cell deselects it and its row is deleted.
        tap(main, 0);
        Phone.until("the row to go", () -> activeRows().getCount() == 0);
        assertEquals(0, main.selectedImages.size());

        // Two selections at 1,5 each give "3,0".
        tap(main, 0);
        tap(main, 1);
        Phone.until("two rows", () -> activeRows().getCount() == 2);
        assertEquals("3,0", text(main, R.id.total_price));

        // a long press peeks at the photo, lifting the finger ends it
        View cell = cell(main, 1);
        // The peek view is fetched before the long press so that its window attachment can show
        // when the peek opens and closes.
        View peek = main.peekAndPop.getPeekView();
        cell.performLongClick();
        assertTrue(peek.isAttachedToWindow());
        ImageView peekImage = peek.findViewById(R.id.image);
        Phone.until("the peeked photo", () -> peekImage.getDrawable() != null);
        // An ACTION_UP on the same cell ends the peek.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(peek.isAttachedToWindow());

        // A fresh launch restores the selection from the database, so both photos come back
        // selected and the count reads "2".
        MainActivity again = photoScreen(Phone.launch());
        assertEquals(2, again.selectedImages.size());
        assertTrue(fragment(again).images.get(0).getSelected() && fragment(again).images.get(1).getSelected());
        assertEquals("2", text(again, R.id.total_count));
    }

    @Test
    public void selectionStopsAtTheSizesNumberOfPrices() throws Exception {
        // The service is told to allow one photo at size 10x15, so the second tap must be refused
        // with a toast and leave the second photo unselected.
        server.setMaxQuantity(1, "10x15", 1);
        Phone.putPhotos("Camera", new int[] {900, 600}, new int[] {900, 600});
        MainActivity main = photoScreen(Phone.launch());
        tap(main, 0);
        tap(main, 1);
        assertEquals("Seçilen fotoğraf sayısı 1 adetten fazla olamaz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.selectedImages.size());
        assertFalse(fragment(main).images.get(1).getSelected());
    }

    @Test
    public void folderViewShowsThePhonesFolders() throws Exception {
        // Two folders with three photos in all: the folder view lists 2 entries, opening the
        // second lists its 1 photo, and backing out twice shows all 3 again.
        Phone.putPhotos("Camera", new int[] {900, 600}, new int[] {900, 600});
        Phone.putPhotos("WhatsApp Images", new int[] {900, 600});
        MainActivity main = photoScreen(Phone.launch());
        RecyclerView grid = fragment(main).gridView;

        // This button switches the grid's adapter to a FolderAdapter.
        main.gorunumButton.performClick();
        assertTrue(grid.getAdapter() instanceof FolderAdapter);
        assertEquals(2, grid.getAdapter().getItemCount());
        // cell returns the card view, and the folder's name sits on its parent view.
        TextView name = (TextView) ((View) cell(main, 1).getParent()).findViewById(R.id.folder_name);
        assertEquals("WhatsApp Images", name.getText().toString());

        // Opening the "WhatsApp Images" folder shows only its one photo.
        cell(main, 1).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        // back works once the menu icon has slid over, a frame at a time
        Phone.until("the menu icon to slide over", () -> main.drawerSlideOffset >= 0.995f);
        // The first back returns from the folder to the folder list; the second leaves folder view
        // for the full grid.
        main.onBackPressed();
        assertTrue(grid.getAdapter() instanceof FolderAdapter);
        main.onBackPressed();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(grid.getAdapter() instanceof FolderAdapter);
    }

    @Test
    public void productTabLoadsItsConfigurationAndUncropsTheSelection() throws Exception {
        // One landscape photo, selected and then auto-cropped, which sets isCroped to 2.
        Phone.putPhotos("Camera", new int[] {900, 600});
        MainActivity main = photoScreen(Phone.launch());
        tap(main, 0);
        Phone.until("the auto-crop", () -> main.selectedImages.get(0).getIsCroped() == 2);

        // The product tab asks the service for another product; the user's productId becomes 2,
        // size "10x10" becomes the saved default, and the selection loses its crop, its price
        // becoming "2,0".
        main.findViewById(R.id.fotokaro_select).performClick();
        Phone.until("the new size", () -> "10x10".equals(main.selectedImages.get(0).getModelName()));
        assertEquals(2, server.users.get(0).productId);
        assertEquals("10x10", prefs.getString("defaultSize", ""));
        assertEquals(0, main.selectedImages.get(0).getIsCroped());
        assertNull(main.selectedImages.get(0).getCropRect());
        assertEquals("2,0", text(main, R.id.total_price));
        // The database row follows later: size "10x10", an empty crop rect and isCroped 0.
        Phone.until("the row uncropped", () -> "10x10".equals(activeRows().getString(ImageDBAdapter.COL_SIZE)));
        assertEquals("", activeRows().getString(ImageDBAdapter.COL_CROP_RECT));
        assertEquals(0, activeRows().getInt(ImageDBAdapter.COL_IS_CROPED));
    }

    @Test
    public void productTabWithTheServiceUnreachableClosesItsProgressDialog() throws Exception {
        MainActivity main = photoScreen(Phone.launch());
        // The service base is pointed at port 1 on loopback, where nothing is expected to listen,
        // only once the screen is up, so the product tab's request is the call that fails.
        System.setProperty("getirali.serviceBase", "http://127.0.0.1:1");
        main.findViewById(R.id.fotokaro_select).performClick();
        // The progress dialog shows at once and must close after the failure instead of staying
        // open.
        assertTrue(main.dialog.isShowing());
        Phone.until("the progress dialog to close", () -> !main.dialog.isShowing());
    }

    @Test
    public void groupLinkShowsTheGroupsPhotosFromTheService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent with the deep link as data, given to the splash so that it passes
        // GroupGUID on into pageParams.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.setData(Uri.parse("getirali://Group?GroupGUID=" + GROUP));
        MainActivity main = photoScreen(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
        assertEquals(GROUP, main.pageParams.get("GroupGUID"));

        // The first cell's image view, checked until the server's thumbnail replaces the
        // placeholder.
        ImageView first = cell(main, 0).findViewById(R.id.image);
        // the cell shows its placeholder until the server's 150x100 thumbnail has loaded
        Phone.until("the server's thumbnail", () -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 150);
        assertEquals(100, ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight());
        // The group link fills the grid with the service's six photos in place of the phone's.
        assertEquals(6, fragment(main).images.size());

        tap(main, 1);
        Phone.until("the group photo's row", () -> activeRows().getCount() == 1);
        // A selected group photo keeps the server URL as its path in both the row and the
        // selection, and has type 1.
        String url = server.base() + "/Images/Group/" + GROUP + "/2.jpg";
        assertEquals(url, activeRows().getString(ImageDBAdapter.COL_PATH_URL));
        assertEquals(url, main.selectedImages.get(0).getImagePath());
        assertEquals(1, main.selectedImages.get(0).getType());
        assertEquals("1", text(main, R.id.total_count));

        // a long press peeks at the service's photo, in the grid and in the footer strip
        View cell = cell(main, 1);
        // Long press and release on a grid cell, and then the same on the footer strip's first
        // card, each peeking through its own peek-and-pop.
        cell.performLongClick();
        ImageView peeked = main.peekAndPop.getPeekView().findViewById(R.id.image);
        Phone.until("the peeked photo", () -> peeked.getDrawable() != null);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        RecyclerView strip = main.findViewById(R.id.footer_list);
        // The footer strip lays out its first holder later, so it is polled for.
        Phone.until("the footer strip", () -> strip.findViewHolderForAdapterPosition(0) != null);
        View card = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view);
        card.performLongClick();
        ImageView peekedInStrip = main.peekAndPopFooter.getPeekView().findViewById(R.id.image);
        Phone.until("the peeked photo in the strip", () -> peekedInStrip.getDrawable() != null);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void albumNameIsSentOnDone() throws Exception {
        // Fourteen small landscape photos: the album name field stays disabled with 13 selected
        // and is enabled at the 14th.
        int[][] sizes = new int[14][];
        for (int i = 0; i < sizes.length; i++) sizes[i] = new int[] {600, 400};
        Phone.putPhotos("Camera", sizes);
        MainActivity main = photoScreen(Phone.launch());
        EditText albumName = main.findViewById(R.id.albumName);
        for (int i = 0; i < 13; i++) tap(main, i);
        assertFalse(albumName.isEnabled());
        tap(main, 13);
        assertTrue(albumName.isEnabled());

        // The IME Done action sends the name to the user's album on the service and saves it under
        // "albumName" plus the album's guid.
        albumName.setText("Yaz 2024");
        albumName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Model.Album album = server.users.get(0).album();
        Phone.until("the name on the service", () -> "Yaz 2024".equals(album.name));
        Phone.until("the name saved", () -> "Yaz 2024".equals(prefs.getString("albumName" + album.guid, "")));
    }

    @Test
    public void introThenBalloonTipsByPhotoCount() throws Exception {
        // On a first launch the intro slide is visible and the grid frame is gone, and the welcome
        // balloon appears over them.
        Phone.putPhotos("Camera", new int[] {900, 600});
        MainActivity main = Phone.toMainScreen(Phone.launch());
        assertEquals(View.VISIBLE, main.findViewById(R.id.slide_image).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frame).getVisibility());
        Phone.until("the welcome balloon", () -> balloonShows(main));
        assertBalloon(main, "Hoş geldin! Fotoğraflarını seç, baskıları kapına gelsin.");
        main.findViewById(R.id.notification_close_button).performClick();
        // Half a second after the close button the balloon must be hidden.
        idle(500);
        assertFalse(balloonShows(main));

        // Waits for the intro to end before the grid can be tapped.
        pastIntro(main);
        assertEquals(View.GONE, main.findViewById(R.id.slide_image).getVisibility());
        // The first selection brings its own balloon, which must be gone after 4 seconds with no
        // input.
        tap(main, 0);
        Phone.until("the first photo's balloon", () -> balloonShows(main));
        assertBalloon(main, "Fotoğrafa dokunup kırpabilir, döndürebilirsin.");
        idle(4000);
        assertFalse(balloonShows(main));
        // it is shown once only
        tap(main, 0);
        tap(main, 0);
        idle(1000);
        assertFalse(balloonShows(main));

        // the intro shows ShowCount + 1 times, then a launch opens straight on the photo grid
        int showCount = new JSONArray(prefs.getString("SlideShows", "")).getJSONObject(0).getInt("ShowCount");
        // With ShowCount 2, for example, the first launch and launches 1 and 2 of this loop show
        // the intro, and the fourth launch opens on the grid.
        for (int shown = 1; shown <= showCount; shown++) {
            assertEquals(View.GONE, Phone.toMainScreen(Phone.launch()).findViewById(R.id.frame).getVisibility());
        }
        MainActivity later = Phone.toMainScreen(Phone.launch());
        assertEquals(View.VISIBLE, later.findViewById(R.id.frame).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.slide_image).getVisibility());
    }

    @Test
    public void topRightButtonShowsTheServicesImagesAndOpensItsLink() {
        MainActivity main = photoScreen(Phone.launch());
        // The button's images come from the service; the released image samples near RGB 1E 88 E5
        // and the pressed one near FB 8C 00.
        ImageView button = main.findViewById(R.id.top_right);
        Phone.until("the button image", () -> shows(button, 0x1E, 0x88, 0xE5));

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Phone.until("the pressed image", () -> shows(button, 0xFB, 0x8C, 0x00));
        // Lifting the finger opens the group link as an ACTION_VIEW intent.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.fotoapp.example/Group?GroupGUID=" + GROUP, opened.getDataString());
    }

    @Test
    public void whatsAppButtonWritesToTheContactOrSaysItIsMissing() {
        // like a phone, an activity that isn't installed can't be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, the first click finds no WhatsApp and must show the toast
        // without starting anything.
        MainActivity main = photoScreen(Phone.launch());
        main.findViewById(R.id.whatsapp).performClick();
        assertEquals("WhatsApp yüklü değil.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The Conversation activity is registered with a MAIN filter, so the second click resolves
        // and the intent carries the jid and the greeting text.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsApp, new IntentFilter("android.intent.action.MAIN"));
        main.findViewById(R.id.whatsapp).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp.Conversation", sent.getComponent().getClassName());
        assertEquals("905550000000@s.whatsapp.net", sent.getStringExtra("jid"));
        assertEquals("Merhaba Fotoapp", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookButtonStartsTheLoginWhenNobodyIsSignedIn() {
        MainActivity main = photoScreen(Phone.launch());
        // The toast count is taken first, so the test can show the click adds none.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.facebook).performClick();
        idle(100);
        // A "login with" log from LoginButton and no "facebook" logs show the login was started
        // rather than a signed-in path.
        assertTrue(ShadowLog.getLogsForTag("LoginButton").stream().anyMatch(log -> log.msg.startsWith("login with")));
        assertTrue(ShadowLog.getLogsForTag("facebook").isEmpty());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // ---- helpers ----

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Follows the splash to the photo screen and waits out its intro, if it shows one. */
    static MainActivity photoScreen(Activity splash) {
        return pastIntro(Phone.toMainScreen(splash));
    }

    private static MainActivity pastIntro(MainActivity main) {
        // Polls in 500 ms steps for at most 40 steps, 20 seconds of looper time, and returns even
        // if the frame never shows.
        for (int i = 0; i < 40 && main.findViewById(R.id.frame).getVisibility() != View.VISIBLE; i++) {
            idle(500);
        }
        // One more short idle lets work posted as the frame appears run.
        idle(100);
        return main;
    }

    private static MainFragment fragment(MainActivity main) {
        // Looks the grid fragment up by its tag string in the framework FragmentManager.
        return (MainFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment));
    }

    /** The card of a grid cell, scrolled on screen. */
    static View cell(MainActivity main, int position) {
        // A holder exists only once its position is laid out, so the grid is scrolled and then
        // polled.
        RecyclerView grid = fragment(main).gridView;
        grid.scrollToPosition(position);
        Phone.until("grid cell " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view);
    }

    static void tap(MainActivity main, int position) {
        cell(main, position).performClick();
    }

    /**
     * Reads the text of any TextView by id.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The selection rows of the app's photo database (active ones), on the first. */
    private static Cursor activeRows() {
        try {
            // A new adapter is opened on each call, so every poll sees the rows as they are now.
            return new ImageDBAdapter(RuntimeEnvironment.getApplication()).open().getAllRows();
        } catch (java.sql.SQLException e) {
            // The checked SQLException is rethrown unchecked so this can be called from the
            // lambdas passed to Phone.until.
            throw new AssertionError(e);
        }
    }

    private static boolean balloonShows(MainActivity main) {
        // The balloon counts as shown when its text view is visible.
        return main.findViewById(R.id.notification_text).getVisibility() == View.VISIBLE;
    }

    private static void assertBalloon(MainActivity main, String message) {
        assertEquals(message, text(main, R.id.notification_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_text).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_close_button).getVisibility());
    }

    /** Whether an image view shows a picture of this colour (as near as RGB_565 keeps it). */
    private static boolean shows(ImageView view, int red, int green, int blue) {
        // Anything other than a BitmapDrawable, such as a placeholder, counts as not showing the
        // colour.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        // One pixel at (2, 2) is sampled.
        int c = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2);
        // RGB_565 keeps 5 or 6 bits a channel, so a 5-bit channel moves in steps of 8 and may
        // differ by up to 7; the bound of 9 allows that.
        return Math.abs(Color.red(c) - red) < 9 && Math.abs(Color.green(c) - green) < 9 && Math.abs(Color.blue(c) - blue) < 9;
    }
}


