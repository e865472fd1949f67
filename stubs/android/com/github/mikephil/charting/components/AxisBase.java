// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Grid lines (one per label) and the axis line of a chart axis. */
public abstract class AxisBase extends ComponentBase {
	private boolean drawGridLines = true;
	private int gridColor = Color.GRAY;
	private boolean drawAxisLine = true;
	private int axisLineColor = Color.GRAY;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}
}
