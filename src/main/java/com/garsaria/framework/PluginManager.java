/*
 * Finds plugins among installed packages, records their descriptors, and creates plugin instances
 * on demand. loadInstallPlugin and the package-added receiver both pass a PackageInfo to
 * loadPlugin. loadPlugin filters packages, reads each package's assets plugin.xml through
 * parsePlugin, validates entries with checkPluginInfo, and registers each id in the list and the
 * id-keyed maps. invokePlugin later uses those maps to build a class loader and context, creates
 * the Plugin once, caches it, and starts it. The constructor registers the install receiver on the
 * container, and unregisterPluginInstallReceiver undoes that.
 */
package com.garsaria.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.garsaria.base.util.ReflectUtil;

import dalvik.system.PathClassLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 插件管理器，用于加载、激活插件。
 */
public class PluginManager {
	private static String TAG = PluginManager.class.getSimpleName();
	/**
	 * Packages that declare this shared user id are treated as plugin packages alongside the
	 * container's own package.
	 */
	public static final String SHARE_USER_ID = "com.garsaria.app.imath";
	private String pluginDir = Environment.getExternalStorageDirectory()+ "/imath/plugins";
	private PluginContainer mPluginContainer;
	private PackageManager mPakageManager;
	private List<PluginInfo> installPlugins = new ArrayList<PluginInfo>();
	/**
	 * Doubles as the duplicate check in loadPlugin: once an id is here, later plugins with the
	 * same id are ignored.
	 */
	private Map<String, PluginInfo> id2Plugin = new HashMap<String, PluginInfo>();
	private Map<String, Plugin> mPluginCache = new HashMap<String, Plugin>();
	/**
	 * Keeps the package behind each id so invokePlugin can build that package's context and class
	 * loader.
	 */
	private Map<String, PackageInfo> id2PkgInfo = new HashMap<String, PackageInfo>();
	private static PluginManager instance;
	
	private PluginManager(PluginContainer pluginContainer) {
		mPluginContainer = pluginContainer;
		mPakageManager = mPluginContainer.getPackageManager();
		// Registration happens on construction, so every new manager adds a receiver on its
		// container.
		registerPluginInstallReceiver();
	}

	/**
	 * A container that comes after a destroyed one, such as a recreated one, gets a manager of its
	 * own, so no plugin keeps working on the destroyed container.
	 */
	public static PluginManager getInstance(PluginContainer pluginContainer) {
		// The same container gets the existing manager back. A different container also gets the
		// existing one while the old container is not destroyed; for example, with container A
		// alive, container B receives A's manager.
		if (instance == null || (instance.mPluginContainer != pluginContainer && instance.mPluginContainer.isDestroyed())) {
			instance = new PluginManager(pluginContainer);
		}
		return instance;
	}
	
