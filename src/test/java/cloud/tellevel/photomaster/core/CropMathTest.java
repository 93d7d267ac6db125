/*
 * Checks the centred crop arithmetic. For each aspect the limiting side is kept whole, the other
 * side comes from the ratio and is rounded, and the rectangle is centred with an odd leftover
 * pixel ending up on the right. ORIGINAL or null keeps the full frame, and non-positive sizes are
 * rejected.
 */
package cloud.tellevel.photomaster.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropMathTest {

    @Test
    public void bindsOnTheAxisThatLimitsTheCrop() {
        // A 4000x3000 frame limits a square to 3000, so (4000 - 3000) / 2 = 500 is cut from each
        // side.
        assertEquals(new Rect(500, 0, 3500, 3000),
                CropMath.centerCropRect(4000, 3000, CropMath.Aspect.SQUARE));
        // 3000 * 9 / 16 = 1687.5 rounds to 1688, which leaves (4000 - 1688) / 2 = 1156 above and
        // below.
        assertEquals(new Rect(0, 1156, 3000, 2844),
                CropMath.centerCropRect(3000, 4000, CropMath.Aspect.SIXTEEN_NINE));
        assertEquals(new Rect(0, 0, 4000, 3000),
                CropMath.centerCropRect(4000, 3000, CropMath.Aspect.FOUR_THREE));
        assertEquals(new Rect(0, 0, 640, 480), CropMath.centerCropRect(640, 480, CropMath.Aspect.ORIGINAL));
        assertEquals(new Rect(0, 0, 640, 480), CropMath.centerCropRect(640, 480, null));
    }

    @Test
    public void roundsTheFreeSideAndCentresOddLeftovers() {
        // 1080 * 9 / 16 = 607.5 rounds up to 608, so half values round upward.
        assertEquals(new Rect(0, 656, 1080, 1264),
                CropMath.centerCropRect(1080, 1920, CropMath.Aspect.SIXTEEN_NINE));
        // The leftover of 3 splits as 1 on the left and 2 on the right.
        assertEquals(new Rect(1, 0, 3, 2), CropMath.centerCropRect(5, 2, CropMath.Aspect.SQUARE));
        // 1 * 9 / 16 = 0.5625 rounds to 1, so a one-pixel image keeps a non-zero width.
        assertArrayEquals(new int[]{1, 1}, CropMath.centerCropDimensions(1, 1, CropMath.Aspect.NINE_SIXTEEN));
    }

    @Test
    public void invalidSizesAreRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> CropMath.centerCropRect(0, 10, CropMath.Aspect.SQUARE));
        assertThrows(IllegalArgumentException.class,
                () -> CropMath.centerCropDimensions(10, -1, CropMath.Aspect.ORIGINAL));
        assertThrows(IllegalArgumentException.class, () -> CropMath.aspectRatio(0, 1));
        // The ratio is width over height.
        assertEquals(16 / 9.0, CropMath.aspectRatio(1920, 1080), 1e-9);
    }
}
