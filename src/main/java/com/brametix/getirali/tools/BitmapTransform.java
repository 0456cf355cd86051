/*
 * Implements Glide's Transformation interface and stores a width and height, passed at
 * construction, in final fields that cannot change afterwards.
 */
package com.brametix.getirali.tools;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

public class BitmapTransform implements Transformation {
    private final int width;
    private final int height;

    public BitmapTransform(int width, int height) {

        this.width = width;
        this.height = height;
    }

    @Override
    public Resource transform(Resource resource, int targetWidth, int targetHeight) {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }
}
