package com.britetra.GaitPro.Utility.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a value from 0 to 100 as an arc from the top, clockwise, shaded with a gradient, with
 * a description written in the middle.
 */
public class CircleProgress extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] gradientColors = {Color.GREEN, Color.GREEN};
    private float value;
    private String desc;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
    }

    /** Colours the arc runs through from its start; one colour gives a plain arc. */
    public void setGradientColors(int[] colors) {
        // SweepGradient needs at least two colours, so one colour is doubled into a plain arc. An
        // empty array is passed on as it is and throws when drawn; a null array throws here.
        gradientColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        invalidate();
    }

    /** Clamped to 0..100. */
    public void setValue(float value) {
        // Out-of-range values are pinned, e.g. 130 shows as 100 and -5 as 0.
        this.value = Math.max(0, Math.min(MAX, value));
        invalidate();
    }

    public void setDesc(String desc) {
        this.desc = desc;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Before layout the view is 0×0; nothing is drawn.
        if (size <= 0) return;
        // For a 240 px square: stroke 20, r = (240 - 20) / 2 = 110. The stroke's outer edge is at
        // 110 + 10 = 120 and just fits the box.
        float stroke = size / 12f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(oval, trackPaint);

        // Rebuilt on every draw because its centre depends on the current size.
        SweepGradient gradient = new SweepGradient(cx, cy, gradientColors, null);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setRotate(-90, cx, cy); // the gradient starts where the arc starts, at the top
        gradient.setLocalMatrix(m);
        arcPaint.setShader(gradient);
        // Sweep = 360 × value / 100, e.g. value 25 gives 90°, from the top to the right side.
        canvas.drawArc(oval, -90, 360f * value / MAX, false, arcPaint);

        if (desc != null) {
            textPaint.setTextSize(size / 8f);
            // Moving the baseline down a third of the text size roughly centres the text
            // vertically. At size 240 the text is 30 px high and the baseline sits 10 px below the
            // centre.
            canvas.drawText(desc, cx, cy + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
