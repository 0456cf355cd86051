package com.brametix.getirali.tools.scissors;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Loads an image, given by a model (e.g. a path or URL), into an ImageView.
 */
public interface BitmapLoader {
    void load(@Nullable Object model, @NonNull ImageView imageView);
}
