/*
 * Wraps a caller-supplied view in a dialog with no title bar, using the app's Dialog style unless
 * a theme id is passed. When a width and height are given, they become the content view's layout
 * params, and the cancellable flag decides whether the back key may close the dialog.
 */
package com.example.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vlink.fablif.R;

public class CustomLoader extends Dialog {
	
	/**
	 * Starts as true, and the constructor that takes only a context and a view never changes it,
	 * so that dialog can always be backed out of.
	 */
	boolean isCancellable = true;
	
	public CustomLoader(Context context, View view) {

		super(context,R.style.Dialog);
		// Android requires window features to be requested before any content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
	}
	
	public CustomLoader(Context context, View view,int lpw,int lph)
	{
		this(context, view, lpw, lph, true);
	}
	
	
	public CustomLoader(Context context, View view,int lpw,int lph,boolean cancellable) {

		super(context,R.style.Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view,new ViewGroup.LayoutParams(lpw, lph));
		isCancellable = cancellable;
	}
	
	public CustomLoader(Context context, View view,int lpw,int lph,boolean cancellable,int theme) {

		super(context,theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view,new ViewGroup.LayoutParams(lpw, lph));
		isCancellable = cancellable;
	}
	
	@Override
	public void onBackPressed() {
		// When false, back presses are ignored. Touches outside the dialog are handled separately,
		// through setCanceledOnTouchOutside.
		if(isCancellable)
			super.onBackPressed();
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
}
