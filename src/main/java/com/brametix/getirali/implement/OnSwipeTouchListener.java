/*
 * Turns raw touch events on a view into four-direction swipe callbacks. onTouch passes every
 * MotionEvent to a GestureDetector. Its inner SwipeGestureListener claims the down event, and on a
 * fling it picks the larger axis and reports right, left, bottom or top to the SwipeTouchListener
 * given at construction.
 */
package com.brametix.getirali.implement;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Public and read at each fling, so it can be replaced after construction and later flings
     * reach the new listener.
     */
    public SwipeTouchListener listener;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context, SwipeTouchListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims ACTION_DOWN. Without it onTouch would return false for the
            // down event, the view would get no later moves, and onFling would never fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Horizontal wins only when strictly larger, so a tie such as dx=dy=120 takes the
                // vertical branch. Example: dx=150, dy=40, velocityX=300 passes both 100
                // thresholds and calls onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            listener.onSwipeRight();
                        } else {
                            listener.onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            listener.onSwipeBottom();
                        } else {
                            listener.onSwipeTop();
                        }
                    }
                }
                // Reached even when neither threshold is met, so any fling that throws no
                // exception counts as consumed. An exception from the listener is printed and
                // false is returned.
                result = true;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
