// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.highlight;

/** A highlighted value. The chart stand-in highlights nothing, so only the type is needed. */
public class Highlight {
}
