/*
 * Lays the text out once into a StaticLayout whenever the text, alignment or bounds change, and
 * draw only shifts and paints that layout. Once bounds are set, the layout takes their width,
 * which lets the alignment act across them; before that it takes the text's unwrapped width. The
 * intrinsic sizes are measured afresh from the text, not from the stored layout.
 */
package com.brametix.getirali.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A Drawable that draws a text, centred vertically in its bounds and aligned across them as set
 * with setTextAlign. Its intrinsic size is the size of the text.
 */
public class TextDrawable extends Drawable {
    private static final float TEXT_SIZE_SP = 18;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextDrawable(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.getResources().getDisplayMetrics()));
        paint.setTypeface(App.medium);
        // Builds a layout right away, so draw has one even before any bounds are set.
        measure();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        measure();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        measure();
    }

    private void measure() {
        Rect bounds = getBounds();
        int width = bounds.width() > 0 ? bounds.width() : (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        // At least 1 pixel, since empty text has a desired width of 0.
        layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1f, 0f, false);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        measure();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Shifts by half the spare height: bounds top 10, height 100 and a 40 pixel layout give 10
        // + 30 = 40. A taller layout gives a negative shift and overflows both edges equally.
        canvas.translate(bounds.left, bounds.top + (bounds.height() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
    }

    @Override
    public int getIntrinsicHeight() {
        // Laid out at its own desired width, so only explicit line breaks start new lines.
        return new StaticLayout(text, paint, Math.max(getIntrinsicWidth(), 1), alignment, 1f, 0f, false).getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
