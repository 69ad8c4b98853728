/*
 * Shows a popup form that turns each EditText in a table layout into a double value keyed by the
 * field's tag. The constructor wraps the inflated layout in a FrameLayout and wires the OK and
 * cancel buttons to onClick, and showAtCenter sizes the popup to a parent view. On OK,
 * getInputData refills one shared Bundle, and only when every field parses is that Bundle handed
 * to the OnFormSubmitListener before the popup dismisses.
 */
package com.garsaria.drawer.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.garsaria.drawer.R;

public class FormInputDialog extends PopupWindow implements View.OnClickListener{
	
	private ViewGroup mContentView;
	private Bundle mData = new Bundle();
	private Context mContext;
	private OnFormSubmitListener mOnFormSubmitListener;
	
	/**
	 * The layout must contain fd_bt_ok and fd_bt_cancel, because both are looked up and given this
	 * as their click listener without a null check.
	 */
	public FormInputDialog(Context context,int tableLayout) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		Drawable bg = new ColorDrawable(0xffffff);
		setBackgroundDrawable(bg);
		setTouchable(true);
		setFocusable(true);
		
		mContentView = new FrameLayout(mContext);
		mContentView.setBackgroundColor(0x101010);
		
		View child = View.inflate(mContext, tableLayout, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Centring the form inside the frame matters once showAtCenter stretches the popup to the
		// parent's full size.
		lp.gravity = Gravity.CENTER;
		
		mContentView.addView(child,lp);
		setContentView(mContentView);
		View ok = mContentView.findViewById(R.id.fd_bt_ok);
		View cancel = mContentView.findViewById(R.id.fd_bt_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	public void showAtCenter(View parent)
	{
		setWidth(parent.getWidth());
		setHeight(parent.getHeight());
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(R.id.fd_bt_ok == id){
			// A parse failure returns false, so the popup stays open and the user can correct the
			// field.
			if(getInputData())
			{
				if(mOnFormSubmitListener != null)
				{
					// The listener receives this dialog's own Bundle, which the next OK press
					// clears and refills, so a kept reference sees those later changes.
					mOnFormSubmitListener.OnFormSubmit(this,mData);
				}
				dismiss();
			}
		}else if(R.id.fd_bt_cancel == id){
			dismiss();
		}
	}

	/**
	 * Clears the bundle first so keys from an earlier submission do not linger, then walks every
	 * row of fd_form; each child of fd_form must be a TableRow and each EditText tag a String key.
	 * For tag "a" with text "2.5" it stores putDouble("a", 2.5). Empty or non-numeric text makes
	 * Double.valueOf throw, a toast shows the text, and it returns false at that first bad field,
	 * with earlier fields already stored.
	 */
	private boolean getInputData() {
		mData.clear();
		TableLayout tab = (TableLayout) mContentView.findViewById(R.id.fd_form);
		for(int i = 0;i < tab.getChildCount();i++)
		{
			TableRow row = (TableRow) tab.getChildAt(i);
			for(int j = 0;j < row.getChildCount();j++)
			{
				View v = row.getChildAt(j);
				if(v instanceof EditText){
					EditText t = (EditText) v;
					String key = (String) t.getTag();
					String value = t.getText().toString();
					try {
					    Double dv = Double.valueOf(value);
					    mData.putDouble(key, dv);
					} catch (Exception e) {
						Toast.makeText(mContext, "错误的数字格式："+value, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		return true;
	}

	public void setOnFormSubmitListener(OnFormSubmitListener l) {
		mOnFormSubmitListener = l;
	}
	
	public interface OnFormSubmitListener
	{
		public void OnFormSubmit(FormInputDialog dialog, Bundle bundle);
	}
}
