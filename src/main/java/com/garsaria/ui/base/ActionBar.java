/*
 * Wraps an inflated bar layout so callers can set its title, toggle its visibility and swap the
 * view inside its container child. Both child views are looked up once in the constructor, so the
 * layout must carry both ids.
 */
package com.garsaria.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaria.ui.R;

public class ActionBar {

	private ViewGroup mActionBarView;
	private ViewGroup mActionBarContainer;
	private TextView mTitleView;
	private Context mContext;

	public ActionBar(Context context, ViewGroup actionBarView) {
		this.mContext = context;
		mActionBarView = actionBarView;
		mActionBarContainer = (ViewGroup) actionBarView.findViewById(R.id.ui_actionbar_container);
		mTitleView = (TextView) actionBarView.findViewById(R.id.ui_title);
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	public void hide(){
		mActionBarView.setVisibility(View.GONE);
	}
	
	public void show(){
		mActionBarView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears the container first, so each call replaces whatever custom view was there before.
	 */
	public void setCustomView(View customView){
		mActionBarContainer.removeAllViews();
		mActionBarContainer.addView(customView );
	}
	
	public void setCustomView(int resId){
		setCustomView(View.inflate(mContext, resId, null));
	}
	
	public View getTitleView(){
		return mTitleView;
	}
	
	public View findViewById(int id){
		return mActionBarView.findViewById(id);
	}
}
