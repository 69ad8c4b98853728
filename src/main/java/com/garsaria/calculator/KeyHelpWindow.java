/*
 * A single popup that explains calculator keys. init creates the one instance and later calls do
 * nothing, while getInstance returns null until init has run. The first call to show parses the
 * key_help XML into a map from key name to intro and example text. If the requested name has an
 * entry, show fills the three text views and centers the popup on the anchor's root view; for an
 * unknown name it shows nothing.
 */
package com.garsaria.calculator;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garsaria.base.util.UIUtil;
import com.garsaria.ui.base.BasePopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class KeyHelpWindow extends BasePopupWindow {
	
	private static KeyHelpWindow instance;
	
	private TextView nameTv, introTv, egTv;
	private Map<String,HelpItem> mHelpItems;
	private boolean mLoaded = false;
	
	private KeyHelpWindow(Context context){
		super(context);
		mHelpItems = new HashMap<String,HelpItem>();
		// Integer arithmetic sets the width to three fifths of the screen width, so a width of
		// 1080 gives 648.
		setWidth(UIUtil.getScreenWidth(context) * 3 / 5);
		setContentView(R.layout.cc_key_help);
		nameTv = (TextView)findViewById(R.id.cc_name);
		introTv = (TextView)findViewById(R.id.cc_intro);
		egTv = (TextView)findViewById(R.id.cc_eg);
	}
	
	public static KeyHelpWindow getInstance(){
		return instance;
	}
	
	public static void init(Context context){
		if(instance == null){
			instance = new KeyHelpWindow(context);
		}
	}
	
	public void show(View anchor,String name){
		if(!mLoaded){
			loadHelpFromXml(R.xml.key_help);
			// The flag is set even if parsing stopped on an exception, so the XML is never parsed
			// a second time.
			mLoaded = true;
		}
		HelpItem item = mHelpItems.get(name);
		if(item != null){
			nameTv.setText(name);
			introTv.setText(item.intro);
			if(item.eg != null){
				egTv.setText("例如：\n" + item.eg);
			}else{
				// The example field is cleared when a key has none, so the previous key's example
				// does not stay on screen.
				egTv.setText("");
			}
			showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
		}
	}
	
	public static class HelpItem{
		
		public String intro;
		
		public String eg;
		
	}
	
	private void loadHelpFromXml(int resId){
		XmlResourceParser xmlParser = getContext().getResources().getXml(resId);
		loadHelpFromXml(xmlParser);
		xmlParser.close();
	}
	
	/**
	 * A help tag creates an item under its key attribute, and intro and eg fill that item.
	 * nextText consumes their end tags, so the item is kept for both. The END_TAG seen next,
	 * usually that of help, clears it. An exception stops parsing, but the items already added
	 * stay in the map.
	 */
	private void loadHelpFromXml(XmlPullParser xmlParser){
		try{
			HelpItem item = null;
			int event = xmlParser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT){
				switch(event){
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if("help".equals(tag)){
						item = new HelpItem();
						String key = xmlParser.getAttributeValue(null, "key");
						mHelpItems.put(key, item);
					}else if("intro".equals(tag)){
						String intro = xmlParser.nextText();
						item.intro = intro;
					}else if("eg".equals(tag)){
						String eg = xmlParser.nextText();
						item.eg = eg;
					}
					break;
				case XmlPullParser.END_TAG:
					item = null;
					break;
				}
				event = xmlParser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
