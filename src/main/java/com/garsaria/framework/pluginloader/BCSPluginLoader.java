/*
 * Fetches the plugin list from a remote storage bucket as JSON and turns it into one
 * PluginFilePair per directory, pairing that directory's .xml config with its .apk.
 * getPluginFilePairs reads the listing with readString, builds signed file URLs with getFileUrl
 * and takes the APK name with getFileName; getPluginFileInputStream later opens those URLs for
 * PluginLoader.
 */
package com.garsaria.framework.pluginloader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BCSPluginLoader extends PluginLoader {
	private static final String TAG="BCSPluginLoader";

	private static final String host="http://bcs.duapp.com";
	private static final String buket="imath-plugins";
	private static final String sign="YOUR_BCS_SIGN";

	@Override
	public InputStream getPluginFileInputStream(String url) throws IOException {
		return openInputStream("GET", url);
	}
	
	/**
	 * object is appended straight after the bucket name, so it must start with a slash, as in
	 * "/calc/calc.apk".
	 */
	private String getFileUrl(String object){
		return host+"/"+buket+object+"?sign="+sign;
	}
	
	private String getFileName(String object){
		String result=null;
		if(object==null) {
			return result;
		}else {
			// With no slash lastIndexOf gives -1 and substring(0) returns the whole string;
			// "/calc/calc.apk" yields "calc.apk".
			int index=object.lastIndexOf('/');
			result=object.substring(index+1);
		}
		
		return result;
	}

	@Override
	public List<PluginFilePair> getPluginFilePairs() {
		try {
			Map<String, PluginFilePair> pairsMap=new HashMap<String, PluginFilePair>();
			String url=host+"/"+buket+"?sign="+sign;
			String result=readString("GET", url);
			Log.i(TAG, result);
			JSONObject jobj=new JSONObject(result);
			if(jobj!=null){
				JSONArray objs=(JSONArray)jobj.get("object_list");
				for(int i=0;i<objs.length();i++){
					JSONObject value=(JSONObject) objs.get(i);
					String parentDir=value.getString("parent_dir");
					String object=value.getString("object");
					// size arrives as a string; a non-numeric value throws and, caught below,
					// makes the whole listing return null.
					long size=Long.parseLong(value.getString("size"));
					if(parentDir!=null&&object!=null){
						PluginFilePair pair=pairsMap.get(parentDir);
						// A pair is created for any object in a directory, so a directory with
						// neither .xml nor .apk files still yields a pair with null URLs.
						if(pair==null){
							pair=new PluginFilePair();
							pairsMap.put(parentDir, pair);
						}
						if(object.endsWith(".xml")){
							pair.configFileUrl=getFileUrl(object);
							pair.configSize=size;
						}else if(object.endsWith(".apk")){
							pair.apkFileUrl=getFileUrl(object);
							pair.apkFileName=getFileName(object);
							pair.apkSize=size;
						}
					}
				}
				// The order follows the HashMap, not the listing.
				List<PluginFilePair> pairs=new ArrayList<PluginLoader.PluginFilePair>();
				Iterator<PluginFilePair> iterator=pairsMap.values().iterator();
				while(iterator.hasNext()){
					pairs.add(iterator.next());
				}
				return pairs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private InputStream openInputStream(String method,String url) throws IOException{
		URL url1 = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
		conn.setRequestMethod(method); // POST或GET
		conn.connect();
		return conn.getInputStream();
	}
	
	/**
	 * Lines are rejoined with one newline each and the last newline is dropped, so no trailing
	 * newline remains.
	 */
	private String readString(String method,String url) throws IOException{
		InputStreamReader is = new InputStreamReader(openInputStream(method, url));
		BufferedReader in = new BufferedReader(is);
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			in.close();
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
