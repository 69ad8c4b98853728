/*
 * Wraps a base Context so a plugin can be given its own ClassLoader: getClassLoader returns the
 * one set through setClassLoader, or the base's when none is set. The constructor also points the
 * base ContextImpl's mOuterContext field at this wrapper by reflection, so framework code that
 * reaches the outer context gets the wrapper.
 */
package com.garsaria.framework;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;

public class PackageContext extends ContextWrapper {
	private ClassLoader mClassLoader;
	public PackageContext(Context base) {
		super(base);
		setOuterContext(base);
	}
	
	private void setOuterContext(Context context) {
		try {
			Class cls = Class.forName("android.app.ContextImpl");
			Field field = cls.getDeclaredField("mOuterContext");
			field.setAccessible(true);
			field.set(context, this);
		} catch (Exception e) {
			// Reflection failures are only logged; the wrapper still works, but the base keeps its
			// previous outer context.
			e.printStackTrace();
		}
	}

	@Override
	public ClassLoader getClassLoader() {
		return mClassLoader != null ? mClassLoader : super.getClassLoader();
	}
	
	public void setClassLoader(ClassLoader classLoader) {
		mClassLoader = classLoader;
	}
}
