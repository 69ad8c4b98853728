/*
 * A dialog listing each function of the shared FunctionManager as a table row with switches for
 * visibility, dashed line and derivative plus a colour swatch; edits reach the functions only when
 * OK is pressed. Clicking a swatch loads its colour into a nested RGB dialog whose OK recolours
 * only the swatch. The outer OK reads every row back by child position, creates or removes
 * derivative functions, and asks the owning CanvasActivity to redraw.
 */
package com.syvetra.drawcal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class FunctionSetDialog extends Dialog implements OnClickListener
{
	FunctionManager funcManager;
	/** 函数列表 **/
	TableLayout tablayout;
	Button bt_ok;
	Button bt_cancel;
	ColorChoseDialog colordlg;
	
	/**
	 * The swatch whose colour the colour dialog edits; set when a swatch is clicked.
	 */
	TextView selectTv; 
	
	public FunctionSetDialog(Context context)
	{
		super(context);
		setContentView(R.layout.function_setdialog);
		tablayout = (TableLayout) this.findViewById(R.id.settab);
		this.setTitle("函数设置");
		funcManager = MainActivity.funcManager;
		bt_ok = (Button) this.findViewById(R.id.set_ok);
		bt_cancel = (Button) this.findViewById(R.id.set_cancel);
		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

		this.colordlg = new ColorChoseDialog(context);
		
		this.reflushView();
	}

	public void reflushView()
	{
		FunctionManager.Function func;
		// Row 0 is kept and all later rows are rebuilt, which is why onClick starts reading at
		// index 1.
		tablayout = (TableLayout)this.findViewById(R.id.settab);
		if (tablayout.getChildCount()>=1)
			tablayout.removeViews(1, tablayout.getChildCount()-1);
		
		for (int c = 0; c < funcManager.getSize(); c++)
		{
			func = this.funcManager.getFunctionAt(c);
			addItem(func);
		}
	}

	private void addItem(FunctionManager.Function func)
	{
		TableLayout.LayoutParams layparam = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		layparam.gravity = Gravity.CENTER;
		
		tablayout.setStretchAllColumns(true);
		
		TableRow row = new TableRow(this.getContext());
		TextView funcName = new TextView(getContext());
		// Label is "f" plus the function's position in the list.
		funcName.setText(" f" + this.funcManager.functions.indexOf(func));
		CheckBox isVisible = new CheckBox(getContext());
		isVisible.setChecked(func.isVisiable);
		isVisible.setTag("可见");
		CheckBox isUnSolid = new CheckBox(getContext());
		isUnSolid.setChecked(!func.isSolid);
		isUnSolid.setText(" ");
		isUnSolid.setTag("虚线");
		
		CheckBox isDao = new CheckBox(getContext());
		// Derivative functions cannot get a derivative of their own from this dialog.
		if (func.op_type==FunctionManager.Function.OP_DERIVATIVE)
			isDao.setEnabled(false);
		else
			isDao.setEnabled(true);
		
		if (func.daoFunc!=null)
			isDao.setChecked(true);
		else
			isDao.setChecked(false);
		isDao.setTag("导数");
		TextView color = new TextView(getContext());
		color.setText(" ");
		color.setMinimumWidth(20);
		color.setWidth(20);
		color.setBackgroundColor(func.lineColor);
		// The colour is stored as the text colour too, because it is read back through
		// getTextColors.
		color.setTextColor(func.lineColor);
		color.setTag("颜色");
		color.setOnClickListener(this);

		row.addView(funcName);
		row.addView(isVisible);
		row.addView(isUnSolid);
		row.addView(isDao);
		row.addView(color);
		// onClick reads children 1 to 4 by position, so the order name, visible, dashed,
		// derivative, swatch must stay; the tag carries the Function.
		row.setTag(func);
		
		layparam.rightMargin = 10;
		layparam.leftMargin = 10;
		tablayout.addView(row, layparam);
	}

	private void removeItem(int index)
	{
		tablayout.removeViewAt(index);
	}

	
	public void onClick(View v)
	{
		if (v == this.bt_ok)
		{
			FunctionManager.Function func;
			TableRow row;

			for (int c = 1; c < tablayout.getChildCount(); c++)
			{
				row = (TableRow) tablayout.getChildAt(c);
				func = (FunctionManager.Function) row.getTag();
				
				func.isVisiable = ((CheckBox)row.getChildAt(1)).isChecked();
				func.isSolid = !((CheckBox)row.getChildAt(2)).isChecked();
				CheckBox isDao = (CheckBox)row.getChildAt(3);
				//选择导数复选框,且之前没有导数时,则建立相应的导数函数
				if (isDao.isChecked() && func.daoFunc == null)
				{
					// The derivative shares the original's postfix Vector; its op_type makes the
					// manager differentiate it numerically.
					FunctionManager.Function dfunc =
						funcManager.new Function(func.fname + "导数", func.suffix);
					dfunc.op_type = FunctionManager.Function.OP_DERIVATIVE;
					dfunc.primaryFunc = func;
					func.daoFunc = dfunc;
					// A full list refuses the derivative, so the link set just above is undone.
					if (funcManager.add(dfunc)== FunctionManager.ADD_ENGOUTH)
					{
						Toast.makeText(this.getOwnerActivity(), "函数数量已达上限", Toast.LENGTH_SHORT).show();
						func.daoFunc = null;
					}
				}else if (!isDao.isChecked() && func.daoFunc != null)
				{
					// remove clears the derivative's back link; the original's forward link is
					// cleared here.
					funcManager.remove(func.daoFunc);
					func.daoFunc = null;
				}
				
				func.lineColor = ((TextView)row.getChildAt(4)).getTextColors().getDefaultColor();
			}
			// The owner must be a CanvasActivity, which redraws the plot with the new settings.
			CanvasActivity activity = (CanvasActivity) this.getOwnerActivity();
			activity.invalidateView();
			dismiss();
		} else if (v == this.bt_cancel)
		{
			this.dismiss();
		}
		else if (v instanceof TextView && ((String)v.getTag()).equals("颜色") )
		{
			selectTv = (TextView)v;
			// Preloads the colour dialog with the swatch's current colour before it is shown.
			int color = selectTv.getTextColors().getDefaultColor();
			colordlg.forseeTv.setBackgroundColor(color);
			colordlg.red.setProgress(Color.red(color));
			colordlg.green.setProgress(Color.green(color));
			colordlg.blue.setProgress(Color.blue(color));
			
			// 显示颜色选择对话框
			getOwnerActivity().showDialog(CanvasActivity.DIALOG_COLOR);
		}
	}
	public class ColorChoseDialog extends Dialog implements View.OnClickListener, 
		OnSeekBarChangeListener
	{
		TextView forseeTv;
		Button bt_ok;
		Button bt_cancel;
		SeekBar red, green, blue;
		
		public ColorChoseDialog(Context context)
		{
			super(context);
			setContentView(R.layout.color_chose_dialog);
			this.setTitle("颜色选择");
			
			red = (SeekBar)this.findViewById(R.id.Red);
			green = (SeekBar)this.findViewById(R.id.Green);
			blue = (SeekBar)this.findViewById(R.id.Blue);
			
			red.setOnSeekBarChangeListener(this);
			green.setOnSeekBarChangeListener(this);
			blue.setOnSeekBarChangeListener(this);
			
			forseeTv = (TextView)this.findViewById(R.id.forsee);
			bt_ok = (Button) this.findViewById(R.id.set_ok);
			bt_cancel = (Button) this.findViewById(R.id.set_cancel);
			bt_ok.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);
		}
		
		public void onClick(View v)
		{
			if (v == this.bt_ok)
			{
				// The picked colour goes only to the swatch; the function changes when the outer
				// OK reads it.
				if (FunctionSetDialog.this.selectTv!=null)
				{
					int color = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
					FunctionSetDialog.this.selectTv.setBackgroundColor(color);
					FunctionSetDialog.this.selectTv.setTextColor(color);
				}	
				dismiss();
			} else if (v == bt_cancel)
			{
				this.dismiss();
			}			
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			// The preview is rebuilt from all three bars, so moving any one bar updates it.
			forseeTv.setBackgroundColor(Color.rgb(red.getProgress(), 
					green.getProgress(), blue.getProgress()));
		}

		public void onStartTrackingTouch(SeekBar seekBar){}

		public void onStopTrackingTouch(SeekBar seekBar){}
	
	}
}
