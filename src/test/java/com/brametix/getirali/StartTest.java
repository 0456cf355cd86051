/*
 * Runs the app from SplashScreenActivity against a fresh PhotoServer and checks what startup
 * leaves in three places: the server's Model.User list, the default preferences and
 * App.SESSION_VALUE. The tests cover a first launch that registers, a returning launch that logs
 * in by cookie, the photo screen opened without a session, a push token saved by an earlier
 * launch, a configuration the service refuses, and an unreachable service. The static helper for
 * the saved-token case takes any splash controller, so other tests can reuse it.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brametix.getirali.fragments.MainFragment;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.user.QuickstartPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import photoservice.Model;
import photoservice.PhotoServer;

/** J1, J2, J4: the app starts from its launcher against the stand-in photo service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started in setUp and stopped in tearDown, so every test begins with no registered users.
     */
    private PhotoServer server;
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
    public void firstLaunchRegistersAndOpensThePhotoScreen() {
        Activity splash = Phone.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        MainActivity main = Phone.toMainScreen(splash);

        // Exactly one user shows the first launch registered once.
        assertEquals(1, server.users.size());
        Model.User user = server.users.get(0);
        assertEquals(user.userHash, prefs.getString("userHash", ""));
        assertEquals(user.cookies.get(0).value, prefs.getString("cookieValue", ""));
        // LoginByCookie opened a second session after Register's
        assertEquals(2, user.tokens.size());
        // The session the app holds is the user's latest token, the one LoginByCookie opened.
        assertEquals(user.token().value, App.SESSION_VALUE);
        assertEquals(user.album().guid, prefs.getString("albumGUID", ""));
        assertEquals(user.invoice().guid, prefs.getString("invoice_GUID", ""));
        assertTrue(prefs.getBoolean("userRegister", false));
        // These values are stored as JSON text, so a key or a size such as "10x15" marks that they
        // were filled.
        assertTrue(prefs.getString("sizesAndPrices", "").contains("\"Prices\""));
        assertTrue(prefs.getString("menuElements", "").contains("\"GUID\""));
        assertTrue(prefs.getString("defaultSize", "").contains("x"));
        assertEquals("https://www.photo-service.example/PaymentService.asmx/PaymentWith3DKuveyt",
                prefs.getString(QuickstartPreferences.ThreeD_PAYMENT_URL_KUVEYT, ""));
        // The photo screen shows MainFragment in its frame.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment);
    }

    @Test
    public void returningUserLogsInByCookieAndStoresTheProfile() {
        Phone.toMainScreen(Phone.launch());
        Model.User user = server.users.get(0);
        // Kept to show that the second launch opens a new session.
        String firstSession = App.SESSION_VALUE;
        // Changed on the server after the first launch, so the second launch can only have them by
        // fetching the profile.
        user.nameSurname = "Ayşe Yılmaz";
        user.cityName = "İzmir";

        Activity splash = Phone.launch();
        Phone.toMainScreen(splash);

        // Still one user: the returning launch logged in and did not register again.
        assertEquals(1, server.users.size());
        assertNotEquals(firstSession, App.SESSION_VALUE);
        assertEquals(user.token().value, App.SESSION_VALUE);
        assertEquals("Ayşe Yılmaz", prefs.getString("nameSurname", ""));
        assertEquals("İzmir", prefs.getString("sehir", ""));
    }

    @Test
    public void photoScreenWithoutSessionGoesBackToTheSplash() {
        // Built directly, skipping the splash, so no session exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next;
        // Intents without a component are skipped; the first explicit one is where the screen
        // went.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tokenSavedOnAnEarlierLaunchRegistersOnceAndTheClosedSplashStopsSpinning() {
        // an earlier launch got its push token but was closed before it registered
        prefs.edit().putString("token", "earlier-token").putBoolean("sentTokenToServer", true).commit();
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts the splash as the launcher would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        registersOnceWithTheSavedTokenAndStopsSpinning(server, splash);
    }

    /**
     * Follows a splash started with a push token saved on an earlier launch to the photo screen:
     * one user is registered, with that token, and the closed splash's spinner stops.
     */
    static void registersOnceWithTheSavedTokenAndStopsSpinning(PhotoServer server, ActivityController<? extends Activity> splash) {
        // Taken before the splash is left, so its animation can be read after the splash is
        // destroyed.
        ImageView spinner = splash.get().findViewById(R.id.circle_progress);
        Phone.toMainScreen(splash.get());
        assertEquals(1, server.users.size());
        // The new user carries the token saved earlier, not a fresh one.
        assertEquals("earlier-token", server.users.get(0).fcmInstanceId);

        // Takes the splash through pause, stop and destroy, as closing it would.
        splash.pause().stop().destroy();
        Animation last = spinner.getAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds the view still holds the same Animation, so nothing set a new one
        // once the splash was gone.
        assertSame(last, spinner.getAnimation());
    }

    @Test
    public void configurationRefusedClosesTheSplashWithTheError() {
        // A first run registers the user and caches the configuration.
        Phone.toMainScreen(Phone.launch());
        // the product picked last time is one the service no longer offers
        prefs.edit().putInt("productId", 3).commit();
        // The second launch sends the stored product id, and the service refuses it.
        Activity splash = Phone.launch();
        Phone.until("the splash to close", splash::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("GAER0003"));
        // The splash closes without starting any other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableServiceShowsTheErrorAndRetries() {
        // Nothing listens on loopback port 1, so every call fails.
        System.setProperty("getirali.serviceBase", "http://127.0.0.1:1");
        Activity splash = Phone.launch();
        Phone.until("the error toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toString().contains("GAER0001"));
        // Any toast after this count shows a new attempt was made.
        int shown = ShadowToast.shownToastCount();
        Phone.until("a retry", () -> ShadowToast.shownToastCount() > shown);
        // On this failure the splash keeps running instead of closing.
        assertTrue(!splash.isFinishing());
    }
}
