/*
 * Creates the drawer fragment in onCreate and shows it through the plugin context in onStart; the
 * other lifecycle hooks do nothing.
 */
package com.garsaria.drawer;

import com.garsaria.framework.Plugin;

public class FunctionDrawerPlugin extends Plugin {
    private FunctionDrawerFragment mFragment;

    @Override
    public void onInstall() {
        
    }

    @Override
    public void onCreate() {
        mFragment = new FunctionDrawerFragment();
    }

    @Override
    public void onStart() {
        // This relies on onCreate having run first; otherwise mFragment is still null.
        getPluginContext().showFragment(mFragment);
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
    public void onUninstall() {
    }

}
