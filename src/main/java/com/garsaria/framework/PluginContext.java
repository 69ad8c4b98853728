/*
 * A plugin uses this handle to reach its package context, its PluginInfo and the host's services.
 * The abstract operations show fragments, invoke other plugins and open the host's dialogs and
 * config, and PluginContextImpl forwards each of them to the PluginContainer.
 */
package com.garsaria.framework;

import android.app.Activity;
import android.content.Context;

import com.garsaria.framework.config.Config;

public abstract class PluginContext {
	protected Context mPackageContext;
	protected PluginInfo mPluginInfo;
	public PluginContext(Context context,PluginInfo pi)
	{
		mPackageContext = context;
		mPluginInfo = pi;
	}
	
	public PluginInfo getPluginInfo()
	{
		return mPluginInfo;
	}
	
	public Context getPackageContext()
	{
		return mPackageContext;
	}
	
	public abstract void showFragment(PluginFragment fragment);
	public abstract void invokePlugin(String pluginId);
	public abstract Activity getPluginContainer();
	public abstract Config getConifg();
	public abstract void showConfigDialog();
	public abstract void showHelpDialog();
	public abstract void showAboutDialog();

}
