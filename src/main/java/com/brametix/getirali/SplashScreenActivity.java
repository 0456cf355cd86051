/*
 * Shows a spinning progress image while a chain of AsyncTasks gets server endpoints and a user
 * session, then opens MainActivity. Two stored flags pick the start: a registered user goes
 * TicketTask, LoginByCookieTask, ConfigurationTask; an unregistered user whose sentTokenToServer
 * flag is set goes TicketRegisterTask, then RegisterTask, which loads a device-information page in
 * the WebView and continues into LoginByCookieTask when that page first finishes; otherwise a
 * Firebase token is fetched first. Every task shares the serviceUrl field and one
 * SharedPreferences editor, so each step commits before the next step's background request reads
 * those values. The two ticket tasks retry on failure, while the later tasks show an error code
 * and close the activity.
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

/**
 * Owns the views, the preferences and the base endpoint that the inner task classes read and
 * write; each task runs its request off the main thread and handles the reply in onPostExecute on
 * the main thread.
 */
public class SplashScreenActivity extends AppCompatActivity
{
    /**
     * Main-thread handler that reposts rotateRunnable every second to keep the progress image
     * spinning until onDestroy.
     */
    private Handler handler ;
    private ImageView circleProgress;
    private RobotoTextRegular signatureText;
    /**
     * Base endpoint with a trailing slash, so that appending a method name such as "GetTicket"
     * gives ".../ClientEndpoint.asmx/GetTicket"; the ticket tasks replace it with the ServiceUrl
     * the server returns.
     */
    private String serviceUrl;
    /**
     * Used only by RegisterTask, which loads the server's device-information page into it and
     * waits for that page to finish loading before it continues the chain.
     */
    private WebView webView;


    /**
     * One editor created in onCreate and shared by all tasks; their writes happen in onPostExecute
     * on the main thread, so they never interleave, and each step commits before it starts the
     * next task.
     */
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts the Mint crash and session reporting library for the whole application before any
        // other work, so failures in the later steps are captured.
        Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");
        Mint.enableLogging(true);
        // Passes a logcat-style filter that takes debug, warning and info lines from every tag.
        Mint.setLogging(1000, "*:D *:W *:I");
        // Logs the start time in milliseconds, which can be compared with later log lines to
        // measure startup.
        Log.d("System Start", System.currentTimeMillis() + "");
        setContentView(R.layout.activity_splash);


        circleProgress = findViewById(R.id.circle_progress);
        signatureText = findViewById(R.id.can_katar);
        webView = findViewById(R.id.web_view);
        // Swaps every '#' in the layout text for a space before it is shown.
        signatureText.setText(signatureText.getText().toString().replace("#" , " "));


        handler = new Handler();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();


        // Stays "1.0" if the package lookup fails, which matches the default used when no
        // appVersion has been stored.
        String version = "1.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On the first launch after an update, the stored version differs and SERVER_SERVICE_URL
        // is reset to the built-in endpoint; a first install that reports "1.0" matches the
        // default and skips this block.
        if(!preferences.getString("appVersion", "1.0").equals(version))
        {
            preferencesEditor.putString("appVersion", version);
            preferencesEditor.putString(QuickstartPreferences.SERVER_SERVICE_URL, "https://www.photo-service.example/ClientEndpoint.asmx");
            preferencesEditor.commit();
        }

        // The first ticket request always uses this built-in endpoint, whatever URL is stored; a
        // later endpoint comes only from the ticket reply.
        serviceUrl = "https://www.photo-service.example/ClientEndpoint.asmx";
        serviceUrl += "/";

        // Starts the spin loop at once; rotateRunnable then reschedules itself.
        handler.post(rotateRunnable);

        // A token saved on an earlier launch lets registration start at once, so the else branch
        // below, which fetches a token and starts its own TicketRegisterTask, is then skipped.
        if(!preferences.getBoolean("userRegister", false) && preferences.getBoolean("sentTokenToServer", false))
            new TicketRegisterTask().execute(new String[0]);


