/*
 * Shows a two-tab dialog that lists the user's own functions and constants and lets the user
 * insert, inspect, add or delete them. Both lists live in static adapters, so rows outlive any one
 * dialog instance, and row 0 of each is always the add entry. Clicks go to the owning activity,
 * either MainActivity or InputActivity, which shows the add or context dialogs and receives the
 * chosen name. The input dialogs register a new entry with the MathProcessor, then save it through
 * MainActivity, and undo the registration if saving fails. Rows are stored as "name(x)=expression"
 * or "name=value", and every handler parses names back out of that text.
 */
package com.syvetra.drawcal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.garsaria.base.util.UIUtil;
import com.garsaria.math.MathException;

import java.util.Vector;

public class UsrDialog extends Dialog implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	ListView insListView;
	ListView consListView;
	TabHost tabhost;
	TabWidget tabWidget;
	
	//自定义函数和常量的管理器的引用
	MathProcessor mathProcessor;
	
	//对应的函数和常量的Listview的adapters
	public static ArrayAdapter<String> ins_adapter = null;
	/**
	 * Created only by the first UsrDialog built and reused by every later one, so they keep the
	 * context of that first construction.
	 */
	public static ArrayAdapter<String> cons_adapter = null;
	
	InsInputDialog insInputDlg;
	ConsInputDialog consInputDlg;
	/**
	 * Built once per UsrDialog; contextDlg's target fields are filled in by onItemLongClick before
	 * the activity is asked to show it.
	 */
	ContextDialog contextDlg;
	
	public UsrDialog(Context context, MathProcessor mathProcessor) {
		super(context, R.style.myDialog);

		this.mathProcessor = mathProcessor;
		setContentView(R.layout.usrdialog);
		
		insInputDlg = new InsInputDialog(context, R.style.myDialog);
		consInputDlg =  new ConsInputDialog(context, R.style.myDialog);
		contextDlg = new ContextDialog(context, R.style.myDialog);
		
		tabhost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before adding tabs when the TabHost is found by id instead of coming
		// from a TabActivity.
		tabhost.setup();
		
		tabWidget = tabhost.getTabWidget();
		
		TabHost.TabSpec tab_ins = tabhost.newTabSpec("usrins");
		tab_ins.setIndicator("自定义函数"); 
		tab_ins.setContent(R.id.tabins); 
		tabhost.addTab(tab_ins); 
		
		TabHost.TabSpec tab_cons = tabhost.newTabSpec("usrcons");
		tab_cons.setIndicator("自定义常量"); 
		tab_cons.setContent(R.id.tabcons); 
		tabhost.addTab(tab_cons); 
		
		for(int i = 0; i < tabWidget.getChildCount(); i++)
		{
			// Runs after both tabs are added, so both indicators get a fixed 40dp height converted
			// to pixels.
			tabWidget.getChildAt(i).getLayoutParams().height = UIUtil.dipTopix(context ,40);
		}
		
		insListView = (ListView) findViewById(R.id.inslist);
		// Only the first build adds the add entry, which keeps it at position 0; every handler
		// treats position 0 as that entry.
		if(ins_adapter == null)
		{
			ins_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1);
			ins_adapter.add("添加自定义函数");
		}
		insListView.setAdapter(ins_adapter);
		insListView.setOnItemClickListener(this);
		insListView.setOnItemLongClickListener(this);
		
		consListView = (ListView) findViewById(R.id.conslist);
		if(cons_adapter == null)
		{
			cons_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1);
			cons_adapter.add("添加自定义常量");
		}
		
		consListView.setAdapter(cons_adapter);
		consListView.setOnItemClickListener(this);
		consListView.setOnItemLongClickListener(this);
	}
	
	/**
	 * The current tab tag picks the adapter, and the activity type picks which dialog IDs and
	 * input route to use; with any other owner activity nothing is shown or inserted, but the
	 * dialog still closes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = this.getOwnerActivity();
		String tab = tabhost.getCurrentTabTag();
		String tag;
		int index;
		
		//如果点击的是添加自定函数或者常量的条目，则显示相应的自定义输入对话框
		if(position == 0)
		{
			if(activity instanceof MainActivity)
			{
				if(tab.equals("usrins"))
				{
					//添加自定义函数
					activity.showDialog(MainActivity.DIALOG_INS_INPUT);
				}
				else if(tab.equals("usrcons"))
				{
					//添加自定义常量
					activity.showDialog(MainActivity.DIALOG_CONS_INPUT);
				}
			}
			else if(activity instanceof InputActivity)
			{
				if(tab.equals("usrins"))
				{
					//添加自定义函数
					activity.showDialog(InputActivity.DIALOG_INS_INPUT);
				}
				else if(tab.equals("usrcons"))
				{
					//添加自定义常量
					activity.showDialog(InputActivity.DIALOG_CONS_INPUT);
				}
			}
			
			this.dismiss();
		}
		else
		{
			//点击的条目为常用函数和常量中的数据
			if(tab.equals("usrins"))
			{
				//点击的是常用函数的条目，则将函数名插入到输入框
				tag = ins_adapter.getItem(position);
				// Function names cannot contain '(' (checkFname), so the first '(' ends the name;
				// "sq(x)=x^2" gives index 2 and name "sq".
				index = tag.indexOf('(');
				tag = tag.substring(0, index);
				if(activity instanceof MainActivity)
				{
					onActionListener listener = 
						((MainActivity)activity).onClickListener;
					// Both activity types get the same prefixed string; only the route differs,
					// the listener field on MainActivity and a direct method on InputActivity.
					listener.onUserInput("ins_"+tag);
				}
				else if(activity instanceof InputActivity)
				{
					((InputActivity)activity).onUserInput("ins_"+tag);
				}
				
			}
			else if(tab.equals("usrcons"))
			{
				//点击的是常量的条目，则将常量名插入到输入框
				tag = cons_adapter.getItem(position);
				// Constant rows are stored as "name=value"; the name is the text before the last
				// '=', since a value holds none.
				index = tag.lastIndexOf('=');
				// For "g=9.8", index is 1 and the name is "g".
				tag = tag.substring(0, index);
				
				if(activity instanceof MainActivity)
				{
					onActionListener listener = 
						((MainActivity)activity).onClickListener;
					listener.onUserInput("constant_"+tag);
				}
				else if(activity instanceof InputActivity)
				{
					((InputActivity)activity).onUserInput("constant_"+tag);
				}
			}
			
			this.dismiss();
		}
	}
	
	/**
	 * Row 0 is the add entry and has no context menu; returning false leaves its long press
	 * unconsumed, so a normal click may follow. A row that opens the menu consumes it.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(position != 0)
		{
			Activity activity = this.getOwnerActivity();
			
			// List positions index the adapter directly, because the add entry is itself adapter
			// item 0.
			contextDlg.usrItemId = position;
			
			String tab = tabhost.getCurrentTabTag();
			
			if(tab.equals("usrins"))
			{
				contextDlg.currentAdapter = ins_adapter;
			}
			else if(tab.equals("usrcons"))
			{
				contextDlg.currentAdapter = cons_adapter;
			}
			else return false;
			
			if(activity instanceof MainActivity)
			{
				//显示自定义函数和常量的上下文菜单
				activity.showDialog(MainActivity.DIALOG_USR_CONTEXT);
			}
			else if(activity instanceof InputActivity)
			{
				activity.showDialog(InputActivity.DIALOG_USR_CONTEXT);
			}
		}
		
		return position != 0;
	}
	
	/**
	 * Two-item menu, "details" at position 0 and "delete" at position 1, acting on the row chosen
	 * by the last long press.
	 */
	public class ContextDialog extends Dialog implements AdapterView.OnItemClickListener
	{
		ListView list;
		int usrItemId;
		ArrayAdapter<String> currentAdapter = null;
		
		public ContextDialog(Context context, int theme) {
			super(context, theme);
			
			list = new ListView(context);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1);
			adapter.add("详细                                                            ");
			adapter.add("删除                                                            ");
			list.setAdapter(adapter);
			setContentView(list);
			list.setOnItemClickListener(this);
		}
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Parsing depends on the row format: for "sq(x)=x^2", index 2 gives name "sq", and the
			// first '=' after it is at 5, giving "x^2"; for "g=9.8", index 1 gives "g" and "9.8".
			String tag = currentAdapter.getItem(usrItemId);
			int index;
			// Lists are told apart by reference identity with the static function adapter.
			if(currentAdapter == ins_adapter)
			{
				index = tag.indexOf('(');
			}
			else
			{
				index = tag.lastIndexOf('=');
			}
			String name = tag.substring(0, index);
			String exp = tag.substring(tag.indexOf('=', index)+1);
			
			switch(position)
			{
			case 0:	//显示定义的详细
				String s;
				if(currentAdapter == ins_adapter)
				{
					s = "函数表达式：" + exp;
				}
				else
				{
					s = "常量值为:" + exp;
				}
				Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
				break;
			case 1:	//删除定义
				if(currentAdapter == ins_adapter)
				{
					// Deletion goes through MainActivity's static helpers by name, and the row is
					// removed from the list afterwards.
					MainActivity.delUsrIns(name);
				}
				else
				{
					MainActivity.delUsrCons(name);
				}
				
				// ArrayAdapter.remove drops the first row equal to this text and refreshes the
				// list.
				currentAdapter.remove(tag);
				
				Log.i("test","del:" + name);
				break;
			}
			
			this.dismiss();
		}
	}
	
	public class ConsInputDialog extends Dialog implements android.view.View.OnClickListener
	{
		EditText edit_consName;
		EditText edit_consValue;
		
		public ConsInputDialog(Context context, int theme) {
			super(context, theme);
			
			setContentView(R.layout.cons_inputdialog);
			
			edit_consName = (EditText) findViewById(R.id.cons_name);
			edit_consValue = (EditText) findViewById(R.id.cons_value);
			
			Button bt_add = (Button) findViewById(R.id.cons_add);
			Button bt_cancel = (Button) findViewById(R.id.cons_cancel);
			
			bt_add.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);
		}
		
		public void onClick(View v) {
			// The two buttons are told apart by their view tag: "add" validates and saves, and any
			// other tag just closes.
			Object t = v.getTag();
			if(t.equals("add"))
			{
				String consName = edit_consName.getText().toString();
				
				if(consName.length() == 0)
				{
					Toast.makeText(this.getOwnerActivity(), "常量名称不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				if(edit_consValue.getText().length() == 0)
				{
					Toast.makeText(this.getOwnerActivity(), "常量值不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				
				try
				{
					// Text such as "abc" throws NumberFormatException, which keeps the dialog open
					// with both fields as typed.
					double consValue = Double.valueOf(edit_consValue.getText().toString());
					// Registration comes before saving; if saving fails the constant is removed
					// again, so the processor and the stored set stay in step.
					if(mathProcessor.registerConstant(consName, consValue) == true)
					{
						if(MainActivity.saveUsrCons(consName, consValue) == true)
						{
							Toast.makeText(this.getOwnerActivity(), "添加成功!", Toast.LENGTH_LONG).show();
							// The value is shown through Double's string form, so entering "2" for
							// c makes the row "c=2.0".
							cons_adapter.add(consName + "=" + consValue);
							edit_consValue.setText("");
						}
						else
						{
							Toast.makeText(this.getOwnerActivity(), "保存失败!", Toast.LENGTH_LONG).show();
							mathProcessor.removeConstant(consName);
						}
					}
					else
					{
						Toast.makeText(this.getOwnerActivity(), "该常量已被存在或者刚被删除,如刚被删除则需要重新启动软件才可再次添加该常量!", Toast.LENGTH_LONG).show();
					}
					// The name is cleared whether or not registration succeeded; only empty fields
					// or a bad number keep the dialog open.
					edit_consName.setText("");
				}
				catch(NumberFormatException e)
				{
					Toast.makeText(this.getOwnerActivity(), "输入的数字格式不正确!", Toast.LENGTH_LONG).show();
					return;
				}
				
				this.dismiss();
			}
			else
			{
				this.dismiss();
			}
		}
	}
	
	public class InsInputDialog extends Dialog implements android.view.View.OnClickListener
									, android.view.View.OnFocusChangeListener
	{
		/**
		 * Selects the alternate type and tag half of a button tag in getTypeAndTag.
		 */
		boolean isShift = false;		//Shift键是否按下
		Vector suffix = new Vector();	//后缀表达式
		
		TableLayout tablayout;
		EditText edit_fname;
		Screen edit_usrfunc;
		Input input;
		
		
		String type;
		String tag;
		
		public InsInputDialog(Context context, int theme) {
			super(context, theme);
			
			setContentView(R.layout.ins_inputdialog);
			
			tablayout = (TableLayout) findViewById(R.id.keyPanel);
			
			edit_fname = (EditText) findViewById(R.id.usrfname);
			edit_usrfunc = (Screen) findViewById(R.id.screen);	
			edit_usrfunc.setCursorVisiable(false);
			
			input = new Input(edit_usrfunc);
			
			edit_usrfunc.setOnFocusChangeListener(this);
			
			DisplayMetrics dm = new DisplayMetrics(); 
		    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			Button bt;
			TableRow row;
			
			//设置键盘的宽度为对称
			for(int i = 0; i < tablayout.getChildCount(); i++)
			{
				row = (TableRow) tablayout.getChildAt(i);
				
				for(int j = 0; j < row.getChildCount(); j++)
				{
					bt = (Button) row.getChildAt(j);
					// Each key gets the screen width split evenly across its row, less 5 px; 1080
					// px over 6 keys gives 175 px.
					bt.setWidth(dm.widthPixels / row.getChildCount() - 5);
					bt.setOnClickListener(this);
				}
			}
		}

		/**
		 * Rejects '(', ')' and '=' because rows are later split at '(' and '=' to recover the name
		 * and expression.
		 */
		private boolean checkFname(String fname)
		{
			for(int i = 0; i < fname.length(); i++)
			{
				if(fname.charAt(i) == '(' || fname.charAt(i) == ')' || fname.charAt(i) == '=')
				{
					return false;
				}
			}
			return true;
		}
		
		public void onClick(View v) {
			Button bt = (Button)v;
			String btTag = (String) bt.getTag();

			getTypeAndTag(btTag);

			try
			{
				// Every key is fed to the input first, including finish and cancel; a
				// MathException from it or from saving skips the rest and is shown as a toast.
				input.onInput(type, tag);
				
				if(type.equals("finish"))
				{
					if(edit_fname.getText().length() == 0)
					{
						Toast.makeText(this.getOwnerActivity(), "请输入函数名称", Toast.LENGTH_LONG).show();
					}
					else if(!checkFname(edit_fname.getText().toString()))
					{
						Toast.makeText(this.getOwnerActivity(), "函数名称中不能含有括号和等号!", Toast.LENGTH_LONG).show();
					}
					else
					{
						//添加自定义函数
						boolean bl = mathProcessor.addUsrIns(edit_fname.getText().toString(), input.inputStack);
						
						// addUsrIns takes the name and the token stack built by the keypad; false
						// means the name could not be registered.
						if(bl == true)
						{
							// Saving failure undoes the registration so the processor and storage
							// agree.
							bl = MainActivity.saveUsrIns(edit_fname.getText().toString(), input.inputStack);
							if(bl == false)
							{
								Toast.makeText(this.getOwnerActivity(), "保存失败!", Toast.LENGTH_LONG).show();
								mathProcessor.removeUsrIns(edit_fname.getText().toString());
							}
							else
							{
								Toast.makeText(this.getOwnerActivity(), "添加成功!", Toast.LENGTH_LONG).show();
								// Writes the row in "name(x)=expression" form, which onItemClick
								// and ContextDialog parse back.
								ins_adapter.add(edit_fname.getText().toString() + "(x)=" + input.screen.getInputText());
								edit_fname.setText("");
								input.reset();
							}
						}
						else
						{
							Toast.makeText(this.getOwnerActivity(), "该函数已被存在或者刚被删除,如刚被删除则需要重新启动软件才可再次添加该函数!", Toast.LENGTH_LONG).show();
						}
						
						// Closes after any attempt with a valid name; an empty or invalid name
						// keeps the dialog open for correction.
						this.dismiss();
					}			
				}
				else if(type.equals("cancel"))
				{
					edit_fname.setText("");
					input.reset();
					this.dismiss();
				}
				else if(type.equals("left"))
				{
					input.moveLeft();
				}
				else if(type.equals("right"))
				{
					input.moveRight();
				}
				else if(type.equals("del"))
				{
					input.delete();
				}
			}
			catch(MathException me)
			{
				me.printErrorDetail();
				Toast.makeText(this.getOwnerActivity(), me.getError(), Toast.LENGTH_LONG).show();
			}
		}
		
		public void onFocusChange(View v, boolean hasFocus) {
			// The cursor starts hidden in the constructor and is shown only while the screen view
			// holds focus.
			if(v == edit_usrfunc)
			{
				if(hasFocus == true)
				{
					edit_usrfunc.setCursorVisiable(true);
				}
				else
				{
					edit_usrfunc.setCursorVisiable(false);
				}
			}
		}
		
		private void getTypeAndTag(String btTag)
		{
			// Tags take the form "type_tag" or "type_tag_shiftType_shiftTag"; "k_x_m_y" gives type
			// "k", tag "x" normally and type "m", tag "y" when shifted. A tag with no '_' makes
			// first -1, and substring(0, -1) throws.
			int first = btTag.indexOf('_');
			int second = btTag.indexOf('_', first + 1);
			
			if(isShift && second != -1)
			{
				// With shift on, a four-part tag needs its third '_', or substring with an end of
				// -1 throws.
				int third = btTag.indexOf('_', second+1);
				type = btTag.substring(second + 1, third);
				tag = btTag.substring(third + 1);
			}
			else
			{
				type = btTag.substring(0, first);
				if(second == -1)
					tag = btTag.substring(first + 1);
				else
					tag = btTag.substring(first + 1, second);
			}
		}
	}
}
