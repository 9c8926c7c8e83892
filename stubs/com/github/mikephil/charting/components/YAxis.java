// Stand-in for com.github.mikephil.charting.components.YAxis of a chart library (not served by any
// registry): a y axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