        // A registered user already holds a cookie and user hash, so only a fresh ticket and a
        // login are needed.
        if(preferences.getBoolean("userRegister", false))
        {
            new TicketTask().execute(new String[0]);
        }
        else if(!preferences.getBoolean("sentTokenToServer", false))
        {
            // Asks Firebase for the instance token; the listener is tied to this activity, so it
            // is dropped if the activity stops before the token arrives.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            handleInstanceId((InstanceIdResult)o);
                        }

                        // Stores the token under "token", which TicketRegisterTask later passes to
                        // RegisterTask, and sets sentTokenToServer so that the next launch starts
                        // registration without fetching a token again.
                        public void handleInstanceId(InstanceIdResult task) {
                            String token = task.getToken();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("token", token);
                            editor.putBoolean("sentTokenToServer", true).apply();
                            editor.commit();
                            new TicketRegisterTask().execute(new String[0]);
                        }
                    });
        }
    }

    /**
     * Spins the progress image in an endless one-second loop: each run starts a 0 to 359 degree
     * turn about the image centre that lasts 1000 ms and then schedules the next run 1000 ms
     * later.
     */
    Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {

            // Drops any pending copy of this runnable first, so that an extra post cannot start a
            // second loop.
            handler.removeCallbacks(rotateRunnable);

            RotateAnimation rotate = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            rotate.setDuration(1000);
            circleProgress.startAnimation(rotate);
            handler.postDelayed(rotateRunnable, 1000);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the spin loop; without this the handler would keep posting to an image whose
        // activity is gone.
        handler.removeCallbacks(rotateRunnable);
    }


    /**
     * First step for an unregistered user: fetches the endpoint set and then hands the stored
     * Firebase token to RegisterTask. Failures restart this same step.
     */
    @SuppressLint("StaticFieldLeak")
    class TicketRegisterTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects)
        {
            // The cast works because every caller passes a String[] to execute, which AsyncTask
            // hands over as this very array; any other argument type would throw
            // ClassCastException here.
            return requestTicket((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestTicket(String... params)
        {
            ServiceForUser webService = new ServiceForUser();

            Map<String, String> bodyHM = new HashMap<String, String>();
            // Every request in this file sends this same VersionCode literal.
            bodyHM.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");

            return webService.webServicePost(serviceUrl + "GetTicket", bodyHM);
        }

        protected void handleResult(String result)
        {
            super.onPostExecute(result);

            // A null reply is handled as a network failure in the else branch below.
            if(result != null)
            {
                Log.d("TicketRegisterResult", result);
                try
                {
                    JSONObject mainJSONObj = new JSONObject(result);

                    // Every endpoint the app needs later is stored from the ticket reply; a
                    // missing key throws JSONException before commit, so none of them is saved in
                    // that case.
                    preferencesEditor.putString(QuickstartPreferences.SERVER_SERVICE_URL, mainJSONObj.getString("ServiceUrl"));
                    preferencesEditor.putString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, mainJSONObj.getString("PhotoUploadUrl"));
                    preferencesEditor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL, mainJSONObj.getString("3DPaymentUrl"));
                    preferencesEditor.putString(QuickstartPreferences.PAYMENT_URL, mainJSONObj.getString("PaymentUrl"));
                    preferencesEditor.putString(QuickstartPreferences.PAYMENT_REFUND_URL, mainJSONObj.getString("PaymentRefundUrl"));
                    preferencesEditor.putString("UserQRHandler", mainJSONObj.getString("UserQRHandler"));
                    preferencesEditor.putString("OperatorQRHandler", mainJSONObj.getString("OperatorQRHandler"));
                    preferencesEditor.commit();


                    // Reads the URL back from preferences so that the following requests use the
                    // server-given endpoint, again with a trailing slash.
                    serviceUrl = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://www.photo-service.example/ClientEndpoint.asmx");
                    serviceUrl += "/";


                    // Passes the Firebase token saved by onCreate's listener; if no token was
                    // stored, the empty default is sent.
                    new RegisterTask().execute(new String[]{preferences.getString("token", "")});
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serviceUrl.substring(7, 20), Toast.LENGTH_SHORT).show();
                    // Retries at once with a new task and no delay or limit, so a failing server
                    // keeps the splash showing toasts until a reply parses.
                    new TicketRegisterTask().execute(new String[0]);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serviceUrl.substring(7, 20), Toast.LENGTH_SHORT).show();
                    new TicketRegisterTask().execute(new String[0]);
                }
            }
            else
            {
                // Guards only the toast, so the retry below runs even if building the message
                // throws.
                try
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serviceUrl.substring(7, 20), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                new TicketRegisterTask().execute(new String[0]);
            }
        }
    }


    /**
     * First step for a registered user: same request and parsing as TicketRegisterTask, but on
     * success it goes straight to LoginByCookieTask, and it retries itself on failure.
     */
    @SuppressLint("StaticFieldLeak")
    class TicketTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects)
        {
            return requestTicket((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestTicket(String... params)
        {
            ServiceForUser webService = new ServiceForUser();

            Map<String, String> bodyHM = new HashMap<String, String>();
            bodyHM.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");

            return webService.webServicePost(serviceUrl + "GetTicket", bodyHM);
        }

        protected void handleResult(String result)
        {
            super.onPostExecute(result);

            if(result != null)
            {
                Log.d("TicketResult", result);
                try
                {
                    JSONObject mainJSONObj = new JSONObject(result);

                    preferencesEditor.putString(QuickstartPreferences.SERVER_SERVICE_URL, mainJSONObj.getString("ServiceUrl"));
                    preferencesEditor.putString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, mainJSONObj.getString("PhotoUploadUrl"));
                    preferencesEditor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL, mainJSONObj.getString("3DPaymentUrl"));
                    preferencesEditor.putString(QuickstartPreferences.PAYMENT_URL, mainJSONObj.getString("PaymentUrl"));
                    preferencesEditor.putString(QuickstartPreferences.PAYMENT_REFUND_URL, mainJSONObj.getString("PaymentRefundUrl"));
                    preferencesEditor.putString("UserQRHandler", mainJSONObj.getString("UserQRHandler"));
                    preferencesEditor.putString("OperatorQRHandler", mainJSONObj.getString("OperatorQRHandler"));
                    preferencesEditor.commit();

                    serviceUrl = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://www.photo-service.example/ClientEndpoint.asmx");
                    serviceUrl += "/";

                    // Starts after the commit above, so the login request uses the new serviceUrl.
                    new LoginByCookieTask().execute(new String[0]);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serviceUrl.substring(7, 20), Toast.LENGTH_SHORT).show();
                    // Retries with a new TicketTask, with no limit, as TicketRegisterTask does.
                    new TicketTask().execute(new String[0]);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serviceUrl.substring(7, 20), Toast.LENGTH_SHORT).show();
                    new TicketTask().execute(new String[0]);
                }
            }
            else
            {
                try
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serviceUrl.substring(7, 20), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                new TicketTask().execute(new String[0]);
            }
        }
    }


    /**
     * Last step of both chains: stores the configuration and opens MainActivity. A null reply or a
     * parse failure shows an error code and closes the splash, as LoginByCookieTask does.
     */
    class ConfigurationTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestConfiguration((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestConfiguration(String... params)
        {
            ServiceForUser webService = new ServiceForUser();

            Map<String, String> bodyHM = new HashMap<String, String>();
            // Sends the cookie and user hash stored by the login step, plus the product id, which
            // defaults to 1 when none has been saved.
            bodyHM.put("Cookie", preferences.getString("cookieValue", ""));
            bodyHM.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");
            bodyHM.put("UserHash", preferences.getString("userHash", ""));
            bodyHM.put("ProductId", String.valueOf(preferences.getInt("productId", 1)));

            return webService.webServicePost(serviceUrl + "GetAppConfiguration", bodyHM);
        }

        protected void handleResult(String result)
        {
            super.onPostExecute(result);

            if(result != null)
            {
                // The response carries cookie and session tokens, so only its size is logged
                Log.d("LoginResult", "length " + result.length());
                try
                {
                    // The reply nests the user under the first element of "Login", with cookie,
                    // album (holding the invoice), wallet and session objects inside it; a missing
                    // key throws JSONException and goes to the catch below.
                    JSONObject mainJSONObj = new JSONObject(result);

                    JSONArray loginJSONArray = mainJSONObj.getJSONArray("Login");

                    JSONObject loginJSONObj = loginJSONArray.getJSONObject(0);
                    JSONObject cookieJSONObj = loginJSONObj.getJSONObject("GetiraliCookie");
                    JSONObject albumJSONObj = loginJSONObj.getJSONObject("GetiraliAlbum");
                    JSONObject faturaJSONObj = albumJSONObj.getJSONObject("GetiraliInvoice");
                    JSONObject walletJSONObj = loginJSONObj.getJSONObject("GetiraliParakodWallet");

                    preferencesEditor.putString("contactPerson" , loginJSONObj.getString("ContactPerson"));
                    preferencesEditor.putBoolean("IsActive" , walletJSONObj.getBoolean("IsActive"));
                    preferencesEditor.putString("QRCodeIdentifier" , walletJSONObj.getString("QRCodeIdentifier"));
                    preferencesEditor.putString("paracodeAmount" , walletJSONObj.getString("Amount"));
                    preferencesEditor.putString("paracodeGUID" , walletJSONObj.getString("Identifier"));

                    String invoice_GUID = faturaJSONObj.getString("GUID");
                    String owner_GetiraliAlbum = faturaJSONObj.getString("Owner_GetiraliAlbum");


                    preferencesEditor.putString("albumGUID", albumJSONObj.getString("GUID"));

                    // The album name is keyed by album GUID, so a GUID "abc" stores its name under
                    // "albumNameabc" and names of several albums can coexist.
                    if(albumJSONObj.getString("Name") != null)
                        preferencesEditor.putString("albumName" + albumJSONObj.getString("GUID"), albumJSONObj.getString("Name"));

                    preferencesEditor.putString("invoice_GUID" , invoice_GUID);
                    preferencesEditor.putString("Owner_GetiraliAlbum" , owner_GetiraliAlbum);

                    String cookie_GUID  = cookieJSONObj.getString("GUID");
                    String cookie_Value = cookieJSONObj.getString("Value");

                    preferencesEditor.putString("cookieGUID" , cookie_GUID);
                    preferencesEditor.putString("cookieValue" , cookie_Value);

                    JSONObject sessionJSONObj = loginJSONObj.getJSONObject("GetiraliSession");
                    JSONObject tokenJSONObj = sessionJSONObj.getJSONObject("GetiraliToken");


                    String session_GUID = tokenJSONObj.getString("GUID");
                    String session_Value = tokenJSONObj.getString("Value");


                    App.SESSION_GUID = session_GUID;
                    App.SESSION_VALUE = session_Value ;

                    preferencesEditor.putString("sessionValue" , session_Value);

                    if(mainJSONObj.getJSONArray("WebComponents") != null)
                    {
                        JSONArray componentsJSONArray = mainJSONObj.getJSONArray("WebComponents");
                        preferencesEditor.putString("webComponents" , componentsJSONArray.toString());
                    }

                    JSONArray sizesJSONArray = mainJSONObj.getJSONArray("SizesAndPrices");
                    // The first entry of SizesAndPrices is stored as the default size; an empty
                    // array throws JSONException.
                    JSONObject defaultSizeJSONOBJ = sizesJSONArray.getJSONObject(0) ;

                    preferencesEditor.putString("defaultSize" , defaultSizeJSONOBJ.getString("Name"));

                    preferencesEditor.putString("sizesAndPrices" , sizesJSONArray.toString());


                    JSONArray messageJSONArray = mainJSONObj.getJSONArray("BalloonMessages");
                    preferencesEditor.putString("BalloonMessages" , messageJSONArray.toString());


                    // Commits before MainActivity starts, so it reads the new values.
                    preferencesEditor.commit();

                    Intent intent = new Intent(getApplicationContext() , MainActivity.class);
                    Intent launchIntent = getIntent();

                    // Copies the launch URI, if any, so that MainActivity receives the same data
                    // this activity was opened with.
                    if(launchIntent.getData() != null)
                        intent.setData(launchIntent.getData());

                    startActivity(intent);
                    finish();
                }
                catch (NullPointerException | JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    /**
     * Logs in with the stored cookie, refreshes the session, profile and catalog data in
     * preferences, and then starts ConfigurationTask. Any failure shows an error code and closes
     * the activity.
     */
    class LoginByCookieTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestLogin((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestLogin(String... params)
        {
            ServiceForUser webService = new ServiceForUser();

            Map<String, String> bodyHM = new HashMap<String, String>();
            // The cookie and user hash come from RegisterTask on first registration or from an
            // earlier login, which this reply overwrites.
            bodyHM.put("Cookie", preferences.getString("cookieValue", ""));
            bodyHM.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");
            bodyHM.put("UserHash", preferences.getString("userHash", ""));

            return webService.webServicePost(serviceUrl + "LoginByCookie", bodyHM);
        }

        protected void handleResult(String result)
        {
            super.onPostExecute(result);

            if(result != null)
            {
                // The response carries cookie and session tokens, so only its size is logged
                Log.d("LoginResult", "length " + result.length());
                try
                {
                    JSONObject mainJSONObj = new JSONObject(result);

                    JSONArray loginJSONArray = mainJSONObj.getJSONArray("Login");

                    JSONObject loginJSONObj = loginJSONArray.getJSONObject(0);
                    JSONObject cookieJSONObj = loginJSONObj.getJSONObject("GetiraliCookie");
                    JSONObject albumJSONObj = loginJSONObj.getJSONObject("GetiraliAlbum");
                    JSONObject faturaJSONObj = albumJSONObj.getJSONObject("GetiraliInvoice");
                    JSONObject walletJSONObj = loginJSONObj.getJSONObject("GetiraliParakodWallet");

                    preferencesEditor.putString("contactPerson" , loginJSONObj.getString("ContactPerson"));
                    preferencesEditor.putBoolean("IsActive" , walletJSONObj.getBoolean("IsActive"));
                    preferencesEditor.putString("QRCodeIdentifier" , walletJSONObj.getString("QRCodeIdentifier"));
                    preferencesEditor.putString("paracodeAmount" , walletJSONObj.getString("Amount"));
                    preferencesEditor.putString("paracodeGUID" , walletJSONObj.getString("Identifier"));

                    String invoice_GUID = faturaJSONObj.getString("GUID");
                    String owner_GetiraliAlbum = faturaJSONObj.getString("Owner_GetiraliAlbum");


                    preferencesEditor.putString("albumGUID", albumJSONObj.getString("GUID"));

                    if(albumJSONObj.getString("Name") != null)
                        preferencesEditor.putString("albumName" + albumJSONObj.getString("GUID"), albumJSONObj.getString("Name"));

                    preferencesEditor.putString("invoice_GUID" , invoice_GUID);
                    preferencesEditor.putString("Owner_GetiraliAlbum" , owner_GetiraliAlbum);

                    String cookie_GUID  = cookieJSONObj.getString("GUID");
                    String cookie_Value = cookieJSONObj.getString("Value");

                    preferencesEditor.putString("cookieGUID" , cookie_GUID);
                    preferencesEditor.putString("cookieValue" , cookie_Value);

                    JSONObject sessionJSONObj = loginJSONObj.getJSONObject("GetiraliSession");
                    JSONObject tokenJSONObj = sessionJSONObj.getJSONObject("GetiraliToken");


                    String session_GUID = tokenJSONObj.getString("GUID");
                    String session_Value = tokenJSONObj.getString("Value");


                    // Sets the session on App's static fields as well as in preferences, so other
                    // code can read it from memory.
                    App.SESSION_GUID = session_GUID;
                    App.SESSION_VALUE = session_Value ;

                    preferencesEditor.putString("sessionValue" , session_Value);

                    // A new userHash is stored on each login and is sent by ConfigurationTask
                    // next.
                    String user_GUID = loginJSONObj.getString("GUID");
                    String userHash = loginJSONObj.getString("UserHash");

                    preferencesEditor.putString("userGUID" , user_GUID);
                    preferencesEditor.putString("userHash" , userHash);


                    String nameSurname = loginJSONObj.getString("NameSurname");
                    String email = loginJSONObj.getString("Email");
                    String phoneNumber = loginJSONObj.getString("PhoneNumber");

                    JSONObject ggpsKonum = loginJSONObj.getJSONObject("GetiraliGPSLocation");

                    String adres1 = ggpsKonum.getString("AddressLine1");
                    String adres2 = ggpsKonum.getString("AddressLine2");
                    String sehirAdi = ggpsKonum.getString("CityName");

                    // Android's org.json getString returns the text "null" for a JSON null, so
                    // both checks keep an empty or null profile field from overwriting a value
                    // saved earlier.
                    if(!nameSurname.equals("") && !nameSurname.equals("null"))
                        preferencesEditor.putString("nameSurname" , nameSurname);

                    if(!email.equals("") && !email.equals("null"))
                        preferencesEditor.putString("userEmail" , email);

                    if(!phoneNumber.equals("") && !phoneNumber.equals("null"))
                        preferencesEditor.putString("telefon" , phoneNumber);

                    if(!adres1.equals("") && !adres1.equals("null"))
                        preferencesEditor.putString("adres1" , adres1);

                    if(!adres2.equals("") && !adres2.equals("null"))
                        preferencesEditor.putString("adres2" , adres2);

                    if(!sehirAdi.equals("") && !sehirAdi.equals("null"))
                        preferencesEditor.putString("sehir" , sehirAdi);


                    JSONArray menuItemsJSONArray = mainJSONObj.getJSONArray("MenuElements");
                    preferencesEditor.putString("menuElements" , menuItemsJSONArray.toString());

                    if(mainJSONObj.getJSONArray("WebComponents") != null)
                    {
                        JSONArray componentsJSONArray = mainJSONObj.getJSONArray("WebComponents");
                        preferencesEditor.putString("webComponents" , componentsJSONArray.toString());
                    }

                    JSONArray sizesJSONArray = mainJSONObj.getJSONArray("SizesAndPrices");
                    JSONObject defaultSizeJSONOBJ = sizesJSONArray.getJSONObject(0) ;

                    preferencesEditor.putString("defaultSize" , defaultSizeJSONOBJ.getString("Name"));

                    preferencesEditor.putString("sizesAndPrices" , sizesJSONArray.toString());


                    JSONArray messageJSONArray = mainJSONObj.getJSONArray("BalloonMessages");
                    preferencesEditor.putString("BalloonMessages" , messageJSONArray.toString());

                    JSONArray slideShowsJSONArray = mainJSONObj.getJSONArray("SlideShows");
                    preferencesEditor.putString("SlideShows" , slideShowsJSONArray.toString());


                    preferencesEditor.commit();

                    // Runs after commit because ConfigurationTask reads cookieValue and userHash
                    // from preferences in its background request.
                    new ConfigurationTask().execute(new String[0]);

                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    // Unlike the ticket tasks, login failures close the splash instead of
                    // retrying.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" +  serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                    finish();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    /**
     * Registers the device with its Firebase token, stores the user, session and endpoints it gets
     * back, sets userRegister, then loads a device-information page and starts LoginByCookieTask
     * once that page first finishes.
     */
    class RegisterTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestRegister((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String requestRegister(String... params)
        {
            ServiceForUser webService = new ServiceForUser();

            Map<String, String> bodyHM = new HashMap<String, String>();
            bodyHM.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");
            // The token arrives as the only execute argument; execute with an empty array would
            // throw ArrayIndexOutOfBoundsException here.
            bodyHM.put("FCMInstanceId" , params[0]);

            return webService.webServicePost(serviceUrl + "Register", bodyHM);
        }

        protected void handleResult(String result)
        {
            super.onPostExecute(result);

            if(result != null)
            {
                // The response carries cookie and session tokens, so only its size is logged
                Log.d("RegisterResult", "length " + result.length());
                try
                {
                    JSONObject mainJSONObj = new JSONObject(result);

                    JSONArray loginJSONArray = mainJSONObj.getJSONArray("Login");

                    JSONObject loginJSONObj = loginJSONArray.getJSONObject(0);

                    // This reply uses array keys (GetiraliAlbums, GetiraliInvoices,
                    // GetiraliCookies, GetiraliSessions, GetiraliTokens) where the login reply
                    // uses single objects, and only each array's first element is read.
                    JSONArray albumJSONArray = loginJSONObj.getJSONArray("GetiraliAlbums");
                    JSONObject albumJSONObj = albumJSONArray.getJSONObject(0);

                    JSONArray faturaJSONArray = albumJSONObj.getJSONArray("GetiraliInvoices");
                    JSONObject faturaJSONObj = faturaJSONArray.getJSONObject(0);

                    JSONObject walletJSONObj = loginJSONObj.getJSONObject("GetiraliParakodWallet");

                    preferencesEditor.putBoolean("IsActive" , walletJSONObj.getBoolean("IsActive"));
                    preferencesEditor.putString("QRCodeIdentifier" , walletJSONObj.getString("QRCodeIdentifier"));
                    preferencesEditor.putString("paracodeAmount" , walletJSONObj.getString("Amount"));
                    preferencesEditor.putString("paracodeGUID" , walletJSONObj.getString("Identifier"));

                    String invoice_GUID = faturaJSONObj.getString("GUID");
                    preferencesEditor.putString("invoice_GUID" , invoice_GUID);

                    preferencesEditor.putString("albumGUID", albumJSONObj.getString("GUID"));

                    if(albumJSONObj.getString("Name") != null)
                        preferencesEditor.putString("albumName" + albumJSONObj.getString("GUID"), albumJSONObj.getString("Name"));

                    JSONArray cookieJSONArray = loginJSONObj.getJSONArray("GetiraliCookies");
                    JSONObject cookieJSONObj = cookieJSONArray.getJSONObject(0);
                    // session_GUID and session_Value first hold the cookie pair; both are
                    // reassigned to the token pair below, and that token becomes the session.
                    String session_GUID = cookieJSONObj.getString("GUID");
                    String session_Value = cookieJSONObj.getString("Value");

                    preferencesEditor.putString("cookieGUID" , session_GUID);
                    preferencesEditor.putString("cookieValue" , session_Value);


                    JSONArray sessionJSONArray = loginJSONObj.getJSONArray("GetiraliSessions");
                    JSONObject sessionJSONObj = sessionJSONArray.getJSONObject(0);

                    JSONArray tokenJSONArray = sessionJSONObj.getJSONArray("GetiraliTokens");
                    JSONObject tokenJSONObj = tokenJSONArray.getJSONObject(0);

                    session_GUID = tokenJSONObj.getString("GUID");
                    session_Value = tokenJSONObj.getString("Value");


                    App.SESSION_GUID = session_GUID;
                    App.SESSION_VALUE = session_Value ;

                    preferencesEditor.putString("sessionValue" , session_Value);

                    String user_GUID = loginJSONObj.getString("GUID");
                    String userHash = loginJSONObj.getString("UserHash");

                    preferencesEditor.putString("userGUID" , user_GUID);
                    preferencesEditor.putString("userHash" , userHash);

                    // Makes the next launch take the TicketTask path instead of registering again.
                    preferencesEditor.putBoolean("userRegister" , true);

                    JSONArray menuItemsJSONArray = mainJSONObj.getJSONArray("MenuElements");
                    preferencesEditor.putString("menuElements" , menuItemsJSONArray.toString());

                    // The endpoint set comes here under ServerInformation, including
                    // ThreeD_PAYMENT_URL_KUVEYT, which the ticket replies do not set.
                    JSONObject serverInfoJSONObj = mainJSONObj.getJSONObject("ServerInformation");
                    preferencesEditor.putString(QuickstartPreferences.SERVER_SERVICE_URL, serverInfoJSONObj.getString("ServiceUrl"));
                    preferencesEditor.putString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, serverInfoJSONObj.getString("PhotoUploadUrl"));
                    preferencesEditor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL, serverInfoJSONObj.getString("3DPaymentUrl"));
                    preferencesEditor.putString(QuickstartPreferences.PAYMENT_URL, serverInfoJSONObj.getString("PaymentUrl"));
                    preferencesEditor.putString(QuickstartPreferences.ThreeD_PAYMENT_URL_KUVEYT, serverInfoJSONObj.getString("3DPaymentKuveyt"));
                    preferencesEditor.putString(QuickstartPreferences.PAYMENT_REFUND_URL, serverInfoJSONObj.getString("PaymentRefundUrl"));
                    preferencesEditor.putString("UserQRHandler", serverInfoJSONObj.getString("UserQRHandler"));
                    preferencesEditor.putString("OperatorQRHandler", serverInfoJSONObj.getString("OperatorQRHandler"));

                    // JavaScript is turned on for the device-information page.
                    webView.getSettings().setJavaScriptEnabled(true);

                    // Appends the session token as a query value: a DeviceInformationUrl "X" with
                    // token "T" loads "X?Token=T".
                    webView.loadUrl(serverInfoJSONObj.getString("DeviceInformationUrl") + "?Token=" + session_Value);

                    webView.setWebViewClient(new WebViewClient()
                    {
                        // Starts true so that only the first finished page starts
                        // LoginByCookieTask; redirects and later pages only load.
                        boolean firstPageLoad = true;

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Keeps every navigation inside this WebView, so redirects finish here
                            // and reach onPageFinished.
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

                            if(firstPageLoad)
                            {
                                new LoginByCookieTask().execute(new String[0]);
                                firstPageLoad = false;
                            }
                        }
                    });

                    JSONArray sizesJSONArray = mainJSONObj.getJSONArray("SizesAndPrices");
                    JSONObject defaultSizeJSONOBJ = sizesJSONArray.getJSONObject(0) ;

                    preferencesEditor.putString("defaultSize" , defaultSizeJSONOBJ.getString("Name"));

                    preferencesEditor.putString("sizesAndPrices" , sizesJSONArray.toString());


                    JSONArray slideShowsJSONArray = mainJSONObj.getJSONArray("SlideShows");
                    preferencesEditor.putString("SlideShows" , slideShowsJSONArray.toString());

                    JSONArray messageJSONArray = mainJSONObj.getJSONArray("BalloonMessages");
                    preferencesEditor.putString("BalloonMessages" , messageJSONArray.toString());

                    // Page callbacks run on the main thread only after this method returns, so
                    // this commit lands before LoginByCookieTask reads cookieValue and userHash.
                    preferencesEditor.commit();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0002-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                    finish();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_text) + "GAER0003-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else
            {
                try
                {
                    // The toast is guarded so that finish still runs if building the message
                    // throws.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + getString(R.string.hata_kodu) + "GAER0001-" + serviceUrl.split("https://")[1].substring(0,11), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // A failed registration closes the splash; the stored flags are unchanged, so the
                // next launch takes the same path again.
                finish();
            }
        }
    }
}
