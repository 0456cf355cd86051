package com.brametix.getirali.tools.StarBrosImageTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Prepares a phone photo for cropping and upload.
 */
public class ImageUtils {

    /**
     * The longer side of a rendered photo. ImageAdapter's auto-crop rect is computed in this same
     * scaled space, so the two must stay equal.
     */
    private static final int MAX_SIDE = 1530;

    /**
     * Decodes the photo at path, turns it upright as its EXIF orientation says, scales it down so
     * its longer side is at most MAX_SIDE (e.g. 3000x2000 gives 1530x1020) and returns it as JPEG.
     * Both products (album 1, fotokaro 2) use the same size. Returns null when the file can't be
     * decoded.
     */
    public static byte[] compressImageRender(String path, int productId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        // Halve while the decoded longer side stays at or above MAX_SIDE
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > MAX_SIDE || height > MAX_SIDE) {
            if (width > height) {
                height = (int) ((MAX_SIDE / (float) width) * height);
                width = MAX_SIDE;
            } else if (height > width) {
                width = (int) ((MAX_SIDE / (float) height) * width);
                height = MAX_SIDE;
            } else {
                width = MAX_SIDE;
                height = MAX_SIDE;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        matrix.postRotate(exifRotation(path));
        Bitmap rendered = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rendered.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (rendered != bitmap)
            rendered.recycle();
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int exifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
