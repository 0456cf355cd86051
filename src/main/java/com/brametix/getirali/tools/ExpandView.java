/*
 * Static helpers for view animation. expand and collapse animate a view's layout height from its
 * current height to a target, and setAnimationGrowShrink makes a WebView alternate between two XML
 * animations. The height helpers write the animated value into the view's LayoutParams on every
 * frame and request a layout, so the parent measures again each frame.
 */
package com.brametix.getirali.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import com.brametix.getirali.R;

public class ExpandView {
    public static void expand(final View view, final int duration, int targetHeight) {

        // The start value is the current measured height, for example 0 for a view not yet laid
        // out. Expanding from 0 to 300 with duration 250 grows the view over 250 ms, fastest at
        // the start because of the decelerating interpolator.
        int prevHeight = view.getHeight();

        // Made visible before animating so the growing height is drawn from the first frame.
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Needs non-null LayoutParams, so the view must already belong to a parent or have
                // params set.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();

    }

    public static void collapse(final View view, final int duration, int targetHeight) {

        // collapse does not change visibility, so a view shrunk to 0 stays VISIBLE with zero
        // height.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();

    }

    public static void setAnimationGrowShrink(final WebView webView, final Context context) {
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_grow);
        final Animation animationShrink = AnimationUtils.loadAnimation(context, R.anim.anim_shrink);

        // The listeners are attached right after the start, and their end callbacks fire later.
        // Each end starts the other animation, so grow and shrink loop with no stop condition.
        webView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                webView.startAnimation(animationShrink);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationShrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                webView.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
