/*
 * Draws the text through a three-stop LinearGradient shader whose middle stop is the reflection
 * colour. setGradientX shifts that shader's matrix and redraws. The gradient is rebuilt lazily on
 * the next draw whenever a colour change sets it to null.
 */
package kr.mirino.phoneusage.lock.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a moving highlight in the reflection colour; ShimmerAnimator moves it.
 */
public class ShimmerTextView extends TextView {
    private int reflectionColor = 0xFFFFFFFF;
    private float gradientX = 0;
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReflectionColor(int color) {
        reflectionColor = color;
        gradient = null;
        invalidate();
    }

    /** Highlight position, 0 (left of the text) to 1 (right of it). */
    public void setGradientX(float x) {
        gradientX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        if (w > 0) {
            if (gradient == null) {
                int c = getCurrentTextColor();
                // The band runs from -w/3 to 0 with the text colour at both ends; CLAMP spreads
                // those end colours, so the text outside the band keeps its plain colour.
                gradient = new LinearGradient(-w / 3f, 0, 0, 0, new int[]{c, reflectionColor, c},
                        new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
            }
            // Shifts the band by up to w + w/3: for w = 300 it covers -100..0 at gradientX 0 and
            // 300..400 at 1, just past each edge of the text.
            matrix.setTranslate(gradientX * (w + w / 3f), 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // super.setTextColor runs first, so the rebuilt gradient reads the new colour through
        // getCurrentTextColor.
        gradient = null;
    }
}
