// Stand-in for com.github.mikephil.charting.components.AxisBase of a chart library (not served by any
// registry): the axis settings LineChart reads when it draws labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private int labelCount = 6;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private Float axisMinimum;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Labels are placed at whole steps of the range; nothing more to switch on. */
    public void setGranularityEnabled(boolean enabled) {
    }

    public void setValueFormatter(ValueFormatter f) {
        this.valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** The fixed minimum, or null when the axis follows the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }
}
