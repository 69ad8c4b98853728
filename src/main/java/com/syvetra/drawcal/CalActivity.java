/*
 * Holds an input, a multi-line screen, a listener and a history recorder.
 */
package com.syvetra.drawcal;

import android.app.Activity;

class CalActivity extends Activity {

	public onActionListener onClickListener;
	Input input;
	MultiLineScreen screen;
	HistoryRecorder history = new HistoryRecorder();

}
