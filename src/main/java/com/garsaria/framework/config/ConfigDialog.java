/*
 * A settings dialog that copies Config into its controls when shown and writes them back when
 * dismissed, always through the Config singleton. The constructor inflates the layout, finds the
 * controls once, and registers the dialog as its own show, dismiss and click listener. Every way
 * of closing it, including both buttons and the back key, runs onDismiss, which applies the
 * choices through Config's setters and then persists them.
 */
package com.garsaria.framework.config;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.garsaria.drawer.R;
import com.garsaria.framework.PluginContainer;

/**
 * 设置主界面
 */
public class ConfigDialog extends Dialog implements DialogInterface.OnDismissListener,
	DialogInterface.OnShowListener, View.OnClickListener {

    private PluginContainer mPluginContainer;

    private RadioButton rb_arc;
    private RadioButton rb_degree;
    private RadioButton rb_theme_default;
    private RadioButton rb_theme_dark;
    private CheckBox cb_screenon;
    private CheckBox cb_vibrate;

    private static final String appUrl = "http://www.anzhi.com/soft_1333116.html";
    private static final String appDescription = "";

    public ConfigDialog(PluginContainer context) {
	super(context, R.style.dialog_style);
	this.mPluginContainer = context;
	// The content view must be set before the findViewById calls below can find anything.
	setContentView(com.garsaria.ui.R.layout.setting);
	setOnShowListener(this);
	setOnDismissListener(this);
	// 设置监听器
	Button bt_about = (Button) findViewById(com.garsaria.ui.R.id.bt_about);
	bt_about.setOnClickListener(this);
	Button bt_close = (Button) findViewById(R.id.bt_close);
	bt_close.setOnClickListener(this);

	// 查找控件
	rb_arc = (RadioButton) findViewById(com.garsaria.ui.R.id.arcmode);
	rb_degree = (RadioButton) findViewById(com.garsaria.ui.R.id.degreemode);
	rb_theme_default = (RadioButton) findViewById(com.garsaria.ui.R.id.fr_theme_defalult);
	rb_theme_dark = (RadioButton) findViewById(com.garsaria.ui.R.id.fr_theme_dark);
	cb_screenon = (CheckBox) findViewById(com.garsaria.ui.R.id.screenOn);
	cb_vibrate = (CheckBox) findViewById(com.garsaria.ui.R.id.vibrate);
    }

    /**
     * 当对话弹窗关闭时
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
	// Runs on every dismissal, so closing through the about button also saves.
	saveConfig();
    }

    /**
     * 保存配置
     */
    private void saveConfig() {
	// If neither radio button is checked, the stored converter name is left unchanged.
	if (rb_arc.isChecked()) {
	    Config.getConfig(getContext()).setAngleConverterName(
		    "RadianConverter");
	}

	if (rb_degree.isChecked()) {
	    Config.getConfig(getContext()).setAngleConverterName(
		    "DegreeConverter");
	}

	if (rb_theme_default.isChecked()) {
	    // setTheme applies the theme immediately through ThemeManager, even when it has not
	    // changed.
	    Config.getConfig(getContext()).setTheme(Config.THEME_DEFAULT);
	}

	if (rb_theme_dark.isChecked()) {
	    Config.getConfig(getContext()).setTheme(Config.THEME_DARK);
	}

	// This acquires or releases the wake lock right away, not only when the values are saved.
	Config.getConfig(getContext()).setScreenOn(cb_screenon.isChecked());

	Config.getConfig(getContext()).setVibrate(cb_vibrate.isChecked());

	// Persisting comes last so the file gets the values just applied.
	Config.getConfig(getContext()).saveConfig();
    }

    /**
     * 当对话框显示时，把配置加载到控件上。控件查找工作已经在构造函数中完成。
     */
    @Override
    public void onShow(DialogInterface dialog) {
	// 设置角度转换模式
	if (Config.getConfig(getContext()).getAngleConverterName()
		.equals("RadianConverter")) {
	    rb_arc.setChecked(true);
	}
	if (Config.getConfig(getContext()).getAngleConverterName()
		.equals("DegreeConverter")) {
	    rb_degree.setChecked(true);
	}

	// 设置主题
	if (Config.getConfig(getContext()).getTheme() == Config.THEME_DEFAULT) {
	    rb_theme_default.setChecked(true);
	}
	if (Config.THEME_DARK == Config.getConfig(getContext()).getTheme()) {
	    rb_theme_dark.setChecked(true);
	}

	// 设置常亮
	cb_screenon.setChecked(Config.getConfig(getContext()).isScreenOn());
	// 设置震动
	cb_vibrate.setChecked(Config.getConfig(getContext()).isVibrate());

    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	if (id == com.garsaria.ui.R.id.bt_about) {
	    // The about dialog is shown first; the dismiss that follows still triggers saveConfig.
	    mPluginContainer.showAboutDialog();
	    this.dismiss();
	} else if (id == R.id.bt_close) {
	    this.dismiss();
	}
    }
}
