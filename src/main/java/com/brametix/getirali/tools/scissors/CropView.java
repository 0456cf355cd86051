package com.brametix.getirali.tools.scissors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose viewport (the part an image is fitted into) is its area inside the padding.
 */
public class CropView extends ImageView {

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getViewportWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getViewportHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
