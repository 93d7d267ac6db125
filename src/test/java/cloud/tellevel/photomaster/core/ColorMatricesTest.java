package cloud.tellevel.photomaster.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorMatricesTest {

    @Test
    public void inputsAreClampedToTheirRange() {
        assertArrayEquals(ColorMatrices.brightness(1f).getArray(), ColorMatrices.brightness(5f).getArray(), 0f);
        assertArrayEquals(ColorMatrices.contrast(-1f).getArray(), ColorMatrices.contrast(-3f).getArray(), 0f);
        assertArrayEquals(ColorMatrices.saturation(2f).getArray(), ColorMatrices.saturation(3f).getArray(), 0f);
        assertArrayEquals(ColorMatrices.warmth(-1f).getArray(), ColorMatrices.warmth(-9f).getArray(), 0f);
        // Contrast -1 flattens every channel to the mid-point.
        assertEquals(0f, ColorMatrices.contrast(-1f).getArray()[0], 0f);
        assertEquals(127.5f, ColorMatrices.contrast(-1f).getArray()[4], 0f);
    }

    @Test
    public void neutralValuesLeaveTheImageAlone() {
        assertTrue(ColorMatrices.isNeutral(0f, 0f, 1f, 0f));
        assertTrue(ColorMatrices.isNeutral(0.0005f, 0f, 1.0005f, 0f));
        assertFalse(ColorMatrices.isNeutral(0f, 0f, 0f, 0f));
        assertFalse(ColorMatrices.isNeutral(0f, 0.01f, 1f, 0f));
        assertArrayEquals(ColorMatrices.identity().getArray(),
                ColorMatrices.adjustments(0f, 0f, 1f, 0f).getArray(), 1e-5f);
        assertArrayEquals(ColorMatrices.identity().getArray(), ColorMatrices.combine((android.graphics.ColorMatrix[]) null).getArray(), 0f);
    }

    @Test
    public void combineAppliesItsArgumentsInOrder() {
        // Brightness +35 then contrast x2 about 127.5: 100 -> 135 -> 142.5, an offset of -57.5.
        float[] brightThenContrast = ColorMatrices.combine(
                ColorMatrices.brightness(0.5f), null, ColorMatrices.contrast(1f)).getArray();
        assertEquals(2f, brightThenContrast[0], 1e-5f);
        assertEquals(-57.5f, brightThenContrast[4], 1e-4f);
        // The other way round: 100 -> 72.5 -> 107.5, an offset of -92.5.
        float[] contrastThenBright = ColorMatrices.combine(
                ColorMatrices.contrast(1f), ColorMatrices.brightness(0.5f)).getArray();
        assertEquals(-92.5f, contrastThenBright[4], 1e-4f);
    }
}
