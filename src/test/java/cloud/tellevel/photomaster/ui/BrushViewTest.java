/*
 * Checks that brush strokes drawn in view coordinates land on the matching bitmap pixels, scaled
 * by the photo's on-screen rectangle. It also checks that touches are ignored while drawing is
 * off, when they begin outside the photo, or when cancelled. The touch helper feeds single-pointer
 * MotionEvents straight into onTouchEvent and returns whether the view handled them.
 */
package cloud.tellevel.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushViewTest {
    private final BrushView brush = new BrushView(RuntimeEnvironment.getApplication());

    @Test
    public void strokeLandsAtTheMappedBitmapPixels() {
        // The photo shows at (100, 50)-(300, 150) in the view; the bitmap is 400x200, so scale 2.
        brush.setImageRect(new RectF(100, 50, 300, 150));
        brush.setDrawingEnabled(true);
        brush.setBrushColor(Color.RED);
        brush.setBrushWidthDp(4);
        // With scale 2 and origin (100, 50), view (150, 100) maps to bitmap (100, 100), and view
        // (250, 100) maps to (300, 100).
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_UP, 250, 100);
        Bitmap white = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);

        Bitmap merged = brush.flattenOnto(white);
        // The samples stop short of x 100 and 300, away from the stroke ends.
        for (int x = 110; x <= 290; x += 20) assertEquals(Color.RED, merged.getPixel(x, 100));
        // The pixel 10 rows above the line stays white, so the stroke is thinner than that.
        assertEquals(Color.WHITE, merged.getPixel(200, 90));
        assertEquals(Color.WHITE, merged.getPixel(60, 100));
        // The input bitmap is still white, so flattenOnto draws into a different bitmap.
        assertEquals(Color.WHITE, white.getPixel(200, 100));
    }

    @Test
    public void touchesOutsideThePhotoOrWhileDisabledDrawNothing() {
        brush.setImageRect(new RectF(100, 50, 300, 150));
        // Drawing is still off, so this stroke is not kept.
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_UP, 250, 100);
        brush.setDrawingEnabled(true);
        // x 50 lies left of the photo's left edge at 100, so the touch is refused, and the UP that
        // follows has no stroke to finish.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 50, 100));
        assertFalse(touch(MotionEvent.ACTION_UP, 250, 100));
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        // A cancelled stroke is discarded.
        touch(MotionEvent.ACTION_CANCEL, 250, 100);
        assertFalse(brush.hasStrokes());
    }

    private boolean touch(int action, float x, float y) {
        // The down time and event time are both 0 and no meta keys are set. recycle returns the
        // event to the system pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = brush.onTouchEvent(event);
        event.recycle();
        return handled;
    }
}
