/*
 * Shows a list of text items in a PopupWindow whose content is a ListView fed by MenuAdapter.
 * Items are appended with addMenuItem and cleared with removeAll. The menu is shown with show,
 * showAsDrop, showAtCenter or the inherited PopupWindow methods. Item views are TextViews styled
 * from mTheme and tagged with each item's tag object. A tap reports the item's id to
 * OnMenuSelectedListener and then dismisses the popup; a long press is reported to
 * OnMenuItemLongClickListener.
 */
package com.garsaria.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsaria.ui.theme.PopupMenuTheme;
import com.garsaria.ui.theme.ThemeManager;

import java.util.ArrayList;

/**
 * This is a simple popup menu for android system.
 */
public class PopupMenu extends PopupWindow implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/***************************************************************************
	 * inner class MenuItem
	 **************************************************************************/
	public static class MenuItem{
		private int iconId;
		private String text;
		private int id;
		private Object tag;
		
		public int getIconId() {
			return iconId;
		}
		public void setIconId(int iconId) {
			this.iconId = iconId;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public MenuItem(int iconId, String text, int id){
			this.iconId = iconId;
			this.text = text;
			this.id = id;
		}
		public MenuItem(int iconId, String text){
			this(iconId,text,0);
		}
		public MenuItem(String text,int id){
			this(0, text, id);
		}
		/**
		 * Leaves iconId and id at 0, so onMenuSelected receives id 0 for items built this way.
		 */
		public MenuItem(String text,Object tag){
			this.text = text;
			this.tag = tag;
		}
		public Object getTag() {
			return tag;
		}
		public void setTag(Object tag) {
			this.tag = tag;
		}
	}
	/***************************************************************************
	 * interface OnMenuSelectedListener
	 **************************************************************************/
	public interface OnMenuSelectedListener{
		/**
		 * id is the selected MenuItem's id, taken from MenuAdapter.getItemId.
		 */
		void onMenuSelected(PopupMenu menu,View view,int pos,int id);
	}
	public interface OnMenuItemLongClickListener{
		void onMenuItemLongClick(PopupMenu menu, View view, int pos);
	}
	/***************************************************************************
	 * inner class MenuAdapter
	 **************************************************************************/
	public class MenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This value is what onItemClick passes on as the menu id.
			return items.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A new styled TextView is created only when the list has no recycled view to
				// reuse.
				convertView = getItemView();
			}
			MenuItem item = (MenuItem) getItem(position);
			TextView text = (TextView) convertView;
			if(item.getText() != null){
				text.setText(item.getText());
			}
			// The item tag is copied onto the view so listeners, which receive only the view, can
			// tell items apart.
			text.setTag(item.getTag());
			return convertView;
		}
		private TextView getItemView(){
			TextView itemView = new TextView(mContext);
			// textSize is applied in raw pixels, not scaled units.
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTheme.textSize);
			itemView.setPadding(mTheme.paddingLeft, mTheme.paddingTop, 
					mTheme.paddingRight,mTheme.paddingBottom);
			itemView.setTextColor(mTheme.textColor);
			return itemView;
		}
	}
	/***************************************************************************
	 * Field
	 **************************************************************************/
	private static final String TAG = "PopupMenu";
	private Context mContext;
	private LayoutInflater mInflater;
	private ListView mListView;
	private ArrayList<MenuItem> items;
	private MenuAdapter mAdapter;
	private OnMenuSelectedListener mOnMenuSelectedListener;
	private OnMenuItemLongClickListener mOnMenuItemLongClickListener;
	/**
	 * A tag for the menu as a whole, separate from each MenuItem's tag.
	 */
	private Object mTag;
	/**
	 * Read only when item views are created in getItemView, so a theme set later still applies to
	 * views built after that.
	 */
	private PopupMenuTheme mTheme = new PopupMenuTheme();
	/***************************************************************************
	 * Override Method
	 **************************************************************************/
	public PopupMenu(Context context){
		super(context);	
		ThemeManager.getInstance().bindThemeByResistryField("THEME_POPUP_MENU", this);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListView = getListView(context);
		items = new ArrayList<PopupMenu.MenuItem>();
		mAdapter = new MenuAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		setContentView(mListView);
		setTouchable(true);
		setFocusable(true);
		// Alpha 0, so the popup shows only the list and its items.
		Drawable bg = new ColorDrawable(0x00ffffff);
		setBackgroundDrawable(bg);
		update();
	}
	private ListView getListView(Context context){
		ListView listView = new ListView(context);
		// A zero cache hint keeps scrolling from drawing an opaque color behind the transparent
		// background.
		listView.setCacheColorHint(0);
		return listView;
	}
	/***************************************************************************
	 * New Method
	 **************************************************************************/
	public void addMenuItems(MenuItem[] items){
		for(MenuItem item : items){
			addMenuItem(item);
		}
	}
	public void addMenuItem(MenuItem item){
		// The list is not refreshed here; invalidate or show must follow for the change to appear.
		items.add(item);
	}
	public void addMenuItem(String text,int id){
		addMenuItem(new MenuItem(text, id));
	}
	public void addMenuItem(int iconId,String text,int id){
		addMenuItem(new MenuItem(iconId, text, id));
	}
	public void removeAll(){
		items.clear();
		// Notifies the adapter so an open menu stops showing the cleared items.
		invalidate();
	}
	public MenuItem getMenuItem(int index){
		return items.get(index);
	}
	public void invalidate(){
		mAdapter.notifyDataSetChanged();
	}
	public void show(View parent,int gravity,int lx,int ly){
		super.showAtLocation(parent, gravity, lx, ly);
		// Invalidating after showing makes the list rebuild its views from the current items.
		mAdapter.notifyDataSetInvalidated();
	}
	/**
	 * Positions the popup relative to the root view's window location, centred horizontally on
	 * view when the popup has a pixel width. With view at x 100 and width 80 and a popup 200 wide,
	 * Lx is 100 - 60 = 40. When up is true, the popup's bottom sits 5 px above view's top;
	 * otherwise its top sits at view's bottom.
	 */
	public void showAsDrop(View view,boolean up){
		View parent = view.getRootView();
		int[][] coords = new int[2][2];

		parent.getLocationInWindow(coords[0]);

		view.getLocationInWindow(coords[1]);
		int Lx = coords[1][0] - coords[0][0] - (getWidth()-view.getWidth()) / 2;
		if(up){
			show(parent, Gravity.BOTTOM | Gravity.LEFT, Lx, parent.getHeight()-(coords[1][1] - coords[0][1])+5);
		}else{
			show(view.getRootView(), Gravity.TOP | Gravity.LEFT, Lx,coords[1][1] - coords[0][1] + view.getHeight());
		}
	}
	public void showAtCenter(Activity activity){
		View content = activity.findViewById(android.R.id.content);
		// Centres the popup over the activity's content view with no offset.
		showAtLocation(content, Gravity.CENTER, 0, 0);
	}
	/***************************************************************************
	 * Access and Config Method
	 **************************************************************************/
	public Object getTag() {
		return mTag;
	}

	public void setTag(Object mTag) {
		this.mTag = mTag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(mOnMenuSelectedListener != null){
			// The listener runs before dismiss, so it can still read this menu's items and tag.
			mOnMenuSelectedListener.onMenuSelected(this, view, pos, (int)mAdapter.getItemId(pos));
		}
		dismiss();		
	}
	public void setOnMenuSelectedListener(OnMenuSelectedListener listener){
		this.mOnMenuSelectedListener = listener;
	}
	public void setOnMenuItemLongClickListener(OnMenuItemLongClickListener listener){
		this.mOnMenuItemLongClickListener = listener;
	}
	public void setTheme(PopupMenuTheme theme){
		mTheme = theme;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(mOnMenuItemLongClickListener != null){
			mOnMenuItemLongClickListener.onMenuItemLongClick(this, view, position);
		}
		// Returns false, so the long press is not marked as consumed.
		return false;
	}
}
