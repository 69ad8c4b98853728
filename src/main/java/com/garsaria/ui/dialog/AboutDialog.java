/*
 * Dialog that shows the app's version name and closes from its close button. The version is read
 * from PackageManager when the dialog is built.
 */
package com.garsaria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsaria.ui.R;

public class AboutDialog extends Dialog implements View.OnClickListener {
	private Button bt_close;
	private TextView tv_version;
	private Context context;

	public AboutDialog(Context context) {
		super(context, R.style.dialog_style);
		this.context = context;
		
		setContentView(R.layout.ui_about_dialog);

		bt_close = (Button) findViewById(R.id.bt_close);
		bt_close.setOnClickListener(this);
		
		tv_version = (TextView) findViewById(R.id.tv_version);
		// append keeps the label's existing text from the layout and adds the version after it.
		tv_version.append(getVersion());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.bt_close == id) {
			this.dismiss();
		}
	}

	private String getVersion() {
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String version = "未知";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

}
