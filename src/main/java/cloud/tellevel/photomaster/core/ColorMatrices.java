/*
 * Builds Android ColorMatrix values for the four slider adjustments and chains them into one
 * matrix. Each factory clamps its input and returns a fresh matrix that the caller may change.
 * adjustments passes the brightness, contrast, saturation and warmth matrices to combine, whose
 * postConcat loop makes each later matrix act on the output of the earlier ones. isNeutral lets a
 * caller tell when that chain would leave the image unchanged.
 */
package cloud.tellevel.photomaster.core;

import android.graphics.ColorMatrix;

/**
 * Pure, immutable factories for {@link ColorMatrix} values. The metadata
 * adjustments (sliders) and filter presets are both built from these, so an
 * edit chain is simply the {@link #combine} of its parts.
 *
 * <p>Matrices use the standard Android 5x4 color-matrix layout
 * (20 floats, row-major), where each row produces one output channel:
 * {@code R' = a*R + b*G + c*B + d*alpha + e}.
 */
public final class ColorMatrices {

    /**
     * Private constructor; every member is static.
     */
    private ColorMatrices() {
    }

    /** Identity — leaves the image untouched. */
    public static ColorMatrix identity() {
        return new ColorMatrix();
    }

    /**
     * Brightness offset added to every channel.
     *
     * @param amount in {@code [-1, 1]}; {@code 0} is neutral, positive lifts
     *               the image, negative darkens it.
     */
    public static ColorMatrix brightness(float amount) {
        float a = clamp(amount, -1f, 1f);
        // Amount 0.5 gives an offset of 35, so a channel value of 100 becomes 135. The last row
        // leaves alpha untouched.
        float offset = a * 70f; // ~70 levels of shift at full strength
        ColorMatrix m = new ColorMatrix();
        m.set(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0
        });
        return m;
    }

    /**
     * Contrast, scaling channels about the mid-point (127.5).
     *
     * @param amount in {@code [-1, 1]}; {@code 0} is neutral contrast.
     */
    public static ColorMatrix contrast(float amount) {
        float a = clamp(amount, -1f, 1f);
        // The offset keeps 127.5 fixed. For amount 0.5, scale is 1.5 and offset is -63.75, so
        // 127.5 maps to 191.25 - 63.75 = 127.5 while 200 maps to 236.25. At amount -1 the scale is
        // 0 and every channel becomes 127.5.
        float scale = 1f + a;            // 0 (flat) .. 2 (punchy)
        float offset = 127.5f * (1f - scale);
        ColorMatrix m = new ColorMatrix();
        m.set(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0
        });
        return m;
    }

    /**
     * Saturation via {@link ColorMatrix#setSaturation}.
     *
     * @param amount in {@code [0, 2]}; {@code 1} is neutral, {@code 0} is grayscale.
     */
    public static ColorMatrix saturation(float amount) {
        ColorMatrix m = new ColorMatrix();
        // Out-of-range amounts are clamped, so 3 acts like 2 and -1 acts like 0 (grayscale).
        m.setSaturation(clamp(amount, 0f, 2f));
        return m;
    }

    /**
     * Warmth: scales red up and blue down (or the reverse) to warm or cool the
     * image.
     *
     * @param amount in {@code [-1, 1]}; positive warms (more red, less blue),
     *               negative cools, {@code 0} is neutral.
     */
    public static ColorMatrix warmth(float amount) {
        float a = clamp(amount, -1f, 1f);
        // At amount 1, red is scaled by 1.22, green by 1.03 and blue by 0.80, with offsets of +4
        // on red and -3 on blue. Amount -1 mirrors these to 0.78, 0.97 and 1.20.
        float r = 1f + a * 0.22f;
        float b = 1f - a * 0.20f;
        ColorMatrix m = new ColorMatrix();
        m.set(new float[]{
                r, 0, 0, 0, a * 4f,
                0, 1f + a * 0.03f, 0, 0, 0f,
                0, 0, b, 0, a * -3f,
                0, 0, 0, 1, 0
        });
        return m;
    }

    /**
     * Concatenates matrices left-to-right. {@code combine(a, b)} applies
     * {@code a} first, then {@code b}. Null entries are skipped.
     */
    public static ColorMatrix combine(ColorMatrix... matrices) {
        ColorMatrix result = new ColorMatrix();
        // A null array yields the identity matrix, as does an array holding only nulls.
        if (matrices == null) {
            return result;
        }
        for (ColorMatrix m : matrices) {
            if (m != null) {
                // postConcat places m after what has been built so far, so in combine(a, b) matrix
                // b acts on a's output. Reordering the arguments changes the result, because these
                // matrices do not generally commute.
                result.postConcat(m);
            }
        }
        return result;
    }

    /**
     * End-to-end matrix for all four metadata adjustments, in a fixed order:
     * brightness, contrast, saturation, warmth.
     */
    public static ColorMatrix adjustments(float brightness, float contrast,
                                          float saturation, float warmth) {
        // Contrast pivots on 127.5 after brightness has already shifted the values, so this fixed
        // order matters for the combined result.
        return combine(
                brightness(brightness),
                contrast(contrast),
                saturation(saturation),
                warmth(warmth)
        );
    }

    /** True when four adjustment values are all effectively neutral. */
    public static boolean isNeutral(float brightness, float contrast,
                                    float saturation, float warmth) {
        // Saturation is neutral at 1, while the other three are neutral at 0. Values within 0.001
        // count as neutral, and the inputs are not clamped before the test.
        return Math.abs(brightness) < 1e-3f
                && Math.abs(contrast) < 1e-3f
                && Math.abs(saturation - 1f) < 1e-3f
                && Math.abs(warmth) < 1e-3f;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
