package com.brametix.getirali.tools.cropiwa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brametix.getirali.tools.cropiwa.image.CropArea;

/**
 * Shows a bitmap under a fixed crop frame of the set aspect ratio; the user moves the bitmap with
 * one finger and zooms it with two. The crop is kept in the bitmap's pixels and always lies inside
 * the bitmap: the bitmap can't be zoomed out below the scale at which it covers the frame, nor
 * moved off it. A new bitmap or aspect ratio starts with the largest centred crop.
 * Scale is screen pixels per bitmap pixel; setMinScale/setMaxScale bound it, except that the
 * cover scale wins over both (so min = max = 0.1 on a large bitmap keeps it at the cover scale).
 */
public class CropIwaView extends View {
    private static final float FRAME_MARGIN_DP = 16;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    private RectF crop = new RectF();
    private float aspectRatio = 1f;
    private float minScale = 0f;
    private float maxScale = 3f;
    private float lastX, lastY;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public OverlayConfig configureOverlay() {
        return new OverlayConfig();
    }

    public ImageConfig configureImage() {
        return new ImageConfig();
    }

    /**
     * The crop in the bitmap's pixels; empty while there is no bitmap.
     */
    public RectF getCroppedRect() {
        return new RectF(crop);
    }

    /**
     * The part of the bitmap under the frame, at the bitmap's resolution; null without a bitmap.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null)
            return null;
        return new CropArea(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom))).applyCropTo(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame();
        clampCrop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // follow the finger that stays down
                int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && index == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && frame.width() > 0) {
                    float scale = frame.width() / crop.width();
                    crop.offset((lastX - event.getX()) / scale, (lastY - event.getY()) / scale);
                    clampCrop();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame.width() <= 0 || crop.width() <= 0)
            return;
        float scale = frame.width() / crop.width();
        matrix.setTranslate(-crop.left, -crop.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.left, frame.top);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The largest rect of the aspect ratio inside the view, less a margin, centred.
     */
    private void updateFrame() {
        float margin = FRAME_MARGIN_DP * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        if (width <= 0 || height <= 0) {
            frame.setEmpty();
            return;
        }
        if (width / height > aspectRatio)
            width = height * aspectRatio;
        else
            height = width / aspectRatio;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        frame.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    private void resetCrop() {
        updateFrame();
        if (bitmap == null) {
            crop = new RectF();
        } else {
            crop = new RectF(0, 0, coverWidth(), coverWidth() / aspectRatio);
            crop.offset((bitmap.getWidth() - crop.width()) / 2, (bitmap.getHeight() - crop.height()) / 2);
            clampCrop();
        }
        invalidate();
    }

    /**
     * The widest crop of the aspect ratio that fits the bitmap.
     */
    private float coverWidth() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectRatio);
    }

    /**
     * Zooms by factor around the view point (focusX, focusY), which stays over the same bitmap
     * point as far as the limits allow.
     */
    private void zoom(float factor, float focusX, float focusY) {
        if (frame.width() <= 0 || factor <= 0)
            return;
        float scale = frame.width() / crop.width();
        float pointX = crop.left + (focusX - frame.left) / scale;
        float pointY = crop.top + (focusY - frame.top) / scale;
        float left = pointX - (pointX - crop.left) / factor;
        float top = pointY - (pointY - crop.top) / factor;
        crop.set(left, top, left + crop.width() / factor, top + crop.height() / factor);
        clampCrop();
    }

    /**
     * Bounds the crop's size by the scale limits and the bitmap, keeping its centre, then moves
     * it inside the bitmap.
     */
    private void clampCrop() {
        if (bitmap == null)
            return;
        float width = crop.width();
        if (frame.width() > 0) {
            // a limit of 0 divides to infinity: max 0 allows no zoom past cover, min 0 no bound
            width = Math.max(width, frame.width() / maxScale);
            width = Math.min(width, frame.width() / minScale);
        }
        width = Math.min(width, coverWidth());
        float height = width / aspectRatio;
        float left = Math.max(0, Math.min(crop.centerX() - width / 2, bitmap.getWidth() - width));
        float top = Math.max(0, Math.min(crop.centerY() - height / 2, bitmap.getHeight() - height));
        crop.set(left, top, left + width, top + height);
        invalidate();
    }

    public class OverlayConfig {
        private float ratio = aspectRatio;

        public OverlayConfig setAspectRatio(AspectRatio aspectRatio) {
            ratio = aspectRatio.getRatio();
            return this;
        }

        /**
         * Sets the frame and starts again with the largest centred crop.
         */
        public void apply() {
            aspectRatio = ratio;
            resetCrop();
        }
    }

    public class ImageConfig {
        private float min = minScale;
        private float max = maxScale;

        public ImageConfig setMinScale(float minScale) {
            min = minScale;
            return this;
        }

        public ImageConfig setMaxScale(float maxScale) {
            max = maxScale;
            return this;
        }

        public void apply() {
            minScale = min;
            maxScale = max;
            clampCrop();
        }
    }
}
