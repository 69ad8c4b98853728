/*
 * Hosts the plotting canvas and turns user input into view changes on the canvas's shared function
 * manager: D-pad key releases pan by fixed steps, one-finger drags pan, and two-finger spreads
 * scale. Every child of the sublinear layout gets the canvas as its click handler, so the toolbar
 * buttons are handled in the canvas, which calls back here with showDialog. Touch reference points
 * and the isFirstMove flag persist between motion events, so the steps of one gesture are measured
 * against positions saved by earlier events. Pausing stops the canvas's animation thread, and
 * resuming restarts it only for a selected function.
 */
package com.syvetra.drawcal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;

public class CanvasActivity extends Activity {

	CanvasView canvas;
	FunctionSetDialog fsetdlg;

	public static final int DIALOG_CONFIRM = 0;
	public static final int DIALOG_SET = 1;
	public static final int DIALOG_COLOR = 2;
	public static final int DIALOG_ATTENTION = 3;

	/**
	 * Saved positions of the first and second pointer; each move is measured against these, not
	 * against the previous event.
	 */
	float touchX, touchY, touchX2, touchY2;
	int pointerNum;
	/**
	 * Stays true until the first two-finger move of a pinch captures both reference points;
	 * pointer-up and gesture end set it back.
	 */
	private boolean isFirstMove = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cavas);
		canvas = (CanvasView) this.findViewById(R.id.canvasview);
		LinearLayout sublinear = (LinearLayout) this.findViewById(R.id.sublinear);
		for (int i = 0; i < sublinear.getChildCount(); i++) {
			View bt = sublinear.getChildAt(i);
			bt.setOnClickListener(canvas);
		}
		// Built once and handed back by onCreateDialog, both itself and its color dialog, so
		// settings dialogs reuse this instance.
		fsetdlg = new FunctionSetDialog(this);
		// The check also clears the stored flag, so the notice dialog appears only on the first
		// launch that reaches this line.
		if(isFirst()) {
			this.showDialog(DIALOG_ATTENTION);
		}
	}
	
	/**
	 * Reads "isFirst" from the "config" preferences, defaulting to true; when true it stores false
	 * with a synchronous commit and still returns true, so only the first call ever returns true.
	 */
	private boolean isFirst() {
		SharedPreferences sp = this.getSharedPreferences("config", 0);
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (isFirst) {
			Editor edit = sp.edit();
			edit.putBoolean("isFirst", false);
			edit.commit();
		}
		return isFirst;
	}

	@Override
	protected void onPause() {
		super.onPause();
		canvas.stopAnt();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The animation is restarted only when a function is selected and the thread was stopped;
		// startAnt itself reuses a thread that is still alive.
		if (canvas != null && canvas.funcManager != null) {
			if (canvas.funcManager.hasSelectedFunction() && canvas.isStopAnt) {
				canvas.startAnt();
			}
			canvas.invalidate();
			MobclickAgent.onResume(this);
		}
	}

	public void invalidateView() {
		if (canvas != null) {
			canvas.invalidate();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Each arrow release shifts the view by 10 units; every key, handled or not, is reported
		// as consumed because true is returned regardless of super's result.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			canvas.funcManager.moveX(-10);
			canvas.invalidate();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			canvas.funcManager.moveX(10);
			canvas.invalidate();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			canvas.funcManager.moveY(-10);
			canvas.invalidate();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			canvas.funcManager.moveY(10);
			canvas.invalidate();
			break;
		default:
			super.onKeyUp(keyCode, event);
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			break;
		
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				// The drag is halved and truncated toward zero: a 7 px rightward move gives stepx
				// 7 and moveX(-3), and 6 px is added to touchX. The horizontal shift takes the
				// drag's opposite sign and the vertical shift takes the same sign.
				int stepx = (int) (event.getX() - touchX);
				int stepy = (int) (event.getY() - touchY);
				canvas.funcManager.moveX(-stepx / 2);
				canvas.funcManager.moveY(stepy / 2);
				// The reference point moves by the pixels that were panned, so a movement too
				// small to pan adds up across events.
				touchX += stepx / 2 * 2;
				touchY += stepy / 2 * 2;
			} else if (event.getPointerCount() > 1) {
				// The two-finger reference points are taken on the first multi-touch move of a
				// gesture and reset when a finger or the gesture ends.
				if (isFirstMove) {
					touchX = event.getX(0);
					touchY = event.getY(0);
					touchX2 = event.getX(1);
					touchY2 = event.getY(1);
					isFirstMove = false;
				}
				// Compares the current gap between the two fingers with the gap at the reference
				// points; every whole 40 px of change is one scale step. Example: reference dx
				// 100, current dx 190, so ddx 90, sx_n 2 and scaleX(1) runs twice.
				float dx_pressed = Math.abs(touchX - touchX2);
				float dy_pressed = Math.abs(touchY - touchY2);
				float dx_move = Math.abs(event.getX(0) - event.getX(1));
				float dy_move = Math.abs(event.getY(0) - event.getY(1));
				float ddx = dx_move - dx_pressed;
				float ddy = dy_move - dy_pressed;
				int sx_n = (int) (Math.abs(ddx)/(40f));
				int sy_n = (int) (Math.abs(ddy)/40);
				// References move to the current fingers only when a step fired, so slow spreads
				// accumulate until 40 px; after a step the remainder, such as 10 px of 90, is
				// dropped.
				if(sx_n > 0 || sy_n > 0) {
					touchX = event.getX(0);
					touchY = event.getY(0);
					touchX2 = event.getX(1);
					touchY2 = event.getY(1);
				}
				for(; sx_n > 0; sx_n--) {
					if(ddx > 0) {
						canvas.funcManager.scaleX(1);
					}else {
						canvas.funcManager.scaleX(-1);
					}
				}
				for(; sy_n > 0; sy_n--) {
					if(ddy > 0) {
						canvas.funcManager.scaleY(1);
					}else {
						canvas.funcManager.scaleY(-1);
					}
				}
			}
			canvas.invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left down becomes the drag reference, and a new pinch takes a fresh one.
			int k = event.getActionIndex() == 0 ? 1 : 0;
			touchX = event.getX(k);
			touchY = event.getY(k);
			isFirstMove = true;
			break;
		// No break is needed because this is the last case; other actions fall through to return
		// true.
		case MotionEvent.ACTION_UP:
			isFirstMove = true;
		}
		// Every touch event is reported as consumed.
		return true;
	}

	@Override
	public Dialog onCreateDialog(int id) {

		// Builds a dialog for each id passed to showDialog; unknown ids yield null.
		switch (id) {
		case DIALOG_CONFIRM:
			AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
			confirmBuilder.setTitle("提醒");
			confirmBuilder.setMessage("是否删除选中函数？");
			confirmBuilder.setPositiveButton("是", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes from the static manager, which is the same object the canvas holds,
					// so the following redraw shows the removal.
					MainActivity.funcManager.removeSelected();
					canvas.invalidate();
				}
			});

			confirmBuilder.setNegativeButton("否", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			return confirmBuilder.create();
		case DIALOG_SET:
			// Returns the shared instance, so its state persists between openings.
			return fsetdlg;
		case DIALOG_COLOR:
			return fsetdlg.colordlg;
		case DIALOG_ATTENTION:
			AlertDialog.Builder attentionBuilder = new AlertDialog.Builder(this);
			attentionBuilder.setTitle("提醒");
			attentionBuilder.setMessage("新版本增加了多点触控缩放函数图象功能！");
			attentionBuilder.setPositiveButton("知道了", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return attentionBuilder.create();
		default:
			return null;
		}
	}
}
