/*
 * Callback contract with one method per swipe direction, called by OnSwipeTouchListener.
 */
package com.brametix.getirali.implement;

public interface SwipeTouchListener {
    void onSwipeRight();

    void onSwipeLeft();

    void onSwipeBottom();

    void onSwipeTop();
}
