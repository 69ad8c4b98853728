/*
 * Passes each call straight to MobclickAgent with the same context, activity or page name, keeping
 * no state and checking nothing, so any rule on call order, pairing or null arguments is the SDK's
 * own.
 */
package com.garsaria.base.share;

import android.app.Activity;
import android.content.Context;

import com.mobclick.android.MobclickAgent;

/**
 * The app's analytics calls, each handed to the analytics SDK.
 */
public class Statics {

	public static void init(Context context) {
		MobclickAgent.onError(context);
	}

	public static void update(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	public static void showFeedBack(Activity activity) {
		MobclickAgent.openFeedbackActivity(activity);
	}
}
