/*
 * Drives the side menu of the photo screen against the local photo service: the row names it
 * lists, a web entry whose page URL carries the session token and which back closes and blanks,
 * the paracode button that opens a wallet page naming the user's identifier, and a native entry
 * that starts ScannerActivity with the entry's guid. The helpers wait for the intro to end and for
 * the toolbar icon's turn to finish before reading the menu fragment, and they find rows by their
 * shown names.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.fragments.MenuFragment;
import com.brametix.getirali.tools.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import photoservice.PhotoServer;

/** J22: the side menu lists the server's entries, opens web entries with the token and native entries in the scanner. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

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
    public void toolbarIconListsTheEntriesAndAWebEntryOpensWithTheToken() throws Exception {
        MainActivity main = toMenuReadyScreen();
        MenuFragment menu = openMenu(main);
        // The rows are expected in exactly this order.
        assertEquals(List.of("Parakod", "Parakod Bağla", "QR Kod Okut", "Operatör", "Siparişlerim"), rowNames(menu));

        row(menu, "Siparişlerim").performClick();
        WebView web = menu.webView;
        // A web entry's URL is the server base plus its page path, with the current session value
        // as Token.
        assertEquals(server.base() + "/Pages/Orders.aspx?Token=" + App.SESSION_VALUE, shadowOf(web).getLastLoadedUrl());
        // Phone.hostLoads fetches the loaded URL so the page's own text can be checked.
        assertTrue(Phone.hostLoads(shadowOf(web).getLastLoadedUrl()).contains("Henüz siparişiniz yok"));
        // The menu's toolbar shows only after the page load is finished.
        Phone.finishPageLoad(web);
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.menu_toolbar).getVisibility());

        // Back closes the menu, loads about:blank in the WebView and hides the menu's toolbar.
        main.onBackPressed();
        assertFalse(menu.menuOpen);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.menu_toolbar).getVisibility());
    }

    @Test
    public void paracodeButtonOpensTheWalletPage() throws Exception {
        MainActivity main = toMenuReadyScreen();
        // The paracode button opens the menu directly, without the toolbar icon.
        main.findViewById(R.id.paracode).performClick();
        MenuFragment menu = menuShown(main);
        assertTrue(menu.menuOpen);
        String page = Phone.hostLoads(shadowOf(menu.webView).getLastLoadedUrl());
        assertTrue(page, page.contains(server.users.get(0).wallet.identifier));
    }

    @Test
    public void nativeEntryOpensTheScannerInItsMode() {
        MainActivity main = toMenuReadyScreen();
        ScannerActivity scanner = openEntry(main, "Parakod Bağla");
        // The scanner receives the entry's guid as the "guid" extra and opens with its paracode
        // layout.
        assertEquals("d92cf76f-7323-40e6-9eb1-7470265d6f75", scanner.getIntent().getStringExtra("guid"));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.paracode_layout).getVisibility());
    }

    /** The photo screen once its intro is over and the toolbar shows the menu icon. */
    static MainActivity toMenuReadyScreen() {
        MainActivity main = Phone.toMainScreen(Phone.launch());
        // Waits for the intro slide to go, not for the grid frame to show.
        Phone.until("the intro to end", () -> main.findViewById(R.id.slide_image).getVisibility() == View.GONE);
        return main;
    }

    static MenuFragment openMenu(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar, so no view id is needed for the menu icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        MenuFragment menu = menuShown(main);
        RecyclerView list = menu.getView().findViewById(R.id.menu_list);
        // Rows are laid out later, so the list is polled until it has children.
        Phone.until("the menu rows", () -> list.getChildCount() > 0);
        return menu;
    }

    /** The menu fragment, once the toolbar icon has finished turning. */
    static MenuFragment menuShown(MainActivity main) {
        // Both conditions are polled together, and the fragment is looked up again once they hold.
        Phone.until("the menu", () -> !main.isMenuToggle
                && main.getFragmentManager().findFragmentByTag(main.getString(R.string.menu_fragment)) != null);
        return (MenuFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.menu_fragment));
    }

    /** Opens the menu and taps a native entry: the scanner it starts. */
    static ScannerActivity openEntry(MainActivity main, String name) {
        // An already open menu is reused, so a second toolbar click can't toggle it shut.
        MenuFragment menu = main.getFragmentManager().findFragmentByTag(main.getString(R.string.menu_fragment)) != null
                ? menuShown(main) : openMenu(main);
        row(menu, name).performClick();
        return Phone.follow(main, ScannerActivity.class);
    }

    private static List<String> rowNames(MenuFragment menu) {
        RecyclerView list = menu.getView().findViewById(R.id.menu_list);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so a row's index here is its child index, not its
        // adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_name)).getText().toString());
        }
        return names;
    }

    private static View row(MenuFragment menu, String name) {
        RecyclerView list = menu.getView().findViewById(R.id.menu_list);
        // A name that isn't shown gives indexOf -1, getChildAt returns null, and the call fails.
        return list.getChildAt(rowNames(menu).indexOf(name)).findViewById(R.id.background);
    }

    /** The host's part of a WebView: fetches the page it was given (spaces and non-ASCII escaped). */
}
