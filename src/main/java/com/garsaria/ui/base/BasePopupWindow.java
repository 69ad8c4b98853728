/*
 * Popup base that sizes to its content, takes focus and touch, and remembers its content view so
 * findViewById and getContentView work on it.
 */
package com.garsaria.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {

	private Context mContext;
	private View mContentView;

	public BasePopupWindow(Context context) {
		super(context);
		mContext = context;

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		// The alpha byte is zero, so the background is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0x00ffffff));
	}

	public void setContentView(int layoutResID) {
		mContentView = View.inflate(mContext, layoutResID, null);
		// Routes through the override below, so both setContentView paths leave mContentView
		// pointing at the view being shown.
		setContentView(mContentView);
	}

	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);
		this.mContentView = contentView;
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	public Context getContext() {
		return mContext;
	}

	public void showAtCenter(Activity activity) {
		// Anchors on the Activity's content root with centre gravity and zero offsets.
		showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}

}
