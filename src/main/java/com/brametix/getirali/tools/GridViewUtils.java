package com.brametix.getirali.tools;

import android.content.Context;

/**
 * Screen measures for sizing grid cells.
 */
public class GridViewUtils {
    private final Context context;

    public GridViewUtils(Context context) {
        this.context = context;
    }

    /**
     * The screen width in pixels, in the current orientation.
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
