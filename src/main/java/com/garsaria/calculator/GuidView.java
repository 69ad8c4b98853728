/*
 * An overlay that shows a tip and hides itself when its ok view is clicked. show makes the view
 * visible and sets the tip text, taken either from a string resource or from a plain string.
 * dismiss sets the view to GONE and then notifies the single registered OnDismissListener, if
 * there is one.
 */
package com.garsaria.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GuidView extends FrameLayout {
	
	private OnDismissListener mOnDismissListener;
	private TextView mTipText;

	public GuidView(Context context,AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated as children of this FrameLayout before initView runs, so that
		// findViewById can find the ok view and the tip text.
		LayoutInflater.from(getContext()).inflate(R.layout.cc_guide_layout, this, true);
		initView();
	}
	
	private void initView(){
		View okView = findViewById(R.id.cc_ok);
		mTipText = (TextView) findViewById(R.id.cc_guid_tip_text);
		okView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void show(int resId){
		String tip = getContext().getResources().getString(resId);
		show(tip);
	}
	
	public void show(String tip){
		setVisibility(View.VISIBLE);
		mTipText.setText(tip);
	}
	
	public void dismiss(){
		setVisibility(View.GONE);
		if(mOnDismissListener != null){
			mOnDismissListener.onDimiss(this);
		}
	}
	
	public void setOnDismissListener(OnDismissListener listener){
		mOnDismissListener = listener;
	}
	
	public static interface OnDismissListener{
		void onDimiss(GuidView guid);
	}

}
