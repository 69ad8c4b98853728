/*
 * Base type for a plugin entry class: subclasses implement the lifecycle callbacks and reach host
 * services through the PluginContext given by setPluginContext, and getPluginContext returns null
 * until that call.
 */
package com.garsaria.framework;

public abstract class Plugin {
	private PluginContext mContext;
	protected void setPluginContext(PluginContext context) {
		mContext = context;
	}
	
	public PluginContext getPluginContext() {
		return mContext;
	}
	
	public abstract void onInstall();

	public abstract void onUninstall();

	public abstract void onStop();

	public abstract void onStart();

	public abstract void onCreate();

	public abstract void onResume();

	public abstract void onExist();

}
