package com.brametix.getirali;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.brametix.getirali.tools.App;
import com.brametix.getirali.user.QuickstartPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    /** A fresh phone (no session, app not open) and the stand-in service it talks to. */
    public static PhotoServer startServer() {
        App.SESSION_VALUE = "tokenValue";
        QuickstartPreferences.APPLICATION_OPEN = false;
        // Frames come only as the clock moves: the splash's spinner and other endless
        // animations would otherwise keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        MediaRows.rows.clear();
        MediaRows.registered = false;
        PhotoServer server = PhotoServer.start(0);
        System.setProperty("getirali.serviceBase", server.base());
        return server;
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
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

    /** The host's part of a WebView: loads the page it was given and tells its client. */
    public static void finishPageLoad(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        try {
            hostLoads(shadow.getLastLoadedUrl());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
    }

    /** The browser's part of a WebView: fetches the URL it was given. */
    public static String hostLoads(String url) throws Exception {
        assertNotNull("no page requested", url);
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            escaped.append(b > ' ' ? String.valueOf((char) b) : String.format("%%%02X", b & 0xFF));
        }
        try (InputStream in = new URL(escaped.toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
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

    /**
     * Puts photos on the phone: JPEG files of the given sizes in a camera folder (or the folder
     * named) and their rows in the MediaStore, and lets the app read them. Needs NATIVE graphics.
     */
    public static List<String> putPhotos(String folder, int[]... sizes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(app.getExternalFilesDir(null), folder);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int[] size : sizes) {
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(40 * MediaRows.rows.size() % 255, 120, 200));
            File file = new File(dir, "IMG_" + MediaRows.rows.size() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            MediaRows.rows.add(new Object[] {MediaRows.rows.size() + 1, file.getAbsolutePath(),
                    System.currentTimeMillis() - MediaRows.rows.size() * 1000L, size[0], size[1], file.length()});
            paths.add(file.getAbsolutePath());
        }
        if (!MediaRows.registered) {
            Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
            MediaRows.registered = true;
        }
        return paths;
    }

    /** The phone's MediaStore images table, as far as the app reads it. */
    public static class MediaRows extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        static boolean registered;
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object[]> sorted = new ArrayList<>(rows);
            sorted.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
            for (Object[] row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
