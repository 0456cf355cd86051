package com.brametix.getirali;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import photoservice.PhotoServer;

/**
 * Test helper: runs the app as the phone would, from its launcher activity, against the stand-in
 * photo service, which the "getirali.serviceBase" setting points the app at.
 */
public final class Phone {

    private Phone() {}

    public static PhotoServer startServer() {
        // Frames come only as the clock moves: the splash's spinner and other endless
        // animations would otherwise keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        PhotoServer server = PhotoServer.start(0);
        System.setProperty("getirali.serviceBase", server.base());
        return server;
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The host's part of a WebView: tells its client that the page it was given has loaded. */
    public static void finishPageLoad(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        assertNotNull("no page requested", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
    }

    /** Starts the app from the manifest's launcher activity, as the phone's launcher would. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(launcher, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the splash through its service calls (and device page) to the photo screen. */
    public static MainActivity toMainScreen(Activity splash) {
        WebView webView = splash.findViewById(R.id.web_view);
        until("the splash to open the photo screen", () -> {
            if (shadowOf(webView).getLastLoadedUrl() != null && !devicePageDone.contains(webView)) {
                devicePageDone.add(webView);
                finishPageLoad(webView);
            }
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return follow(splash, MainActivity.class);
    }

    private static final java.util.Set<WebView> devicePageDone = new java.util.HashSet<>();

    /** Starts the activity that the given one started, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but got " + next.getComponent());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
