package com.example.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vlink.fablif.R;

/**
 * Dialog with no title bar whose content is the given view, sized lpw x lph. Back press dismisses
 * it only while isCancellable is true.
 */
public class CustomDialog extends Dialog {

	boolean isCancellable = true;

	public CustomDialog(Context context, View view, int lpw, int lph, boolean cancellable) {
		super(context, R.style.Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view, new ViewGroup.LayoutParams(lpw, lph));
		isCancellable = cancellable;
	}

	@Override
	public void onBackPressed() {
		if (isCancellable)
			super.onBackPressed();
	}
}
