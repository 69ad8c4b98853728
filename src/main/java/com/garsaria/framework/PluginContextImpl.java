/*
 * Implements PluginContext by forwarding every operation to one PluginContainer, with plugin
 * invocation going through the PluginManager instance obtained for that container.
 */
package com.garsaria.framework;

import android.app.Activity;
import android.content.Context;

import com.garsaria.framework.config.Config;

public class PluginContextImpl extends PluginContext {
	private PluginContainer mPluginContainer;
	public PluginContextImpl(PluginContainer pluginContainer, Context context,PluginInfo info) {
		super(context, info);
		mPluginContainer = pluginContainer;
	}

	@Override
	public void showFragment(PluginFragment fragment) {
		// Passes itself along, so the shown fragment is bound to this plugin's context and
		// inflates with its package context.
		mPluginContainer.showFragment(this, fragment);
	}

	public void invokePlugin(String pluginId) {
		PluginManager.getInstance(mPluginContainer).invokePlugin(pluginId);
	}

	@Override
	public Activity getPluginContainer() {
		return mPluginContainer;
	}

	@Override
	public Config getConifg() {
		return mPluginContainer.getConfig();
	}

	@Override
	public void showConfigDialog() {
		mPluginContainer.showConfigDialog();
	}

	@Override
	public void showHelpDialog() {
		mPluginContainer.showHelpDialog();
	}

	@Override
	public void showAboutDialog() {
		mPluginContainer.showAboutDialog();
	}

}
