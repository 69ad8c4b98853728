/*
 * A plain record describing a plugin: name, id, uri, author, path, size, version and plugin class
 * name, with name null and version -1 until they are filled in. toString joins every field into
 * one comma-separated line.
 */
package com.garsaria.framework;

public class PluginInfo {
		public String name = null;
		public int version = -1;
		public String uri;
		public String id;
		public long size;
		public String author;
		public String path;
		public String pluginClassName;
		public String toString()
		{
			return new StringBuilder()
			.append("name:").append(name)
			.append(",version:").append(version)
			.append(",id:").append(id)
			.append(",uri:").append(uri)
			.append(",size:").append(size)
			.append(",author:").append(author)
			.append(",path:").append(path)
			.append(",class:").append(pluginClassName).toString();
		}
	}
