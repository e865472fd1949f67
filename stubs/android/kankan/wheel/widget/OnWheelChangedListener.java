// Stand-in for the android-wheel library (kankan.wheel.widget), which no registry reached here serves.
package kankan.wheel.widget;

/** Told when the wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
