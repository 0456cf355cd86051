package com.brametix.getirali.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for grid thumbnails: scales the bitmap down, keeping its aspect, so that
 * its longer side is at most maxSize pixels. Smaller bitmaps pass unchanged.
 */
public class MyTransformation extends BitmapTransformation {
    private final int maxSize;

    public MyTransformation(Context context, int maxSize) {
        super(context);
        this.maxSize = maxSize;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int longer = Math.max(toTransform.getWidth(), toTransform.getHeight());
        if (longer <= maxSize)
            return toTransform;
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(toTransform, Math.max(1, Math.round(toTransform.getWidth() * scale)),
                Math.max(1, Math.round(toTransform.getHeight() * scale)), true);
    }

    @Override
    public String getId() {
        return "MyTransformation." + maxSize;
    }
}
