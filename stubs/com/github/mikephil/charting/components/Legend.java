// Stand-in for com.github.mikephil.charting.components.Legend of a chart library (not served by any
// registry): the stand-in chart draws no legend; it only keeps the switch.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
