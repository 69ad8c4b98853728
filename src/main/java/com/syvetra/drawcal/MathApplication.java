/*
 * Initialises SystemUtil with the application object when the app process starts.
 */
package com.syvetra.drawcal;

import android.app.Application;

import com.garsaria.base.util.SystemUtil;

public class MathApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		SystemUtil.init(this);
	}
}
