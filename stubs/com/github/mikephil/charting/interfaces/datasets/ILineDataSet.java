// Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet of a chart library (not served
// by any registry): what a LineChart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor();

    float getLineWidth();
}
