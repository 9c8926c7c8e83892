// Stand-in for com.github.mikephil.charting.charts.LineChart of a chart library (not served by any
// registry): a View that keeps its LineData and draws each data set as a plain line over the data's whole
// x range, with x labels from the axis formatter; the members RecordActivity calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean autoScaleMinMax = true;
    private float offLeft, offTop, offRight, offBottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(24f);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** When false, the left axis's fixed minimum (if set) is the bottom of the chart. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    /**
     * These offsets are used as raw pixels in this stub, while MPAndroidChart takes them in dp and
     * adds them to the offsets it computes itself.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offLeft = left;
        offTop = top;
        offRight = right;
        offBottom = bottom;
    }

    public void setData(LineData data) {
        this.data = data;
        postInvalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data; the chart is empty until setData. */
    public void clear() {
        data = null;
        postInvalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        postInvalidate();
    }

    /** The whole x range is always in view, so moving the view only redraws it. */
    public void moveViewToX(float xValue) {
        postInvalidate();
    }

    /**
     * This stub draws no legend, description, grid lines or right-axis labels, and only two
     * left-axis labels (the minimum and the maximum), whatever those components are set to.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXMax() < data.getXMin()) return;
        float textSize = textPaint.getTextSize();
        float left = offLeft, top = offTop, right = getWidth() - offRight;
        float bottom = getHeight() - offBottom - (xAxis.isDrawLabelsEnabled() ? textSize * 1.5f : 0);
        float xMin = data.getXMin(), xMax = data.getXMax();
        float yMin = data.getYMin(), yMax = data.getYMax();
        if (!autoScaleMinMax && axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        float xSpan = xMax > xMin ? xMax - xMin : 1, ySpan = yMax > yMin ? yMax - yMin : 1;

        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xMin) / xSpan * (right - left);
                float py = bottom - (e.getY() - yMin) / ySpan * (bottom - top);
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, linePaint);
        }

        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            int n = Math.max(2, xAxis.getLabelCount());
            for (int i = 0; i < n; i++) {
                float value = xMin + xSpan * i / (n - 1);
                String label = xAxis.getValueFormatter().getFormattedValue(value);
                float px = left + (right - left) * i / (n - 1) - textPaint.measureText(label) * i / (n - 1);
                canvas.drawText(label, px, bottom + textSize * 1.2f, textPaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            textPaint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(yMax), left, top + textSize, textPaint);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(yMin), left, bottom, textPaint);
        }
    }
}
