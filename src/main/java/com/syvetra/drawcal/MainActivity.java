/*
 * Sets up the older calculator screen: a MultiLineScreen with its Input, a MathProcessor and
 * FunctionManager kept in static fields, and an onActionListener that takes every key not tagged
 * "open_". Angle mode, statistics mode and keep-screen-on come from the "drawcal" preferences and
 * go back through saveParma; user functions and constants sit in two more preference files, loaded
 * into the processor and the UsrDialog lists at creation and changed through the static save and
 * delete methods.
 */
package com.syvetra.drawcal;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garsaria.math.MathException;

import java.util.Map;
import java.util.Vector;

/**
 * Hub of the older screens: the calculator with statistics, user functions and constants, and the
 * keys that open the settings, the data, help, the graph, the simple calculator and conversions.
 */
public class MainActivity extends CalActivity implements View.OnClickListener {

	public static final int DIALOG_SET = 0;
	public static final int DIALOG_DATA = 1;
	public static final int DIALOG_USR = 2;
	public static final int DIALOG_HELP = 3;
	public static final int DIALOG_INS_INPUT = 8;
	public static final int DIALOG_CONS_INPUT = 9;
	public static final int DIALOG_USR_CONTEXT = 10;

	private static final String SP_PARAM = "drawcal";
	private static final String SP_INS = "drawcal_usrins";
	private static final String SP_CONS = "drawcal_usrcons";

	/**
	 * Static so the dialogs and other screens reach the processor without a reference to this
	 * activity; each onCreate replaces them.
	 */
	public static MathProcessor mathProcessor;
	public static FunctionManager funcManager;
	/** the data key; its text counts the statistics data */
	public static Button bt_Scl;

	/**
	 * Static so the static save and delete methods can use them; they are assigned only in
	 * onCreate, so those methods need an activity created first.
	 */
	private static SharedPreferences spIns;
	private static SharedPreferences spCons;

	public boolean screenOn = false;

	private SharedPreferences spParam;
	private SetDialog setDialog;
	private ShowDataDialog showDataDialog;
	private UsrDialog usrDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		screen = (MultiLineScreen) findViewById(R.id.multiscreen);
		input = new Input(screen);
		mathProcessor = new MathProcessor(this);
		funcManager = new FunctionManager(mathProcessor);
		// The constructor stores itself in onClickListener and reads activity.input, so it must
		// follow the Input above and needs no variable here.
		new onActionListener(this, mathProcessor, "Ans");
		bt_Scl = (Button) findViewById(R.id.bt_Scl);

		spParam = getSharedPreferences(SP_PARAM, MODE_PRIVATE);
		spIns = getSharedPreferences(SP_INS, MODE_PRIVATE);
		spCons = getSharedPreferences(SP_CONS, MODE_PRIVATE);
		// The stored modes are read before setModeTip, so the tip shows them from the start.
		mathProcessor.arc_mode = spParam.getInt("arc_mode", MathProcessor.MODE_DEGREE);
		mathProcessor.cal_mode = spParam.getInt("cal_mode", MathProcessor.MODE_SDX);
		setScreenOn(spParam.getBoolean("screenOn", false));
		screen.setModeTip(mathProcessor.getArcModeString(), mathProcessor.getCalModeString());

		setDialog = new SetDialog(this, mathProcessor);
		showDataDialog = new ShowDataDialog(this, mathProcessor);
		// the lists of user definitions are filled again from storage below
		UsrDialog.ins_adapter = null;
		UsrDialog.cons_adapter = null;
		// loadUsrIns and loadUsrCons add into UsrDialog.ins_adapter and cons_adapter, so they run
		// only after this dialog is built.
		usrDialog = new UsrDialog(this, mathProcessor);
		loadUsrIns();
		loadUsrCons();

