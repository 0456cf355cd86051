/*
 * Keeps three parallel lists, image views, path strings and tick views, that share one index per
 * entry. put appends to all three together, so index i refers to the same entry in each, while the
 * other methods read or replace one list at a given index.
 */
package com.brametix.getirali.models;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class MultiArray {
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ArrayList<String> path = new ArrayList<>();
    private ArrayList<ImageView> tikView = new ArrayList<>();


    public void put(ImageView imageView, String _path, ImageView tikImageView) {
        imageViews.add(imageView);
        path.add(_path);
        tikView.add(tikImageView);
    }

    /**
     * false uses GONE rather than INVISIBLE, so the tick view also gives up its layout space. An
     * index outside 0..size()-1 throws IndexOutOfBoundsException.
     */
    public void tikVisibility(boolean visible, int pos) {
        if (visible) {
            tikView.get(pos).setVisibility(View.VISIBLE);
        } else {
            tikView.get(pos).setVisibility(View.GONE);
        }
    }

    public ImageView getView(int pos) {
        return imageViews.get(pos);
    }

    /**
     * Replaces only the image view and leaves the path and tick at that index. An out-of-range pos
     * throws before the return, so the result is true whenever the method returns.
     */
    public boolean setView(int pos, ImageView imageView) {
        imageViews.set(pos, imageView);
        return true;
    }

    public String getPath(int pos) {
        return path.get(pos);
    }

    /**
     * Counts only imageViews. This matches the other lists because put is the only method that
     * grows them.
     */
    public int size() {
        return imageViews.size();
    }

    public void changePath(String _path, int pos) {
        path.set(pos, _path);
    }
}
