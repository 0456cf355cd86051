package com.brametix.getirali.tools.peekandpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Long-press preview: a long press on a view added with addLongClickView shows the peek layout
 * over the whole activity (on a blurred or dimmed picture of it) and calls onPeek; lifting the
 * finger, or the gesture being taken away, hides it and calls onPop. While it shows, the given
 * parent view group may not take the touch events (so a list doesn't scroll under the finger).
 */
public class PeekAndPop {
    private final Activity activity;
    private final boolean blurBackground;
    private final ViewGroup parentViewGroup;
    private final FrameLayout overlay;
    private final View peekView;
    private OnGeneralActionListener onGeneralActionListener;
    private boolean peeking = false;

    private PeekAndPop(Builder builder) {
        activity = builder.activity;
        blurBackground = builder.blurBackground;
        parentViewGroup = builder.parentViewGroup;

        overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        peekView = LayoutInflater.from(activity).inflate(builder.peekLayoutId, overlay, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) peekView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        overlay.addView(peekView, params);
    }

    /**
     * The inflated peek layout; it is the same view for every peek.
     */
    public View getPeekView() {
        return peekView;
    }

    /**
     * A long press on view peeks with this position. Adding the same view again (e.g. when a list
     * cell is bound to another item) replaces its position.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addLongClickView(final View view, final int position) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                peek(v, position);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (peeking && (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL))
                    pop(v, position);
                return false;
            }
        });
    }

    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        this.onGeneralActionListener = onGeneralActionListener;
    }

    private void peek(View view, int position) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (blurBackground)
            overlay.setBackground(new BitmapDrawable(activity.getResources(), BlurBuilder.blur(content)));
        else
            overlay.setBackground(new ColorDrawable(Color.argb(160, 0, 0, 0)));
        if (overlay.getParent() == null)
            content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (parentViewGroup != null)
            parentViewGroup.requestDisallowInterceptTouchEvent(true);
        peeking = true;
        if (onGeneralActionListener != null)
            onGeneralActionListener.onPeek(view, position);
    }

    private void pop(View view, int position) {
        peeking = false;
        if (overlay.getParent() != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (parentViewGroup != null)
            parentViewGroup.requestDisallowInterceptTouchEvent(false);
        if (onGeneralActionListener != null)
            onGeneralActionListener.onPop(view, position);
    }

    public interface OnGeneralActionListener {
        void onPeek(View view, int position);

        void onPop(View view, int position);
    }

    public static class Builder {
        private final Activity activity;
        private boolean blurBackground = false;
        private int peekLayoutId;
        private ViewGroup parentViewGroup;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder blurBackground(boolean blurBackground) {
            this.blurBackground = blurBackground;
            return this;
        }

        /**
         * The layout shown while peeking; required.
         */
        public Builder peekLayout(int peekLayoutId) {
            this.peekLayoutId = peekLayoutId;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }
}
