/*
 * Tests the payment step that follows the photo upload, driving the app through Robolectric
 * against a local PhotoServer. Each test gets a fresh server in setUp. toPayment puts square
 * photos on the phone, opens the main screen, sets the user's wallet, picks the size and waits
 * until the uploads finish and a payment tab is chosen. Only after that are main and form set.
 * Then type, fillCardForm or fillDoorForm fill the fields through form, a pay button is clicked,
 * and the test checks what the server recorded (orders, card attempts, user fields), the
 * preferences and the started activities.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brametix.getirali.fragments.UploadImageFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import photoservice.Model;
import photoservice.PhotoServer;

/** J18-J21: the payment tabs and paying at the door, by bank transfer and by card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

    /**
     * Fresh for each test; its users, orders and cardAttempts lists are what the assertions read.
     */
    private PhotoServer server;
    /**
     * The app's default preferences, where it keeps values such as defaultSize, userEmail, sehir,
     * albumGUID and invoice_GUID.
     */
    private SharedPreferences prefs;
    /**
     * Null until toPayment runs; the tab buttons (havale, kapida_odeme) are looked up on it, not
     * on form.
     */
    private MainActivity main;
    /**
     * Root view of the upload fragment, read after the payment form appeared; every field lookup
     * in type and text goes through it.
     */
    private View form;

    @Before
    public void setUp() {
        // Must run before the app is launched, since it points the app at this server and clears
        // the session and media rows.
        server = Phone.startServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server from setUp, so no test reuses another's orders or wallet.
        server.stop();
    }

    /**
     * Orders square prints of the fotokare product with the given wallet balance, and waits for
     * the uploads and the payment form the upload screen then opens.
     */
    private UploadImageFragment toPayment(int count, double wallet) throws Exception {
        // Every photo is 1000x1000, so it suits the square size chosen below.
        int[][] sizes = new int[count][];
        for (int i = 0; i < count; i++) sizes[i] = new int[] {1000, 1000};
        Phone.putPhotos("Camera", sizes);
        main = Phone.toMainScreen(Phone.launch());
        // The wallet is changed after reaching the main screen but before ordering. active is true
        // only for a positive amount, so toPayment(n, 0) orders with no wallet.
        server.users.get(0).wallet.amount = wallet;
        server.users.get(0).wallet.active = wallet > 0;
        main.findViewById(R.id.fotokaro_select).performClick();
        // The selection is stored asynchronously. The test waits for defaultSize "10x10", the size
        // whose 2,0 TL unit price the totals below assume.
        Phone.until("the fotokare sizes", () -> prefs.getString("defaultSize", "").equals("10x10"));
        UploadImageFragment upload = UploadTest.toUploadScreen(main, count);
        // An empty imagesList means every upload finished. paymentType leaving -1 means the app
        // opened a payment tab.
        Phone.until("the uploads", () -> upload.imagesList.isEmpty() && main.paymentType != -1);
        form = upload.getView();
        return upload;
    }

    /**
     * Sets the text directly, with no focus or key events. form must already be set.
     */
    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return UploadTest.text(form, id);
    }

    /**
     * adres2 stays blank here, unlike the door form.
     */
    private void fillCardForm() {
        type(R.id.ad_soyad, "Ayşe Yılmaz");
        type(R.id.kart_no, "4000-0000-0000-0002");
        type(R.id.kart_ccv, "123");
        type(R.id.email, "ayse@example.com");
        type(R.id.telefon, "0532 123 45 67");
        type(R.id.adres, "Atatürk Cad. 5");
        type(R.id.sehir, "İzmir");
        type(R.id.ilce, "Konak");
    }

    /**
     * Switches to the door tab before typing into its fields. It ends with a click on the
     * information layout, as the card and bank transfer tests also do before their pay buttons.
     */
    private void fillDoorForm() {
        main.findViewById(R.id.kapida_odeme).performClick();
        type(R.id.kapida_odeme_ad_soyad, "Ayşe Yılmaz");
        type(R.id.kapida_odeme_email, "ayse@example.com");
        type(R.id.kapida_odeme_telefon, "0532 123 45 67");
        type(R.id.kapida_odeme_adres, "Atatürk Cad. 5");
        type(R.id.kapida_odeme_adres2, "Daire 2");
        type(R.id.kapida_odeme_sehir, "İzmir");
        type(R.id.kapida_odeme_ilce, "Konak");
        form.findViewById(R.id.kapida_odeme_bilgilendirme_layout).performClick();
    }

    @Test
    public void paymentTabsCheckCopyAndSaveTheFormAndOpenTheContracts() throws Exception {
        // One print and no wallet; the card tab is the one that opens.
        toPayment(1, 0);
        // the card form opened first; an empty one is marked and refused
        form.findViewById(R.id.kredi_karti_odeme_button).performClick();
        assertEquals(main.getString(R.string.hata_bos_birakilamaz), ((EditText) form.findViewById(R.id.ad_soyad)).getError());
        assertEquals(main.getString(R.string.hata_eksik_payment), ShadowToast.getTextOfLatestToast());

        // These values go into the card tab; switching to the bank transfer tab below must carry
        // them over.
        type(R.id.ad_soyad, "Ayşe Yılmaz");
        type(R.id.telefon, "0532 123 45 67");
        type(R.id.email, "ayse@example.com");
        type(R.id.adres, "Atatürk Cad. 5");
        type(R.id.adres2, "Daire 2");
        type(R.id.sehir, "İzmir");
        type(R.id.ilce, "Konak");
        // The tab switch copies name, phone and district into the eft fields, and saves e-mail and
        // city to preferences.
        main.findViewById(R.id.havale).performClick();
        assertEquals("Ayşe Yılmaz", text(R.id.eft_ad_soyad));
        assertEquals("0532 123 45 67", text(R.id.eft_telefon));
        assertEquals("Konak", text(R.id.eft_ilce));
        assertEquals("ayse@example.com", prefs.getString("userEmail", ""));
        assertEquals("İzmir", prefs.getString("sehir", ""));

        TextView contracts = form.findViewById(R.id.eft_bilgilendirme_text);
        Spanned links = (Spanned) contracts.getText();
        String name = main.getString(R.string.mesafeli_satis);
        // Finds the span by the contract title's position in the text, then calls its onClick
        // directly rather than simulating a touch.
        int at = links.toString().indexOf(name);
        links.getSpans(at, at + name.length(), ClickableSpan.class)[0].onClick(contracts);
        Intent contract = shadowOf(main).getNextStartedActivity();
        assertEquals(SozlesmelerActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals(server.base() + "/Pages/Contract.aspx?Type=MesafeliSatis", contract.getStringExtra("url"));
        assertEquals("Ayşe Yılmaz", contract.getStringExtra("ad_soyad"));
        // adres, adres2 and sehir joined by single spaces; ilce is not part of the address sent.
        assertEquals("Atatürk Cad. 5 Daire 2 İzmir", contract.getStringExtra("adres"));
        assertEquals("Havale/EFT", contract.getStringExtra("odeme_sekli"));
    }

    @Test
    public void payAtTheDoorPlacesTheOrderAndOpensTheThankYouPage() throws Exception {
        // Three prints, no wallet, so the door total has no wallet deduction.
        toPayment(3, 0);
        Model.User user = server.users.get(0);
        // Read before ordering so the order can be checked to reuse this same invoice.
        Model.Invoice invoice = user.invoice();
        fillDoorForm();
        form.findViewById(R.id.kapida_odeme_button).performClick();
        Phone.until("the thank-you page", () -> shadowOf(main).peekNextStartedActivity() != null);

        // The typed phone "0532 123 45 67" reaches the server with its spaces removed.
        assertEquals("05321234567", user.phoneNumber);
        // addressLine2 is adres2, " - ", then ilce.
        assertEquals("Daire 2 - Konak", user.addressLine2);
        assertEquals(1, server.orders.size());
        Model.Order order = server.orders.get(0);
        assertEquals(invoice, order.invoice);
        // Method numbers seen here: 2 for pay at the door, 3 for bank transfer, 4 for a door order
        // paid wholly by the wallet.
        assertEquals(2, order.method);
        // 3 prints at 2,0, cargo 7,9 and the door fee 4,5
        assertEquals(18.4, order.totalAmount, 0.001);
        assertEquals(user.album().guid, prefs.getString("albumGUID", ""));
        assertEquals(user.invoice().guid, prefs.getString("invoice_GUID", ""));
        assertEquals(server.base() + "/Pages/Success.aspx?Invoice=" + invoice.guid,
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The upload screen closes once the success page is started.
        Phone.until("the photo screen", () -> UploadTest.upload(main) == null);
    }

    @Test
    public void walletCoveringTheOrderPaysAtTheDoorAsMethodFour() throws Exception {
        // A wallet of 20 exceeds the 13,9 TL order, so it covers everything.
        toPayment(3, 20);
        // the door form opens itself with the bank transfer figures, all paid by the wallet
        assertEquals(1, main.paymentType);
        // 3 × 2,0 + 7,9 cargo = 13,9 TL with no door fee; the wallet takes all 13,9, leaving 0,0
        // to pay.
        assertEquals("Toplam: 0,0 TL ödenecektir.", text(R.id.kapida_odeme_toplam_odeme));
        assertTrue(text(R.id.kapida_odeme_odeme_ayrinti).contains("Parakod: -13,9 TL"));
        assertEquals(main.getString(R.string.alipara_odeme_title), text(R.id.kapida_odeme_title));
        fillDoorForm();
        form.findViewById(R.id.kapida_odeme_button).performClick();
        Phone.until("the order", () -> !server.orders.isEmpty());

        Model.Order order = server.orders.get(0);
        assertEquals(4, order.method);
        assertEquals(0, order.totalAmount, 0.001);
        assertEquals(13.9, order.spentParakod, 0.001);
        // The server deducts the spent amount: 20 − 13,9 = 6,1.
        assertEquals(6.1, server.users.get(0).wallet.amount, 0.001);
    }

    @Test
    public void paymentTheServerDeclinesShowsItsMessageAndPlacesNoOrder() throws Exception {
        // With 5 in the wallet, 13,9 − 5,0 = 13,4 TL is left to pay.
        toPayment(3, 5);
        assertEquals("Toplam: 13,4 TL ödenecektir.", text(R.id.kapida_odeme_toplam_odeme));
        assertTrue(text(R.id.kapida_odeme_odeme_ayrinti).contains("Parakod: -5,0 TL"));
        // the wallet was spent on another phone meanwhile
        server.users.get(0).wallet.amount = 0;
        fillDoorForm();
        form.findViewById(R.id.kapida_odeme_button).performClick();

        // The toast carries the server's own refusal text, not a string from the app's resources.
        Phone.until("the refusal", () -> "Parakod tutarı geçersiz.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.isEmpty());
        // After the refusal the door pay button shows its label again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.odeme_button_kapida_text).getVisibility());
    }

    @Test
    public void bankTransferCopiesTheIbanAndPaysByMethodThree() throws Exception {
        // Two prints: 2 × 2,0 + 7,9 cargo = 11,9 TL, with no door fee for bank transfer.
        toPayment(2, 0);
        main.findViewById(R.id.havale).performClick();
        type(R.id.eft_ad_soyad, "Ayşe Yılmaz");
        type(R.id.eft_email, "ayse@example.com");
        // Dashes instead of spaces in the phone.
        type(R.id.eft_telefon, "0532-123-45-67");
        type(R.id.eft_adres, "Atatürk Cad. 5");
        type(R.id.eft_sehir, "İzmir");
        type(R.id.eft_ilce, "Konak");
        ((Spinner) form.findViewById(R.id.odeme_yontemi)).setSelection(2);
        Phone.until("the IBAN", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Kopyalandı: Deneme Katılım Bankası"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TR00 0000 2000 0000 0000 2000 02", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        form.findViewById(R.id.eft_bilgilendirme_layout).performClick();
        // The information layout is clicked before the pay button, as in the other payment tests.
        form.findViewById(R.id.eft_odeme_button).performClick();
        Phone.until("the order", () -> !server.orders.isEmpty());

        Model.Order order = server.orders.get(0);
        assertEquals(3, order.method);
        assertEquals("0b6f1c2e-0000-4000-8000-000000000002", order.bankAccount);
        assertEquals(11.9, order.totalAmount, 0.001);
    }

    @Test
    public void cardPaymentTheGatewayRefusesShowsTheFailureAndPlacesNoOrder() throws Exception {
        toPayment(1, 0);
        fillCardForm();
        // Picks 3-D Secure, which the server records as mode "3d". Without this click it records
        // "direct", as the next test shows.
        form.findViewById(R.id.threed_payment).performClick();
        form.findViewById(R.id.kredi_karti_bilgilendirme_layout).performClick();
        form.findViewById(R.id.kredi_karti_odeme_button).performClick();
        Phone.until("the bank's 3-D page", () -> shadowOf(main).peekNextStartedActivity() != null);

        // the WebView's part: the page posts its form to the gateway and hands the result page over
        ShadowActivity.IntentForResult bankPage = shadowOf(main).peekNextStartedActivityForResult();
        SozlesmelerActivity page = Phone.follow(main, SozlesmelerActivity.class);
        WebView webView = page.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        // The bank page arrives as HTML in the html_data extra, not as a URL.
        String html = bankPage.intent.getStringExtra("html_data");
        // The greedy leading .* makes this keep the last action attribute in the page. If none
        // matches, replaceAll returns the whole HTML unchanged.
        String action = html.replaceAll("(?s).*action=\"([^\"]+)\".*", "$1");
        // Posts the invoice identifier as the page's form would; the reply is the gateway's result
        // page.
        String result = post(action, "InvoiceIdentifier=" + URLEncoder.encode(server.users.get(0).invoice().identifier, "UTF-8"));
        // Tells the client the page started and finished. It answers by loading a javascript: URL
        // that would hand the page HTML to the HtmlViewer interface.
        web.getWebViewClient().onPageStarted(webView, action, null);
        web.getWebViewClient().onPageFinished(webView, action);
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML"));
        ((SozlesmelerActivity.MyJavaScriptInterface) web.getJavascriptInterface("HtmlViewer")).showHTML(result);
        // Runs seven seconds of posted main-looper work, after which the page must be finishing
        // with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Hands the page's result back to the main screen, as the system would.
        shadowOf(main).receiveResult(bankPage.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());

        Phone.until("the failure message", () -> main.getString(R.string.hata_credit).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.isEmpty());
        // Exactly one attempt reached the server, even though no order was placed.
        assertEquals(1, server.cardAttempts.size());
        assertEquals("3d", server.cardAttempts.get(0).mode);
        assertEquals(server.users.get(0).invoice().identifier, server.cardAttempts.get(0).invoiceIdentifier);
    }

    @Test
    public void cardPaymentSendsTheTotalInKurus() throws Exception {
        // 5 prints of 10x10 at 2 and 7,9 cargo: 17,9 TL
        toPayment(5, 0);
        fillCardForm();
        form.findViewById(R.id.kredi_karti_bilgilendirme_layout).performClick();
        form.findViewById(R.id.kredi_karti_odeme_button).performClick();
        // No 3-D click here, so the attempt is sent in direct mode.
        Phone.until("the card request", () -> !server.cardAttempts.isEmpty());
        assertEquals("direct", server.cardAttempts.get(0).mode);
        // 17,9 TL × 100 = 1790 kuruş.
        assertEquals(1790, server.cardAttempts.get(0).amount);
    }

    /**
     * A plain form POST that returns the response body. getInputStream throws on an HTTP error
     * status, so a failing gateway fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
