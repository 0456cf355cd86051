package com.brametix.getirali.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that turns the bitmap clockwise by the given degrees; 90 and 270 swap its
 * width and height. 0 passes the bitmap unchanged.
 */
public class RotateTransformation extends BitmapTransformation {
    private final int rotateDegree;

    public RotateTransformation(Context context, int rotateDegree) {
        super(context);
        this.rotateDegree = rotateDegree;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (rotateDegree % 360 == 0)
            return toTransform;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // The degree is part of the id, so each angle is cached apart.
        return "RotateTransformation." + rotateDegree;
    }
}
