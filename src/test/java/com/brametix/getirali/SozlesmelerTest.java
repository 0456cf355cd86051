/*
 * Opens SozlesmelerActivity in the three modes chosen by its "type" extra. Type 0 loads a URL with
 * the order fields added, type 1 loads given HTML and returns the answer page as its result, and
 * type 3 loads a URL with the session token added. Each test reaches the main screen against a
 * fresh PhotoServer and builds the activity with the open helper. It then reads the WebView's
 * shadow for what was loaded and fetches that URL through Phone.hostLoads to check the served
 * page.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.tools.App;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoservice.PhotoServer;

/** J25: the web page screen: contract page with the order fields, bank HTML page with its result, URL with token. */
@RunWith(RobolectricTestRunner.class)
public class SozlesmelerTest {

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

    @Test
    public void contractPageCarriesTheOrderFields() throws Exception {
        MainActivity main = Phone.toMainScreen(Phone.launch());
        // the order screen's contract link: the menu element's TargetUrl and the form's fields
        JSONArray menu = new JSONArray(PreferenceManager.getDefaultSharedPreferences(main).getString("menuElements", ""));
        String target = null;
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getString("GUID").equals("a51bd630-e71b-420e-920d-689d9de90fe2")) {
                target = menu.getJSONObject(i).getString("TargetUrl");
            }
        }
        SozlesmelerActivity web = open(new Intent(main, SozlesmelerActivity.class).putExtra("type", 0).putExtra("url", target)
                .putExtra("ad_soyad", "Ayşe Yılmaz").putExtra("adres", "Cad. 5 Daire 2 İzmir").putExtra("telefon", "5551112233")
                .putExtra("email", "ayse@example.com").putExtra("odeme_sekli", "Kapıda Ödeme"));
        WebView view = web.findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The target already has a query, so the token follows with "&" and more fields come after
        // it.
        assertTrue(url, url.startsWith(target + "&Token=" + App.SESSION_VALUE + "&"));
        String page = Phone.hostLoads(url);
        assertTrue(page, page.contains("Mesafeli Satış Sözleşmesi") && page.contains("Alıcı: Ayşe Yılmaz")
                && page.contains("Teslimat adresi: Cad. 5 Daire 2 İzmir") && page.contains("ayse@example.com")
                && page.contains("Ödeme şekli: Kapıda Ödeme"));
        // Only a finished page load hides the progress bar.
        Phone.finishPageLoad(view);
        assertEquals(View.GONE, web.findViewById(R.id.progress_bar).getVisibility());

        // Back closes the screen rather than going back in the page history.
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // a door number after "#" and a phone number with its "+" reach the page whole
        web = open(new Intent(main, SozlesmelerActivity.class).putExtra("type", 0).putExtra("url", target)
                .putExtra("ad_soyad", "Ayşe Yılmaz").putExtra("adres", "Gül Sok. No:7 D#3 İzmir").putExtra("telefon", "+905551112233")
                .putExtra("email", "ayse@example.com").putExtra("odeme_sekli", "Kapıda Ödeme"));
        // A raw "#" would start the URL fragment and a raw "+" reads as a space in a query, so
        // finding both whole on the page shows the fields were encoded.
        page = Phone.hostLoads(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(page, page.contains("Teslimat adresi: Gül Sok. No:7 D#3 İzmir") && page.contains("Telefon: +905551112233")
                && page.contains("Ödeme şekli: Kapıda Ödeme"));
    }

    @Test
    public void bankPageReturnsItsAnswerToTheCaller() throws Exception {
        MainActivity main = Phone.toMainScreen(Phone.launch());
        String invoice = server.users.get(0).invoice().identifier;
        // The host of this URL is swapped for the service base, keeping the path, as
        // ServiceForUserTest checks.
        String html = new ServiceForUser().webServicePostBodyURL(
                "https://payments.example/PaymentService.asmx/PaymentWith3DKuveyt", "{\"InvoiceIdentifier\":\"" + invoice + "\"}");
        SozlesmelerActivity web = open(new Intent(main, SozlesmelerActivity.class).putExtra("type", 1).putExtra("html_data", html));
        WebView view = web.findViewById(R.id.web_view);
        // Type 1 loads the HTML as data, not as a URL.
        assertEquals(html, shadowOf(view).getLastLoadData().data);

        // the host runs the page: its form posts to the bank's answer page
        String answerUrl = server.base() + "/PaymentPages/Fail.aspx";
        // Robolectric's WebView runs no page, so the client's start and finish callbacks are
        // called by hand with the answer page's URL.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, answerUrl, null);
        client.onPageFinished(view, answerUrl);
        // At the end of the load, the client asks the page for its HTML through the HtmlViewer
        // JavaScript interface.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));
        String answer = Phone.hostLoads(answerUrl + "?InvoiceIdentifier=" + invoice);
        ((SozlesmelerActivity.MyJavaScriptInterface) shadowOf(view).getJavascriptInterface("HtmlViewer")).showHTML(answer);
        // The screen closes only after a delay, and seven seconds of main-looper time covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The result carries the answer URL and that page's HTML.
        assertEquals(answerUrl, shadowOf(web).getResultIntent().getStringExtra("url"));
        assertTrue(shadowOf(web).getResultIntent().getStringExtra("result").contains("Ödeme onaylanmadı"));
    }

    @Test
    public void urlWithTokenOpensTheUsersPage() throws Exception {
        MainActivity main = Phone.toMainScreen(Phone.launch());
        SozlesmelerActivity web = open(new Intent(main, SozlesmelerActivity.class).putExtra("type", 3)
                .putExtra("url", server.base() + "/Pages/Wallet.aspx"));
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // With no query in the URL, the token is added with "?".
        assertEquals(server.base() + "/Pages/Wallet.aspx?Token=" + App.SESSION_VALUE, url);
        assertTrue(Phone.hostLoads(url).contains(server.users.get(0).wallet.identifier));

        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    private static SozlesmelerActivity open(Intent intent) {
        // setup() runs create, start and resume, so the URL is loaded before the activity is
        // returned.
        return Robolectric.buildActivity(SozlesmelerActivity.class, intent).setup().get();
    }
}
