/*
 * Queues plugin APK downloads with the system DownloadManager and installs each one when it
 * finishes. startDownload records every queued URL so the same URL is not queued twice while it is
 * pending. The completion receiver, registered in the constructor, looks the finished download up
 * by ID, hands a successful file to SystemUtil.installApk, and frees the URL on success or
 * failure. onDestroy must be called to unregister that receiver.
 */
package com.garsaria.framework.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garsaria.base.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class PluginDownloader {
	private DownloadManager mDownloadManager;
	private static PluginDownloader instance=null;
	/**
	 * Passed as the directory type to setDestinationInExternalPublicDir, so files land in that
	 * folder under public external storage.
	 */
	private String downLoadDir="/imath/";
	private Context mContext;
	/**
	 * URLs queued and not yet finished; a URL leaves the list only when its completion broadcast
	 * reports success or failure.
	 */
	private List<String> downLoadUrls=new ArrayList<String>();

	public static PluginDownloader getInstance(Context context) {
		// another context, such as a recreated container, gets its own downloader and receiver
		if (instance == null || instance.mContext != context)
			instance = new PluginDownloader(context);
		return instance;
	}

	private PluginDownloader(Context context) {
		mContext = context;
		mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		mContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));// 注册广播接收者，监听下载状态
		
	}
	@SuppressLint("NewApi")
	public void startDownload(String url,String title,String apkName) {
		// A null URL or one still in the list is ignored without queueing, so asking twice for the
		// same plugin does nothing.
		if(url!=null&&!downLoadUrls.contains(url)) {
		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		request.setTitle(title);
		request.setDescription("正在下载"+apkName);
		request.setDestinationInExternalPublicDir(downLoadDir,apkName);
		// 将下载请求加入下载队列
		mDownloadManager.enqueue(request);
		downLoadUrls.add(url);
		}
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A broadcast without an ID yields 0; if no row matches, moveToFirst is false and only
			// the cursor is closed.
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			Cursor c = mDownloadManager.query(query);
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				String apkPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				// a download that ends lets its URL go, so it may be asked for again
				String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.i("test", "apkPath="+apkPath);
					SystemUtil.installApk(mContext, apkPath);
					downLoadUrls.remove(url);
					break;
				case DownloadManager.STATUS_FAILED:
					downLoadUrls.remove(url);
					break;
				default:
				}
			}
			c.close();
		}
	};
	
	public void onDestroy(){
		mContext.unregisterReceiver(downloadReceiver);
	}
}
