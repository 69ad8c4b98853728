/*
 * Singleton that keeps named Theme objects and the objects bound to each name, and applies each
 * theme's settings to its bound objects. Themes come from ThemeRegistry annotations at
 * construction, from bindTheme with a class, or from an XML resource whose values loadTheme writes
 * into theme fields. loadTheme(Context, int) stores the Context that every later applyTheme passes
 * to the themes, so loading should come before applying.
 */
package com.garsaria.ui.theme;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.garsaria.base.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class ThemeManager {
	
	private static final String TAG = ThemeManager.class.getSimpleName();

	/**
	 * Theme name to theme; registering the same name twice throws.
	 */
	private Map<String, Theme> mThemePool;

	/**
	 * Name-to-objects here and object-to-name below are updated together, so an object is bound
	 * under at most one name.
	 */
	private Map<String, List<Object>> mBindThemeObject;

	private Map<Object, String> mObject2ThemeName;

	/**
	 * Set only by loadTheme(Context, int); null before the first such call.
	 */
	private Context mResContext;

	private static ThemeManager instance = null;

	private ThemeManager() {
		mThemePool = new HashMap<String, Theme>();
		mBindThemeObject = new HashMap<String, List<Object>>();
		mObject2ThemeName = new HashMap<Object, String>();

		this.loadThemeRegistry();
	}

	/**
	 * Built on the first call, which also registers the ThemeRegistry themes.
	 */
	public static ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * Creates one theme per public ThemeRegistry field from its ThemeConfig; a class that fails to
	 * instantiate is logged and skipped.
	 */
	private void loadThemeRegistry() {
		Class<ThemeRegistry> themeRegistryclass = ThemeRegistry.class;
		Field[] fields = themeRegistryclass.getFields();
		if (fields == null) {
			return;
		}
		for (Field field : fields) {
			ThemeConfig config = field.getAnnotation(ThemeConfig.class);
			String name = config.name();
			Class<? extends Theme> cls = config.themeClass();
			if (name == null) {
				return;
			}
			Theme theme;
			try {
				theme = cls.newInstance();
				this.registerTheme(name, theme);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void registerTheme(String themeName, Theme theme) {
		if (this.mThemePool.containsKey(themeName)) {
			throw new IllegalStateException("the theme:" + themeName + " has already registered");
		}
		this.mThemePool.put(themeName, theme);
	}

	/**
	 * Binding an already bound object throws; reBindTheme switches instead. With a class and an
	 * unknown name, an instance is registered under the name. If that fails, the binding still
	 * happens and a later applyTheme throws ThemeNotRegistryException.
	 */
	public void bindTheme(String themeName, Class theme, Object obj) {
		if (themeName == null || obj == null) {
			return;
		}
		String bindThemeName = this.mObject2ThemeName.get(obj);
		if (bindThemeName != null) {
			throw new IllegalStateException("the view " + obj + " has already bind to the theme:"
					+ this.mObject2ThemeName.get(obj));
		}

		if (theme != null) {
			if (!this.mThemePool.containsKey(themeName)) {
				Theme tmpl;
				try {
					tmpl = (Theme) theme.newInstance();
					this.registerTheme(themeName, tmpl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		List<Object> bindObject = this.mBindThemeObject.get(themeName);
		if (bindObject == null) {
			bindObject = new ArrayList<Object>();
			mBindThemeObject.put(themeName, bindObject);
		}
		bindObject.add(obj);
		this.mObject2ThemeName.put(obj, themeName);
	}

	public void bindTheme(String themeName, Object obj) {
		this.bindTheme(themeName, null, obj);
	}

	/**
	 * Removes the object from both maps; its name's list may be left empty, which applyTheme
	 * iterates over harmlessly.
	 */
	public void unBindTheme(Object obj) {
		if (obj == null) {
			return;
		}
		String bindThemeName = this.mObject2ThemeName.get(obj);
		if (bindThemeName != null) {
			List<Object> bindObject = this.mBindThemeObject.get(bindThemeName);
			if (bindObject != null) {
				bindObject.remove(obj);
			}
		}
		this.mObject2ThemeName.remove(obj);
	}

	public void reBindTheme(String themeName, Class theme, Object obj) {
		// first unbind the origin theme
		this.unBindTheme(obj);

		// then bind new theme
		this.bindTheme(themeName, theme, obj);
	}

	public void reBindTheme(String themeName, Object obj) {
		this.reBindTheme(themeName, null, obj);
	}

	/**
	 * field is the Java field name, such as "THEME_KEYPAD", which binds to the annotated name
	 * "keypad"; an unknown field is logged and nothing is bound.
	 */
	public void bindThemeByResistryField(String field, Object obj) {
		Class<ThemeRegistry> resRegistry = ThemeRegistry.class;
		try {
			Field f;
			f = resRegistry.getField(field);
			ThemeConfig config = f.getAnnotation(ThemeConfig.class);
			this.bindTheme(config.name(), obj);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public void reBindThemeByResistryField(String field, Object obj) {
		Class<ThemeRegistry> resRegistry = ThemeRegistry.class;
		try {
			Field f;
			f = resRegistry.getField(field);
			ThemeConfig config = f.getAnnotation(ThemeConfig.class);
			this.reBindTheme(config.name(), obj);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Map order is unspecified, and the first name without a registered theme throws after the
	 * names before it have been applied.
	 */
	public void applyTheme() throws ThemeNotRegistryException {
		Set<String> names = this.mBindThemeObject.keySet();
		for (String name : names) {
			List<Object> objs = this.mBindThemeObject.get(name);
			if (objs == null) {
				continue;
			}
			Theme theme = this.mThemePool.get(name);
			if (theme == null) {
				throw new ThemeNotRegistryException();
			}
			for (Object obj : objs) {
				theme.applyTheme(obj, this.mResContext);
			}
		}
	}

	/**
	 * Loads the XML and applies all bindings, logging any failure instead of throwing it.
	 */
	public void applyTheme(Context context, int themeId) {
		try {
			this.loadTheme(context, themeId);
			this.applyTheme();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void applyTheme(Object obj) throws ThemeNotBindException, ThemeNotRegistryException {
		String themeName = mObject2ThemeName.get(obj);
		if (themeName == null) {
			throw new ThemeNotBindException();
		}
		Theme theme = mThemePool.get(themeName);
		if (theme == null) {
			throw new ThemeNotRegistryException();
		}
		theme.applyTheme(obj, mResContext);
	}
	
	public void loadTheme(Context context, int themeResId) throws Exception {
		this.mResContext = context;
		XmlResourceParser xmlParser = context.getResources().getXml(themeResId);
		try {
			this.loadTheme(context, xmlParser);
		} finally {
			xmlParser.close();
		}
	}

	/**
	 * Depth 0 is the root tag, depth 1 a theme named by its tag, and depth 2 one of that theme's
	 * fields set from its text. Example: for
	 * <themes><keypad><textColor>…</textColor></keypad></themes>, the keypad theme is found, or
	 * else created, and ReflectUtil sets its textColor field.
	 */
	public void loadTheme(Context context, XmlPullParser xmlParser) throws Exception {

		int curLayer = -1;

		int eventType = xmlParser.getEventType();
		Theme curTheme = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				curLayer++;
				if (curLayer == 1) {
					String themeName = xmlParser.getName();
					curTheme = this.mThemePool.get(themeName);
					if (curTheme == null) {
						String themeClassName = xmlParser.getAttributeValue(null, "themeClass");
						if (themeClassName != null) {
							try {
								Class themeClass = Class.forName(themeClassName);
								curTheme = (Theme) themeClass.newInstance();
								this.registerTheme(themeName, curTheme);
							} catch (Exception e) {
								curTheme = new Theme();
								this.registerTheme(themeName, curTheme);
							}

						} else {
							curTheme = new Theme();
							this.registerTheme(themeName, curTheme);
						}
					}
				} else if (curLayer == 2) {
					String fieldName = xmlParser.getName();
					String fieldValue = xmlParser.nextText();
					// nextText already consumed the field's END_TAG, so the depth is lowered here
					// rather than in the END_TAG case.
					curLayer--;
					ReflectUtil.setFieldValue(curTheme, fieldName, fieldValue, context);
				}
				break;
			case XmlPullParser.END_TAG:
				curLayer--;
				break;
			default:
				break;
			}
			eventType = xmlParser.next();
		}
	}
}
