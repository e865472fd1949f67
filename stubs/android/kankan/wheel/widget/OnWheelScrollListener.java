// Stand-in for the android-wheel library (kankan.wheel.widget), which no registry reached here serves.
package kankan.wheel.widget;

/** Told when the user starts and stops turning the wheel. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
