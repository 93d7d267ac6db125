/*
 * Renders a layered test picture of any size using only Canvas drawing, with every coordinate a
 * fraction of w or h so the composition scales with the bitmap. create paints back to front on one
 * shared Paint, switching it between shader fills and flat colours, so each later shape covers
 * those beneath it. The private helpers draw with whatever colour the caller has already set on
 * the Paint; drawBird forces stroke style, and create restores fill style afterwards.
 */
package cloud.tellevel.photomaster.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public final class SampleImage {
    private SampleImage() {
    }

    /**
     * w and h must both be positive, because Bitmap.createBitmap rejects a zero or negative size;
     * the result is a new mutable ARGB_8888 bitmap.
     */
    public static Bitmap create(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The gradient ends at 0.68h, and CLAMP repeats its last colour below that, so the
        // full-bitmap rectangle on the next line leaves no unpainted band.
        paint.setShader(new LinearGradient(0, 0, 0, h * 0.68f,
                new int[]{0xff162340, 0xff2f4a6b, 0xffb0a669, 0xfff5b26f},
                new float[]{0f, 0.42f, 0.76f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);

        float sunX = w * 0.73f;
        float sunY = h * 0.37f;
        float sunR = w * 0.27f;
        // The circle uses the same centre and radius as the gradient, and the last stop is fully
        // transparent, so the disc fades out at its edge instead of showing a hard rim.
        paint.setShader(new RadialGradient(sunX, sunY, sunR,
                new int[]{0xfffff0be, 0xaaffc46b, 0x22ffa94a, 0x00ffa94a},
                new float[]{0f, 0.24f, 0.62f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(sunX, sunY, sunR, paint);
        // The shader must be cleared before a flat colour is used, because a Paint with a shader
        // ignores its colour; the same reset follows every gradient below.
        paint.setShader(null);
        paint.setColor(0xffffe6a6);
        canvas.drawCircle(sunX, sunY, w * 0.055f, paint);

        paint.setColor(0x33fff6e0);
        drawCloud(canvas, w * 0.16f, h * 0.20f, w * 0.20f, h * 0.025f, paint);
        drawCloud(canvas, w * 0.47f, h * 0.14f, w * 0.14f, h * 0.018f, paint);
        drawCloud(canvas, w * 0.80f, h * 0.23f, w * 0.17f, h * 0.020f, paint);

        paint.setShader(new LinearGradient(0, h * 0.47f, 0, h * 0.72f,
                new int[]{0xff354b70, 0xff2a3e5d}, null, Shader.TileMode.CLAMP));
        // Closed polygon with a zigzag top edge across the full width, then straight down to 0.75h
        // and back along the bottom, so the gradient fills everything under the ridge.
        Path hills = new Path();
        hills.moveTo(0, h * 0.62f);
        hills.lineTo(w * 0.10f, h * 0.53f);
        hills.lineTo(w * 0.20f, h * 0.60f);
        hills.lineTo(w * 0.33f, h * 0.47f);
        hills.lineTo(w * 0.47f, h * 0.59f);
        hills.lineTo(w * 0.60f, h * 0.50f);
        hills.lineTo(w * 0.74f, h * 0.60f);
        hills.lineTo(w * 0.88f, h * 0.52f);
        hills.lineTo(w, h * 0.61f);
        hills.lineTo(w, h * 0.75f);
        hills.lineTo(0, h * 0.75f);
        hills.close();
        canvas.drawPath(hills, paint);
        paint.setShader(null);

        paint.setColor(0x66ffe0b2);
        Path hillLight = new Path();
        hillLight.moveTo(w * 0.33f, h * 0.47f);
        hillLight.lineTo(w * 0.30f, h * 0.50f);
        hillLight.lineTo(w * 0.33f, h * 0.49f);
        hillLight.lineTo(w * 0.36f, h * 0.50f);
        hillLight.close();
        canvas.drawPath(hillLight, paint);

        paint.setColor(0xff223650);
        // Drawn after the hills so it covers their lower part; its own lower part is then covered
        // by the gradient rectangle starting at 0.635h.
        Path lakeShape = new Path();
        lakeShape.moveTo(0, h * 0.66f);
        lakeShape.lineTo(w * 0.14f, h * 0.58f);
        lakeShape.lineTo(w * 0.26f, h * 0.65f);
        lakeShape.lineTo(w * 0.41f, h * 0.55f);
        lakeShape.lineTo(w * 0.55f, h * 0.64f);
        lakeShape.lineTo(w * 0.70f, h * 0.57f);
        lakeShape.lineTo(w * 0.86f, h * 0.65f);
        lakeShape.lineTo(w, h * 0.59f);
        lakeShape.lineTo(w, h * 0.73f);
        lakeShape.lineTo(0, h * 0.73f);
        lakeShape.close();
        canvas.drawPath(lakeShape, paint);
        paint.setShader(new LinearGradient(0, h * 0.64f, 0, h, new int[]{0xff2a5668, 0xff153846, 0xff0a1e29},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h * 0.635f, w, h, paint);
        paint.setShader(null);
        paint.setColor(0x55ffd58a);
        // Draws 26 bands stacked down from 0.66h, centred on sunX and each 2.5 px tall whatever h
        // is. Row i is 0.018w + 0.0022w·i half-wide with alpha 110 − 4i. With w = 1000, row 0
        // spans ±18 px at alpha 110 and row 25 spans ±73 px at alpha 10, near 0.97h.
        for (int i = 0; i < 26; i++) {
            float y = h * 0.66f + i * h * 0.0125f;
            float halfWidth = w * (0.018f + i * 0.0022f);
            paint.setColor(Color.argb(Math.max(10, 110 - i * 4), 255, 206, 132));
            canvas.drawRect(sunX - halfWidth, y, sunX + halfWidth, y + 2.5f, paint);
        }

        paint.setColor(0xff153b34);
        Path foreground = new Path();
        foreground.moveTo(0, h * 0.78f);
        foreground.cubicTo(w * 0.10f, h * 0.72f, w * 0.22f, h * 0.80f, w * 0.30f, h);
        foreground.lineTo(0, h);
        foreground.close();
        canvas.drawPath(foreground, paint);
        paint.setColor(0xff0e2e2a);
        Path rightForeground = new Path();
        rightForeground.moveTo(w, h * 0.76f);
        rightForeground.cubicTo(w * 0.88f, h * 0.72f, w * 0.78f, h * 0.82f, w * 0.72f, h);
        rightForeground.lineTo(w, h);
        rightForeground.close();
        canvas.drawPath(rightForeground, paint);

        paint.setColor(0x66000000);
        canvas.drawOval(new RectF(w * 0.36f, h * 0.855f, w * 0.62f, h * 0.90f), paint);
        drawBoat(canvas, w * 0.49f, h * 0.76f, w * 0.13f, h, paint);

        paint.setColor(0xaa0b1720);
        // Stroke width follows w but has a 2 px floor: w = 1000 gives 2.2 px, while w = 500 would
        // give 1.1 and is raised to 2.
        paint.setStrokeWidth(Math.max(2f, w * 0.0022f));
        paint.setStyle(Paint.Style.STROKE);
        drawBird(canvas, w * 0.20f, h * 0.30f, w * 0.020f, paint);
        drawBird(canvas, w * 0.25f, h * 0.27f, w * 0.016f, paint);
        drawBird(canvas, w * 0.32f, h * 0.32f, w * 0.013f, paint);
        // Restores fill style, which drawBird left as stroke, so the rectangle below is filled.
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(0x22000000);
        canvas.drawRect(0, 0, w, h * 0.06f, paint);
        return bitmap;
    }

    /**
     * Three overlapping ovals together span x − rx to x + rx and share the bottom edge y + ry;
     * only the middle one rises to 1.7·ry above y, giving a raised centre.
     */
    private static void drawCloud(Canvas canvas, float x, float y, float rx, float ry, Paint paint) {
        canvas.drawOval(new RectF(x - rx, y - ry, x + rx * 0.45f, y + ry), paint);
        canvas.drawOval(new RectF(x - rx * 0.35f, y - ry * 1.7f, x + rx * 0.75f, y + ry), paint);
        canvas.drawOval(new RectF(x + rx * 0.10f, y - ry, x + rx, y + ry), paint);
    }

    /**
     * centerX is the horizontal centre of the boat, and the mast sits on it. width sets every boat
     * proportion, while h only sets the shadow thickness under the hull.
     */
    private static void drawBoat(Canvas canvas, float centerX, float baseline, float width, float h, Paint paint) {
        // Hull depth is 0.22·width. The hull is 1.1·width wide at the baseline and narrower,
        // slightly off-centre, at the bottom, from −0.38 to +0.33 of width.
        float bottom = baseline + width * 0.22f;
        paint.setColor(0xff0a1319);
        Path hull = new Path();
        hull.moveTo(centerX - width * 0.55f, baseline);
        hull.lineTo(centerX + width * 0.55f, baseline);
        hull.lineTo(centerX + width * 0.33f, bottom);
        hull.lineTo(centerX - width * 0.38f, bottom);
        hull.close();
        canvas.drawPath(hull, paint);
        paint.setColor(0xff1c2b32);
        canvas.drawRect(centerX - width * 0.018f, baseline - width * 0.92f, centerX + width * 0.018f,
                baseline, paint);
        paint.setColor(0xfff6a94a);
        Path mainSail = new Path();
        // Both triangles keep 0.03·width clear of the mast's centre line; the right one's apex is
        // at 0.88·width and the left one's at 0.80·width.
        mainSail.moveTo(centerX + width * 0.03f, baseline - width * 0.88f);
        mainSail.lineTo(centerX + width * 0.48f, baseline - width * 0.08f);
        mainSail.lineTo(centerX + width * 0.03f, baseline - width * 0.08f);
        mainSail.close();
        canvas.drawPath(mainSail, paint);
        paint.setColor(0xff5bc8e8);
        Path jib = new Path();
        jib.moveTo(centerX - width * 0.03f, baseline - width * 0.80f);
        jib.lineTo(centerX - width * 0.42f, baseline - width * 0.07f);
        jib.lineTo(centerX - width * 0.03f, baseline - width * 0.07f);
        jib.close();
        canvas.drawPath(jib, paint);
        paint.setColor(0x33ffffff);
        Path reflection = new Path();
        reflection.moveTo(centerX + width * 0.03f, baseline - width * 0.88f);
        reflection.lineTo(centerX + width * 0.30f, baseline - width * 0.28f);
        reflection.lineTo(centerX + width * 0.03f, baseline - width * 0.28f);
        reflection.close();
        canvas.drawPath(reflection, paint);
        paint.setColor(0x44101a20);
        canvas.drawRect(centerX - width * 0.35f, bottom, centerX + width * 0.35f, bottom + h * 0.012f, paint);
    }

    private static void drawBird(Canvas canvas, float cx, float cy, float size, Paint paint) {
        // Open path of two quadratic curves from cx − size to cx + size, meeting at (cx, cy −
        // 0.06·size); it is only stroked, never filled.
        Path bird = new Path();
        bird.moveTo(cx - size, cy);
        bird.quadTo(cx - size * 0.45f, cy - size * 0.62f, cx, cy - size * 0.06f);
        bird.quadTo(cx + size * 0.45f, cy - size * 0.62f, cx + size, cy);
        // Setting stroke style here keeps the open path from rendering filled, whatever style the
        // caller left.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bird, paint);
    }
}
