package com.brametix.getirali.tools;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a change of scroll direction once the list has moved more than THRESHOLD pixels the new
 * way: onDown when the user scrolls down the list (controlsVisible turns false), onUp when the
 * user scrolls back up (controlsVisible turns true). onScrolled(dy) is called on every scroll
 * step after that check; subclasses may reset scrolledDistance and controlsVisible there.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 20;
    protected int scrolledDistance = 0;
    protected boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (scrolledDistance > THRESHOLD && controlsVisible) {
            onDown();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -THRESHOLD && !controlsVisible) {
            onUp();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only movement away from the current state counts towards the threshold.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0))
            scrolledDistance += dy;

        onScrolled(dy);
    }

    public abstract void onUp();

    public abstract void onDown();

    public abstract void onScrolled(int dy);
}
