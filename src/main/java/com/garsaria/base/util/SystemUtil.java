package com.garsaria.base.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class SystemUtil {

	private static Application sApplication;

	/**
	 * Called once from the Application, before any activity starts.
	 */
	public static void init(Application application) {
		sApplication = application;
	}

	public static Application getApplication() {
		// Null until init has run.
		return sApplication;
	}

	/**
	 * Hands the apk at path to the system installer.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Starting an activity from a context that is not an activity, such as the Application,
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
