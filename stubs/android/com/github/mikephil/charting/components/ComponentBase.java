// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** What every chart part has: whether it is drawn, and the typeface and colour of its text. */
public abstract class ComponentBase {
	private boolean enabled = true;
	private Typeface typeface;
	private int textColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	/** null means the default typeface. */
	public Typeface getTypeface() {
		return typeface;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
