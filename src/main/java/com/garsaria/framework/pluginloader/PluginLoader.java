/*
 * Builds the list of installable plugins: a subclass supplies the config and APK file pairs and a
 * way to open a file URL, and loadPluginDetail reads each pair's XML config into a PluginDetail.
 * Each child element of the XML root names a PluginDetail field and its text becomes that field's
 * value; details missing a required field are dropped.
 */
package com.garsaria.framework.pluginloader;

import com.garsaria.base.util.ReflectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class PluginLoader {
	private List<PluginDetail> mPluginDetails=new ArrayList<PluginDetail>();
	
	public static class PluginFilePair{
		public String configFileUrl;
		public String apkFileUrl;
		public String apkFileName;
		public long configSize;
		public long apkSize;
	}

	public void loadPluginDetail(){
		List<PluginFilePair> pairs=getPluginFilePairs();
		// When no pairs come back, the previous details are kept rather than cleared.
		if(pairs!=null){
			mPluginDetails.clear();
			for (PluginFilePair pair : pairs) {
				try {
					PluginDetail detail=new PluginDetail();
					detail.size=pair.apkSize;
					detail.uri=pair.apkFileUrl;
					detail.apkName=pair.apkFileName;
					InputStream ins=getPluginFileInputStream(pair.configFileUrl);
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						// 远程配置文件不允许DOCTYPE，防止外部实体注入
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// 解析器不支持该特性时按原方式解析
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc;
					try {
						doc = builder.parse(ins);
					} finally {
						ins.close();
					}
					Element plugin = doc.getDocumentElement();

					NodeList attrs = plugin.getChildNodes();
					for (int k = 0; k < attrs.getLength(); k++) {
						Node attr = attrs.item(k);
						if (attr.getNodeType() == Node.ELEMENT_NODE) {
							String fieldName = attr.getNodeName();
							// An element with no text has no first child, so this throws and the
							// catch below skips only this pair.
							String value = attr.getFirstChild().getNodeValue();
							ReflectUtil.setFieldValue(detail, fieldName, value, null);
						}
					}
					if(checkDetail(detail)){
						mPluginDetails.add(detail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private boolean checkDetail(PluginDetail detail){
		// versionCode still at -1 means the config never set it; uri, apkName, author and size are
		// not checked.
		if(detail==null||detail.name==null||detail.versionCode==-1||detail.version==null||detail.intro==null){
			return false;
		}else{
			return true;
		}
	}
	
	protected abstract List<PluginFilePair> getPluginFilePairs();
	
	protected abstract InputStream getPluginFileInputStream(String url) throws IOException;
	
	public List<PluginDetail> getPluginDetails(){
		// Returns the live list, which the next loadPluginDetail clears and refills.
		return mPluginDetails;
	}
}
