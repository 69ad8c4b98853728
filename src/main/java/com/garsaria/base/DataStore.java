/*
 * Answers whether a preference key is being seen for the first time, using a private "config"
 * preferences file; init must run first because sp stays null until then.
 */
package com.garsaria.base;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {
	private static final String SP_NAME="config";
	private static final String SPKEY_APP="com.garsaria.app";
	
	private static SharedPreferences sp;
	
	public static void init(Context context){
		sp=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static boolean  firstUse(String key){
		boolean value=false;
		if(!sp.contains(key)){
			SharedPreferences.Editor e=sp.edit();
			e.putBoolean(key, false);
			// commit writes synchronously, so the key is stored before true is returned and every
			// later check returns false.
			e.commit();
			value=true;
		}
		return value;
	}
	
	public static boolean firstUseApp(){
		return firstUse(SPKEY_APP);
	}
}
