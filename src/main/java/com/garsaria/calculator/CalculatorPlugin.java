/*
 * Plugin entry point whose only active lifecycle step is onStart, which asks the plugin context to
 * show a new MainFragment; every other callback is empty.
 */
package com.garsaria.calculator;

import com.garsaria.framework.Plugin;

public class CalculatorPlugin extends Plugin {

	@Override
	public void onCreate() {

	}

	@Override
	public void onStart() {
		getPluginContext().showFragment(new MainFragment());
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onExist() {

	}

	@Override
	public void onInstall() {

	}

	@Override
	public void onUninstall() {

	}

}
