/*
 * Adapts Universal Image Loader to the BitmapLoader interface. The static factories build a
 * BitmapDisplayer sized from a CropView's viewport width and height. Each load call wraps that
 * displayer in new options with memory and disk caching turned off, then passes a String model to
 * the ImageLoader.
 */
package com.brametix.getirali.tools.scissors;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class UILBitmapLoader implements BitmapLoader {

    private final ImageLoader imageLoader;
    private final BitmapDisplayer displayer;

    public UILBitmapLoader(ImageLoader imageLoader, BitmapDisplayer displayer) {
        this.imageLoader = imageLoader;
        this.displayer = displayer;
    }

    /**
     * Creates an instance of {@link UILBitmapLoader} using the default {@link
     * ImageLoader#getInstance()}
     */
    public static BitmapLoader createUsing(CropView cropView) {
        return createUsing(cropView, ImageLoader.getInstance());
    }

    /**
     * Reads the viewport size only once, when the loader is created, so a later change to the
     * CropView's viewport does not reach this displayer.
     */
    public static BitmapLoader createUsing(CropView cropView, ImageLoader imageLoader) {
        BitmapDisplayer displayer = ViewportDisplayFactory.create(cropView.getViewportWidth(), cropView.getViewportHeight());
        return new UILBitmapLoader(imageLoader, displayer);
    }

    @Override
    public void load(@Nullable Object model, @NonNull ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder() //
                .cacheInMemory(false) //
                .cacheOnDisk(false) //
                        .displayer(displayer).build();
        // A null model is passed on as a null URI, and any other non-String type throws.
        if (model instanceof String || model == null) {
            imageLoader.displayImage((String) model, imageView, options);
        } else {
            throw new IllegalArgumentException("Unsupported model " + model);
        }
    }


}
