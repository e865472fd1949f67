// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.components;

/** The x axis: the chart data's x labels, one per x index. */
public class XAxis extends AxisBase {
	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}
}
