/*
 * DialogFragment counterpart of PluginFragment for plugin dialogs. Its layout inflater is built
 * from the plugin's package context when a PluginContext is set, and from the host otherwise. The
 * content view is made once through setContentView and returned from onCreateView each time, so it
 * must be set before the fragment creates its view.
 */
package com.garsaria.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PluginDialogFragment extends DialogFragment{
	private PluginContext mContext;
	private View mContentView;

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
		// Without a plugin context, the fragment falls back to the host inflater and prints that
		// it runs alone.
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
		View view = getLayoutInflater(null).inflate(layoutId, null);
		setContentView(view);
	}

	public View getContentView() {
		return mContentView;
	}

	public View findViewById(int id) {
		if (mContentView == null) {
			throw new IllegalStateException("cannot call this method before you setContentView");
		}
		return mContentView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mContentView != null) mContentView.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the retained view from its old parent lets onCreateView hand the same view
		// back later, since a View that still has a parent cannot be added to another.
		if(mContentView != null){
			try {
				ViewGroup parent = (ViewGroup) mContentView.getParent();
				if(parent != null) parent.removeView(mContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
