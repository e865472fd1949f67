// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.data;

/** One value of a data set, at position xIndex of the chart's x labels. */
public class Entry {
	private final float val;
	private final int xIndex;
	private Object data;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}

	/** Extra data attached to the entry; none is attached by the constructor above, so null. */
	public Object getData() {
		return data;
	}
}
