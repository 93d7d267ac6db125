/*
 * Keeps an original bitmap and a current working bitmap and applies edits to the current one,
 * storing each replaced bitmap in a HistoryStack for undo and redo. Every edit checks hasBitmap,
 * renders a new bitmap and hands it to commit, which pushes the old current and swaps in the
 * result. Color edits use renderWithMatrix, rotations and flips use transform, and crop takes a
 * sub-bitmap. setBitmap must be called before any edit has an effect, and setBitmap, clear and
 * resetToOriginal all wipe the history. No method here recycles a bitmap.
 */
package cloud.tellevel.photomaster.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The heart of the editor: an in-memory bitmap pipeline with a bounded undo /
 * redo history, backed entirely by RAM.
 *
 * <p>The editor keeps an {@link #getOriginal() original} bitmap and a
 * {@link #getCurrent() current} working bitmap. Every committed edit (matrix,
 * rotate, flip, crop) renders a new current bitmap and pushes the previous one
 * onto the history.
 */
public final class PhotoEditor {

    /** Default number of undoable states kept in memory. */
    public static final int DEFAULT_HISTORY_LIMIT = 6;

    /**
     * Holds earlier current bitmaps; with the default limit of 6, up to six full-size bitmaps may
     * be kept across undo and redo, besides current and original.
     */
    private final HistoryStack<Bitmap> history;

    /**
     * Edits only ever create new bitmaps and never draw into an existing one, so original keeps
     * its pixels while current moves on.
     */
    private Bitmap original;
    private Bitmap current;

    public PhotoEditor() {
        this(DEFAULT_HISTORY_LIMIT);
    }

    public PhotoEditor(int historyLimit) {
        this.history = new HistoryStack<>(historyLimit);
    }

    // ------------------------------------------------------------------
    // Bitmap lifecycle
    // ------------------------------------------------------------------

    /**
     * Sets the source image and resets all state to it. The given bitmap
     * becomes both {@link #getOriginal() original} and initial
     * {@link #getCurrent() current}; history and redo are cleared.
     *
     * @throws IllegalArgumentException if {@code bitmap} is null.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap must not be null");
        }
        this.original = bitmap;
        this.current = bitmap;
        // Bitmaps previously held in history are released without being recycled.
        history.clear();
    }

    /** Drops all references (does not recycle the bitmaps). */
    public void clear() {
        this.original = null;
        this.current = null;
        history.clear();
    }

    public boolean hasBitmap() {
        // A recycled current counts as no bitmap, so every edit, undo and redo becomes a no-op.
        return current != null && !current.isRecycled();
    }

    public Bitmap getOriginal() {
        return original;
    }

    public Bitmap getCurrent() {
        return current;
    }

    // ------------------------------------------------------------------
    // History
    // ------------------------------------------------------------------

    public boolean canUndo() {
        return history.canUndo();
    }

    public boolean canRedo() {
        return history.canRedo();
    }

    public int undoCount() {
        return history.undoSize();
    }

    public int redoCount() {
        return history.redoSize();
    }

    /** Steps back one edit. @return true if anything changed. */
    public boolean undo() {
        if (!hasBitmap()) {
            return false;
        }
        // The current bitmap goes onto the redo stack. A null return means the undo stack was
        // empty, and nothing changed.
        Bitmap previous = history.undo(current);
        if (previous == null) {
            return false;
        }
        current = previous;
        return true;
    }

    /** Steps forward one edit. @return true if anything changed. */
    public boolean redo() {
        if (!hasBitmap()) {
            return false;
        }
        // The current bitmap goes back onto the undo stack and may evict its oldest entry. A null
        // return means the redo stack was empty.
        Bitmap next = history.redo(current);
        if (next == null) {
            return false;
        }
        current = next;
        return true;
    }

    // ------------------------------------------------------------------
    // Edits — each records the prior state for undo, then sets a new current
    // ------------------------------------------------------------------

    /**
     * Commits an externally-rendered result as the new current bitmap,
     * recording the previous current for undo.
     *
     * @return false if there is no base bitmap or {@code resultBitmap} is null.
     */
    public boolean commit(Bitmap resultBitmap) {
        if (!hasBitmap() || resultBitmap == null) {
            return false;
        }
        // The old current becomes the top undo entry, and push clears any redo entries.
        history.push(current);
        current = resultBitmap;
        return true;
    }

    /**
     * Renders {@link #getCurrent() current} through {@code matrix} and commits
     * it as one history step.
     */
    public void applyColorMatrix(ColorMatrix matrix) {
        if (!hasBitmap() || matrix == null) {
            return;
        }
        // The result is always a new bitmap, so every call adds one history step, even for an
        // identity matrix.
        commit(renderWithMatrix(current, matrix));
    }

    /** Rotates the current bitmap 90° counter-clockwise and commits it. */
    public void rotateLeft() {
        if (!hasBitmap()) {
            return;
        }
        // Width and height swap, so 4000x3000 becomes 3000x4000.
        commit(transform(current, -90f, false, false));
    }

    /** Rotates the current bitmap 90° clockwise and commits it. */
    public void rotateRight() {
        if (!hasBitmap()) {
            return;
        }
        commit(transform(current, 90f, false, false));
    }

    /** Flips the current bitmap horizontally and commits it. */
    public void flipHorizontal() {
        if (!hasBitmap()) {
            return;
        }
        commit(transform(current, 0f, true, false));
    }

    /** Flips the current bitmap vertically and commits it. */
    public void flipVertical() {
        if (!hasBitmap()) {
            return;
        }
        commit(transform(current, 0f, false, true));
    }

    /**
     * Center-crops the current bitmap to the aspect from
     * {@link CropMath#centerCropRect}. {@link CropMath.Aspect#ORIGINAL} is a
     * no-op; an identity crop is not recorded as a history step.
     */
    public void crop(CropMath.Aspect aspect) {
        if (!hasBitmap()) {
            return;
        }
        Rect rect = CropMath.centerCropRect(current.getWidth(), current.getHeight(), aspect);
        // Skipping the identity case avoids a history step that would change nothing, such as
        // ORIGINAL or SQUARE on an already square bitmap.
        if (rect.left == 0 && rect.top == 0
                && rect.width() == current.getWidth()
                && rect.height() == current.getHeight()) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(
                current, rect.left, rect.top, rect.width(), rect.height());
        // createBitmap may return the same instance for a full-size subset; this check keeps
        // current from being committed as its own successor.
        if (cropped != current) {
            commit(cropped);
        }
    }

    /**
     * Resets to the untouched original, recording nothing (it clears history).
     */
    public void resetToOriginal() {
        if (original == null) {
            return;
        }
        // Intermediate bitmaps in history are released without being recycled, and the reset
        // itself cannot be undone.
        current = original;
        history.clear();
    }

    // ------------------------------------------------------------------
    // Rendering helpers
    // ------------------------------------------------------------------

    /** Renders {@code source} through {@code matrix} into a fresh ARGB_8888. */
    public static Bitmap renderWithMatrix(Bitmap source, ColorMatrix matrix) {
        if (source == null) {
            throw new IllegalArgumentException("Source bitmap must not be null");
        }
        // The result has the source's size but is always ARGB_8888; the source is only read.
        Bitmap result = Bitmap.createBitmap(
                source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    private static Bitmap transform(Bitmap source, float degrees,
                                    boolean flipHorizontal, boolean flipVertical) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        // Only ±90 degrees swaps the output dimensions; 0 and 180 keep them.
        boolean swap = degrees == 90f || degrees == -90f;
        int dstW = swap ? srcH : srcW;
        int dstH = swap ? srcW : srcH;

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // setRotate rotates about the origin, so re-anchor into the new bounds.
        if (degrees == 90f) {
            // A +90 degree rotation sends (x, y) to (-y, x), putting x in [-srcH, 0], and this
            // shift moves it into [0, srcH]. For -90 degrees, (x, y) goes to (y, -x), so the shift
            // by srcW is applied on the y axis.
            matrix.postTranslate(srcH, 0f);
        } else if (degrees == -90f) {
            matrix.postTranslate(0f, srcW);
        } else if (degrees == 180f) {
            // A half turn sends (x, y) to (-x, -y), so both axes are shifted back.
            matrix.postTranslate(srcW, srcH);
        }

        // The flip translations use the source size, which matches the output only when the
        // rotation keeps the dimensions. The public methods never rotate and flip in the same
        // call.
        if (flipHorizontal) {
            Matrix flip = new Matrix();
            flip.setScale(-1f, 1f);
            // Mirroring about x = 0 maps [0, srcW] to [-srcW, 0]; the translation brings it back
            // into the bitmap.
            flip.postTranslate(srcW, 0f);
            matrix.postConcat(flip);
        }
        if (flipVertical) {
            Matrix flip = new Matrix();
            flip.setScale(1f, -1f);
            flip.postTranslate(0f, srcH);
            matrix.postConcat(flip);
        }

        Bitmap result = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Bitmap filtering smooths pixel sampling when the matrix maps pixels off-grid.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(source, matrix, paint);
        return result;
    }
}
