/*
 * Base fragment for plugin pages. onCreate sets a default page name and runs onViewInit once per
 * instance, where subclasses build their view with setContentView. That view is what onCreateView
 * returns, and it is detached from its parent in onDestroyView so it can be reused. Inflation uses
 * the plugin's package context once setPluginContext has been called, and the page name is
 * reported to Statics on resume and pause.
 */
package com.garsaria.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsaria.base.share.Statics;

public class PluginFragment extends Fragment {
	private PluginContext mContext;
	private View mContentView;
	private boolean mViewInit = false;
	private boolean mCallOnInitView = false;
	private String mPageName;

	protected void setPluginContext(PluginContext context) {
		mContext = context;
	}
	
	public Context getPackageContext() {
		return mContext.getPackageContext();
	}
	
	public PluginContext getPluginContext() {
		return mContext;
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		if (mContext == null) {
			System.err.println("plugin running in alone mode");
			return super.getLayoutInflater(savedInstanceState);
		} else {
			return LayoutInflater.from(getPackageContext());
		}
	}

	public void setContentView(View view) {
		mContentView = view;
	}

	public void setContentView(int layoutId) {
		// The view is inflated with no parent, and the fragment's container attaches it when
		// onCreateView returns it.
		View view = getLayoutInflater(null).inflate(layoutId, null);
		setContentView(view);
	}

	public View getContentView() {
		return mContentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set default page name for every fragment
		setPageName(this.getClass().getSimpleName());

		// mViewInit keeps onViewInit to one run per instance, so the view built there survives
		// later onCreate calls instead of being rebuilt.
		if(!mViewInit)
		{
			onViewInit(savedInstanceState);
			// The flag is set only by this base onViewInit, so an override that skips super makes
			// onCreate throw IllegalMonitorStateException.
			if(!mCallOnInitView)
				throw new IllegalMonitorStateException("you must call super for thie method:onViewInit");
			mViewInit = true;
		}
	}
	
	protected void onViewInit(Bundle savedInstanceState)
	{
		mCallOnInitView = true;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mContentView;
	}

	public View findViewById(int id) {
		if (mContentView == null) {
			throw new IllegalStateException("cannot call this method before you setContentView");
		}
		return mContentView.findViewById(id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mContentView != null){
			try {
				ViewGroup parent = (ViewGroup) mContentView.getParent();
				if(parent != null) parent.removeView(mContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mContentView != null) mContentView.requestFocus();
		// mPageName is the class's simple name unless a subclass changed it after super.onCreate,
		// as FunctionDrawer3DFragment does.
		Statics.onPageStart(mPageName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Statics.onPageEnd(mPageName);
	}
	
	public void setPageName(String pageName) {
		mPageName = pageName;
	}
	
	public String getPageName() {
		return mPageName;
	}
}
