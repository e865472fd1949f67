// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * A value axis. Its range is the one set with setAxisMinValue / setAxisMaxValue; an end not set
 * follows the data (with the minimum held at zero or below while startAtZero is on).
 */
public class YAxis extends AxisBase {
	private int labelCount = 6;
	private Float axisMinValue, axisMaxValue;
	private boolean startAtZero = true;
	private ValueFormatter valueFormatter;

	/** Number of labels, spread evenly from the axis minimum to its maximum. */
	public void setLabelCount(int count, boolean force) {
		labelCount = count;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** null means the chart's default label format. */
	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** The lowest value shown, given the lowest value in the data. */
	public float getAxisMinimum(float dataMin) {
		if (axisMinValue != null) {
			return axisMinValue;
		}
		return startAtZero ? Math.min(0f, dataMin) : dataMin;
	}

	/** The highest value shown, given the highest value in the data. */
	public float getAxisMaximum(float dataMax) {
		return axisMaxValue != null ? axisMaxValue : dataMax;
	}
}
