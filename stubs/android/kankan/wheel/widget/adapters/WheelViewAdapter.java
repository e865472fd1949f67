// Stand-in for the android-wheel library (kankan.wheel.widget), which no registry reached here serves.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** What WheelView asks of its adapter: the item count and a view for one item. */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view for item index; cachedView is an earlier view of this adapter that may be reused, or null. */
	View getItem(int index, View cachedView, ViewGroup parent);
}