		TableLayout keyPanel = (TableLayout) findViewById(R.id.keyPanel);
		// Each child of keyPanel is cast to TableRow and each key is read by its String tag:
		// "open_" keys come to onClick here, all others to the listener made above.
		for (int i = 0; i < keyPanel.getChildCount(); i++) {
			TableRow row = (TableRow) keyPanel.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View bt = row.getChildAt(j);
				bt.setOnClickListener(((String) bt.getTag()).startsWith("open_") ? this : onClickListener);
			}
		}
	}

	/**
	 * The keys that open the other screens and dialogs.
	 */
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (tag.equals("open_set")) {
			showDialog(DIALOG_SET);
		} else if (tag.equals("open_data")) {
			showDialog(DIALOG_DATA);
		} else if (tag.equals("open_usr")) {
			showDialog(DIALOG_USR);
		} else if (tag.equals("open_help")) {
			showDialog(DIALOG_HELP);
		} else if (tag.equals("open_canvas")) {
			startActivity(new Intent(this, CanvasActivity.class));
		} else if (tag.equals("open_simple")) {
			startActivity(new Intent(this, SimpleCalActivity.class));
		} else if (tag.equals("open_trans")) {
			startActivity(new Intent(this, UnitTransActivity.class));
		}
	}

	/**
	 * Left and right on the D-pad undo and redo, as on the simple calculator.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// history comes from CalActivity; only these two keys are consumed, and any other goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			history.backWard();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			history.forWard();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id, so the dialogs built in onCreate are reused; an id
		// without a case gives null.
		switch (id) {
		case DIALOG_SET:
			return setDialog;
		case DIALOG_DATA:
			return showDataDialog;
		case DIALOG_USR:
			return usrDialog;
		case DIALOG_HELP:
			return new HelpDialog(this);
		case DIALOG_INS_INPUT:
			return usrDialog.insInputDlg;
		case DIALOG_CONS_INPUT:
			return usrDialog.consInputDlg;
		case DIALOG_USR_CONTEXT:
			return usrDialog.contextDlg;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs before every showing, unlike onCreateDialog, so the settings and data dialogs are
		// refreshed from the processor's current state each time.
		if (id == DIALOG_SET) {
			setDialog.updateView();
		} else if (id == DIALOG_DATA) {
			showDataDialog.reflushView();
		}
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
		if (screenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Saves the angle mode, the statistics mode and screen-on; true when they are written.
	 */
	public boolean saveParma() {
		return spParam.edit().putInt("arc_mode", mathProcessor.arc_mode)
				.putInt("cal_mode", mathProcessor.cal_mode)
				.putBoolean("screenOn", screenOn).commit();
	}

	/**
	 * Stores a user function as its elements, each written "type-tag_".
	 */
	public static boolean saveUsrIns(String name, Vector inputStack) {
		// For example, an element of type ins with tag sin, then one of type var with tag x,
		// become "ins-sin_var-x_"; loadUsrIns reads this format back.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inputStack.size(); i++) {
			Element e = (Element) inputStack.elementAt(i);
			sb.append(e.type).append('-').append(e.tag).append('_');
		}
		return spIns.edit().putString(name, sb.toString()).commit();
	}

	public static boolean saveUsrCons(String name, double value) {
		// String.valueOf keeps the value readable by Double.valueOf in loadUsrCons, e.g. 3.5 as
		// "3.5".
		return spCons.edit().putString(name, String.valueOf(value)).commit();
	}

	public static boolean delUsrIns(String name) {
		return spIns.edit().remove(name).commit();
	}

	public static boolean delUsrCons(String name) {
		return spCons.edit().remove(name).commit();
	}

	private void loadUsrIns() {
		for (Map.Entry<String, ?> entry : spIns.getAll().entrySet()) {
			Vector inputStack = new Vector();
			StringBuilder text = new StringBuilder();
			// split drops the trailing empty piece after the last '_'; an item with no '-', or
			// with '-' first, is skipped, and only the first '-' splits type from tag.
			for (String item : entry.getValue().toString().split("_")) {
				int t = item.indexOf('-');
				if (t > 0) {
					Element e = new Element(item.substring(0, t), item.substring(t + 1));
					inputStack.add(e);
					text.append(e.getDisplayText());
				}
			}
			try {
				// A function joins the list only when the processor accepts it; one that throws is
				// logged and skipped while the rest still load.
				if (mathProcessor.addUsrIns(entry.getKey(), inputStack)) {
					UsrDialog.ins_adapter.add(entry.getKey() + "(x)=" + text);
				}
			} catch (MathException me) {
				me.printErrorDetail();
			}
		}
	}

	private void loadUsrCons() {
		for (Map.Entry<String, ?> entry : spCons.getAll().entrySet()) {
			double value = Double.valueOf(entry.getValue().toString());
			if (mathProcessor.registerConstant(entry.getKey(), value)) {
				UsrDialog.cons_adapter.add(entry.getKey() + "=" + value);
			}
		}
	}
}
