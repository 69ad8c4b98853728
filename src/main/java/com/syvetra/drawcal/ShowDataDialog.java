/*
 * Dialog that lists the entered statistics data as a table, with x values and, in two-variable
 * mode, the matching y values. reflushView rebuilds the rows from the processor's data stacks.
 */
package com.syvetra.drawcal;

import android.app.Dialog;
import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ShowDataDialog extends Dialog {

	MathProcessor mathProcessor;
	TableLayout dataTable;

	public ShowDataDialog(Context context, MathProcessor mathProcessor) {
		super(context);
		
		this.setContentView(R.layout.show_data_dialog);
		this.setTitle("\u60a8\u8f93\u5165\u7684\u7edf\u8ba1\u6570\u636e");
		this.mathProcessor = mathProcessor;
		this.dataTable = (TableLayout) this.findViewById(R.id.dataTable);
	}

	public void reflushView() {
		// Row 0 is kept, and every later row is removed before rebuilding.
		if (dataTable.getChildCount() > 1) {
			dataTable.removeViews(1, dataTable.getChildCount() - 1);
		}
		// xdatastk_sp is the top index and is included, so -1 adds no rows; the y column shows
		// "--" outside MODE_SDXY.
		for (int i = 0; i <= mathProcessor.xdatastk_sp; i++) {
			double xdata = mathProcessor.xdataStack[i];
			double ydata = Double.NaN;
			if (mathProcessor.cal_mode == MathProcessor.MODE_SDXY)//在双数据模式下，还要显示对应的y数据
				ydata = mathProcessor.ydataStack[i];
			TableRow row = new TableRow(getContext());
			TextView xdataView = new TextView(getContext());
			TextView ydataView = new TextView(getContext());
			xdataView.setText(xdata + "");
      if(Double.isNaN(ydata)){
    	  ydataView.setText("--");
      }else{
				ydataView.setText(ydata + "");
			}
			row.addView(xdataView);
			row.addView(ydataView);
			dataTable.addView(row);
		}
	}

}
