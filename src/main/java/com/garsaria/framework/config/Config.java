/*
 * Holds the app's settings in one process-wide instance backed by the SharedPreferences file named
 * by CONFIG_NAME. The constructor sets in-memory defaults. loadConfig then overlays stored values
 * through the setters, so the screen wake lock and the theme take effect as they load. saveConfig
 * writes the angle converter, screen-on, vibrate and theme values; validateNum is not persisted.
 * isFirst, getBoolean and putBoolean store other flags in the same file.
 */
package com.garsaria.framework.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.garsaria.drawer.R;
import com.garsaria.math.angle.AngleConverter;
import com.garsaria.math.angle.AngleConverterFactory;
import com.garsaria.ui.theme.ThemeManager;

/**
 * 配置
 */
public class Config {
    /**
     * 配置文件的名称
     */
    private static final String CONFIG_NAME = "config";
    // 两种主题
    // 默认主题
    public static final int THEME_DEFAULT = 0;
    // 黑暗主题
    public static final int THEME_DARK = 1;

    /**
     * 获得其实例
     * 
     * @param context
     *            建议使用Application Context
     */
    public static Config getConfig(Context context) {
	// The context passed on the first call is kept for the life of the instance; later callers'
	// contexts are ignored.
	if (config == null) {
	    config = new Config(context);
	}
	return config;
    }

    /**
     * 单例 Singleton模式
     */
    private Config(Context context) {
	this.context = context;
	// The defaults are in place before any stored value is read, so loadConfig can fall back on
	// them.
	loadDefaultConfig();
	sp = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    private static Config config;
    /**
     * 上下文，设置保持常亮时使用WakeLock，需要获得系统服务
     */
    private Context context;
    /**
     * 角度转换器，默认转成角度
     */
    private String angleConverter;
    /**
     * 字符串保留的有效位数，默认10
     */
    private int validateNum;
    /**
     * 各主题对应的资源
     */
    private int[] mThemeResId = new int[] { R.xml.ui_default_theme,
	    com.garsaria.ui.R.xml.ui_dark_theme };
    /**
     * Index into mThemeResId: THEME_DEFAULT is 0 and THEME_DARK is 1.
     */
    private int theme;
    /**
     * 系统持久化配置工具
     */
    private SharedPreferences sp;
    /**
     * 屏幕是否保持常亮
     */
    private boolean screenOn;
    /**
     * 保持常亮使用的WakeLock
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * 按键时是否震动
     */
    private boolean vibrate;

    /**
     * 加载默认配置
     */
    public void loadDefaultConfig() {
	angleConverter = "DegreeConverter";
	validateNum = 10;
	screenOn = false;
	vibrate = false;
	theme = THEME_DEFAULT;
    }

    /**
     * 返回角度转换器
     */
    public AngleConverter getAngleConverter() {
	// Loads the factory class; the converter is looked up by name alone.
	AngleConverterFactory.class.getClassLoader();
	return AngleConverterFactory.getAngleConverter(angleConverter);
    }

    /**
     * 设置角度转换器名称
     */
    public void setAngleConverterName(String angleConverter) {
	this.angleConverter = angleConverter;
    }

    /**
     * 获得上角度转换器名称
     */
    public String getAngleConverterName() {
	return angleConverter;
    }

    /**
     * 是否保持常亮
     * 
     * @return true: 保持常亮 false：关闭常亮
     */
    public boolean isScreenOn() {
	return screenOn;
    }

    /**
     * 设置保持常亮
     * 
     * @param screenOn
     */
    public void setScreenOn(boolean screenOn) {
	this.screenOn = screenOn;
	// 保持常亮
	if (mWakeLock == null) {
	    PowerManager pm = (PowerManager) context
		    .getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(
		    PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
	    // Without reference counting, one release undoes any number of acquires, so repeated true
	    // calls hold the lock only once.
	    mWakeLock.setReferenceCounted(false);
	}
	if (screenOn) {
	    mWakeLock.acquire();
	} else {
	    mWakeLock.release();
	}
    }

    /**
     * 是否震动
     */
    public boolean isVibrate() {
	return vibrate;
    }

    /**
     * 设置震动
     * 
     * @param vibrate
     */
    public void setVibrate(boolean vibrate) {
	this.vibrate = vibrate;
    }

    /**
     * 获得有效位数
     */
    public int getValidateNum() {
	return validateNum;
    }

    /**
     * 设置有效位数
     * 
     * @param validateNum
     */
    public void setValidateNum(int validateNum) {
	this.validateNum = validateNum;
    }

    /**
     * 设置主题
     * 
     * @param theme
     *            主题编号
     */
    public void setTheme(int theme) {
	this.theme = theme;
	// theme is used as an array index, so a value other than 0 or 1 throws here after the field is
	// already set.
	ThemeManager.getInstance().applyTheme(context, mThemeResId[theme]);
    }

    /**
     * 获得主题
     */
    public int getTheme() {
	return theme;
    }

    /**
     * 保存配置。
     */
    public void saveConfig() {
	SharedPreferences.Editor edit = sp.edit();
	edit.putString("angleConverter", angleConverter);
	edit.putBoolean("screenon", screenOn);
	edit.putBoolean("vibrate", vibrate);
	edit.putInt("theme", theme);
	// commit writes synchronously before returning.
	edit.commit();
    }

    /**
     * 加载配置文件
     */
    public void loadConfig() {
	// Each missing key falls back to the current field value, which is the default right after
	// construction.
	setAngleConverterName(sp.getString("angleConverter", angleConverter));
	setScreenOn(sp.getBoolean("screenon", screenOn));
	setVibrate(sp.getBoolean("vibrate", vibrate));
	// The theme falls back to THEME_DEFAULT rather than the current field, and setTheme reapplies
	// it on every load.
	setTheme(sp.getInt("theme", THEME_DEFAULT));
    }

    /**
     * 这是否是第一次运行
     * 
     * @param key
     *            应用程序的标识
     * @return true：第一次运行，从来没有运行过。
     */
    public boolean isFirst(String key) {
	// Read-then-clear: the first call for a key returns true, and every later call returns false.
	boolean isFirst = sp.getBoolean(key, true);
	SharedPreferences.Editor edit = sp.edit();
	edit.putBoolean(key, false);
	edit.commit();
	return isFirst;
    }

    public boolean getBoolean(String key, boolean defValue) {
	return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
	SharedPreferences.Editor edit = sp.edit();
	edit.putBoolean(key, value);
	edit.commit();
    }

}
