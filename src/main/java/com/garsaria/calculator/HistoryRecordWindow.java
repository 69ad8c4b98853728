/*
 * A dialog that lists calculation history stored in a private SharedPreferences file, with one
 * entry per record, newest first. loadHistoryRecord rebuilds mRecords from storage and sorts it by
 * time. addRecord adds a record to the front of the list and writes it to storage, and clearRecord
 * empties both. Clicking a row opens a popup menu tagged with that row's record, and its two
 * choices insert either the record's expression elements or its result elements into the
 * MainFragment's input controller and then close the dialog. setMainFragment must be called before
 * a menu choice is made, because the menu handler reads mMainFragment.
 */
package com.garsaria.calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.base.Element;
import com.garsaria.base.Express;
import com.garsaria.base.util.DateUtil;
import com.garsaria.base.util.SystemUtil;
import com.garsaria.base.util.UIUtil;
import com.garsaria.ui.PopupMenu;
import com.garsaria.ui.theme.ThemeManager;
import com.garsaria.ui.theme.ThemeNotBindException;
import com.garsaria.ui.theme.ThemeNotRegistryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryRecordWindow extends Dialog implements
		AdapterView.OnItemClickListener {

	/**
	 * Each entry's key is a record's time written as a decimal string, and its value is
	 * "expression=result".
	 */
	private static final String SP_NAME = "history-record";

	/**
	 * These are used as the popup menu item ids and are matched again in the switch in
	 * onMenuSelected.
	 */
	private static final int MENU_INSERT_EXP = 0;
	private static final int MENU_INSERT_RESULT = 1;

	/**
	 * This list backs the adapter. Because the inner adapter reads the field on every call,
	 * replacing the list in loadHistoryRecord is enough to refresh it.
	 */
	private List<HistoryRecord> mRecords = new ArrayList<HistoryRecord>();
	private ListView mListView;
	private HistoryRecordAdapter mAdapter;
	private PopupMenu mMenu;
	private PopupMenu.MenuItem[] mMenuItems;
	private MainFragment mMainFragment;
	private SharedPreferences sp;

	public HistoryRecordWindow(Context context) {
		super(context, R.style.dialog_full_screen);

		mMenuItems = new PopupMenu.MenuItem[] { new PopupMenu.MenuItem("插入表达式", MENU_INSERT_EXP),
				new PopupMenu.MenuItem("插入结果", MENU_INSERT_RESULT) };

		sp = SystemUtil.getApplication().getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		// The window is styled before the content is set, and initView runs last because it looks
		// up views in that content. Stored records are not read here; loadHistoryRecord has to be
		// called to fill the list.
		setWindowStyle();
		setContentView(R.layout.cc_history_record_layout);
		initView();
	}

	private void setWindowStyle() {
		Window wnd = getWindow();
		WindowManager.LayoutParams layout = wnd.getAttributes();
		layout.width = WindowManager.LayoutParams.MATCH_PARENT;
		layout.height = UIUtil.getScreenHeight(getContext()) - 200;
		layout.gravity = Gravity.CENTER;
		wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		wnd.setAttributes(layout);
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}

	public void loadHistoryRecord() {
		mRecords = HistoryRecord.loadRecord(sp);
		Collections.sort(mRecords, new Comparator<HistoryRecord>() {

			@Override
			public int compare(HistoryRecord lhs, HistoryRecord rhs) {
				// Sorts in descending order of time, so of two records with times 5 and 9, the one
				// with time 9 is listed first.
				return lhs.time > rhs.time ? -1
						: (lhs.time < rhs.time ? 1 : 0);
			}
		});
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.cc_record_list_view);
		mAdapter = new HistoryRecordAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mMenu = new PopupMenu(getContext());
		mMenu.addMenuItems(mMenuItems);
		mMenu.setWidth(UIUtil.dipTopix(getContext(), 120));
		mMenu.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {

			@Override
			public void onMenuSelected(PopupMenu menu, View view, int pos, int id) {
				// The tag was set to the clicked record in onItemClick, just before the menu was
				// shown.
				HistoryRecord record = (HistoryRecord) menu.getTag();
				switch(id){
				case MENU_INSERT_EXP:
					mMainFragment.getScreen().getInputController().insert(record.exp.getElements());
					dismiss();
					break;
				case MENU_INSERT_RESULT:
					mMainFragment.getScreen().getInputController().insert(record.result.getElements());
					dismiss();
					break;
				}
			}
		});
		
		// If a theme exception occurs it is only printed, and construction continues.
		try {
			ThemeManager.getInstance().applyTheme(mMenu);
		} catch (ThemeNotBindException e) {
			e.printStackTrace();
		} catch (ThemeNotRegistryException e) {
			e.printStackTrace();
		}
	}

	public void addRecord(List<Element> es, String result, long time) {
		// The result string is turned into an Express through Element.getChars by the String
		// constructor of HistoryRecord.
		HistoryRecord record = new HistoryRecord(new Express(es), result, time);
		if (mRecords != null) {
			// Adding at index 0 puts the record first, which matches the descending order from
			// loadHistoryRecord when its time is the latest.
			mRecords.add(0, record);
		}
		// Because the time is the storage key, a record with the same time as a stored one
		// replaces that entry. The in-memory list still keeps both until the next reload.
		record.save(sp);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the in-memory list and then the whole preferences file; commit writes synchronously.
	 */
	public void clearRecord(){
		mRecords.clear();
		mAdapter.notifyDataSetChanged();
		 SharedPreferences.Editor editor = sp.edit();
		 editor.clear();
		 editor.commit();
	}

	public boolean isEmpty(){
		return mRecords.isEmpty();
	}
	
	private class HistoryRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and only a new one is inflated.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.cc_history_record_list_item, null);
			}

			HistoryRecord item = mRecords.get(position);
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.cc_title);
			View lineView = convertView.findViewById(R.id.cc_line);
			TextView expTv = (TextView) convertView.findViewById(R.id.cc_exp);
			TextView timeTv = (TextView) convertView.findViewById(R.id.cc_time);

			// A date header and a divider are shown only on the first row of each calendar day.
			if (isShowTitle(position)) {
				titleTv.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				titleTv.setText(DateUtil.formatYMD(item.time));
			} else {
				titleTv.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}
			expTv.setText(item.exp.toString() + "=" + item.result.toString());
			timeTv.setText(DateUtil.formatHMS(item.time));
			return convertView;
		}

		/**
		 * Position 0 always gets a header. Any other row gets one only if its formatted date
		 * differs from the row above, so two records from the same day show a header only on the
		 * upper one.
		 */
		private boolean isShowTitle(int position) {
			boolean show = true;
			if (position != 0) {
				if (position > 0) {
					String t1 = DateUtil.formatYMD(mRecords.get(position - 1).time);
					String t2 = DateUtil.formatYMD(mRecords.get(position).time);
					show = !t1.equals(t2);
				} else {
					show = false;
				}
			}
			return show;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HistoryRecord record = mRecords.get(position);
		mMenu.setTag(record);
		// The menu is placed 12dp to the right and moved up by half the row height, so it opens
		// over the middle of the clicked row.
		mMenu.showAsDropDown(view, UIUtil.dipTopix(getContext(), 12), - view.getHeight() / 2);
	}
	
	public void setMainFragment(MainFragment main){
		mMainFragment = main;
	}

	public static class HistoryRecord {
		public Express exp;
		public Express result;
		public long time;

		public HistoryRecord(Express exp, String result, long time) {
			this(exp, new Express(Element.getChars(result)), time);
		}

		public HistoryRecord(Express exp, Express result, long time) {
			this.exp = exp;
			this.result = result;
			this.time = time;
		}

		public void save(SharedPreferences sp) {
			SharedPreferences.Editor editor = sp.edit();
			StringBuilder b = new StringBuilder();
			// StringBuilder.append adds the result through its toString, and the expression
			// through Express.write.
			b.append(Express.write(exp)).append("=").append(result);
			String sexp = b.toString();
			editor.putString(String.valueOf(time), sexp);
			editor.commit();
		}

		/**
		 * Every entry in the file is read as a record. A key that is not numeric makes parseLong
		 * throw, and a value with no '=' makes substring(0, -1) throw. A stored value "E=R" gives
		 * Express.read("E") and the result "R". Since getAll returns the entries in no set order,
		 * the caller sorts them.
		 */
		public static List<HistoryRecord> loadRecord(SharedPreferences sp) {
			List<HistoryRecord> records = new ArrayList<HistoryRecord>();
			Map<String, ?> map = sp.getAll();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				long time = Long.parseLong(key);
				String sexp = map.get(key).toString();
				int t = sexp.indexOf('=');
				Express express = Express.read(sexp.substring(0, t));
				String result = sexp.substring(t + 1);
				HistoryRecord record = new HistoryRecord(express, result, time);
				records.add(record);
			}
			return records;
		}
	}
}
