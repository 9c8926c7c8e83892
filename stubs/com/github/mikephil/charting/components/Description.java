// Stand-in for com.github.mikephil.charting.components.Description of a chart library (not served by any
// registry): the stand-in chart draws no description; it only keeps the switch.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
