/*
 * Defines the one-tap filters as enum constants, each pairing a display label with a ColorMatrix.
 * Most matrices are chained through ColorMatrices.combine, and a few use hand-written 4x5
 * matrices. Each matrix is built once when the enum initializes and is shared by every caller, so
 * matrix() hands out a copy rather than the stored instance.
 */
package cloud.tellevel.photomaster.core;

import android.graphics.ColorMatrix;

/**
 * One-tap filter presets. Each preset is a {@link ColorMatrix}, mostly built by
 * composing the {@link ColorMatrices} primitives.
 */
public enum FilterPreset {
    /**
     * The label strings are the user-facing text and are returned as is by label().
     */
    ORIGINAL("Оригинал", ColorMatrices.identity()),
    /**
     * Saturation 0 comes first, so the contrast boost acts on the already gray image.
     */
    BLACK_WHITE("Ч/Б",
            ColorMatrices.combine(
                    ColorMatrices.saturation(0f),
                    ColorMatrices.contrast(0.12f))),
    /**
     * Each output channel mixes all three inputs. The red row's weights sum to 1.351, green to
     * 1.203 and blue to 0.937, so a neutral gray comes out with red highest and blue lowest.
     */
    SEPIA("Сепия", new ColorMatrix(new float[]{
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0,      0,      0,      1, 0}) ),
    /**
     * Full cooling (red x0.78, blue x1.20, plus warmth's offsets) comes first, then slight extra
     * saturation and a lift of 1.4 levels (0.02 * 70).
     */
    COOL("Холод",
            ColorMatrices.combine(
                    ColorMatrices.warmth(-1.0f),
                    ColorMatrices.saturation(1.08f),
                    ColorMatrices.brightness(0.02f))),
    WARM("Тепло",
            ColorMatrices.combine(
                    ColorMatrices.warmth(1.0f),
                    ColorMatrices.saturation(1.06f))),
    /**
     * The trailing custom matrix acts after the brightness, contrast and saturation steps. It adds
     * +8 to red, +2 to green and -4 to blue, along with small cross-channel bleeds.
     */
    VINTAGE("Винтаж",
            ColorMatrices.combine(
                    ColorMatrices.brightness(0.04f),
                    ColorMatrices.contrast(-0.10f),
                    ColorMatrices.saturation(0.78f),
                    new ColorMatrix(new float[]{
                            1.04f, 0.02f, 0, 0, 8f,
                            0,     1.01f, 0.02f, 0, 2f,
                            0,     0.02f, 0.92f, 0, -4f,
                            0, 0, 0, 1, 0}))),
    NOIR("Нуар",
            ColorMatrices.combine(
                    ColorMatrices.saturation(0f),
                    ColorMatrices.contrast(0.34f),
                    ColorMatrices.brightness(-0.06f))),
    VIVID("Яркий",
            ColorMatrices.combine(
                    ColorMatrices.saturation(1.52f),
                    ColorMatrices.contrast(0.16f))),
    FADED("Блёклый",
            ColorMatrices.combine(
                    ColorMatrices.contrast(-0.30f),
                    ColorMatrices.saturation(0.70f),
                    ColorMatrices.brightness(0.09f))),
    /**
     * The custom matrix cuts red to 0.82 and raises green to 1.06 and blue to 1.14, with offsets
     * of -4, +4 and +10, after saturation has been increased.
     */
    AQUA("Аква",
            ColorMatrices.combine(
                    ColorMatrices.saturation(1.12f),
                    new ColorMatrix(new float[]{
                            0.82f, 0,    0, 0, -4f,
                            0,    1.06f, 0, 0, 4f,
                            0,    0,    1.14f, 0, 10f,
                            0, 0, 0, 1, 0})));

    private final String label;
    private final ColorMatrix matrix;

    FilterPreset(String label, ColorMatrix matrix) {
        this.label = label;
        this.matrix = matrix;
    }

    public String label() {
        return label;
    }

    /** Defensive copy — callers may post-concat without mutating the preset. */
    public ColorMatrix matrix() {
        // Because this is a copy, post-concatenating onto the returned matrix never alters the
        // shared instance.
        return new ColorMatrix(matrix);
    }

    /** True for the no-op preset. */
    public boolean isOriginal() {
        return this == ORIGINAL;
    }
}
