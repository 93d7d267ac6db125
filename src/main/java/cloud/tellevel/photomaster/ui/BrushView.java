/*
 * Overlay view that records freehand strokes inside imageRect, a rectangle in its own coordinates,
 * and can burn them into a bitmap. A touch starting inside the rectangle builds activePath: DOWN
 * starts it, MOVE adds smoothed segments, UP commits a copy as a Stroke with the current colour
 * and width, and CANCEL discards it. onDraw and flattenOnto both render through drawStrokes.
 * Nothing draws or accepts touch until setImageRect supplies a non-empty rectangle and drawing is
 * enabled.
 */
package cloud.tellevel.photomaster.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BrushView extends View {
    /**
     * Committed strokes in drawing order, in view coordinates; they are not remapped when
     * setImageRect later changes the rectangle.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final Path activePath = new Path();
    private int color = 0xfff6a94a;
    private float widthPx = 16f;
    private boolean drawingEnabled;
    private boolean drawing;
    /**
     * Last clamped touch point, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setFocusable(true);
        setClickable(true);
    }

    public void setImageRect(RectF rect) {
        // A null rectangle empties it, which stops both drawing and touch handling.
        if (rect == null) imageRect.setEmpty();
        else imageRect.set(rect);
        invalidate();
    }

    public RectF imageRect() {
        return new RectF(imageRect);
    }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        // Turning drawing off mid-gesture drops the unfinished path without committing it; the
        // later UP returns false because drawing is false.
        if (!enabled) {
            drawing = false;
            activePath.reset();
        }
        invalidate();
    }

    public boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public void setBrushColor(int color) {
        this.color = color;
    }

    public int brushColor() {
        return color;
    }

    public void setBrushWidthDp(float widthDp) {
        // Converts dp to pixels with a 1 px floor: 6 dp at density 2.625 gives 15.75 px. Only
        // later strokes use it; committed ones keep their width.
        this.widthPx = Math.max(1f, widthDp * getResources().getDisplayMetrics().density);
    }

    public float brushWidthDp() {
        return widthPx / getResources().getDisplayMetrics().density;
    }

    public boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    public int strokeCount() {
        return strokes.size();
    }

    public void undoStroke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearStrokes() {
        strokes.clear();
        activePath.reset();
        drawing = false;
        invalidate();
    }

    public Bitmap flattenOnto(Bitmap source) {
        if (source == null) throw new IllegalArgumentException("Source bitmap must not be null");
        // Bitmap.copy can return null, so the fallback draws the source into a fresh ARGB_8888
        // bitmap; either way the strokes go onto a new bitmap, not the source.
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        if (output == null) {
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(output).drawBitmap(source, 0, 0, null);
        }
        Canvas canvas = new Canvas(output);
        // Gives bitmap pixels per view pixel, or 1 when the rectangle is empty. With imageRect
        // (0,100)-(540,460) and a 1080×720 bitmap, sx = sy = 2; points are translated before they
        // are scaled, so view point (270, 280) becomes (270, 180) and then (540, 360). Stroke
        // widths scale too.
        float sx = imageRect.width() > 0 ? output.getWidth() / imageRect.width() : 1f;
        float sy = imageRect.height() > 0 ? output.getHeight() / imageRect.height() : 1f;
        canvas.save();
        canvas.scale(sx, sy);
        canvas.translate(-imageRect.left, -imageRect.top);
        drawStrokes(canvas);
        canvas.restore();
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect.isEmpty()) return;
        canvas.save();
        // Clipping keeps stroke edges, which can spread half a width past the clamped points,
        // inside the rectangle.
        canvas.clipRect(imageRect);
        drawStrokes(canvas);
        canvas.restore();
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
        if (drawing && !activePath.isEmpty()) {
            paint.setColor(color);
            paint.setStrokeWidth(widthPx);
            canvas.drawPath(activePath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN means the view gets no further events of that gesture.
        if (!drawingEnabled || imageRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!imageRect.contains(x, y)) return false;
                drawing = true;
                activePath.reset();
                // Points are clamped 1 px inside the rectangle: with left 0 and right 540, x = −20
                // becomes 1 and x = 600 becomes 539.
                activePath.moveTo(clampX(x), clampY(y));
                lastX = clampX(x);
                lastY = clampY(y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) return false;
                x = clampX(x);
                y = clampY(y);
                // Midpoint smoothing uses the previous point as the control and the midpoint as
                // the end, so from (10, 10) a move to (20, 30) adds a curve ending at (15, 20).
                activePath.quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) return false;
                activePath.lineTo(clampX(x), clampY(y));
                // Copied because activePath is reset and reused for the next stroke.
                strokes.add(new Stroke(new Path(activePath), color, widthPx));
                activePath.reset();
                drawing = false;
                invalidate();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!drawing) return false;
                activePath.reset();
                drawing = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Test hook: adds a synthetic brush stroke through the same storage as touch input.
     */
    public void addTestStroke(float[] viewPoints, int strokeColor, float strokeWidthDp) {
        // Needs at least two x,y pairs, and a trailing odd value is ignored. Points are not
        // clamped, and the width gets no 1 px floor.
        if (viewPoints == null || viewPoints.length < 4) return;
        Path path = new Path();
        path.moveTo(viewPoints[0], viewPoints[1]);
        for (int i = 2; i + 1 < viewPoints.length; i += 2) {
            path.lineTo(viewPoints[i], viewPoints[i + 1]);
        }
        float density = getResources().getDisplayMetrics().density;
        strokes.add(new Stroke(path, strokeColor, strokeWidthDp * density));
        invalidate();
    }

    private float clampX(float value) {
        return Math.max(imageRect.left + 1f, Math.min(imageRect.right - 1f, value));
    }

    private float clampY(float value) {
        return Math.max(imageRect.top + 1f, Math.min(imageRect.bottom - 1f, value));
    }

    private static final class Stroke {
        final Path path;
        final int color;
        final float width;

        Stroke(Path path, int color, float width) {
            this.path = path;
            this.color = color;
            this.width = width;
        }
    }
}
