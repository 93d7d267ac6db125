/*
 * Computes the largest centered rectangle of a chosen aspect ratio that fits inside a bitmap of a
 * given size. The Aspect enum holds each ratio as an integer pair. centerCropRect compares the
 * source and target ratios by cross-multiplying in long, keeps the full length of the axis that
 * limits the crop, rounds the other side, then clamps and centers the result. centerCropDimensions
 * reuses that rect to size an output bitmap.
 */
package cloud.tellevel.photomaster.core;

import android.graphics.Rect;

/**
 * Pure crop geometry. Given a source size and the preset aspect ratio, decides
 * which rect to keep. Only aspect-ratio center crop is supported.
 */
public final class CropMath {

    /** Supported crop shapes. {@link #ORIGINAL} keeps the whole frame. */
    public enum Aspect {
        /**
         * The 0:0 pair stands for keeping the whole frame; centerCropRect returns before it would
         * divide by these zeros.
         */
        ORIGINAL(0, 0),
        SQUARE(1, 1),
        FOUR_THREE(4, 3),
        THREE_FOUR(3, 4),
        SIXTEEN_NINE(16, 9),
        NINE_SIXTEEN(9, 16);

        private final int ratioWidth;
        private final int ratioHeight;

        Aspect(int ratioWidth, int ratioHeight) {
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }

        public int ratioWidth() {
            return ratioWidth;
        }

        public int ratioHeight() {
            return ratioHeight;
        }
    }

    private CropMath() {
    }

    /**
     * Center-crop rectangle for a bitmap of the given size and aspect.
     *
     * <p>The crop is the largest rect with the requested ratio that fits inside
     * the source, centered on both axes. {@link Aspect#ORIGINAL} (or null)
     * returns the full source rect untouched. Integer rounding is absorbed by
     * keeping edges within bounds so the result is always a valid, non-empty
     * sub-rect.
     *
     * @throws IllegalArgumentException if width or height is not positive.
     */
    public static Rect centerCropRect(int sourceWidth, int sourceHeight, Aspect aspect) {
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IllegalArgumentException("Bitmap dimensions must be positive");
        }
        if (aspect == null || aspect == Aspect.ORIGINAL) {
            return new Rect(0, 0, sourceWidth, sourceHeight);
        }

        // Target crop dimensions, limited by the source on the binding axis.
        int targetWidth;
        int targetHeight;
        // Compare sourceWidth/sourceHeight against ratioWidth/ratioHeight.
        if ((long) sourceWidth * aspect.ratioHeight()
                > (long) sourceHeight * aspect.ratioWidth()) {
            // Source is wider than the target ratio: bind on height.
            targetHeight = sourceHeight;
            // For example, 4000x3000 with SQUARE: 4000*1 > 3000*1, so the height binds.
            // targetWidth is round(3000*1/1) = 3000, left becomes (4000-3000)/2 = 500, and the
            // result is Rect(500, 0, 3500, 3000).
            targetWidth = Math.round(
                    (float) sourceHeight * aspect.ratioWidth() / aspect.ratioHeight());
            // Rounding up could push the width one pixel past the source, so it is capped here.
            if (targetWidth > sourceWidth) {
                targetWidth = sourceWidth;
            }
        } else {
            // Source is taller (or equal): bind on width.
            targetWidth = sourceWidth;
            // For example, 1080x1920 with SIXTEEN_NINE: 1080*9 = 9720 is not greater than 1920*16
            // = 30720, so the width binds. targetHeight is round(607.5) = 608 and top is
            // (1920-608)/2 = 656, giving Rect(0, 656, 1080, 1264).
            targetHeight = Math.round(
                    (float) sourceWidth * aspect.ratioHeight() / aspect.ratioWidth());
            if (targetHeight > sourceHeight) {
                targetHeight = sourceHeight;
            }
        }

        // Keep within bounds after rounding.
        targetWidth = Math.max(1, Math.min(sourceWidth, targetWidth));
        targetHeight = Math.max(1, Math.min(sourceHeight, targetHeight));

        // Integer division places an odd leftover pixel on the right or bottom. For a source width
        // of 5 and a crop of 2, left is 1 and the right margin is 2.
        int left = (sourceWidth - targetWidth) / 2;
        int top = (sourceHeight - targetHeight) / 2;
        return new Rect(left, top, left + targetWidth, top + targetHeight);
    }

    /**
     * Output dimensions of {@link #centerCropRect} — convenience for sizing the
     * destination bitmap.
     *
     * @return {@code [cropWidth, cropHeight]}.
     */
    public static int[] centerCropDimensions(int sourceWidth, int sourceHeight, Aspect aspect) {
        // The sizes come from the same rect used for cropping, so rounding matches the actual crop
        // exactly.
        Rect rect = centerCropRect(sourceWidth, sourceHeight, aspect);
        return new int[]{rect.width(), rect.height()};
    }

    /** Width/height ratio helper. */
    public static double aspectRatio(int width, int height) {
        // Independent of Aspect; 1920x1080 gives about 1.778.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Dimensions must be positive");
        }
        return (double) width / (double) height;
    }
}
