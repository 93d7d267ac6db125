/*
 * Checks the editor's history rules. Crops that leave the size unchanged record no step, while
 * each rotation or flip records one. The history keeps only its limit, and a new edit drops redo.
 * resetToOriginal returns the very first bitmap with both stacks empty, and after clear both edits
 * and commit are refused.
 */
package cloud.tellevel.photomaster.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    /**
     * JUnit 4 builds a new test-class instance for each test, so every test starts with an empty
     * editor.
     */
    private final PhotoEditor editor = new PhotoEditor();

    @Test
    public void identityCropAddsNoStep() {
        editor.setBitmap(SampleImage.create(40, 40));
        editor.crop(CropMath.Aspect.ORIGINAL);
        // On a 40x40 image, ORIGINAL and SQUARE both return the full frame, so neither is
        // recorded.
        editor.crop(CropMath.Aspect.SQUARE);
        assertFalse(editor.canUndo());
        editor.crop(CropMath.Aspect.SIXTEEN_NINE);
        assertEquals(1, editor.undoCount());
        // 40 * 9 / 16 = 22.5 rounds to 23.
        assertEquals(23, editor.getCurrent().getHeight());
    }

    @Test
    public void rotationSwapsSizesAndMovesPixels() {
        Bitmap source = SampleImage.create(40, 30);
        editor.setBitmap(source);
        editor.rotateLeft();
        assertEquals(30, editor.getCurrent().getWidth());
        assertEquals(40, editor.getCurrent().getHeight());
        // Counter-clockwise: the top-right corner of the source ends up top-left.
        assertEquals(source.getPixel(39, 2), editor.getCurrent().getPixel(2, 0));
        editor.rotateRight();
        editor.rotateRight();
        // One net clockwise turn sends source (x, y) to (30 - 1 - y, x) in the 30-wide result.
        assertEquals(source.getPixel(5, 7), editor.getCurrent().getPixel(30 - 1 - 7, 5));
        // Each rotation counts as its own step, so turning back does not cancel the earlier ones
        // out.
        assertEquals(3, editor.undoCount());
    }

    @Test
    public void resetClearsHistoryAndClearDropsEverything() {
        Bitmap source = SampleImage.create(20, 10);
        editor.setBitmap(source);
        editor.flipHorizontal();
        editor.applyColorMatrix(new ColorMatrix());
        editor.undo();
        editor.resetToOriginal();
        // assertSame proves that the original instance itself is restored, not a copy.
        assertSame(source, editor.getCurrent());
        assertFalse(editor.canUndo());
        assertFalse(editor.canRedo());
        assertFalse(editor.undo());

        editor.clear();
        assertFalse(editor.hasBitmap());
        // Without a bitmap, commit returns false and rotateLeft does nothing.
        assertFalse(editor.commit(source));
        editor.rotateLeft();
        assertFalse(editor.hasBitmap());
    }

    @Test
    public void historyKeepsTheLimitAndANewEditDropsRedo() {
        PhotoEditor limited = new PhotoEditor(2);
        limited.setBitmap(SampleImage.create(10, 10));
        limited.flipVertical();
        limited.flipVertical();
        limited.flipVertical();
        // Three flips exceed the limit of 2, so the first one is dropped.
        assertEquals(2, limited.undoCount());
        assertTrue(limited.undo());
        assertEquals(1, limited.redoCount());
        limited.rotateRight();
        // The rotation is a new edit, so the pending redo is gone.
        assertEquals(0, limited.redoCount());
    }
}
