/*
 * Provides a three-tab converter screen: unit conversion across four categories using per-category
 * factor tables, number-base conversion among decimal, octal and hexadecimal, and color conversion
 * between RGB components and a six-digit hex string. Every button routes to the single onClick
 * handler, which dispatches on the clicked view. The category spinner swaps the shared unit
 * adapters into both unit spinners. The base and color tabs pick their conversion direction from
 * which field currently has keyboard focus. The three back buttons all finish the activity.
 */
package com.syvetra.drawcal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.util.MathUtil;
import com.garsaria.base.util.UIUtil;
import com.mobclick.android.MobclickAgent;

public class UnitTransActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener{
	TabHost  tabhost;
	TabWidget tabWidget;
	//unit trans module
	EditText input;
	Spinner spinner_unitFrom;
	Spinner spinner_unitTo;
	Spinner spinner_type;
	Button bt_trans;
	Button bt_back;
	TextView tv_output;
	//scale trans module
	LinearLayout scaleTransLayout;
	EditText edit_ten, edit_eight, edit_sixteen;
	Button bt_scale_back,bt_scale_trans;
	//color trans module
	EditText edit_R,edit_G,edit_B,edit_16color;
	Button bt_color_trans,bt_color_back;
	//constant
	public static final String[] unitType = {"长度", "重量", "面积", "体积"};
	/**
	 * Each row lines up with the unitType entry at the same index and with one factor array below,
	 * element for element: row 0 has eight names to match lengthTrans, row 1 six to match
	 * weightTrans, row 2 five to match squareTrans, and row 3 eight to match liquadeTrans. Adding
	 * a unit needs a name and a factor at the same index.
	 */
	public static final String[][] units= {
		{"米","千米","厘米","毫米","微米","英寸","英尺","英里"},
		{"千克","克","磅","盎司","两","斤"},
		{"平方厘米","平方米","平方千米","公顷","英亩"},
		{"立方米","升","分升","厘升","毫升","立方毫米","立方英尺","立方英寸"},
	};
	/**
	 * One adapter per category, built in initUnitTrans and shared by both unit spinners.
	 */
	public ArrayAdapter<String>[] adapter_units;
	/**
	 * The first factor in each array is 1. Each factor is how many of that unit equal one of the
	 * row's first unit, so a conversion divides by the source factor and multiplies by the target
	 * factor.
	 */
	public static final double[] lengthTrans = {1,0.001,100,1000,1000000,39.37007874,3.280839895,0.0006213712};
	public static final double[] weightTrans = {1,1000,2.2047244094,35.275590551,20,2};
	public static final double[] squareTrans = {1,0.0001,0.0000000001,0.00000001,0.000000024710538147};
	public static final double[] liquadeTrans = {1,1000,10000,100000,1000000,1000000000,35.3147248267,61023.8445022};
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trans);
        // The layout must already be set, because each init method looks up its views with
        // findViewById.
        initTab();
        initUnitTrans();
        initScaleTrans();
        initColorTrans();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	//umeng
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Paired with the MobclickAgent.onResume call so each visible period is reported.
    	MobclickAgent.onPause(this);
    }
    
    public void initTab(){
    	tabhost = (TabHost)findViewById(R.id.tabhost);
    	tabhost.setup();
    	tabWidget = tabhost.getTabWidget();
    	
    	TabHost.TabSpec tab_unit = tabhost.newTabSpec("unitTrans");
    	tab_unit.setIndicator("单位换算");
    	tab_unit.setContent(R.id.unit_trans);
    	tabhost.addTab(tab_unit);
    	
    	TabHost.TabSpec tab_scale = tabhost.newTabSpec("scale_trans");
    	tab_scale.setIndicator("进制转换");
    	tab_scale.setContent(R.id.scale_trans);
    	tabhost.addTab(tab_scale);
    	
    	TabHost.TabSpec tab_color = tabhost.newTabSpec("color_trans");
    	tab_color.setIndicator("颜色转换");
    	tab_color.setContent(R.id.color_trans);
    	tabhost.addTab(tab_color);
    	
    	// Runs after all three tabs are added, so every indicator gets the height from
    	// UIUtil.dipTopix(this, 40).
    	for(int i=0;i<tabWidget.getChildCount();i++){
    		tabWidget.getChildAt(i).getLayoutParams().height = UIUtil.dipTopix(this, 40);//change tab height
    	}
    }
	public void initUnitTrans(){
        input = (EditText)findViewById(R.id.input_value);
        bt_trans = (Button)findViewById(R.id.bt_trans);
        tv_output = (TextView)findViewById(R.id.tv_output);
        bt_back = (Button)findViewById(R.id.bt_back);
        bt_trans.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        
        spinner_unitFrom = (Spinner)findViewById(R.id.unit_from);
        spinner_unitTo = (Spinner)findViewById(R.id.unit_to);
        spinner_type = (Spinner)findViewById(R.id.type);
        
        ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,unitType);
        adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(adapter_type);
        spinner_type.setOnItemSelectedListener(this);
        spinner_type.setSelection(0);
        // Sized from unitType, so position i of spinner_type selects adapter_units[i]; units needs
        // at least that many rows.
        adapter_units = new ArrayAdapter[unitType.length];
        for(int i=0;i<adapter_units.length;i++){
        	adapter_units[i] = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, units[i]);
        	adapter_units[i].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        // Starts with the first category's units, matching the setSelection(0) above.
        spinner_unitFrom.setAdapter(adapter_units[0]);
        spinner_unitTo.setAdapter(adapter_units[0]);
    }
    public void initScaleTrans(){
    	edit_ten = (EditText)findViewById(R.id.ten_scale);
    	edit_eight = (EditText)findViewById(R.id.eight_scale);
    	edit_sixteen = (EditText)findViewById(R.id.sixteen_scale);
    	bt_scale_trans = (Button)findViewById(R.id.bt_scale_trans);
    	bt_scale_back = (Button)findViewById(R.id.bt_scale_back);
    	bt_scale_trans.setOnClickListener(this);
    	bt_scale_back.setOnClickListener(this);
    }
    public void initColorTrans(){
    	edit_R = (EditText)findViewById(R.id.R_color);
    	edit_G = (EditText)findViewById(R.id.G_color);
    	edit_B = (EditText)findViewById(R.id.B_color);
    	edit_16color = (EditText)findViewById(R.id.sixteen_color);
    	bt_color_trans = (Button)findViewById(R.id.bt_color_trans);
    	bt_color_back = (Button)findViewById(R.id.bt_color_back);
    	bt_color_trans.setOnClickListener(this);
    	bt_color_back.setOnClickListener(this);
    }
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the category spinner swaps adapters. Both unit spinners get the same list, so the
		// from and to positions index the same factor array.
		if(parent==spinner_type){
			spinner_unitFrom.setAdapter(adapter_units[position]);
			spinner_unitTo.setAdapter(adapter_units[position]);
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	public void onClick(View v) {
		if(v==bt_trans){
			// These positions index unitType, units and the matching factor array.
			int type = spinner_type.getSelectedItemPosition();
			int unitFrom = spinner_unitFrom.getSelectedItemPosition();
			int unitTo = spinner_unitTo.getSelectedItemPosition();
			
			double x = 0;
			double y = 0;
			
			// Empty input only shows a toast, and tv_output keeps its previous text.
			if(input.getText().length()==0){
				Toast.makeText(this, "无输入", Toast.LENGTH_LONG).show();
			}else{
				try{
					// Double.valueOf throws NumberFormatException on non-numeric text, which the
					// catch below reports.
					x = Double.valueOf(input.getText().toString());
					// Example: category 0, from index 1 (factor 0.001) to index 2 (factor 100),
					// input 5 gives x = 5 / 0.001 = 5000 of the first unit, then y = 5000 * 100 =
					// 500000.
					if(unitType[type].equals("长度")){
						x = x / lengthTrans[unitFrom];
						y = x * lengthTrans[unitTo];
					}else if(unitType[type].equals("重量")){
						x = x / weightTrans[unitFrom];
						y = x * weightTrans[unitTo];
					}else if(unitType[type].equals("面积")){
						x = x / squareTrans[unitFrom];
						y = x * squareTrans[unitTo];
					}else if(unitType[type].equals("体积")){
						x = x / liquadeTrans[unitFrom];
						y = x * liquadeTrans[unitTo];
					}
					tv_output.setText(MathUtil.numCut(y, 8));
				}catch(NumberFormatException e){
					Toast.makeText(this, "输入数字格式错误！", Toast.LENGTH_LONG).show();
				}
			}
		}else if(v==bt_back||v==bt_scale_back||v==bt_color_back){
			finish();
		}else if(v==bt_scale_trans){
			// The focused field sets the direction. If no field has focus, curEdit stays 0,
			// matches no case, and the click does nothing.
			int curEdit = 0;
			if(edit_ten.isFocused()){
				curEdit = edit_ten.getId();
			}else if(edit_eight.isFocused()){
				curEdit = edit_eight.getId();
			}else if(edit_sixteen.isFocused()){
				curEdit = edit_sixteen.getId();
			}
			switch(curEdit){
			case R.id.ten_scale://ten trans others
				if(edit_ten.getText().length()>0){
					int x;
					try{
						// parseInt throws on text outside int range. toOctalString and toHexString
						// print negatives as unsigned two's complement, so -8 becomes 37777777770
						// in octal.
						x = Integer.parseInt(edit_ten.getText().toString());
						edit_eight.setText(Integer.toOctalString(x));
						edit_sixteen.setText(Integer.toHexString(x));
					}catch(NumberFormatException e){
						Toast.makeText(this, "数字格式错误!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.eight_scale://eight trans others
				if(edit_eight.getText().length()>0){
					int x;
					try{
						x = Integer.parseInt(edit_eight.getText().toString(), 8);
						edit_ten.setText(Integer.toString(x));
						edit_sixteen.setText(Integer.toHexString(x));
					}catch(NumberFormatException e){
						Toast.makeText(this, "数字格式错误!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.sixteen_scale://sixteen trans others
				if(edit_sixteen.getText().length()>0){
					int x;
					try{
						x = Integer.parseInt(edit_sixteen.getText().toString(), 16);
						edit_ten.setText(Integer.toString(x));
						edit_eight.setText(Integer.toOctalString(x));
					}catch(NumberFormatException e){
						Toast.makeText(this, "数字格式错误!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}else if(v==bt_color_trans){
			// RGB-to-hex is the default direction, and only focus on the hex field reverses it. A
			// click with no focused field therefore reads the three RGB fields.
			boolean isRGBFocus = true;
			if(edit_16color.hasFocus()){
				isRGBFocus = false;
			}
			if(isRGBFocus){
				try{
					// An empty field makes Integer.valueOf throw, which leads to the format toast.
					int r = Integer.valueOf(edit_R.getText().toString());
					int g = Integer.valueOf(edit_G.getText().toString());
					int b = Integer.valueOf(edit_B.getText().toString());
					if(r>=0&&g>=0&&b>=0&&r<=255&&g<=255&&b<=255){
						// Packs the components as 0xRRGGBB. For example, r=0, g=16, b=255 gives
						// 4351, whose hex form "10ff" the loop below pads to "0010ff".
						int color = r<<16|g<<8|b;
						String hexcolor = Integer.toHexString(color);
						// pad to six hex digits
						while(hexcolor.length()<6){
							hexcolor = "0"+hexcolor;
						}
						edit_16color.setText(hexcolor);
					}else{
						Toast.makeText(this, "颜色值范围错误!", Toast.LENGTH_SHORT).show();
					}
				}catch(NumberFormatException e){
					Toast.makeText(this, "数字格式错误!", Toast.LENGTH_SHORT).show();
				}
			}else{
				try{
					String hexcolor = edit_16color.getText().toString();
					// Only exactly six characters are accepted; on any other length the cursor is
					// moved to the start of the field.
					if(hexcolor.length()!=6){
						Toast.makeText(this, "颜色格式错误!", Toast.LENGTH_SHORT).show();
						edit_16color.setSelection(0);
					}else{
						// Example: "0010ff" parses to 4351, and the shifts and masks below give
						// r=0, g=16, b=255. Non-hex characters throw and show the format toast.
						int color = Integer.valueOf(hexcolor,16);
						int r = (color>>16)&0xFF;
						int g = (color>>8)&0xFF;
						int b = color&0xFF;
						edit_R.setText(String.valueOf(r));
						edit_G.setText(String.valueOf(g));
						edit_B.setText(String.valueOf(b));
					}
				}catch(NumberFormatException e){
					Toast.makeText(this, "数字格式错误!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
