/*
 * Simple calculator activity: builds a multi-line screen, its Input and a MathProcessor, and
 * routes every key button to one onActionListener. D-pad left and right keys, or horizontal
 * swipes, step backward and forward through history.
 */
package com.syvetra.drawcal;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

public class SimpleCalActivity extends CalActivity {

	MathProcessor mathProcessor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏 放在setContentView之前
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.simplecal);

		screen = (MultiLineScreen) findViewById(R.id.multiscreen);
		input = new Input(screen);

		mathProcessor = new MathProcessor(this);
		onActionListener listener = new onActionListener(this, mathProcessor,
				"smpAns");

		TableLayout tablayout = (TableLayout) findViewById(R.id.keyPanel);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		for (int i = 0; i < tablayout.getChildCount(); i++) {
			TableRow row = (TableRow) tablayout.getChildAt(i);
			// Each button gets a fifth of the screen width minus 4 pixels, so 480 pixels gives 92;
			// every row child is cast to Button.
			int w = dm.widthPixels / 5 - 4;
			for (int j = 0; j < row.getChildCount(); j++) {
				Button bt = (Button) row.getChildAt(j);
				bt.setWidth(w);
				bt.setOnClickListener(listener);
			}
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				history.forWard();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				history.backWard();
				break;
			default:
				super.onKeyUp(keyCode, event);
				break;
		}
		return false;
	}

	/**
	 * flag limits each press to one history step; x0/y0 hold the touch-down point.
	 */
	boolean flag;
	int x0, x1, y0, y1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			flag = true;
			x0 = (int) event.getX();
			y0 = (int) event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			// A swipe counts when the horizontal travel exceeds 20 pixels and the vertical drift
			// stays under 20: moving from (100,200) to (125,210) goes forward.
			if (x1 - x0 > 20 && Math.abs(y1 - y0) < 20 && flag) {
				history.forWard();
				flag = false;
			}
			if (x1 - x0 < -20 && Math.abs(y1 - y0) < 20 && flag) {
				history.backWard();
				flag = false;
			}
		}
		return false;
	}

}
