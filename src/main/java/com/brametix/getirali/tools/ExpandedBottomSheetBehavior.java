/*
 * BottomSheetBehavior that forces the expanded state on every layout pass.
 */
package com.brametix.getirali.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ExpandedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public ExpandedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Saves the current state, wraps it in a SavedState with STATE_EXPANDED and restores it
        // before the normal layout. Each relayout therefore puts the sheet back to expanded,
        // whatever state it was in.
        super.onRestoreInstanceState(parent, child, new SavedState(super.onSaveInstanceState(parent, child), STATE_EXPANDED));
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
