package com.brametix.getirali.tools.scissors;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Makes Universal Image Loader displayers for a viewport of a fixed size.
 */
public class ViewportDisplayFactory {

    /**
     * A displayer that shows the bitmap scaled down, keeping its aspect, to fit inside
     * viewportWidth x viewportHeight. A smaller bitmap, or a viewport not yet measured (0), shows
     * the bitmap as it is.
     */
    public static BitmapDisplayer create(final int viewportWidth, final int viewportHeight) {
        return new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                float scale = Math.min((float) viewportWidth / bitmap.getWidth(), (float) viewportHeight / bitmap.getHeight());
                if (scale > 0 && scale < 1)
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                imageAware.setImageBitmap(bitmap);
            }
        };
    }
}
