/*
 * Builds a paged on-screen keypad from an XML resource. The constructor reads the theme and layout
 * attributes. loadKeyPadLayout parses keypad, pad, row, key and subkey elements into PadData
 * grids. addKeyPadViews then turns each grid into a SingleKeyPad table, shown as one ViewPager
 * page. Each key button carries its Element tag string as its view tag and is indexed in
 * mTag2View, so callers can find buttons by tag. Taps and long presses on keys or on sub-key popup
 * items are forwarded to the two KeyPad-level listeners, which are read at event time and so may
 * be set before or after loading.
 */
package com.garsaria.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garsaria.base.Element;
import com.garsaria.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyPad extends ViewPager{
	/***************************************************************************
	 * inner class
	 **************************************************************************/
	public static class KeyData{
		/**
		 * Element.getTagString combines type and value into the tag that identifies a key. text is
		 * optional display text.
		 */
		public String type;
		public String value;
		public String text;
		/**
		 * Filled only by subkey elements that follow this key in the XML; a non-empty list makes a
		 * tap open the popup menu.
		 */
		public List<KeyData> subKeyDatas = new ArrayList<KeyData>();
		public KeyData(){
			
		}
		public KeyData(String type,String value,String text){
			this.type = type;
			this.value = value;
			this.text = text;
		}
		public String getTagString(){
			return Element.getTagString(type, value);
		}
		/**
		 * Falls back to value when the XML gave no text attribute, so a key with value "7" and no
		 * text shows "7".
		 */
		public String getKeyViewText(){
			return text != null? text : value;
		}
	}
	/**
	 * Each entry of mPad is one line of keys. The first index, called colum here, becomes one
	 * TableRow, and the second, row, is a button's position within it.
	 */
	public static class PadData{
		private List<ArrayList<KeyData>> mPad = new ArrayList<ArrayList<KeyData>>();
		public int getColum(){
			return mPad.size();
		}
		public int getRow(int colum){
			// Returns -1 for an index past the last line; negative indices are not checked and
			// would throw.
			if(colum >= mPad.size()) return -1;
			return mPad.get(colum).size();
		}
		public KeyData getData(int colum,int row){
			// Null for any position outside the grid, including a line that exists but is shorter
			// than row.
			if(colum >= mPad.size() || row >= mPad.get(colum).size())
				return null;
			return mPad.get(colum).get(row);
		}
		/**
		 * Only overwrites an existing slot or appends at the end. A col equal to the current line
		 * count starts a new line, but only when row is 0, because the new line is empty and row >
		 * 0 returns early. A row at or past a line's size appends, so row 5 on a 2-key line lands
		 * at index 2. A col beyond the line count is ignored.
		 */
		public void put(int col,int row,KeyData data){
			if(col <= mPad.size()){
				ArrayList<KeyData> colData;
				if(col < mPad.size()){
					colData = mPad.get(col);
				}else{
					colData = new ArrayList<KeyData>();
					if(row > colData.size()) return;
					mPad.add(colData);
				}
				if(row < colData.size()){
					colData.set(row,data);
				}else{
					colData.add(data);
				}
			}
		}
	}
	public interface OnKeyViewClickListener{
		/**
		 * keyView is the tapped Button, or for sub-keys the popup's item TextView; in both cases
		 * its tag is the key's tag string.
		 */
		void onKeyViewClick(KeyPad keyPad,TextView keyView);
	}
	public interface OnKeyViewLongClickListener{
		void onKeyViewLongClick(KeyPad keyPad,TextView keyView);
	}
	/***************************************************************************
	 * inner class SingleKeyPad
	 **************************************************************************/
	public class SingleKeyPad extends TableLayout implements PopupMenu.OnMenuSelectedListener,PopupMenu.OnMenuItemLongClickListener{
		private List<TableRow> mRows = new ArrayList<TableRow>();
		/**
		 * One popup per page, shared by every key on that page; its items are rebuilt on each tap.
		 */
		private PopupMenu mMenu;
		public SingleKeyPad(Context context){
			super(context);
			setPadding(0, 0, 0, 0);
			mMenu = new PopupMenu(context);
			mMenu.setOnMenuSelectedListener(this);
			mMenu.setOnMenuItemLongClickListener(this);
		}
		/**
		 * Makes one weighted TableRow per line and one weighted Button per key, so lines share the
		 * height and keys share their line's width equally. Buttons are also appended to the
		 * KeyPad-wide mTag2View list for their tag, so a key repeated on several pages maps to
		 * several views.
		 */
		public void addKeyView(PadData padData){
			if(padData != null){
				for (int colum = 0; colum < padData.getColum(); colum++) {
					TableRow tabRow = new TableRow(getContext());
					tabRow.setPadding(0, 0, 0, 0);
					addView(tabRow,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1));
					for (int row = 0; row < padData.getRow(colum); row++) {
						TextView keyView = new Button(getContext());
						final KeyData data = padData.getData(colum, row);
						keyView.setText(data.getKeyViewText());
						final String tag =  data.getTagString();
						keyView.setTag(tag);
						keyView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The click is reported first. The shared menu is then cleared and
								// refilled, and it is shown only when this key has sub-keys.
								if(KeyPad.this.mOnKeyViewClickListener != null){
									KeyPad.this.mOnKeyViewClickListener.onKeyViewClick(KeyPad.this, (TextView)v);
								}
								mMenu.removeAll();
								if(data.subKeyDatas.size() > 0){
									for(KeyData subKey : data.subKeyDatas){
										// The sub-key's tag string becomes the item tag, which
										// MenuAdapter copies onto the item TextView, so listeners
										// can treat it like a key button.
										mMenu.addMenuItem(new PopupMenu.MenuItem(subKey.getKeyViewText(),subKey.getTagString()));
									}
									// Matches the menu width to the pressed key before dropping it
									// down under the key.
									mMenu.setWidth(v.getWidth());
									mMenu.showAsDropDown(v);
								}
							}
						});
						keyView.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								if(KeyPad.this.mOnKeyViewLongClickListener != null){
									KeyPad.this.mOnKeyViewLongClickListener.onKeyViewLongClick(KeyPad.this, (TextView)v);
								}
								// Returns false, so the long press is not consumed; Android then
								// still delivers the click on release.
								return false;
							}
						});
						tabRow.addView(keyView,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1));
						// Lazily creates the list for a tag the first time it is seen, then
						// appends, so duplicates accumulate rather than replace.
						ArrayList<View> views = mTag2View.get(tag);
						if(views == null){
							views = new ArrayList<View>();
							mTag2View.put(tag, views);
						}
						views.add(keyView);
					}
				}
			}
		}
		@Override
		public void onMenuSelected(PopupMenu menu, View view, int pos, int id) {
			if(KeyPad.this.mOnKeyViewClickListener != null){
				KeyPad.this.mOnKeyViewClickListener.onKeyViewClick(KeyPad.this, (TextView)view);
			}
		}
		@Override
		public void onMenuItemLongClick(PopupMenu menu, View view, int pos) {
			if(KeyPad.this.mOnKeyViewLongClickListener != null){
				KeyPad.this.mOnKeyViewLongClickListener.onKeyViewLongClick(KeyPad.this, (TextView)view);
			}			
		}
	}
	/***************************************************************************
	 * inner class KeyPadPagerAdapter
	 **************************************************************************/	
	public class KeyPadPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// One page per SingleKeyPad built by addKeyPadViews.
			return mKeyPads.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, matching what instantiateItem returns.
			return view == object;
		}
		
		@Override
	    public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
	    }
		
		/**
	     * Create the page for the given position.  The adapter is responsible
	     * for adding the view to the container given here, although it only
	     * must ensure this is done by the time it returns from
	     * {@link #finishUpdate(ViewGroup)}.
	     *
	     * @param container The containing View in which the page will be shown.
	     * @param position The page position to be instantiated.
	     * @return Returns an Object representing the new page.  This does not
	     * need to be a View, but can be some other container of the page.
	     */
		@Override
		public Object instantiateItem(View container, int position){
			 ((ViewPager) container).addView(mKeyPads.get(position),0);
			// The same SingleKeyPad instance is returned each time, so a page that scrolls back in
			// is re-added rather than rebuilt.
			return mKeyPads.get(position);
		}
	}
	/***************************************************************************
	 * static field
	 **************************************************************************/
	public static final String TAG_KEYVIEW_LAYOUT = "keyViewLayout";
	/**
	 * Attribute names read in the constructor with a null namespace, so they are written without a
	 * prefix in the layout XML.
	 */
	public static final String TAG_THEME_NAME = "theme";
	public static final String TAG_KEYPAD_LAYOUT = "keyPadLayout";
	/***************************************************************************
	 * member field
	 **************************************************************************/
	private List<SingleKeyPad> mKeyPads = new ArrayList<KeyPad.SingleKeyPad>();
	/**
	 * Holds the layout named by keyViewLayout, or the library default when getIdentifier returns
	 * 0.
	 */
	private int mKeyViewLayoutResId;
	private int mKeyPadLayoutResId;
	private TextView mKeyView;
	private KeyPadPagerAdapter mAdapter = new KeyPadPagerAdapter();
	/**
	 * Stays null until a keypad element is parsed; while null, addKeyPadViews does nothing.
	 */
	private List<PadData> mPadDatas = null;
	private OnKeyViewClickListener mOnKeyViewClickListener = null;
	private OnKeyViewLongClickListener mOnKeyViewLongClickListener = null;
	/**
	 * Maps a tag string to every button carrying it; cleared and refilled whenever the pages are
	 * rebuilt.
	 */
	private Map<String, ArrayList<View>> mTag2View = new HashMap<String, ArrayList<View>>();
	/***************************************************************************
	 * constructor
	 **************************************************************************/
	public KeyPad(Context context,AttributeSet attrs){
		super(context,attrs);
		// attrs is dereferenced directly, so this view must be inflated from XML.
		String theme = attrs.getAttributeValue(null, TAG_THEME_NAME);
		if(theme == null) theme = "keypad";
		ThemeManager.getInstance().bindTheme(theme,  this);
		String resName = attrs.getAttributeValue(null, TAG_KEYVIEW_LAYOUT);
		// A missing attribute concatenates as the string "null", which normally resolves to 0 and
		// triggers the default layout.
		mKeyViewLayoutResId = context.getResources().getIdentifier(context.getPackageName() + ":layout/"+resName,null ,null);
		if(mKeyViewLayoutResId == 0){
			mKeyViewLayoutResId = R.layout.mh_default_key_view;
		}
		resName = attrs.getAttributeValue(null, TAG_KEYPAD_LAYOUT);
		mKeyPadLayoutResId =  context.getResources().getIdentifier(context.getPackageName() + ":xml/"+resName,null ,null);
		// The keypad is built here only when the keyPadLayout attribute names an existing xml
		// resource; otherwise a caller must invoke loadKeyPadLayout later.
		if(mKeyPadLayoutResId > 0){
			loadKeyPadLayout(mKeyPadLayoutResId);
		}
	}
	/***************************************************************************
	 * new Method
	 **************************************************************************/
	public void loadKeyPadLayout(int resId){
		XmlResourceParser xmlParser = getContext().getResources().getXml(resId);
		loadKeyPadLayout(xmlParser);
		// Parsing errors are caught inside the overload below, so the parser is closed even when
		// the XML is malformed.
		xmlParser.close();
	}
	/**
	 * Walks the parser events once. A pad element opens a new grid, each row advances the line
	 * index, each key is placed at the next position in that line, and each subkey attaches to the
	 * latest key. A closing pad stores the grid in mPadDatas.
	 */
	public void loadKeyPadLayout(XmlResourceParser xmlParser){
		try {	
			int event = xmlParser.getEventType();
			// colum starts at -1 so the first row element moves it to 0; it is reset per pad.
			int colum = -1,row = 0;
			PadData padData = null;
			KeyData key = null;
			while(event != XmlResourceParser.END_DOCUMENT){
				switch(event){
				case XmlResourceParser.START_TAG:
					String tag = xmlParser.getName();
					if("keypad".equals(tag)){
						// A keypad element replaces the list, discarding pads from any earlier
						// keypad element.
						mPadDatas = new ArrayList<PadData>();
					}else if("pad".equals(tag)){
						padData = new PadData();
						colum = -1;
					}else if(padData != null){
						if("row".equals(tag)){
							colum++;
							row = 0;
						}else if("key".equals(tag)){
							key = new KeyData();
							key.type = xmlParser.getAttributeValue(null, "type");
							key.value = xmlParser.getAttributeValue(null, "value");
							key.text = xmlParser.getAttributeValue(null, "text");
							// For row, key, key, row, key this places keys at (0,0), (0,1) and
							// (1,0), since row resets on each row element.
							padData.put(colum, row, key);
							row++;
						}else if("subkey".equals(tag)){
							KeyData subKey = new KeyData();
							subKey.type = xmlParser.getAttributeValue(null, "type");
							subKey.value = xmlParser.getAttributeValue(null, "value");
							subKey.text = xmlParser.getAttributeValue(null, "text");
							// A subkey before any key leaves key null; the resulting exception
							// ends parsing in the catch below before any views are built.
							key.subKeyDatas.add(subKey);
						}
					}
					break;
				case XmlResourceParser.END_TAG:
					tag = xmlParser.getName();
					if("pad".equals(tag)){
						mPadDatas.add(padData);
						padData = null;
					}
					break;
				}
				event = xmlParser.next();
			}
			// Views are built only after the whole document parsed without an exception; on
			// failure the previous pages stay in place.
			addKeyPadViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds every page from mPadDatas, clearing the tag index first so it lists only the new
	 * buttons. setAdapter is called again so the pager reloads its pages.
	 */
	private void addKeyPadViews(){	
		if(mPadDatas != null){
			mTag2View.clear();
			mKeyPads.clear();
			for(PadData padData : mPadDatas){
				SingleKeyPad keyPad = new SingleKeyPad(getContext());				
				keyPad.addKeyView(padData);
				mKeyPads.add(keyPad);				
			}
			setAdapter(mAdapter);
		}
	}
	public List<View> getViewByTag(String tag){
		// Returns null when no button has this tag; otherwise the internal list itself.
		return mTag2View.get(tag);
	}
	public List<View> getViewByKeyData(KeyData data){
		return getViewByTag(data.getTagString());
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int measuredWidth = 0;
		int measuredHeight = 0;
		for(SingleKeyPad keyPad : mKeyPads){
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			keyPad.measure(widthMeasureSpec, heightMeasureSpec);
			measuredWidth = keyPad.getMeasuredWidth();
			measuredHeight = Math.max(measuredHeight, keyPad.getMeasuredHeight());
			for(int i=0;i<keyPad.getChildCount();i++){
				TableRow tabRow = (TableRow) keyPad.getChildAt(i);
				int childCount = tabRow.getChildCount();
				for(int j=0;j < childCount;j++){
					TextView keyView = (TextView) tabRow.getChildAt(j);
					keyView.setWidth(measuredWidth / childCount);
				}
			}
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	/***************************************************************************
	 * Access and Config Method
	 **************************************************************************/
	public List<SingleKeyPad> getKeyPads(){
		// The live internal list, replaced in place on each rebuild.
		return mKeyPads;
	}
	public void setOnKeyViewClickListener(OnKeyViewClickListener listener){
		mOnKeyViewClickListener = listener;
	}
	public void setOnKeyViewLongClickListener(OnKeyViewLongClickListener listener){
		mOnKeyViewLongClickListener = listener;
	}
}
