package com.brametix.getirali.tools.peekandpop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred picture of a view: the view is drawn at SCALE of its size and box-blurred.
 * Shown stretched to the view's size (e.g. as a BitmapDrawable background), it blurs further.
 */
public class BlurBuilder {
    private static final float SCALE = 0.2f;
    private static final int RADIUS = 3;

    public static Bitmap blur(View view) {
        int width = Math.max(1, Math.round(view.getWidth() * SCALE));
        int height = Math.max(1, Math.round(view.getHeight() * SCALE));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(SCALE, SCALE);
        view.draw(canvas);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // a horizontal pass, then a vertical one
        int[] passed = boxBlur(pixels, width, height, 1, width);
        pixels = boxBlur(passed, width, height, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with RADIUS neighbours on each side along one direction: step is the
     * index distance between neighbours, lineStep between the starts of two lines.
     */
    private static int[] boxBlur(int[] in, int width, int height, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
