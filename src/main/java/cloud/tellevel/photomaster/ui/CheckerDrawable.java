/*
 * Fills its bounds with colorA, then draws colorB on every other tile-sized square, with each row
 * offset by one square, to form a checkerboard.
 */
package cloud.tellevel.photomaster.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CheckerDrawable extends Drawable {
    private final int tile;
    private final int colorA;
    private final int colorB;
    private final Paint paint = new Paint();
    private int alpha = 255;

    public CheckerDrawable(int tile, int colorA, int colorB) {
        // Tile size has a 2 px floor.
        this.tile = Math.max(2, tile);
        this.colorA = colorA;
        this.colorB = colorB;
    }

    @Override
    public void draw(Canvas canvas) {
        float w = getBounds().width();
        float h = getBounds().height();
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        paint.setColor(colorA);
        // Each colour's own alpha is scaled by the drawable alpha, so 255 at alpha 128 gives 128.
        paint.setAlpha(Color.alpha(colorA) * alpha / 255);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(colorB);
        paint.setAlpha(Color.alpha(colorB) * alpha / 255);
        // ceil keeps partial tiles at the right and bottom edges: with w = 100 and tile 16 there
        // are 7 columns, and the last reaches 112, past the bounds.
        int cols = (int) Math.ceil(w / tile);
        int rows = (int) Math.ceil(h / tile);
        for (int y = 0; y < rows; y++) {
            // Starting at y % 2 makes row 0 fill columns 0, 2, 4 and row 1 fill columns 1, 3, 5.
            for (int x = y % 2; x < cols; x += 2) {
                float left = (float) x * tile;
                float top = (float) y * tile;
                canvas.drawRect(left, top, left + tile, top + tile, paint);
            }
        }
        canvas.restore();
    }

    @Override public void setAlpha(int alpha) { this.alpha = alpha; }
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
    @Override public int getOpacity() { return PixelFormat.OPAQUE; }
}
