package com.brametix.getirali.tools.cropiwa.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A crop given against an image's rect: applyCropTo cuts the same share of a bitmap, whatever its
 * size. With imageRect (0, 0, w, h) of a w x h bitmap, cropRect is in the bitmap's own pixels.
 * The part of cropRect outside imageRect is left out.
 */
public class CropArea {
    private final Rect imageRect;
    private final Rect cropRect;

    public CropArea(Rect imageRect, Rect cropRect) {
        this.imageRect = imageRect;
        this.cropRect = cropRect;
    }

    public Bitmap applyCropTo(Bitmap bitmap) {
        float scaleX = (float) bitmap.getWidth() / imageRect.width();
        float scaleY = (float) bitmap.getHeight() / imageRect.height();
        int left = clamp(Math.round((cropRect.left - imageRect.left) * scaleX), bitmap.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - imageRect.top) * scaleY), bitmap.getHeight() - 1);
        int right = clamp(Math.round((cropRect.right - imageRect.left) * scaleX), bitmap.getWidth());
        int bottom = clamp(Math.round((cropRect.bottom - imageRect.top) * scaleY), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
