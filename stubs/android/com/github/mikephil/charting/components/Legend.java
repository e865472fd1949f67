// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.components;

/** The legend below the chart: a colour square and the label of each labelled data set. */
public class Legend extends ComponentBase {
}
