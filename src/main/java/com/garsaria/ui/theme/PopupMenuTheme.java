/*
 * Styles a PopupMenu's list with a background from backGround and a solid-color selector from
 * listSelector, then hands itself to the menu and makes the list rebuild its rows.
 */
package com.garsaria.ui.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garsaria.base.util.UIUtil;
import com.garsaria.ui.PopupMenu;

public class PopupMenuTheme extends Theme {
	public int listSelector;
	
	@Override
	public void applyTheme(Object stuff, Context context) {
		if(stuff instanceof PopupMenu) {
			PopupMenu menu = (PopupMenu)stuff;
			ListView listView = (ListView) menu.getContentView();
			Drawable bgDrawable = UIUtil.getDrawable(context, backGround);
			listView.setBackgroundDrawable(bgDrawable);
			listView.setSelector(new ColorDrawable(listSelector));
			menu.setTheme(this);
			((BaseAdapter)listView.getAdapter()).notifyDataSetInvalidated();
			menu.update();
		}
	}
}
