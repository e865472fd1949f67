package com.example.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports the soft keyboard opening and closing, seen as its height shrinking
 * or growing at an unchanged width (the window must resize for the keyboard).
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout {

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}

	private SoftKeyboardVisibilityChangeListener mListener;

	public SoftKeyboardHandledRelativeLayout(Context context) {
		super(context);
	}

	public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		if (h < oldh) {
			mListener.onSoftKeyboardShow();
		} else {
			mListener.onSoftKeyboardHide();
		}
	}
}
