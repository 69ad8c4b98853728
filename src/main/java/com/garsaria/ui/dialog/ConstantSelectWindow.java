/*
 * Popup that lists named numeric constants in paged tabs and reports the picked constant's name to
 * a listener. Each tab has a ListView and an adapter stored at the same index as its title, so
 * titles, views and listAdapters line up and addData can index by tab position. Every constant
 * added through addConstant is also registered with the math processor under the part of its
 * description before the colon. User constants for the last tab are kept in shared preferences,
 * read back by readUsrCons and removed through a long-press menu. The static helpers all work on
 * the single instance built by create, so create must run first.
 */
package com.garsaria.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.util.UIUtil;
import com.garsaria.math.MathProcessor;
import com.garsaria.math.datatype.Decimal;
import com.garsaria.ui.PopupMenu;
import com.garsaria.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 常量选择窗口
 *
 */
public class ConstantSelectWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	/**
	 * Tab labels; titles.indexOf on these gives a tab's index, so they must match the strings
	 * added to titles.
	 */
	private static final String TAB_PHYSIC="物理";
	private static final String TAB_CHEMISTRY="化学";
	private static final String TAB_MATH="数学";
	private static final String TAB_DEFINE="自定义";
	/**
	 * Shared-preferences file holding user constants as name to value string.
	 */
	private static final String CONS_SP_NAME="usrcons";

	/**
	 * Shared by the static helpers; replaced whenever create is given a different Context.
	 */
	private static ConstantSelectWindow instance = null;
	private ViewGroup contentView;
	private ViewPager viewPager;
	private PopupMenu contextMenu;//长按菜单
	private ConsInputDialog consInputDialog;
	private OnConstantSelectedListener onConstantSelectedListener;
	private Context context;
	private SharedPreferences sp_usrcons;

	private List<String> titles = new ArrayList<String>();
	private List<View> views = new ArrayList<View>();
	private List<ConstantListAdapter> listAdapters = new ArrayList<ConstantSelectWindow.ConstantListAdapter>();

	/**
	 * The current tab's label uses textSelectedColor, all others textNormalColor.
	 */
	private int textSelectedColor=Color.rgb(20, 200, 20);
	private int textNormalColor=Color.rgb(16, 16, 16);
	
	private ConstantSelectWindow(final Context context) {
		super(context);
		this.context = context;
		// Width is 20 less than UIUtil's screen width; height uses integer maths, e.g. 1920 * 3 /
		// 5 = 1152.
		setWidth(UIUtil.getScreenWidth(context) - 20);
		setHeight(UIUtil.getScreenHeight(context) *3/5);
		contentView = (ViewGroup) UIUtil.inflate(context, R.layout.constant_select, null);
		setContentView(contentView);
		setTouchable(true);
		setFocusable(true);
		Drawable bg = new ColorDrawable(0x00ffffff);
		setBackgroundDrawable(bg);

		// Only used for the custom tab: a single delete item whose handler reads the LongPressItem
		// set as the menu's tag when the long press opened it.
		contextMenu = new PopupMenu(context);
		contextMenu.addMenuItem("删除", 0);
		contextMenu.setWidth(UIUtil.getScreenWidth(context) * 3/5);
		contextMenu.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {

			@Override
			public void onMenuSelected(PopupMenu popupMenu, View itemView, int itemIndex, int command) {
				LongPressItem item = (LongPressItem) popupMenu.getTag();
				ConstantListAdapter adatper = (ConstantListAdapter) item.listView.getAdapter();
				ConstantItem constantItem = (ConstantItem) adatper.getItem(item.position);

				// Deletes from storage by the key it was saved under, then from the list, keeping
				// both in step.
				delUsrCons(constantItem.constantDesc);
				adatper.remove(item.position);
			}
		});

		titles.add("物理");
		titles.add(TAB_CHEMISTRY);
		titles.add(TAB_MATH);
		titles.add(TAB_DEFINE);

		// Order matters: the lists must exist before the pager adapter reads views, and the
		// adapters before initConstantList fills them.
		initTitleAndList();
		initViewPager();
		initConstantList();

		consInputDialog = new ConsInputDialog(context);
	}

	/**
	 * A call with another Activity, such as a recreated one, builds a new window for it.
	 */
	public static void create(Context context) {
		// The same Context reuses the existing window, so constants already loaded stay in it.
		if (instance == null || instance.context != context) {
			instance = new ConstantSelectWindow(context);
		}
	}

	public static void showInCenter(Activity activity) {
		instance.showAtCenter(activity);
	}

	public static void setOnSelectedListener(OnConstantSelectedListener l) {
		instance.setOnConstantSelectedListener(l);
	}

	public static void loadConstant() {
		instance.readUsrCons();
	}

	private void initTitleAndList() {
		// Walks the title row's children; child c gets titles.get(c) and tag c, so the row must
		// have no more children than titles.
		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll_titile);

		for (int c = 0; c < ll.getChildCount(); c++) {
			TextView tv = (TextView) ll.getChildAt(c);

			if (c == 0) {
				tv.setTextColor(textSelectedColor);
			}else {
				tv.setTextColor(textNormalColor);
			}

			tv.setText(titles.get(c));
			tv.setTag(c);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the tab index, so tapping a title pages to its list.
					int index = (Integer) v.getTag();
					viewPager.setCurrentItem(index);

				}
			});

			ListView lv = (ListView) View.inflate(context, R.layout.constant_list, null);
			
			//自定义界面注册长按监听器,用于删除常量
			if (c==titles.indexOf(TAB_DEFINE)) {
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// A long press that opens the menu is consumed, so no click follows; row 0
						// is the "add" entry and is skipped.
						if (position>0) {//第一项为自定义选项，不可删除
							// The tag is the only link the menu callback has to the list and row
							// that were pressed.
							contextMenu.setTag(new LongPressItem((ListView) parent, position));
							// Casts the Context, so this needs the window to be built with an
							// Activity.
							contextMenu.showAtCenter((Activity)context);
						}
						return position>0;
					}
				});
			}

			views.add(lv);
			lv.setOnItemClickListener(this);

			ConstantListAdapter adapter = new ConstantListAdapter(titles.get(c), new ArrayList<ConstantSelectWindow.ConstantItem>());
			lv.setAdapter(adapter);
			listAdapters.add(adapter);
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) contentView.findViewById(R.id.vp_content);

		viewPager.setAdapter(new ConstantPagerAdapter());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0, set just above, and tracks the last selected page so only its label is
			// reset.
			private int oldPos=viewPager.getCurrentItem();
			@Override
			public void onPageSelected(int position) {
				LinearLayout ll=(LinearLayout) contentView.findViewById(R.id.ll_titile);
				TextView tv_old=(TextView)ll.getChildAt(oldPos);
				tv_old.setTextColor(textNormalColor);
				TextView tv_cur=(TextView)ll.getChildAt(position);
				tv_cur.setTextColor(textSelectedColor);
				oldPos=position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	/**
	 * Fills the three built-in tabs, then gives the custom tab its row 0, which onItemClick turns
	 * into the input dialog and the long-press handler skips.
	 */
	private void initConstantList() {
		// Each call registers the value under the text before the colon, so a description starting
		// "c:" is registered as c, then adds the row.
		addConstant("物理", "E: 电荷常量", 1.602176487e-19, "1.602176487E-19 C");
		addConstant("物理", "c: 光速", 2.99792458e8, "2.99792458E8 m/s");
		addConstant("物理", "G: 引力常数", 6.672e-11, "6.6720E-11 m^3·s^-2");
		addConstant("物理", "h: 普朗克常量", 6.6260755e-34, "6.6260755E-34J·s");
		addConstant("物理", "k: 玻尔兹曼常数", 1.380662e-23, "1.380662E-23 J·K^－1");
		addConstant("物理", "ε0: 真空电容率", 8.854187818e-12, "8.854187818E-12 F·m^－2");
		addConstant("物理", "μ0: 真空磁导率", 1.25663706144e-06, "4πx10^-7 H·m^－1");
		addConstant("物理", "me: 电子静质量", 9.109534e-31, "9.109534E-31 kg");
		addConstant("物理", "e/me: 电子核质比", 1.7588047e11, "1.7588047E11 C·\u00a0kg^－1");
		addConstant("物理", "α0: 玻尔半径", 5.2917706e-11, "5.2917706E-11 m");

		addConstant("化学", "NA: 阿伏加德罗常数", 6.022045e+23, "6.022045E23 mol^－1\u00a0");
		addConstant("化学", "Vm: 理想气体摩尔体积", 2.241383e-2, "22.41383E-3 m^3·mol^－1");
		addConstant("化学", "F: 法拉第常数 ", 96484.56, "9.648456E4 C·mol^－1");
		addConstant("化学", "R: 气体常数", 8.31441, "8.31441 J·mol^－1·K^－1");

		addConstant("数学", "e: 自然对数常量", 2.7182818285, "2.7182818285");
		addConstant("数学", "φ: 黄金比", 0.6180339887498949, "0.6180339887498948482");
		addConstant("数学", "B2: 孪生质数之Brun常数 ", 1.9021605823, "1.90216\u00a005823");

		//自定义选项
		addConstant("自定义", "添加常量", 0, "");
	}

	/**
	 * valueStr is only shown; constValue is what gets registered and kept in the row.
	 */
	public void addConstant(String title, String constDescription, double constValue, String valueStr) {
		MathProcessor.getMathProcessor().registerConstant(ConstantItem.getConstantName(constDescription),
				new Decimal(constValue));
		addData(title, constDescription, constValue, valueStr);
	}
	
	public void addData(int titleIndex, ConstantItem item) {
		ConstantListAdapter adapter = listAdapters.get(titleIndex);
		adapter.getConstantList().add(item);
		// Adds to the adapter's own list, so the view must be told to refresh.
		adapter.notifyDataSetChanged();
	}

	public void addData(String title, String constantName, double constantValue, String constValueStr) {
		// An unknown title gives indexOf -1, and listAdapters.get(-1) throws
		// IndexOutOfBoundsException.
		addData(titles.indexOf(title), new ConstantItem(constantName, constantValue, constValueStr));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConstantListAdapter adapter = (ConstantListAdapter) parent.getAdapter();
		// Row 0 of the custom tab opens the input dialog; any other row reports its name, the text
		// before the colon of its description.
		if (adapter.getTitle().equals(TAB_DEFINE)&&position==0) {
			consInputDialog.show();
		} else {
			ConstantItem item = (ConstantItem) adapter.getItem(position);
			if (onConstantSelectedListener != null) {
				onConstantSelectedListener.onConstantSelected(item.getConstantName());
			}
		}
		
		// Runs on both branches, so the popup closes even when it hands off to the input dialog.
		this.dismiss();
	}

	public void setOnConstantSelectedListener(OnConstantSelectedListener l) {
		onConstantSelectedListener = l;
	}

	public static interface OnConstantSelectedListener {
		void onConstantSelected(String constName);
	}

	/**
	 * Records which list and row a long press hit.
	 */
	private static class LongPressItem {
		public ListView listView;
		public int position;

		public LongPressItem(ListView lv, int position) {
			this.listView = lv;
			this.position = position;
		}
	}

	public static class ConstantItem {
		public String constantDesc;
		public double value;
		public String constValueStr = "";//常量值字符串,如 2.711E7

		public ConstantItem(String constDesc, double value, String valueStr) {
			this.constantDesc = constDesc;
			this.value = value;
			this.constValueStr = valueStr;
		}

		public String getConstantName() {
			return getConstantName(constantDesc);
		}

		/**
		 * Cuts at the first colon, e.g. "G: ..." gives "G"; a description without a colon is
		 * returned whole.
		 */
		public static String getConstantName(String constantDesc) {
			int n = constantDesc.indexOf(':');
			if (n != -1) {
				return constantDesc.substring(0, n);
			}
			return constantDesc;
		}
	}

	public class ConstantListAdapter extends BaseAdapter {
		private String title;
		private List<ConstantItem> constantList;

		public ConstantListAdapter(String title, List<ConstantItem> constantList) {
			this.title = title;
			this.constantList = constantList;
		}

		public List<ConstantItem> getConstantList() {
			return constantList;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public int getCount() {
			return constantList.size();
		}

		@Override
		public Object getItem(int position) {
			return constantList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers go by position instead.
			return 0;
		}

		public void remove(int position) {
			constantList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the list has no recycled row to reuse; both texts are reset on
			// every call.
			if (convertView == null) {
				convertView = UIUtil.inflate(context, R.layout.constant_list_item, null);
			}

			TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_descript);
			TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);

			ConstantItem item = (ConstantItem) getItem(position);

			tv_desc.setText(item.constantDesc);
			tv_value.setText(item.constValueStr);//显示为科学计数形式
			return convertView;
		}
	}

	public class ConstantPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {}

		/**
		 * Attaches the tab's prebuilt list rather than creating one, so a page keeps its rows
		 * across detach and attach.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
	}
	
	/**
	 * 保存用户定义常量
	 */
	public boolean saveUsrCons(String consName, double constValue) {
		boolean succeed=false;
		// The preferences handle is fetched lazily here and in the two methods below, so any of
		// them can run first.
		if (sp_usrcons==null) {
			sp_usrcons=context.getSharedPreferences(CONS_SP_NAME, Context.MODE_PRIVATE);
		}	
		SharedPreferences.Editor edit= sp_usrcons.edit();
		// An existing name is refused and false returned, so a duplicate never overwrites the
		// stored value.
		if (!sp_usrcons.contains(consName)) {//键值不存在，保存
			// Stored via String.valueOf, e.g. 3 becomes "3.0", which readUsrCons parses back.
			edit.putString(consName, String.valueOf(constValue));
			// commit writes synchronously before the method reports success.
			edit.commit();
			succeed=true;
		}
		return succeed;
	}
	
	public void delUsrCons(String constName) {
		if (sp_usrcons==null) {
			sp_usrcons=context.getSharedPreferences(CONS_SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit= sp_usrcons.edit();
		edit.remove(constName);
		edit.commit();
	}
	
	@SuppressWarnings("unchecked")
	public void readUsrCons() {
		if (sp_usrcons==null) {
			sp_usrcons=context.getSharedPreferences(CONS_SP_NAME, Context.MODE_PRIVATE);
		}	
		// saveUsrCons writes every value as a string, which is what this unchecked cast relies on.
		Map<String, String> map=(Map<String, String>) sp_usrcons.getAll();
		Set<String> keyset=map.keySet();
		Iterator<String> it=keyset.iterator();
		while (it.hasNext()) {
			String key=it.next();
			String value=map.get(key);
			
			if (value!=null) {
				try {
					// The key serves as both description and name, and the stored string is shown
					// as is; entries that fail to parse are skipped.
					addConstant(TAB_DEFINE, key, Double.valueOf(value), value);
				}catch (NumberFormatException e) {}
			}
		}
	}
	
	public void showAtCenter(Activity activity) {
		showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);//显示在Activity中心
	}
	
	/**
	 * Collects a name and a number for a new user constant; it saves first and only adds the row
	 * when the save succeeded.
	 */
	public class ConsInputDialog extends Dialog implements View.OnClickListener {
		EditText edit_consName;
		EditText edit_consValue;

		public ConsInputDialog(Context context) {
			super(context, R.style.dialog_style);
			setContentView(R.layout.cons_inputdialog);

			edit_consName = (EditText) findViewById(R.id.cons_name);
			edit_consValue = (EditText) findViewById(R.id.cons_value);

			Button bt_add = (Button) findViewById(R.id.cons_add);
			Button bt_cancel = (Button) findViewById(R.id.cons_cancel);

			bt_add.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.cons_add) {
				String consName=edit_consName.getText().toString();
				// An empty name or value shows a toast and returns, leaving the dialog open with
				// its input.
				if (consName.length()==0) {
					Toast.makeText(context, "常量名称不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if (edit_consValue.getText().toString().length()==0) {
					Toast.makeText(context, "常量值不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					double consValue=Double.valueOf(edit_consValue.getText().toString()) ;
					boolean succeed=saveUsrCons(consName,consValue);
					if (succeed) {
						// The row shows String.valueOf of the parsed number, e.g. input 1e3
						// appears as 1000.0.
						addConstant(TAB_DEFINE, consName, consValue, String.valueOf(consValue));
						Toast.makeText(context, "添加成功!", Toast.LENGTH_LONG).show();
						
						edit_consValue.setText("");
					}else {
						Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
					}
					// On both success and a refused duplicate the name is cleared and the dialog
					// closed; only success also clears the value.
					edit_consName.setText("");
					dismiss();
					
				} catch (NumberFormatException e) {
					// A malformed number keeps the dialog open so the input can be corrected.
					Toast.makeText(context, "输入的数字格式不正确!", Toast.LENGTH_LONG).show();
				}
			} else {
				dismiss();
			}
		}

	}
}
