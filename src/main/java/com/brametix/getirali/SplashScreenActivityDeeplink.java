/*
 * Runs a splash screen that signs the device in to a remote web service, caches the replies in
 * shared preferences and then opens MainActivity with the deep link that launched it. onCreate
 * picks one of three paths from two stored flags. A registered user goes through TicketLoginTask,
 * then LoginByCookieTask, then ConfigLoadTask. A device whose push token was already stored goes
 * through TicketRegisterTask, then RegisterTask, then a first WebView page load, then
 * LoginByCookieTask and ConfigLoadTask. Any other device first fetches a Firebase instance token
 * and then takes the register path. All the tasks share one preferences editor, the mutable
 * serverUrl and the static App session fields, and a rotating image spins until the activity is
 * destroyed.
 */
package com.brametix.getirali;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.splunk.mint.Mint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivityDeeplink extends AppCompatActivity {
    /**
     * Default shared preferences for the app. The tasks read their request fields from here, so
     * each task must commit before the next task in the chain is started.
     */
    SharedPreferences preferences;
    /**
     * One editor is shared by every task. Each task stages its puts on it, and they become visible
     * to preferences reads only after commit or apply.
     */
    SharedPreferences.Editor editor;
    private Handler handler;
    private ImageView progressImage;

    private WebView webView;
    /**
     * Base endpoint URL that always ends in "/". Service method names such as "GetTicket" or
     * "LoginByCookie" are appended to it directly.
     */
    private String serverUrl;
    private RobotoTextRegular titleText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        Mint.enableLogging(true);
        Mint.setLogging(1000, "*:D *:W *:I");

        Log.d("System Start", "" + System.currentTimeMillis());
        setContentView(R.layout.activity_splash);

        progressImage = findViewById(R.id.circle_progress);
        titleText = findViewById(R.id.can_katar);
        webView = findViewById(R.id.web_view);

        // Turns each "#" in the layout's title text into a space, so "A#B" is shown as "A B".
        titleText.setText(titleText.getText().toString().replace("#", " "));

        handler = new Handler();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        String version;
        try {
            // Reads the installed versionName. If the package cannot be found, the fallback "1.0"
            // is used, which matches the stored default, so no reset happens in that case.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.0";
            e.printStackTrace();
        }

        // The stored version defaults to "1.0". On a first run with installed version "2.3", the
        // values differ, so the version is saved and the service URL preference is reset.
        String appVersion = preferences.getString("appVersion", "1.0");

        // A new app version resets the stored service URL to the default endpoint
        if (!appVersion.equals(version)) {
            editor.putString("appVersion", version);

            editor.putString(QuickstartPreferences.SERVER_SERVICE_URL, "https://www.service.example/GetiraliClientEndpoint.asmx");
            // commit writes synchronously, so the reset URL is stored before any task below reads
            // preferences.
            editor.commit();
        }
        // The first GetTicket call always goes to this fixed endpoint. The ticket tasks later
        // repoint serverUrl to the ServiceUrl that the server returns.
        serverUrl = "https://www.service.example/GetiraliClientEndpoint.asmx";
        serverUrl += "/";

        // Starts the spinner loop at once. spinRunnable reposts itself every second.
        handler.post(spinRunnable);

        // The two flags select one of three exclusive paths. This branch covers a device that has
        // a saved token but no completed registration, such as one whose earlier Register call
        // failed.
        if (!preferences.getBoolean("userRegister", false) && preferences.getBoolean("sentTokenToServer", false)) {
            new TicketRegisterTask().execute(new String[0]);
        }

        // A completed registration skips token handling and goes straight to the login chain.
        if (preferences.getBoolean("userRegister", false)) {
            new TicketLoginTask().execute(new String[0]);
        } else if (!preferences.getBoolean("sentTokenToServer", false)) {
            // With neither flag set, the device asks Firebase for its instance ID first. The
            // listener is bound to this activity, so the Tasks API drops it when the activity
            // stops.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            // The listener is a raw OnSuccessListener, so the result arrives as
                            // Object and must be cast before the token can be read.
                            saveToken((InstanceIdResult) o);
                        }

                        public void saveToken(InstanceIdResult instanceIdResult) {
                            String deviceToken = instanceIdResult.getToken();

                            SharedPreferences.Editor editor = preferences.edit();
                            // The token is saved under "token" before TicketRegisterTask starts,
                            // because RegisterTask later reads it from preferences as its
                            // FCMInstanceId field.
                            editor.putString("token", deviceToken);
                            // Setting sentTokenToServer means a later launch that still lacks
                            // userRegister takes the register branch without asking Firebase
                            // again.
                            editor.putBoolean("sentTokenToServer", true).apply();
                            editor.commit();

                            // Starts the register chain only after the token is in preferences.
                            // The in-memory update from apply makes it readable at once.
                            new TicketRegisterTask().execute(new String[0]);
                        }
                    });
        }
    }

    /**
     * Spins the progress image one full turn around its own centre (pivot 0.5, 0.5) over 1000 ms,
     * then schedules itself again after 1000 ms to make a continuous loop.
     */
    Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any queued copy of this runnable before reposting, so only one spin cycle is
            // ever pending on the handler.
            handler.removeCallbacks(spinRunnable);
            RotateAnimation anim = new RotateAnimation(0.0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            progressImage.startAnimation(anim);
            handler.postDelayed(spinRunnable, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting loop. Without this, the handler would keep animating the view
        // of a destroyed activity.
        handler.removeCallbacks(spinRunnable);
    }

    /**
     * Posts the stored cookie value, a version code and the stored user hash to LoginByCookie. It
     * caches the user, album, wallet, cookie, session and UI lists from the reply, then chains
     * ConfigLoadTask. A null reply is treated as a network failure.
     */
    class LoginByCookieTask extends AsyncTask {

        /**
         * Runs on the background thread. Missing cookieValue or userHash are sent as empty
         * strings, and the call returns whatever webServicePost returns for the body.
         */
        protected String fetchLogin(String... params) {
            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> form = new HashMap<String, String>();
            form.put("Cookie", preferences.getString("cookieValue", ""));
            form.put("VersionCode", "YOUR_VERSION_CODE");
            form.put("UserHash", preferences.getString("userHash", ""));
            return serviceForUser.webServicePost(serverUrl + "LoginByCookie", form);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Every execute call in this class passes a String[], so the varargs array really is a
            // String[] and this cast succeeds.
            return fetchLogin((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyLogin((String) o);
        }

        protected void applyLogin(String s) {
            super.onPostExecute(s);
            // A null body means the service returned nothing. The else branch shows the internet
            // error with code GAER0001 and closes the screen.
            if (s != null) {
                Log.d("LoginResult", "length " + s.length());
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // The reply must hold a "Login" array whose first object contains every nested
                    // object read below. A missing key or an empty array throws JSONException,
                    // which leads to code GAER0003 and finish.
                    JSONObject jsonObjectLogin = jsonObject.getJSONArray("Login").getJSONObject(0);
                    JSONObject jsonObjectCookie = jsonObjectLogin.getJSONObject("GetiraliCookie");
                    JSONObject jsonObjectAlbum = jsonObjectLogin.getJSONObject("GetiraliAlbum");
                    JSONObject jsonObjectInvoice = jsonObjectAlbum.getJSONObject("GetiraliInvoice");
                    JSONObject jsonObjectParakod = jsonObjectLogin.getJSONObject("GetiraliParakodWallet");

                    editor.putBoolean("IsActive", jsonObjectParakod.getBoolean("IsActive"));
                    editor.putString("QRCodeIdentifier", jsonObjectParakod.getString("QRCodeIdentifier"));
                    editor.putString("paracodeAmount", jsonObjectParakod.getString("Amount"));
                    editor.putString("paracodeGUID", jsonObjectParakod.getString("Identifier"));

                    String invoiceGUID = jsonObjectInvoice.getString("GUID");
                    String ownerGUID = jsonObjectInvoice.getString("Owner_GetiraliAlbum");
                    String albumGUID = jsonObjectAlbum.getString("GUID");

                    editor.putString("albumGUID", albumGUID);
                    if (jsonObjectAlbum.getString("Name") != null) {
                        // The album name is stored under a key built from the album GUID, so an
                        // album with GUID "abc" is saved as "albumNameabc".
                        editor.putString("albumName" + jsonObjectAlbum.getString("GUID"), jsonObjectAlbum.getString("Name"));
                    }
                    editor.putString("invoice_GUID", invoiceGUID);
                    editor.putString("Owner_GetiraliAlbum", ownerGUID);

                    // The new cookie value replaces the one just sent, so the next LoginByCookie
                    // or GetAppConfiguration call uses the value the server returned here.
                    String cookieGUID = jsonObjectCookie.getString("GUID");
                    String cookieValue = jsonObjectCookie.getString("Value");

                    editor.putString("cookieGUID", cookieGUID);
                    editor.putString("cookieValue", cookieValue);

                    JSONObject jsonObjectSession = jsonObjectLogin.getJSONObject("GetiraliSession");
                    JSONObject jsonObjectToken = jsonObjectSession.getJSONObject("GetiraliToken");

                    String sessionGUID = jsonObjectToken.getString("GUID");
                    String sessionValue = jsonObjectToken.getString("Value");

                    // The session is kept both in static fields for in-memory use elsewhere in the
                    // app and as the stored "sessionValue".
                    App.SESSION_GUID = sessionGUID;
                    App.SESSION_VALUE = sessionValue;

                    editor.putString("sessionValue", sessionValue);

                    String userGUID = jsonObjectLogin.getString("GUID");
                    String userHash = jsonObjectLogin.getString("UserHash");

                    editor.putString("userGUID", userGUID);
                    editor.putString("userHash", userHash);

                    String nameSurname = jsonObjectLogin.getString("NameSurname");
                    String email = jsonObjectLogin.getString("Email");
                    String telefon = jsonObjectLogin.getString("PhoneNumber");
                    JSONObject jsonObjectLocation = jsonObjectLogin.getJSONObject("GetiraliGPSLocation");
                    String addressLine1 = jsonObjectLocation.getString("AddressLine1");
                    String addressLine2 = jsonObjectLocation.getString("AddressLine2");
                    String city = jsonObjectLocation.getString("CityName");

                    // In this JSON library a JSON null read by getString comes back as the text
                    // "null". Empty and "null" values are therefore both skipped, which leaves any
                    // earlier stored profile field in place.
                    if (!nameSurname.equals("") && !nameSurname.equals("null"))
                        editor.putString("nameSurname", nameSurname);
                    if (!email.equals("") && !email.equals("null"))
                        editor.putString("userEmail", email);
                    if (!telefon.equals("") && !telefon.equals("null"))
                        editor.putString("telefon", telefon);
                    if (!addressLine1.equals("") && !addressLine1.equals("null"))
                        editor.putString("adres1", addressLine1);
                    if (!addressLine2.equals("") && !addressLine2.equals("null"))
                        editor.putString("adres2", addressLine2);
                    if (!city.equals("") && !city.equals("null"))
                        editor.putString("sehir", city);

                    // UI lists from the reply are stored as their JSON text and are parsed again
                    // wherever they are read.
                    JSONArray jsonArray = jsonObject.getJSONArray("MenuElements");

                    editor.putString("menuElements", jsonArray.toString());

                    if (jsonObject.getJSONArray("WebComponents") != null) {
                        JSONArray jsonArrayWebComponents = jsonObject.getJSONArray("WebComponents");
                        editor.putString("webComponents", jsonArrayWebComponents.toString());
                    }

                    JSONArray jsonArrayPrices = jsonObject.getJSONArray("SizesAndPrices");
                    // The first entry of SizesAndPrices supplies the default size name. An empty
                    // array throws JSONException and ends the screen with GAER0003.
                    JSONObject jsonObjectPrice = jsonArrayPrices.getJSONObject(0);

                    editor.putString("defaultSize", jsonObjectPrice.getString("Name"));
                    editor.putString("sizesAndPrices", jsonArrayPrices.toString());

                    JSONArray jsonArrayBalloonMessage = jsonObject.getJSONArray("BalloonMessages");
                    editor.putString("BalloonMessages", jsonArrayBalloonMessage.toString());

                    JSONArray jsonArraySlideShow = jsonObject.getJSONArray("SlideShows");
                    editor.putString("SlideShows", jsonArraySlideShow.toString());

                    // Synchronous commit is needed here because ConfigLoadTask reads cookieValue
                    // and userHash straight from preferences in its background method.
                    editor.commit();

                    new ConfigLoadTask().execute(new String[0]);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Posts the cookie, version code, user hash and product id to GetAppConfiguration. It
     * refreshes the cached wallet, album, cookie, session and price data, then hands the incoming
     * deep link to MainActivity and closes the splash screen.
     */
    class ConfigLoadTask extends AsyncTask {

        protected String fetchConfiguration(String... params) {
            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> form = new HashMap<String, String>();
            form.put("Cookie", preferences.getString("cookieValue", ""));
            form.put("VersionCode", "YOUR_VERSION_CODE");
            form.put("UserHash", preferences.getString("userHash", ""));
            // The stored product id defaults to 1 and is sent as its decimal text, so the default
            // is sent as "1".
            form.put("ProductId", String.valueOf(preferences.getInt("productId", 1)));
            return serviceForUser.webServicePost(serverUrl + "GetAppConfiguration", form);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return fetchConfiguration((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyConfiguration((String) o);
        }

        protected void applyConfiguration(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.d("LoginResult", "length " + s.length());
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // The reply must repeat the same Login structure that LoginByCookie returns.
                    // Any missing object or key throws and ends the screen with GAER0003.
                    JSONObject jsonObjectLogin = jsonObject.getJSONArray("Login").getJSONObject(0);
                    JSONObject jsonObjectCookie = jsonObjectLogin.getJSONObject("GetiraliCookie");
                    JSONObject jsonObjectAlbum = jsonObjectLogin.getJSONObject("GetiraliAlbum");
                    JSONObject jsonObjectInvoice = jsonObjectAlbum.getJSONObject("GetiraliInvoice");
                    JSONObject jsonObjectParakod = jsonObjectLogin.getJSONObject("GetiraliParakodWallet");

                    // This reply also carries ContactPerson, which the LoginByCookie handler does
                    // not store.
                    editor.putString("contactPerson", jsonObjectLogin.getString("ContactPerson"));

                    editor.putBoolean("IsActive", jsonObjectParakod.getBoolean("IsActive"));
                    editor.putString("QRCodeIdentifier", jsonObjectParakod.getString("QRCodeIdentifier"));
                    editor.putString("paracodeAmount", jsonObjectParakod.getString("Amount"));
                    editor.putString("paracodeGUID", jsonObjectParakod.getString("Identifier"));

                    String invoiceGUID = jsonObjectInvoice.getString("GUID");
                    String ownerGUID = jsonObjectInvoice.getString("Owner_GetiraliAlbum");
                    String albumGUID = jsonObjectAlbum.getString("GUID");

                    editor.putString("albumGUID", albumGUID);
                    if (jsonObjectAlbum.getString("Name") != null) {
                        editor.putString("albumName" + jsonObjectAlbum.getString("GUID"), jsonObjectAlbum.getString("Name"));
                    }
                    editor.putString("invoice_GUID", invoiceGUID);
                    editor.putString("Owner_GetiraliAlbum", ownerGUID);

                    String cookieGUID = jsonObjectCookie.getString("GUID");
                    String cookieValue = jsonObjectCookie.getString("Value");

                    editor.putString("cookieGUID", cookieGUID);
                    // The cookie is rotated again, so later requests in MainActivity send this
                    // latest value.
                    editor.putString("cookieValue", cookieValue);

                    JSONObject jsonObjectSession = jsonObjectLogin.getJSONObject("GetiraliSession");
                    JSONObject jsonObjectToken = jsonObjectSession.getJSONObject("GetiraliToken");

                    String sessionGUID = jsonObjectToken.getString("GUID");
                    String sessionValue = jsonObjectToken.getString("Value");

                    App.SESSION_GUID = sessionGUID;
                    App.SESSION_VALUE = sessionValue;

                    editor.putString("sessionValue", sessionValue);

                    if (jsonObject.getJSONArray("WebComponents") != null) {
                        JSONArray jsonArrayWebComponents = jsonObject.getJSONArray("WebComponents");
                        editor.putString("webComponents", jsonArrayWebComponents.toString());
                    }

                    JSONArray jsonArrayPrices = jsonObject.getJSONArray("SizesAndPrices");
                    JSONObject jsonObjectPrice = jsonArrayPrices.getJSONObject(0);

                    editor.putString("defaultSize", jsonObjectPrice.getString("Name"));
                    editor.putString("sizesAndPrices", jsonArrayPrices.toString());

                    // The commit must finish before MainActivity starts so that the next screen
                    // reads the refreshed values.
                    editor.commit();

                    // Forward the deep link data and extras to the main screen
                    Intent intent_Main = new Intent(getApplicationContext(), MainActivity.class);
                    Intent intentIn = getIntent();
                    Log.d("deepling", "start" + intentIn.getExtras());
                    // The deep link URI is copied only when the launching intent has one. A plain
                    // launch still reaches MainActivity, just without data.
                    if (intentIn.getData() != null) {
                        intent_Main.setData(intentIn.getData());
                    }
                    // putExtras(Intent) copies every extra of the launching intent, so deep link
                    // parameters sent as extras also reach MainActivity.
                    intent_Main.putExtras(getIntent());
                    startActivity(intent_Main);
                    // Finishing removes the splash screen from the back stack, so Back in
                    // MainActivity does not return here.
                    finish();

                } catch (NullPointerException | JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Registers the device by posting the version code and the Firebase token to Register. It
     * stores the returned account, session and server URLs and sets userRegister. It then opens
     * the device information page in the WebView and, once that page has loaded, starts the cookie
     * login.
     */
    class RegisterTask extends AsyncTask {

        protected String fetchRegister(String... strings) {
            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> form = new HashMap<String, String>();
            form.put("VersionCode", "YOUR_VERSION_CODE");
            // strings[0] is the stored token. It is sent as an empty string when no token was
            // saved.
            form.put("FCMInstanceId", strings[0]);
            return serviceForUser.webServicePost(serverUrl + "Register", form);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return fetchRegister((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyRegister((String) o);
        }

        protected void applyRegister(String s) {
            super.onPostExecute(s);

            if (s != null) {
                Log.d("RegisterResult", "length " + s.length());
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // This reply nests albums, invoices, cookies, sessions and tokens as arrays,
                    // so the first element of each is taken. An empty array throws JSONException
                    // and leads to GAER0003.
                    JSONObject jsonObjectLogin = jsonObject.getJSONArray("Login").getJSONObject(0);
                    JSONObject jsonObjectAlbum = jsonObjectLogin.getJSONArray("GetiraliAlbums").getJSONObject(0);
                    JSONObject jsonObjectInvoice = jsonObjectAlbum.getJSONArray("GetiraliInvoices").getJSONObject(0);
                    JSONObject jsonObjectParakod = jsonObjectLogin.getJSONObject("GetiraliParakodWallet");

                    editor.putString("contactPerson", jsonObjectLogin.getString("ContactPerson"));

                    editor.putBoolean("IsActive", jsonObjectParakod.getBoolean("IsActive"));
                    editor.putString("QRCodeIdentifier", jsonObjectParakod.getString("QRCodeIdentifier"));
                    editor.putString("paracodeAmount", jsonObjectParakod.getString("Amount"));
                    editor.putString("paracodeGUID", jsonObjectParakod.getString("Identifier"));

                    String invoiceGUID = jsonObjectInvoice.getString("GUID");
                    editor.putString("invoice_GUID", invoiceGUID);
                    editor.putString("albumGUID", jsonObjectAlbum.getString("GUID"));
                    if (jsonObjectAlbum.getString("Name") != null) {
                        editor.putString("albumName" + jsonObjectAlbum.getString("GUID"), jsonObjectAlbum.getString("Name"));
                    }

                    JSONObject jsonObjectCookie = jsonObjectLogin.getJSONArray("GetiraliCookies").getJSONObject(0);

                    String cookieGUID = jsonObjectCookie.getString("GUID");
                    String cookieValue = jsonObjectCookie.getString("Value");

                    editor.putString("cookieGUID", cookieGUID);
                    editor.putString("cookieValue", cookieValue);

                    JSONObject jsonObjectSession = jsonObjectLogin.getJSONArray("GetiraliSessions").getJSONObject(0);

                    JSONObject jsonObjectToken = jsonObjectSession.getJSONArray("GetiraliTokens").getJSONObject(0);

                    String sessionGUID = jsonObjectToken.getString("GUID");
                    String sessionValue = jsonObjectToken.getString("Value");

                    App.SESSION_GUID = sessionGUID;
                    App.SESSION_VALUE = sessionValue;

                    editor.putString("sessionValue", sessionValue);

                    String userGUID = jsonObjectLogin.getString("GUID");
                    String userHash = jsonObjectLogin.getString("UserHash");

                    editor.putString("userGUID", userGUID);
                    editor.putString("userHash", userHash);
                    // From now on, onCreate takes the login path on each launch instead of
                    // registering again.
                    editor.putBoolean("userRegister", true);

                    JSONArray jsonArray = jsonObject.getJSONArray("MenuElements");
                    editor.putString("menuElements", jsonArray.toString());

                    JSONObject jsonObjectServerInformation = jsonObject.getJSONObject("ServerInformation");
                    // The server information block stores the service, upload and payment URLs and
                    // the QR handler URLs under the same keys the ticket tasks use.
                    editor.putString(QuickstartPreferences.SERVER_SERVICE_URL, jsonObjectServerInformation.getString("ServiceUrl"));
                    editor.putString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, jsonObjectServerInformation.getString("PhotoUploadUrl"));
                    editor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL, jsonObjectServerInformation.getString("3DPaymentUrl"));
                    editor.putString("3DPaymentKuveyt", jsonObjectServerInformation.getString("3DPaymentKuveyt"));
                    editor.putString(QuickstartPreferences.PAYMENT_URL, jsonObjectServerInformation.getString("PaymentUrl"));
                    editor.putString(QuickstartPreferences.PAYMENT_REFUND_URL, jsonObjectServerInformation.getString("PaymentRefundUrl"));
                    editor.putString("UserQRHandler", jsonObjectServerInformation.getString("UserQRHandler"));
                    editor.putString("OperatorQRHandler", jsonObjectServerInformation.getString("OperatorQRHandler"));

                    // JavaScript is enabled before loading, so scripts on the device information
                    // page can run.
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The page URL is the DeviceInformationUrl followed by "?Token=" and the new
                    // session value, for example "<url>?Token=<sessionValue>".
                    webView.loadUrl(jsonObjectServerInformation.getString("DeviceInformationUrl") + "?Token=" + sessionValue);


                    // Log in by cookie once the device information page has loaded for the first time
                    webView.setWebViewClient(new WebViewClient() {

                        // The flag limits the cookie login to the first finished load. Redirects
                        // or later navigations inside the page also fire onPageFinished, and
                        // without it they would start extra login chains.
                        boolean firstPageLoad = true;

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Every navigation is loaded in this same WebView, and returning true
                            // tells the WebView that the app has handled it.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);

                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // loadUrl is asynchronous and this callback runs on the main thread
                            // after applyRegister returns. That means the commit below has always
                            // happened before LoginByCookieTask reads the cookie and user hash.
                            super.onPageFinished(view, url);
                            if (firstPageLoad) {
                                new LoginByCookieTask().execute(new String[0]);
                                firstPageLoad = false;
                            }
                        }
                    });

                    // Prices, slide shows and balloon messages are cached as in the login handler.
                    JSONArray jsonArrayPrices = jsonObject.getJSONArray("SizesAndPrices");
                    JSONObject jsonObjectPrice = jsonArrayPrices.getJSONObject(0);

                    editor.putString("defaultSize", jsonObjectPrice.getString("Name"));
                    editor.putString("sizesAndPrices", jsonArrayPrices.toString());

                    JSONArray jsonArraySlideShow = jsonObject.getJSONArray("SlideShows");
                    editor.putString("SlideShows", jsonArraySlideShow.toString());

                    JSONArray jsonArrayBalloonMessage = jsonObject.getJSONArray("BalloonMessages");
                    editor.putString("BalloonMessages", jsonArrayBalloonMessage.toString());

                    // This commit also has to land before the page load finishes, because the
                    // cookie login started from onPageFinished reads these values.
                    editor.commit();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serverUrl.split("https://")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class TicketRegisterTask extends AsyncTask {
        protected String fetchTicketForRegister(String... strings) {
            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> form = new HashMap<String, String>();
            form.put("VersionCode", "YOUR_VERSION_CODE");
            return serviceForUser.webServicePost(serverUrl + "GetTicket", form);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return fetchTicketForRegister((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyTicketRegister((String) o);
        }

        protected void applyTicketRegister(String s) {
            super.onPostExecute(s);

            if (s != null) {
                Log.d("TicketRegisterResult", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Each key read here must be present, or JSONException sends control to the
                    // retry branch.
                    editor.putString(QuickstartPreferences.SERVER_SERVICE_URL, jsonObject.getString("ServiceUrl"));
                    editor.putString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, jsonObject.getString("PhotoUploadUrl"));
                    editor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL, jsonObject.getString("3DPaymentUrl"));
                    editor.putString(QuickstartPreferences.PAYMENT_URL, jsonObject.getString("PaymentUrl"));
                    editor.putString(QuickstartPreferences.PAYMENT_REFUND_URL, jsonObject.getString("PaymentRefundUrl"));
                    editor.putString("UserQRHandler", jsonObject.getString("UserQRHandler"));
                    editor.putString("OperatorQRHandler", jsonObject.getString("OperatorQRHandler"));
                    editor.commit();

                    // serverUrl is rebuilt from the committed ServiceUrl, or from the fixed
                    // endpoint if the key is absent. The trailing "/" is added so that "Register"
                    // is appended as a path segment, giving "<ServiceUrl>/Register".
                    serverUrl = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://www.service.example/GetiraliClientEndpoint.asmx");
                    serverUrl += "/";

                    // The stored Firebase token is passed as the single execute argument, and
                    // RegisterTask reads it as strings[0].
                    new RegisterTask().execute(new String[]{preferences.getString("token", "")});

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    // Parse failures retry GetTicket rather than closing the screen, so the splash
                    // keeps spinning until a well-formed ticket arrives.
                    new TicketRegisterTask().execute(new String[0]);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    new TicketRegisterTask().execute(new String[0]);
                }
            } else {
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serverUrl.split("https://")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null reply also retries immediately. The activity stays open, unlike in the
                // login, config and register handlers.
                new TicketRegisterTask().execute(new String[0]);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class TicketLoginTask extends AsyncTask {
        protected String fetchTicket(String... strings) {
            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> form = new HashMap<String, String>();
            form.put("VersionCode", "YOUR_VERSION_CODE");
            return serviceForUser.webServicePost(serverUrl + "GetTicket", form);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return fetchTicket((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyTicket((String) o);
        }

        protected void applyTicket(String s) {
            super.onPostExecute(s);

            if (s != null) {
                Log.d("TicketResult", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    editor.putString(QuickstartPreferences.SERVER_SERVICE_URL, jsonObject.getString("ServiceUrl"));
                    editor.putString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, jsonObject.getString("PhotoUploadUrl"));
                    editor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL, jsonObject.getString("3DPaymentUrl"));
                    editor.putString(QuickstartPreferences.PAYMENT_URL, jsonObject.getString("PaymentUrl"));
                    editor.putString(QuickstartPreferences.PAYMENT_REFUND_URL, jsonObject.getString("PaymentRefundUrl"));
                    editor.putString("UserQRHandler", jsonObject.getString("UserQRHandler"));
                    editor.putString("OperatorQRHandler", jsonObject.getString("OperatorQRHandler"));
                    editor.commit();

                    // The login call that follows uses this rebuilt base, so LoginByCookie goes to
                    // "<ServiceUrl>/LoginByCookie" rather than to the fixed endpoint.
                    serverUrl = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://www.service.example/GetiraliClientEndpoint.asmx");
                    serverUrl += "/";

                    // This task runs only after the commit, so the cookie login reads the freshly
                    // stored URLs.
                    new LoginByCookieTask().execute(new String[0]);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    // A null pointer during parsing shows GAER0002 and asks for a new ticket
                    // instead of finishing.
                    new TicketLoginTask().execute(new String[0]);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serverUrl.split("//")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                    new TicketLoginTask().execute(new String[0]);
                }
            } else {
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serverUrl.split("https://")[1].substring(0, 11), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no reply the same ticket request is sent again right away, and the activity
                // stays open.
                new TicketLoginTask().execute(new String[0]);
            }
        }
    }
}
