/*
 * Stand-in for the analytics SDK, which is not to be had here. It keeps and logs what it is told
 * and sends nothing anywhere; the feedback page is a plain dialog whose text is kept the same way.
 */
package com.mobclick.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final List<String> sRecords = new ArrayList<String>();

	private static void record(String what) {
		sRecords.add(what);
		Log.i(TAG, what);
	}

	public static List<String> getRecords() {
		return sRecords;
	}

	public static void onError(Context context) {
		record("onError " + context.getClass().getSimpleName());
	}

	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		record("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		record("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("onPageEnd " + page);
	}

	public static void openFeedbackActivity(Context context) {
		final EditText text = new EditText(context);
		new AlertDialog.Builder(context).setTitle("反馈").setView(text)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						record("feedback " + text.getText());
					}
				}).setNegativeButton("取消", null).show();
	}
}
