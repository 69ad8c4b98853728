/*
 * Settings dialog that binds two radio pairs and a checkbox to the processor's arc_mode and
 * cal_mode and to the activity's screen-on flag. updateView copies the current values into the
 * widgets and is meant to run before the dialog is shown. On save, onClick writes the widgets into
 * the processor and persists them through mainActivity.saveParma. A failed save restores the
 * earlier modes; a successful one refreshes the screen's mode tip and clears data depending on
 * what changed.
 */
package com.syvetra.drawcal;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

public class SetDialog extends Dialog implements View.OnClickListener
{

	MainActivity mainActivity;
	public MathProcessor mathProcessor;

	RadioButton rb_arc, rb_degree, rb_sdx, rb_sdxy;
	CheckBox cb_screenon;
	Button bt_save, bt_cancel;

	public SetDialog(Context context, MathProcessor mathProcessor)
	{
		super(context);
		// The context is cast to MainActivity, so the dialog can only be built from that activity.
		this.mainActivity = (MainActivity) context;
		this.mathProcessor = mathProcessor;
		setContentView(R.layout.setdialog);
		setTitle("\u8ba1\u7b97\u5668\u8bbe\u7f6e");

		this.rb_arc = (RadioButton) findViewById(R.id.arcmode);
		this.rb_degree = (RadioButton) findViewById(R.id.degreemode);
		this.rb_sdx = (RadioButton) findViewById(R.id.sdx);
		this.rb_sdxy = (RadioButton) findViewById(R.id.sdxy);
		this.cb_screenon = (CheckBox) findViewById(R.id.screenOn);
		if (this.cb_screenon == null)
			Log.i("test", "null cb");
		bt_save = (Button) findViewById(R.id.set_store);
		bt_cancel = (Button) findViewById(R.id.set_cancel);
		bt_save.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The modes are captured before any change so they can be compared after saving and
		// restored if saving fails.
		int sdm = mathProcessor.cal_mode;
		int arcm = mathProcessor.arc_mode;
		if (v == bt_save)
		{
			if (rb_arc.isChecked())
			{
				mathProcessor.arc_mode = MathProcessor.MODE_ARC;
				Log.i("test", "arc" + MainActivity.mathProcessor.getArcModeString());
			}
			else
			{
				mathProcessor.arc_mode = MathProcessor.MODE_DEGREE;
				Log.i("test", "degree" + MainActivity.mathProcessor.getArcModeString());
			}

			if (rb_sdx.isChecked())
			{
				mathProcessor.cal_mode = MathProcessor.MODE_SDX;
				Log.i("test", "sdx" + MainActivity.mathProcessor.getCalModeString());
			}
			else
			{
				mathProcessor.cal_mode = MathProcessor.MODE_SDXY;
				Log.i("test", "sdxy" + MainActivity.mathProcessor.getCalModeString());
			}

			// Screen-on is applied before persisting, so saveParma can store the new value.
			mainActivity.setScreenOn(cb_screenon.isChecked());
			
			if (mainActivity.saveParma())
			{
				mainActivity.screen.setModeTip(MainActivity.mathProcessor.getArcModeString(),
						MainActivity.mathProcessor.getCalModeString());
				// A changed statistics mode empties the data stack and history; a changed angle
				// mode only empties history. The duration 1 equals Toast.LENGTH_LONG.
				if (sdm != mathProcessor.cal_mode)
				{
					mathProcessor.DSTK_clear();
					mainActivity.history.clear();
					Toast.makeText(mainActivity, "\u4fdd\u5b58\u6210\u529f\uff01\u7edf\u8ba1\u6a21\u5f0f\u5207\u6362\uff0c\u539f\u6709\u6570\u636e\u4e0e\u5386\u53f2\u8bb0\u5f55\u5df2\u6e05\u7a7a", 1).show();
				}
				else if (arcm != mathProcessor.arc_mode)
				{
					mainActivity.history.clear();
					Toast.makeText(mainActivity, "\u4fdd\u5b58\u6210\u529f\uff01\u89d2\u5ea6\u6a21\u5f0f\u5207\u6362\uff0c\u5386\u53f2\u8bb0\u5f55\u5df2\u6e05\u7a7a", 1).show();
				}
				else
				{
					Toast.makeText(mainActivity, "\u4fdd\u5b58\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				mathProcessor.arc_mode = arcm;
				mathProcessor.cal_mode = sdm;
				Toast.makeText(mainActivity, "\u4fdd\u5b58\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
			}

			this.dismiss();
		}
		else if (v == bt_cancel)
		{
			this.dismiss();
		}
	}

	/**
	 * Each mode is matched separately; a value matching neither constant leaves that radio pair
	 * unchanged.
	 */
	public void updateView()
	{
		if (mathProcessor.arc_mode == MathProcessor.MODE_ARC)
		{
			rb_arc.setChecked(true);
		}
		if (mathProcessor.arc_mode == MathProcessor.MODE_DEGREE)
		{
			rb_degree.setChecked(true);
		}
		if (mathProcessor.cal_mode == MathProcessor.MODE_SDX)
		{
			rb_sdx.setChecked(true);
		}
		if (mathProcessor.cal_mode == MathProcessor.MODE_SDXY)

		{
			rb_sdxy.setChecked(true);
		}
		this.cb_screenon.setChecked(mainActivity.screenOn);
	}
}
