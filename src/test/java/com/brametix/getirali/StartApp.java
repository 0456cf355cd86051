package com.brametix.getirali;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoservice.PhotoServer;

/**
 * The README's Start command (not one of the tests): starts the stand-in photo service and the app
 * from its launcher activity, follows the screens it opens, prints each and saves a PNG of the
 * last one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PhotoServer server = Phone.startServer();
        System.out.println("photo service at " + server.base());
        Activity splash = Phone.launch();
        System.out.println("screen: " + splash.getClass().getSimpleName());
        MainActivity main = Phone.toMainScreen(splash);
        System.out.println("screen: " + main.getClass().getSimpleName() + " showing "
                + main.getFragmentManager().findFragmentById(R.id.frame).getClass().getSimpleName());
        View root = main.getWindow().getDecorView();
        Phone.until("the screen to be laid out", () -> root.getWidth() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        server.stop();
    }
}
