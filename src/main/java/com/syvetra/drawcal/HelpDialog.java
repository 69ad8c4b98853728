/*
 * Shows the help page bundled in the app's assets in a WebView inside a titled dialog.
 */
package com.syvetra.drawcal;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

public class HelpDialog extends Dialog 
{
	public HelpDialog(Context context)
	{
		super(context);
		this.setContentView(R.layout.helpdialog);
		this.setTitle("使用帮助");
		
		WebView webview = (WebView)this.findViewById(R.id.webView);
		webview.loadUrl("file:///android_asset/help.html");  //加载assets/help.html文件
	}
}
