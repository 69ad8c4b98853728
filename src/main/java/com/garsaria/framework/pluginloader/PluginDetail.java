/*
 * Fields of one plugin: config XML values plus the APK's URL, name and size.
 */
package com.garsaria.framework.pluginloader;

public class PluginDetail {
	public String name;
	public int versionCode = -1;
	public String version;
	public String intro;
	public String author;
	public String uri;
	public String apkName;
	public long size;
}
