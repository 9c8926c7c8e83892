// Stand-in for com.github.mikephil.charting.data.LineDataSet of a chart library (not served by any
// registry): a labelled list of points with its line style; the members RecordActivity calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    /**
     * MPAndroidChart's defaults are a light blue and 2.5 dp.
     */
    private int color = 0xFF000000;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    @Override
    public synchronized List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }

    public synchronized int getEntryCount() {
        return entries.size();
    }

    public synchronized boolean addEntry(Entry e) {
        return entries.add(e);
    }

    public synchronized boolean removeFirst() {
        if (entries.isEmpty()) return false;
        entries.remove(0);
        return true;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /** Points are drawn as a plain line; circles and value labels are not drawn. */
    public void setDrawCircles(boolean enabled) {
    }

    public void setCircleColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
