// Stand-in for the it.sephiroth Tooltip library (1.3 API): Tooltip.make with its Builder, Gravity,
// ClosePolicy and the TooltipView it returns. The text is shown beside its anchor in a PopupWindow
// after the show delay, and closes on the close policy's touches or after its timeout. Arrow and
// overlay are taken but not drawn.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    /**
     * Only three gravities exist in this stub; the library's enum also has BOTTOM and CENTER.
     */
    public enum Gravity {
        LEFT, RIGHT, TOP
    }

    public interface TooltipView {
        void show();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new PopupTooltip(context, builder);
    }

    public static final class ClosePolicy {
        private boolean insideClose;
        private boolean insideConsume;
        private boolean outsideClose;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        /** A touch outside always reaches the views below: consume is taken but not honoured. */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            return this;
        }
    }

    public static final class Builder {
        private View anchor;
        private Gravity gravity = Gravity.TOP;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long timeout;
        private long activateDelay;
        private long showDelay;
        private CharSequence text;
        private int maxWidth;
        private int styleId;

        /** The id would serve to remove a tooltip by id, which no caller does. */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** A timeout above 0 closes the tooltip that many milliseconds after it shows. */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closePolicy = policy;
            timeout = milliseconds;
            return this;
        }

        /** Touches are ignored for this long after the tooltip shows. */
        public Builder activateDelay(long milliseconds) {
            activateDelay = milliseconds;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            showDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int pixels) {
            maxWidth = pixels;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        /** The style is applied to the tooltip's TextView (text colour, background, padding). */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    private static final class PopupTooltip implements TooltipView {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private long shownAt;

        PopupTooltip(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAtAnchor();
                }
            }, builder.showDelay);
        }

        private void showAtAnchor() {
            View anchor = builder.anchor;
            // the anchor's screen may have closed during the show delay
            if (anchor == null || anchor.getWindowToken() == null) {
                return;
            }
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();

            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isActive()) {
                        return false;
                    }
                    if (builder.closePolicy.insideClose && event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return builder.closePolicy.insideConsume;
                }
            });
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
                        return false;
                    }
                    if (isActive() && builder.closePolicy.outsideClose) {
                        dismiss();
                    }
                    return true;
                }
            });

            int xoff;
            int yoff;
            if (builder.gravity == Gravity.LEFT) {
                xoff = -width;
                yoff = -(anchor.getHeight() + height) / 2;
            } else if (builder.gravity == Gravity.RIGHT) {
                xoff = anchor.getWidth();
                yoff = -(anchor.getHeight() + height) / 2;
            } else {
                xoff = (anchor.getWidth() - width) / 2;
                yoff = -(anchor.getHeight() + height);
            }
            popup.showAsDropDown(anchor, xoff, yoff);
            shownAt = SystemClock.uptimeMillis();

            if (builder.timeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, builder.timeout);
            }
        }

        private boolean isActive() {
            return SystemClock.uptimeMillis() - shownAt >= builder.activateDelay;
        }

        private void dismiss() {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }
}
