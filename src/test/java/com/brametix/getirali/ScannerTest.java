/*
 * Drives ScannerActivity, opened from a main-menu entry, and checks what each input leaves behind.
 * A typed code or a scanned wallet QR is checked through three things: the message view's text and
 * colour, the "paracodeAmount" preference, and the balances held in the server's Model objects.
 * The user and operator QR entries are covered by the scan helper. It feeds a code straight into
 * handleResult, follows the scanner to SozlesmelerActivity and returns the page that screen's URL
 * loads. Each test gets a fresh PhotoServer from setUp, and tearDown stops it.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brametix.getirali.tools.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photoservice.Model;
import photoservice.PhotoServer;

/** J23 wallet connect by typed code or scanned QR; J24 user and operator QR open their handler pages. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Started anew for every test, so wallets and users added by one test never reach another.
     */
    private PhotoServer server;
    /**
     * The app's default preferences, where the scanner stores the amount and where the main screen
     * has stored the QR identifier.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = Phone.startServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedGiftCodeMovesItsBalanceToTheWallet() {
        ScannerActivity scanner = MenuTest.openEntry(MenuTest.toMenuReadyScreen(), "Parakod Bağla");
        TextView message = scanner.findViewById(R.id.message);
        // Kept so the server-side balance can be checked after the send.
        Model.Wallet gift = server.wallet("HEDIYE10");

        // no text, no send: no progress dialog, no call
        Dialog before = ShadowDialog.getLatestDialog();
        scanner.findViewById(R.id.paracode_send).performClick();
        // The same latest dialog object means the empty send opened no progress dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        ((EditText) scanner.findViewById(R.id.paracode_edit)).setText("HEDIYE10");
        scanner.findViewById(R.id.paracode_send).performClick();
        // The message stays empty until the service answers, so any text at all marks the reply.
        Phone.until("the answer", () -> message.getText().length() > 0);
        assertEquals("10,00 TL cüzdanınıza aktarıldı.", message.getText().toString());
        // Success is drawn in colorPrimary; the refusal below uses red_500.
        assertEquals(ContextCompat.getColor(scanner, R.color.colorPrimary), message.getCurrentTextColor());
        // The stored amount is a plain decimal string ("10.0"), while the message shows the
        // formatted "10,00".
        assertEquals("10.0", prefs.getString("paracodeAmount", ""));
        // The whole balance moved, so the gift wallet drops from 10 to 0.
        assertEquals(0.0, gift.amount, 0);
    }

    @Test
    public void scannedFriendsQrJoinsOnceThenIsRefused() {
        Model.User friend = new Model.User();
        friend.wallet = new Model.Wallet();
        friend.wallet.identifier = "ARKADAS1";
        // The scanner looks the wallet up by this QR field, not by identifier.
        friend.wallet.qrCodeIdentifier = "0d3f5a7c-2b4e-4f6a-8c1d-3e5f7a9b1c2d";
        friend.wallet.owner = friend;
        server.wallets.add(friend.wallet);
        ScannerActivity scanner = MenuTest.openEntry(MenuTest.toMenuReadyScreen(), "Parakod Bağla");
        TextView message = scanner.findViewById(R.id.message);

        // The camera is bypassed: a decoded QR Result goes straight to the handler.
        scanner.handleResult(new Result(friend.wallet.qrCodeIdentifier, null, null, BarcodeFormat.QR_CODE));
        Phone.until("the answer", () -> message.getText().length() > 0);
        assertEquals("Cüzdanlar bağlandı, 5,00 TL kazandınız.", message.getText().toString());
        assertEquals("5.0", prefs.getString("paracodeAmount", ""));
        // The friend's wallet is credited too, with the same 5.0 that the scanner stored.
        assertEquals(5.0, friend.wallet.amount, 0);

        scanner.handleResult(new Result(friend.wallet.qrCodeIdentifier, null, null, BarcodeFormat.QR_CODE));
        // The message still holds the first answer, so the wait is for text that no longer starts
        // with its prefix.
        Phone.until("the second answer", () -> !message.getText().toString().startsWith("Cüzdanlar"));
        assertEquals("Daha önce bir cüzdana bağlandınız.", message.getText().toString());
        assertEquals(ContextCompat.getColor(scanner, R.color.red_500), message.getCurrentTextColor());
        // The refusal leaves the stored amount untouched.
        assertEquals("5.0", prefs.getString("paracodeAmount", ""));
    }

    @Test
    public void unreachableServiceShowsTheFailureToast() {
        ScannerActivity scanner = MenuTest.openEntry(MenuTest.toMenuReadyScreen(), "Parakod Bağla");
        // Set after the scanner opened, so only the send goes to port 1 on loopback and fails.
        System.setProperty("getirali.serviceBase", "http://127.0.0.1:1");
        ((EditText) scanner.findViewById(R.id.paracode_edit)).setText("HEDIYE10");
        scanner.findViewById(R.id.paracode_send).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison simply fails until a
        // toast shows.
        Phone.until("the toast", () -> scanner.getString(R.string.hata_islem).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((TextView) scanner.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void userAndOperatorQrOpenTheirHandlerPages() throws Exception {
        MainActivity main = MenuTest.toMenuReadyScreen();
        String group = "3f6c2a1e-8d4b-4c7a-9e2f-5b1d7c9a0e11";
        String page = scan(main, "QR Kod Okut", group, server.base() + "/Pages/UserQR.aspx?QR=" + group);
        // The page is the failure message, so a failed check prints what was served.
        assertTrue(page, page.contains("Mezuniyet") && page.contains("6 fotoğraf"));

        // The operator entry is scanned with the wallet QR identifier that startup stored.
        String wallet = prefs.getString("QRCodeIdentifier", "");
        page = scan(main, "Operatör", wallet, server.base() + "/Pages/OperatorQR.aspx?QR=" + wallet);
        assertTrue(page, page.contains(server.users.get(0).wallet.identifier));
    }

    /** Scans the code in the entry's scanner: the handler page the web screen fetches. */
    private String scan(MainActivity main, String entry, String code, String handler) throws Exception {
        ScannerActivity scanner = MenuTest.openEntry(main, entry);
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The scanner closes itself once it has handed the code over.
        assertTrue(scanner.isFinishing());
        SozlesmelerActivity web = Phone.follow(scanner, SozlesmelerActivity.class);
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The handler already carries "?QR=", so the token is joined with "&".
        assertEquals(handler + "&Token=" + App.SESSION_VALUE, url);
        return Phone.hostLoads(url);
    }
}
