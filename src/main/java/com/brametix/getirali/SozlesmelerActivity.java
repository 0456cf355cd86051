/*
 * Shows web content in a WebView in one of four modes picked by the intent's "type" extra: a
 * contract page with buyer details appended as query parameters, raw HTML from the intent, a plain
 * URL, or a URL with the session token added. In HTML mode a JavaScript bridge named HtmlViewer
 * lets the page hand its markup back; when a SendApprove or Fail payment page finishes loading,
 * that markup and the current URL are returned as the activity result after a 7-second delay.
 * currentUrl, which only the HTML-mode client updates, is also what onBackPressed checks before
 * letting the user leave.
 */
package com.brametix.getirali;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brametix.getirali.tools.App;
import com.splunk.mint.Mint;

public class SozlesmelerActivity extends AppCompatActivity {
  WebView webView;
  ProgressBar progressBar;

  boolean showProgress = true;
  /**
   * Stays empty outside HTML mode, so Back is never blocked in the other modes.
   */
  String currentUrl = "";
  /**
   * Values of the "type" extra; ScannerActivity sends 2.
   */
  private static int TYPE_CONTRACT = 0, TYPE_HTML = 1, TYPE_URL = 2, TYPE_URL_TOKEN = 3;

  @Override
  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Mint.initAndStartSession(this.getApplication(), "MINT_API_KEY");
    Mint.transactionStart("Web Fragment");
    setContentView(R.layout.activity_sozlesmeler);
    webView = findViewById(R.id.web_view);
    progressBar = findViewById(R.id.progress_bar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    final Bundle bundle = getIntent().getExtras();
    webView.clearCache(true);
    webView.clearHistory();
    webView.getSettings().setJavaScriptEnabled(true);

    // The intent must carry extras; a missing "type" reads as 0 and selects the contract branch.
    int type = bundle.getInt("type");
    if (type == TYPE_CONTRACT) {
      String url = bundle.getString("url");
      String adres = bundle.getString("adres");
      String odemeSekli = bundle.getString("odeme_sekli");
      String adSoyad = bundle.getString("ad_soyad");
      String telefon = bundle.getString("telefon");
      String email = bundle.getString("email");
      if (url.contains("?")) {
        url += "&Token=" + App.SESSION_VALUE;
      } else {
        url += "?Token=" + App.SESSION_VALUE;
      }
      url += "&OdemeSekli=" + Uri.encode(odemeSekli);
      url += "&TeslimatAdresi=" + Uri.encode(adres);
      url += "&IsimSoyisim=" + Uri.encode(adSoyad);
      // The same address is sent as both delivery and invoice address.
      url += "&FaturaAdresi=" + Uri.encode(adres);
      url += "&Telefon=" + Uri.encode(telefon);
      url += "&Email=" + Uri.encode(email);
      webView.loadUrl(url);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Links open inside this WebView instead of leaving the app for a browser.
          view.loadUrl(url);
          return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          progressBar.setVisibility(View.GONE);
        }
      });
    } else if (type == TYPE_HTML) {
      String htmlData = bundle.getString("html_data");
      webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
      // loadData reads its content as URL-encoded, so "%" is escaped before "#"; the other order
      // would turn the "%23" just produced into "%2523".
      webView.loadData(htmlData.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
      webView.setWebChromeClient(new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
          Log.d("WebViewError", consoleMessage.message());
          // Reload the page with the HTML comment openers after each <script tag removed
          if (currentUrl.contains("value=\"https://boa.kuveytturk.com.tr/sanalposservice/Home/ThreeDModelResponseGate\"")) {
            String[] array = htmlData.split("<script");
            // Needs at least one "<script" in htmlData. For "a<script x<!--y<script z" the split
            // gives three parts and the rebuilt data is "a<script xy<script z", with every "<!--"
            // after the first script tag removed.
            if (array[1].contains("<!--")) {
              String data = "";
              for (int i = 0; i < array.length; i++) {
                if (i == array.length - 1)
                  data += array[i].replace("<!--", "");
                else if (i == 0)
                  data += array[i] + "<script";
                else data += array[i].replace("<!--", "") + "<script";
              }
              webView.loadData(data.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
            }
          }
          return true;
        }
      });
      webView.setWebViewClient(new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          // Recording the URL as loading starts lets the console handler above check the page
          // still in progress.
          currentUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Returning true without loading anything cancels every link navigation the page asks
          // for in this mode.
          return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          progressBar.setVisibility(View.GONE);
          currentUrl = url;
          Log.d("htmlURL", url);
          if ((url.contains("/PaymentPages/SendApprove.aspx") || url.contains("/PaymentPages/Fail.aspx"))) {
            // The injected script passes the root element's inner HTML to showHTML through the
            // HtmlViewer bridge.
            webView.loadUrl("javascript:window.HtmlViewer.showHTML(document.getElementsByTagName('html')[0].innerHTML);");
          }
        }
      });
    } else if (type == TYPE_URL) {
      String url = bundle.getString("url");
      // Loaded as given, with no token added, unlike TYPE_URL_TOKEN.
      webView.loadUrl(url);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          view.loadUrl(url);
          return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          progressBar.setVisibility(View.GONE);
        }
      });
    } else if (type == TYPE_URL_TOKEN) {
      String url = bundle.getString("url");
      if (url.contains("?")) {
        url += "&Token=" + App.SESSION_VALUE;
      } else
        url += "?Token=" + App.SESSION_VALUE;
      webView.loadUrl(url);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          view.loadUrl(url);
          return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          progressBar.setVisibility(View.GONE);
        }
      });
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while the current URL contains "Approval" or "SendApprove".
    if (!currentUrl.contains("Approval") && !currentUrl.contains("SendApprove"))
      super.onBackPressed();
  }

  public class MyJavaScriptInterface {

    private Context ctx;

    MyJavaScriptInterface(Context ctx) {
      this.ctx = ctx;
    }

    @JavascriptInterface
    public void showHTML(final String html) {
      Log.d("html", html);
      // The result is delivered 7000 ms later, and currentUrl is read when the runnable runs, not
      // when showHTML was called.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          Intent intent = new Intent();
          intent.putExtra("result", html);
          intent.putExtra("url", currentUrl);
          setResult(RESULT_OK, intent);
          finish();
        }
      }, 7000);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    setResult(RESULT_CANCELED, new Intent());
    this.finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
