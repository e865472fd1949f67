// Stand-in for the android-wheel library (kankan.wheel.widget), which no registry reached here serves.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker: it shows the current item in the middle row with its neighbours above and
 * below, and the user turns it by dragging or flinging vertically. It always comes to rest on a
 * whole item; each change of the current item is reported to the OnWheelChangedListeners.
 */
public class WheelView extends View {
	private static final int FLING_FRAME_MS = 16;

	private WheelViewAdapter viewAdapter;
	// The item views are inflated for this (detached) parent, which gives them their layout
	// params; this view measures and draws them itself.
	private final FrameLayout itemsParent;
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	private Drawable centerDrawable;
	private GradientDrawable topShadow, bottomShadow;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// Touch scrolling. scrollingOffset is how far (px) the items have moved up from the rest
	// position of currentItem; it stays within half an item, as the current item follows it.
	private int scrollingOffset;
	private boolean scrolling;
	private float downY, lastTouchY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private int lastFlingY;
	private final int touchSlop, minFlingVelocity, maxFlingVelocity;

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			boolean inRange = moveBy(y - lastFlingY);
			lastFlingY = y;
			if (more && inRange) {
				postDelayed(this, FLING_FRAME_MS);
			} else {
				scroller.forceFinished(true);
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
		itemsParent = new FrameLayout(context);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** The drawable shown behind the current (middle) row. */
	public void setWheelForeground(int resource) {
		centerDrawable = ContextCompat.getDrawable(getContext(), resource);
		invalidate();
	}

	/** Gradients drawn over the rows above and below the middle one, from the edges inwards. */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = {start, middle, end};
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemViews.clear();
		requestLayout();
		invalidate();
	}

	/** Moves to item index and tells the changing listeners; an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = viewAdapter.getItem(index, itemViews.get(index), itemsParent);
		itemViews.put(index, view);
		return view;
	}

	private void changeItem(int item) {
		int old = currentItem;
		currentItem = item;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, item);
		}
	}

	/** Measures an item at the given width spec and at the height its layout asks for. */
	private static void measureItem(View item, int widthSpec) {
		ViewGroup.LayoutParams params = item.getLayoutParams();
		item.measure(widthSpec, params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		itemHeight = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			View item = getItemView(i);
			measureItem(item, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
		}
		int width = resolveSize(Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec);
		int height = resolveSize(Math.max(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int left = getPaddingLeft();
		int itemWidth = getWidth() - left - getPaddingRight();
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerDrawable.draw(canvas);
		}
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			View item = getItemView(index);
			item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, itemWidth, itemHeight);
			canvas.save();
			canvas.translate(left, centerTop + i * itemHeight - scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		if (topShadow != null) {
			topShadow.setBounds(0, 0, getWidth(), centerTop);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(flingStep);
			scroller.forceFinished(true);
			downY = lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				if (Math.abs(event.getY() - downY) < touchSlop) {
					break;
				}
				scrolling = true;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			int dy = (int) (event.getY() - lastTouchY);
			lastTouchY += dy;
			moveBy(-dy);
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) -velocityTracker.getYVelocity();
			if (scrolling && Math.abs(velocity) > minFlingVelocity) {
				lastFlingY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(flingStep, FLING_FRAME_MS);
			} else {
				finishScrolling();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			finishScrolling();
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** Moves the items up by dy px (down when negative); false when an end of the wheel stopped it. */
	private boolean moveBy(int dy) {
		int last = getItemsCount() - 1;
		int item = currentItem;
		scrollingOffset += dy;
		while (scrollingOffset > itemHeight / 2 && item < last) {
			item++;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && item > 0) {
			item--;
			scrollingOffset += itemHeight;
		}
		boolean inRange = true;
		if ((item == last && scrollingOffset > 0) || (item == 0 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			inRange = false;
		}
		if (item != currentItem) {
			changeItem(item);
		}
		invalidate();
		return inRange;
	}

	/** Comes to rest on the current item, which is the one nearest the middle. */
	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flingStep);
		super.onDetachedFromWindow();
	}
}