	/**
	 * 遍历所有已经安装的应用程序，加载其中的插件。
	 */
	public void loadInstallPlugin() {
		// Every installed package is offered to loadPlugin, which keeps only the container's own
		// package and the packages that declare SHARE_USER_ID.
		List<PackageInfo> pkgs = mPakageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pkg : pkgs) {
			loadPlugin(pkg);
		}
	}
	
	/**
	 * 加载插件
	 * @param pkg
	 */
	public void loadPlugin(PackageInfo pkg) {
		//只有与插件容器同包名或共享用户ID为SHARE_USER_ID的pkg才作为插件加载。
		if(pkg.packageName.equals(mPluginContainer.getPackageName()) || SHARE_USER_ID.equals(pkg.sharedUserId)) {
			Log.i(TAG, "find plugin:"+pkg.packageName);
			// A null result means the package's plugin.xml could not be read or parsed; an empty
			// list means it declared no plugin elements.
			List<PluginInfo> iPlugins = parsePlugin(pkg);
			if(iPlugins == null) {
				Log.w(TAG,"插件"+pkg.packageName+"加载失败！");
			}else {
				for(PluginInfo iPlugin:iPlugins) {  //每一个pkg可能会定义多个插件，因此，需要考虑这个问题。
					if(checkPluginInfo(iPlugin)) { //插件信息全
						//插件id必须保证没有重复，否则不放入应用程序
						if(!id2Plugin.containsKey(iPlugin.id)) {
							id2Plugin.put(iPlugin.id, iPlugin);
							installPlugins.add(iPlugin);
							id2PkgInfo.put(iPlugin.id, pkg);
							Log.i(TAG,"添加插件："+iPlugin.id);
						}
					}else {
						Log.i(TAG,"插件"+pkg.packageName+"插件配置信息不全！");
					}
				}
			}
			
		}

	}
	
	/**
	 * 解析plugin.xml文件，需要依次解析plugin.xml文件中定义的插件。
	 * @param pkg 一个apk可能有多个plugin.
	 * @return 插件信息列表，解析失败时返回null
	 */
	private List<PluginInfo> parsePlugin(PackageInfo pkg) {
		// Stays null if any step below throws, so one bad entry discards every plugin of that
		// package.
		List<PluginInfo> iPlugins = null;
		if(pkg == null) {
			return null;
		}
		try {
			Resources res = mPakageManager.getResourcesForApplication(pkg.packageName);
			AssetManager am = res.getAssets();
			// A package with no plugin.xml asset throws here and ends in the catch below.
			InputStream pluginConfigIn = am.open("plugin.xml");
			iPlugins = new ArrayList<PluginInfo>();
			// 用于得到一个dom解析器工厂的实例
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 得到dom解析器
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 把xml的输入流解析成 dom的树型文档
			Document doc;
			try {
				doc = builder.parse(pluginConfigIn);
			} finally {
				// Closes the asset stream whether or not parsing succeeds.
				pluginConfigIn.close();
			}
			Element root = doc.getDocumentElement();
			// Matches plugin elements at any depth, in document order.
			NodeList plugins = root.getElementsByTagName("plugin");
			for(int i=0;i<plugins.getLength();i++) {
				PluginInfo iPlugin = new PluginInfo();
				// The id starts as the package name before the child elements are applied.
				iPlugin.id = pkg.packageName;
				Node plugin = plugins.item(i);
				NodeList childs = plugin.getChildNodes();
				for(int k=0;k<childs.getLength();k++) {
					Node child = childs.item(k);
					// Skips text and whitespace nodes between elements.
					if(child.getNodeType() == Node.ELEMENT_NODE) {
						String field = child.getNodeName();
						// An empty element such as <name/> has no first child, so this throws and
						// the catch returns null for the whole package.
						String value = child.getFirstChild().getNodeValue();
						ReflectUtil.setFieldValue(iPlugin, field, value, null);
					}	
				}
				iPlugins.add(iPlugin);
			}		
		} catch (Exception e) {
			e.printStackTrace();
			iPlugins = null;
		}
		return iPlugins;
	}
	
	/**
	 * 检查插件描述信息是否完善
	 * @param iPlugin
	 * @return 信息完善时返回true
	 */
	private boolean checkPluginInfo(PluginInfo iPlugin) {
		// Checks name, then class name, then version, and logs only the first missing item; a
		// version of -1 counts as missing.
		boolean result = false;
		if(iPlugin.name==null) {
			Log.w(TAG,"插件没有名字");
		}else {
			if(iPlugin.pluginClassName==null) {
				Log.w(TAG,"插件找不到Plugin类");
			}else {
				if(iPlugin.version==-1) {
					Log.w(TAG,"插件没有指定版本号");
				}else {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * 根据插件id激活插件
	 */
	public void invokePlugin(String pluginId) {
		if(pluginId!=null) {
			// A cached plugin skips creation and goes straight to onStart.
			Plugin plugin = mPluginCache.get(pluginId);
			if(plugin==null) { //第一次激活
				PluginInfo pluginInfo = id2Plugin.get(pluginId);
				// Returns null when the id has no recorded package, which ends the call with no
				// effect.
				ClassLoader packageClassLoader = getPackageClassLoader(pluginId);
				if(pluginInfo!=null&&packageClassLoader!=null) {
					try {
						//获得插件Package上下文，并让其使用插件的ClassLoader
						PackageInfo pkg = id2PkgInfo.get(pluginId);
						// CONTEXT_IGNORE_SECURITY lets the container create a context for another
						// package.
						Context packageBaseContext=mPluginContainer.createPackageContext(pkg.packageName, 
								Context.CONTEXT_IGNORE_SECURITY);
						PackageContext packageContext = new PackageContext(packageBaseContext);
						packageContext.setClassLoader(packageClassLoader);
						PluginContext pluginContext = new PluginContextImpl(mPluginContainer, packageContext ,pluginInfo);
						Class<?> plugin_class = packageClassLoader.loadClass(pluginInfo.pluginClassName);
						plugin = (Plugin) plugin_class.newInstance();
						// The context is set before onCreate so the plugin can use it there.
						plugin.setPluginContext(pluginContext);
						// The plugin is cached before onCreate. If onCreate throws, the next
						// invocation finds it cached and calls only onStart.
						mPluginCache.put(pluginId, plugin);
						plugin.onCreate();
						
					} catch (Exception e) {
						Log.w(TAG,"cannot find plugin class:"+pluginInfo.pluginClassName);
						e.printStackTrace();
						return;
					}
				}else {
					return;
				}
			}
			// Runs on every invocation, the first one included.
			plugin.onStart();
		}
	}
	
	/**
	 * 获得插件的自定义类加载器
	 * @param id 插件id
	 * @return 类加载器，找不到插件时返回null
	 */
	private ClassLoader getPackageClassLoader(String id) {
		PackageInfo pkg = id2PkgInfo.get(id);
		if(pkg==null) {
			return null;
		}
		// A fresh loader over the plugin's APK, with the container's loader as parent, is built on
		// each first invocation.
		ClassLoader pluginClassLoader = new PathClassLoader(pkg.applicationInfo.sourceDir, mPluginContainer.getClassLoader());
		//创建自定义的类加载器，可以用于加载jar包外的类。
		return new PackageClassLoader(
				pluginClassLoader,
				mPluginContainer.getClassLoader());
	}
	
	/**
	 * 注册安装插件广播接收器
	 */
	private void registerPluginInstallReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: URI, so the filter needs this scheme to match.
		filter.addDataScheme("package");
		mPluginContainer.registerReceiver(pluginInstallReceiver, filter);

	}
	
	/**
	 * 注销安装插件广播接收器
	 */
	public void unregisterPluginInstallReceiver() {
		// Pairs with the registration in the constructor; Android throws IllegalArgumentException
		// for a receiver that is not registered.
		mPluginContainer.unregisterReceiver(pluginInstallReceiver);
	}
	
	private BroadcastReceiver pluginInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For package-added broadcasts the data is a package URI, "package:" and the name.
			String packageName = intent.getData().getSchemeSpecificPart();
			try {
				// Throws NameNotFoundException if the package is gone by the time the broadcast is
				// handled.
				PackageInfo pkg = mPakageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				loadPlugin(pkg);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

}
