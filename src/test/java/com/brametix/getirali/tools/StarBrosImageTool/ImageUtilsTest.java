/*
 * Paints a two-colour JPEG on disk, tags it with an EXIF quarter-turn and runs it through
 * compressImageRender. It then decodes the returned bytes to check the output's size and where
 * each colour ends up. Native graphics mode makes Canvas, JPEG compression and decoding work on
 * real pixels, which the getPixel checks depend on.
 */
package com.brametix.getirali.tools.StarBrosImageTool;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void renderTurnsThePhotoUprightAndCapsItsSize() throws Exception {
        // 2000x1000: left half red, right half blue; EXIF says "turn 90 clockwise"
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        // The clip limits the red fill to the left 1000x1000 square, leaving the right half blue.
        canvas.clipRect(0, 0, 1000, 1000);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpegOut);
        Files.write(file.toPath(), jpegOut.toByteArray());
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // This rewrites the file with the orientation tag, so compressImageRender reads it from
        // disk.
        exif.saveAttributes();

        byte[] jpeg = ImageUtils.compressImageRender(file.getAbsolutePath(), 1);
        Bitmap rendered = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);

        // Turning 2000x1000 by a quarter gives 1000x2000. The expected 765x1530 keeps that 1:2
        // shape at a scale of 0.765, so the render both rotated and shrank the photo.
        assertEquals(765, rendered.getWidth());
        assertEquals(1530, rendered.getHeight());
        // the red left half is now on top
        assertEquals(Color.RED, nearest(rendered.getPixel(380, 300)));
        assertEquals(Color.BLUE, nearest(rendered.getPixel(380, 1200)));
    }

    /**
     * JPEG shifts colours slightly, so a pixel is classed by whichever of its red and blue
     * channels is stronger instead of being compared exactly.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
