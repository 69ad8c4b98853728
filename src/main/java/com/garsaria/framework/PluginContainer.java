/*
 * The host activity that starts the plugin system and shows plugin pages. onCreate sets up shared
 * windows, statistics, config and the data store, then has PluginManager load installed plugins
 * and invoke the main plugin, logging each stage's duration under the tag test. Plugins reach the
 * dialogs, config and fragment area through PluginContextImpl, which forwards to the public
 * methods here. Pages are shown in fw_ll_container, and with an empty back stack the back key
 * needs a second press before the app exits.
 */
package com.garsaria.framework;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.syvetra.drawcal.R;
import com.garsaria.base.DataStore;
import com.garsaria.base.share.Statics;
import com.garsaria.framework.config.Config;
import com.garsaria.framework.config.ConfigDialog;
import com.garsaria.framework.download.PluginDownloader;
import com.garsaria.ui.dialog.AboutDialog;
import com.garsaria.ui.dialog.ConstantSelectWindow;
import com.garsaria.ui.dialog.FormulaEditWindow;
import com.garsaria.ui.dialog.FormulaSelectWindow;
import com.garsaria.ui.dialog.FunctionInputWindow;
import com.garsaria.ui.dialog.HelpDialog;
import com.garsaria.ui.dialog.SocialShare;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class PluginContainer extends FragmentActivity {
	/**
	 * This is the plugin id invoked at startup, so it supplies the first page shown.
	 */
	private static final String MAIN_PLUGIN = "com.garsaria.calculator";
	private Config mConfig;
	private ConfigDialog mConfigDialog ;
	private HelpDialog mHelpDialg;
	private AboutDialog mAboutDialog;
	private Map<String, PluginFragment> mFragments = new HashMap<String, PluginFragment>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the support FragmentManager's mDestroyed flag is false
		// again before fragments are added.
		resetCreateFlag();
		// Plugin fragments are not restored: they need the plugin context that invokePlugin gives
		// them, so a recreated container invokes its main plugin again.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fw_plugin_container_activity);
		long t = System.currentTimeMillis();
		// This runs before any plugin is loaded or invoked, so the windows, Statics, config and
		// DataStore exist by the time plugin code runs.
		initCoreComponent();
		Log.i("test", "initCoreComponet time="+(System.currentTimeMillis() - t));
		
		t = System.currentTimeMillis();
		PluginManager.getInstance(this).loadInstallPlugin();
		Log.i("test", "loadPlugin time="+(System.currentTimeMillis() - t));
		
		t = System.currentTimeMillis();
		PluginManager.getInstance(this).invokePlugin(MAIN_PLUGIN);
		Log.i("test", "invokePlugin time="+(System.currentTimeMillis() - t));
		
		t = System.currentTimeMillis();
	}
	
	private void initCoreComponent() {
		long t = System.currentTimeMillis(); 
		Statics.init(this);
		Statics.update(this);
		SocialShare.create(this);
		Log.i("test", "initStatics time="+(System.currentTimeMillis() - t));
		
		t = System.currentTimeMillis();
		ConstantSelectWindow.create(this);
		ConstantSelectWindow.loadConstant();
		FormulaSelectWindow.create(this);
		FormulaSelectWindow.getInstance().loadFormula(this);
		FormulaEditWindow.create(this);
		FunctionInputWindow.create(this);
		Log.i("test", "createWindow time="+(System.currentTimeMillis() - t));
		
		t = System.currentTimeMillis();
		// The config dialog is created once here and reused by showConfigDialog, while the help
		// and about dialogs are built lazily on first request.
		mConfigDialog = new ConfigDialog(this);
		mConfig = Config.getConfig(this);
		mConfig.loadConfig();
		DataStore.init(this);
		Log.i("test", "loadConfig time="+(System.currentTimeMillis() - t));
	}

	public Config getConfig()
	{
		return mConfig;
	}
	
	public void showConfigDialog()
	{
		mConfigDialog.show();
	}
	
	public void showHelpDialog()
	{
		if(mHelpDialg == null)
			mHelpDialg = new HelpDialog(this);
		mHelpDialg.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showAboutDialog() {
		if(mAboutDialog == null)
			mAboutDialog = new AboutDialog(this);
		mAboutDialog.show();
	}
	
	/**
	 * Binds the plugin context to the fragment before the transaction, so its onCreate inflates
	 * with the plugin's package context, then replaces the container content with a fade. The
	 * first page is not put on the back stack: when getFragments is null or empty, the back-stack
	 * count stays 0 and onKeyUp's exit logic applies. Each later page adds one entry that back
	 * pops, and commitAllowingStateLoss lets the commit proceed even after state has been saved.
	 */
	public void showFragment(PluginContext context,PluginFragment fragment)
	{
		if(fragment != null){
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragment.setPluginContext(context);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,android.R.anim.fade_in, android.R.anim.fade_out);
			ft.replace(R.id.fw_ll_container, fragment);
			if(fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0)
				ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Uses reflection to clear mDestroyed on the support FragmentManagerImpl; failures are only
	 * logged and leave the flag unchanged.
	 */
	public void resetCreateFlag() {
		try {
			Class cls = Class.forName("android.support.v4.app.FragmentManagerImpl");
			Field f = cls.getDeclaredField("mDestroyed");
			f.setAccessible(true);
			FragmentManager fm = getSupportFragmentManager();
			f.set(fm, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the activity is torn down, the downloader is released and PluginManager's install
		// receiver is unregistered.
		PluginDownloader.getInstance(this).onDestroy();
		PluginManager.getInstance(this).unregisterPluginInstallReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statics tracks the activity's resume and pause here, while PluginFragment reports
		// individual pages.
		Statics.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Statics.onPause(this);
	}
	
	private long mTimeLastPressBack = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// This only applies when no fragment is on the back stack; otherwise back falls through to
		// the default handling, which pops a page.
		if(keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0){
			// Two presses within 1000 ms exit. For example, a press at t=5000 records the time and
			// shows a toast; a second at t=5600 gives 600 < 1000 and exits, whereas one at t=6200
			// only restarts the wait.
			if(System.currentTimeMillis() - mTimeLastPressBack < 1000){	
				onDestroy();
				System.exit(0);
				
			}
			else
			{
				mTimeLastPressBack = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		}
		return super.onKeyUp(keyCode, event);
	}

	
}
