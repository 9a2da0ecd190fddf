/*
 * Draws a circular charge gauge from the current percent and the style given through the setters.
 * onDraw fits three concentric rings (outer line, rim, inner line) inside the smaller side of the
 * view, spacing them by the line widths and circleGab. It then strokes the charged part over the
 * rim clockwise from the top and, when a bitmap is set, places it at the bar's end.
 */
package kr.mirino.phoneusage.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery ring: an outer circle, a rim with the charged part drawn over it as a bar, an inner
 * circle, and optionally an arrow image at the head of the bar.
 */
public class CircleProgressWheel extends View {
    /**
     * Inset in px from the view edge to the outer line; with setProgress, the only setter that
     * redraws at once.
     */
    private int padding = 0;
    private int rimColor = 0x33FFFFFF;
    private int barColor = 0xFF66BB6A;
    private int outCircleColor = 0x66FFFFFF;
    private int inCircleColor = 0x66FFFFFF;
    private boolean useImageRotate = false;
    private int barWidth = 20;
    private int rimWidth = 20;
    private int circleGab = 8;
    private int outCircleWidth = 2;
    private int inCircleWidth = 2;
    private Bitmap arrow;
    private int arrowSize;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    /**
     * This and the style setters below only store their value, which shows on the next draw, so a
     * caller changing them on a visible view needs to invalidate it.
     */
    public void setRimColor(int color) {
        rimColor = color;
    }

    public void setBarColor(int color) {
        barColor = color;
    }

    public void setOutCircleColor(int color) {
        outCircleColor = color;
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
    }

    public void setUseImageRotate(boolean use) {
        useImageRotate = use;
    }

    public void setBarWidth(int width) {
        barWidth = width;
    }

    public void setRimWidth(int width) {
        rimWidth = width;
    }

    public void setCircleGab(int gab) {
        circleGab = gab;
    }

    public void setOutCircleWidth(int width) {
        outCircleWidth = width;
    }

    public void setInCircleWidth(int width) {
        inCircleWidth = width;
    }

    public void setBitmapArrow(Bitmap bitmap, int size) {
        arrow = bitmap;
        arrowSize = size;
    }

    /**
     * @param percent battery percent, 0 to 100
     */
    public void setProgress(int percent) {
        // Clamped so the sweep stays within one turn: 120 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Radii work inward, each stroke centred on its radius. For a 200 by 200 view with padding
        // 0, outer width 2, gap 8 and bar and rim 20: outR = 100 - 1 = 99, barR = 99 - 1 - 8 - 10
        // = 80, inR = 80 - 10 - 8 - 1 = 61.
        float outR = Math.min(getWidth(), getHeight()) / 2f - padding - outCircleWidth / 2f;
        // The wider of bar and rim sets the band's space, so either may be thicker without eating
        // into the gaps.
        float barR = outR - outCircleWidth / 2f - circleGab - Math.max(barWidth, rimWidth) / 2f;
        float inR = barR - Math.max(barWidth, rimWidth) / 2f - circleGab - inCircleWidth / 2f;

        drawCircle(canvas, cx, cy, outR, outCircleColor, outCircleWidth);
        drawCircle(canvas, cx, cy, barR, rimColor, rimWidth);
        drawCircle(canvas, cx, cy, inR, inCircleColor, inCircleWidth);

        // 3.6 degrees per percent, so 50% sweeps 180 degrees.
        float sweep = progress * 3.6f;
        oval.set(cx - barR, cy - barR, cx + barR, cy + barR);
        paint.setColor(barColor);
        paint.setStrokeWidth(barWidth);
        // -90 degrees is the top of the circle, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, sweep, false, paint);

        if (arrow != null && progress > 0) {
            // The bar's end angle in the same frame; at 25% the sweep is 90, a is 0, and the image
            // centres at (cx + barR, cy), on the right.
            double a = Math.toRadians(sweep - 90);
            float ax = cx + (float) (barR * Math.cos(a)), ay = cy + (float) (barR * Math.sin(a));
            canvas.save();
            if (useImageRotate) {
                // Turns the image about its own centre by the sweep so it keeps facing along the
                // ring; without it the image stays upright.
                canvas.rotate(sweep, ax, ay);
            }
            int h = arrowSize / 2;
            // The image is scaled into an arrowSize square; an odd size loses one pixel to the
            // integer halving.
            canvas.drawBitmap(arrow, null, new Rect((int) ax - h, (int) ay - h, (int) ax + h, (int) ay + h), null);
            canvas.restore();
        }
    }

    private void drawCircle(Canvas canvas, float cx, float cy, float r, int color, int width) {
        // Skips a ring whose width is 0 or whose radius fell to 0 or below on a small view.
        if (width > 0 && r > 0) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
