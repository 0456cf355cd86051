/*
 * Robolectric tests of the deep-link splash activity, each against a local photo server started
 * before it and stopped after it. Two tests start the splash the way a tapped push notification or
 * a VIEW link would. They follow it to the main screen, checking the users and sessions the server
 * recorded, the session value the app kept, and what it hands on to the menu page or the scanner.
 * The other two tests check that a push token saved on an earlier launch is registered only once,
 * and that a configuration error from the server closes the splash with a toast and starts
 * nothing.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.brametix.getirali.fragments.MenuFragment;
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


import photoservice.Model;
import photoservice.PhotoServer;

/** J3: the deep-link splash, opened from a notification or a link, runs the chains and hands on. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkSplashTest {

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
    public void menuNotificationWhileClosedLogsInAndOpensTheMenuPage() throws Exception {
        Phone.toMainScreen(Phone.launch());
        Model.User user = server.users.get(0);
        // The static flag is cleared so that the push arrives as it would for a closed app.
        QuickstartPreferences.APPLICATION_OPEN = false;
        // The message is given notification id 5, which PushTest.tap(5) then taps. Its target menu
        // element id is what main must receive as an extra.
        PushTest.deliver(PushTest.message(server, 5, "Siparişiniz hazır",
                "{\"ignoreIfOpen\":false,\"ShowAsBalloon\":false,\"url\":null,\"targetMenuElementGuid\":\"5d0c1b7a-2e4f-4b8e-a1c3-9f7d6e5b4a30\"}"));
        Intent tap = PushTest.tap(5);
        // Tapping the notification must open the deep-link splash, not the main activity.
        assertEquals(SplashScreenActivityDeeplink.class.getName(), tap.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreenActivityDeeplink.class, tap).setup().get();
        MainActivity main = Phone.toMainScreen(splash);
        // GetTicket, LoginByCookie (a third session) and GetAppConfiguration, with no new user
        assertEquals(1, server.users.size());
        assertEquals(3, user.tokens.size());
        // The app's session value is the user's most recent token.
        assertEquals(user.token().value, App.SESSION_VALUE);
        assertEquals("5d0c1b7a-2e4f-4b8e-a1c3-9f7d6e5b4a30", main.getIntent().getStringExtra("targetMenuElementGuid"));
        Phone.until("the menu on the orders page", () -> {
            MenuFragment menu = (MenuFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.menu_fragment));
            // String.valueOf turns a web view that has loaded nothing yet into "null", so the
            // check stays false while polling instead of throwing.
            return menu != null && String.valueOf(shadowOf(menu.webView).getLastLoadedUrl()).contains("/Pages/Orders.aspx?Token=" + App.SESSION_VALUE);
        });
    }

    @Test
    public void linkWithATokenSavedOnAnEarlierLaunchRegistersOnceAndStopsSpinning() {
        // an earlier launch got its push token but was closed before it registered
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", "earlier-token").putBoolean("sentTokenToServer", true).commit();
        Uri link = Uri.parse("getirali://Referral/Connect?WalletIdentifier=W-77");
        ActivityController<SplashScreenActivityDeeplink> splash =
                Robolectric.buildActivity(SplashScreenActivityDeeplink.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // The registration and spinner checks are shared with StartTest, here run with the splash
        // started from a link.
        StartTest.registersOnceWithTheSavedTokenAndStopsSpinning(server, splash);
    }

    @Test
    public void configurationRefusedClosesTheSplashWithTheError() {
        Phone.toMainScreen(Phone.launch());
        // the product picked last time is one the service no longer offers
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("productId", 3).commit();
        Uri link = Uri.parse("getirali://Referral/Connect?WalletIdentifier=W-77");
        Activity splash = Robolectric.buildActivity(SplashScreenActivityDeeplink.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Phone.until("the splash to close", splash::isFinishing);
        // The toast must carry the service's error code, and no next activity may have been
        // started.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("GAER0003"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void referralLinkForANewUserRegistersAndOpensTheScanner() {
        // photos already allowed: the photo screen asks nothing before opening the scanner
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri link = Uri.parse("getirali://Referral/Connect?WalletIdentifier=W-77");
        Activity splash = Robolectric.buildActivity(SplashScreenActivityDeeplink.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        MainActivity main = Phone.toMainScreen(splash);
        // A new user is registered, and the session value is that user's token.
        assertEquals(1, server.users.size());
        assertEquals(server.users.get(0).token().value, App.SESSION_VALUE);
        // The main activity keeps the link as its intent data, and the link's WalletIdentifier
        // query parameter reaches the scanner as an extra.
        assertEquals(link, main.getIntent().getData());
        ScannerActivity scanner = Phone.follow(main, ScannerActivity.class);
        assertEquals("W-77", scanner.getIntent().getStringExtra("WalletIdentifier"));
    }
}
