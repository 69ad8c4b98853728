/*
 * Resolves class names against a plugin's loader first and falls back to the framework's loader,
 * so plugin classes take precedence while shared framework classes still resolve; a
 * ClassNotFoundException from the fallback reaches the caller.
 */
package com.garsaria.framework;

public class PackageClassLoader extends ClassLoader {
	private ClassLoader mPluginClassLoader;
	private ClassLoader mFrameWorkClassLoader;
	public PackageClassLoader(ClassLoader pluginCLassLoader,ClassLoader frameworkClassLoader) {
		mPluginClassLoader = pluginCLassLoader;
		mFrameWorkClassLoader = frameworkClassLoader;
	}
	
	public Class loadClass(String className) throws ClassNotFoundException {
		Class clazz = null;
		try {
			clazz = mPluginClassLoader.loadClass(className);
		} catch (ClassNotFoundException e) {
			clazz = mFrameWorkClassLoader.loadClass(className);
		}
		return clazz;
	}

}
