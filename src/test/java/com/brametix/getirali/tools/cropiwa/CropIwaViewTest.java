/*
 * Lays out a crop view at 1080x1600 with a 400x300 bitmap and a 10:15 overlay, then drags the
 * image with one touch far past its edges. It checks that the crop rect, in bitmap pixels, keeps
 * the 10:15 aspect, stays inside the bitmap and is pinned to its left edge. It also checks that
 * the cropped bitmap has the rect's rounded size.
 */
package com.brametix.getirali.tools.cropiwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropIwaViewTest {

    @Test
    public void cropKeepsTheAspectAndStaysInsideTheBitmap() {
        CropIwaView view = new CropIwaView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.layout(0, 0, 1080, 1600);
        view.setImage(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // A 10:15 frame over a 300-pixel-high bitmap is 200 wide, which gives the centred 200x300
        // crop.
        view.configureOverlay().setAspectRatio(new AspectRatio(10, 15)).apply();

        // the centred 200x300 crop; drag the bitmap far right and down, past its edges
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 800, 0));
        // The finger moves +500, +700 and then to (3000, 3500), far more than the image can
        // travel, so the view must clamp the movement.
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1000, 1500, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 3000, 3500, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 3000, 3500, 0));

        RectF rect = view.getCroppedRect();
        assertEquals(10f / 15f, rect.width() / rect.height(), 0.001f);
        assertTrue(rect.left >= 0 && rect.top >= 0 && rect.right <= 400 && rect.bottom <= 300);
        // Moving the image right and down slides the crop window toward the bitmap's left edge,
        // where it is held at 0.
        assertEquals(0f, rect.left, 0.001f);
        Bitmap cropped = view.getCroppedBitmap();
        // The cropped bitmap's size is compared with the rounded rect size, since the rect is a
        // float and the bitmap whole pixels.
        assertEquals(Math.round(rect.width()), cropped.getWidth());
        assertEquals(Math.round(rect.height()), cropped.getHeight());
    }
}
