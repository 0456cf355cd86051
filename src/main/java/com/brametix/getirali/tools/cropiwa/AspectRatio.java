package com.brametix.getirali.tools.cropiwa;

/**
 * Width to height of a crop frame, e.g. new AspectRatio(15, 10) for a landscape 10x15 print.
 */
public class AspectRatio {
    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    float getRatio() {
        return (float) width / height;
    }
}
