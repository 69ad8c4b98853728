/*
 * Drives the main calculator activity through its keys and dialogs. It covers angle modes, error
 * messages, one- and two-variable statistics with undo, saved settings, and user functions and
 * constants kept across restarts. It also covers the undo history, the simple calculator's swipes
 * and the help page. Keys are found by their view tags and clicked, and the main looper is idled
 * after each one. Several checks read static members of MainActivity and UsrDialog, so an activity
 * started again with startMain sees what an earlier one left there.
 */
package com.syvetra.drawcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderCalculatorTest {

	private MainActivity main;

	/**
	 * Keeps the activity in the main field, which the key and screen helpers read.
	 */
	private MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/** Presses the keys with these tags, on the activity or on a dialog. */
	static void keys(View root, String... tags) {
		for (String tag : tags) {
			// Idling after every click lets a dialog opened by one key exist before the next key
			// is looked up.
			root.findViewWithTag(tag).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void keys(String... tags) {
		keys(main.getWindow().getDecorView(), tags);
	}

	private String shown() {
		// The screen's input line and result line, joined by a bar.
		return main.screen.getInputText() + "|" + main.screen.getResultText();
	}

	@Test
	public void computesInBothAngleModesAndShowsErrors() {
		startMain();
		keys("ins_sin", "num_3", "num_0", "op_=");
		// sin 30 in degree mode is 0.5; pressing an operator right after a result starts from Ans,
		// so Ans+1 gives 1.5.
		assertEquals("sin30|0.5", shown());
		keys("ins_+", "num_1", "op_=");
		assertEquals("Ans+1|1.5", shown());
		keys("op_clear", "num_1", "ins_÷", "num_0", "op_=");
		// Division by zero shows the overflow message, and an unclosed bracket shows the input
		// error message.
		assertEquals("1÷0|数据溢出", shown());
		keys("op_clear", "ins_(", "num_2", "op_=");
		assertEquals("(2|输入错误", shown());

		keys("open_set");
		Dialog set = ShadowDialog.getLatestDialog();
		set.findViewById(R.id.arcmode).performClick();
		set.findViewById(R.id.set_store).performClick();
		keys("op_clear", "ins_sin", "num_3", "num_0", "op_=");
		// After switching to radians, sin 30 is −0.9880316241.
		assertEquals("sin30|-0.9880316241", shown());
	}

	@Test
	public void statisticsInOneAndTwoVariables() {
		startMain();
		// Each DT key stores the number typed before it, and the Scl button counts the stored
		// values.
		keys("num_2", "op_DT", "num_4", "op_DT", "num_6", "op_DT");
		assertEquals("Scl(3)", MainActivity.bt_Scl.getText().toString());
		assertEquals("|n=3", shown());
		keys("dvar_xavg", "op_=");
		// The mean of 2, 4 and 6 is 4.
		assertEquals("xavg|4", shown());
		keys("op_clear", "dvar_Sx*", "op_=");
		// Sx* here is √(((2−4)² + 0 + (6−4)²)/(3−1)) = √4 = 2.
		assertEquals("Sx*|2", shown());
		keys("open_data");
		TableLayout table = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dataTable);
		// The data table holds four rows for three values.
		assertEquals(4, table.getChildCount());
		main.removeDialog(MainActivity.DIALOG_DATA);

		// undo steps back over the entries
		for (int i = 0; i < 6; i++) {
			main.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
		// After the six undo steps only the last value has been taken back.
		assertEquals("Scl(2)", MainActivity.bt_Scl.getText().toString());
		keys("op_Scl");
		// The Scl key clears all stored values.
		assertEquals("Scl(0)", MainActivity.bt_Scl.getText().toString());

		keys("open_set");
		Dialog set = ShadowDialog.getLatestDialog();
		set.findViewById(R.id.sdxy).performClick();
		set.findViewById(R.id.set_store).performClick();
		// The pairs (1,3), (2,5) and (4,9) lie on y = 2x + 1, so a = 2, b = 1 and r = 1.
		keys("op_clear", "num_1", "ins_,", "num_3", "op_DT", "num_2", "ins_,", "num_5", "op_DT", "num_4", "ins_,", "num_9", "op_DT");
		assertEquals("Scl(3)", MainActivity.bt_Scl.getText().toString());
		keys("dvar_a", "op_=");
		assertEquals("a|2", shown());
		keys("op_clear", "dvar_b", "op_=");
		assertEquals("b|1", shown());
		keys("op_clear", "dvar_r", "op_=");
		assertEquals("r|1", shown());
		keys("open_data");
		table = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dataTable);
		// Row 2, column 1 holds the y of the second pair, 5, printed as a double.
		assertEquals("5.0", ((TextView) ((android.widget.TableRow) table.getChildAt(2)).getChildAt(1)).getText().toString());
	}

	@Test
	public void settingsAreSavedAndComeBack() {
		startMain();
		keys("open_set");
		Dialog set = ShadowDialog.getLatestDialog();
		assertTrue(((android.widget.RadioButton) set.findViewById(R.id.degreemode)).isChecked());
		set.findViewById(R.id.arcmode).performClick();
		set.findViewById(R.id.sdxy).performClick();
		set.findViewById(R.id.screenOn).performClick();
		set.findViewById(R.id.set_store).performClick();
		// Because the statistics mode changed, the save toast also says that stored data and
		// history were cleared.
		assertEquals("保存成功！统计模式切换，原有数据与历史记录已清空", ShadowToast.getTextOfLatestToast());

		// A second activity must show radians, two-variable mode, the keep-screen-on flag and the
		// matching checked boxes.
		startMain();
		assertEquals(MathProcessor.MODE_ARC, MainActivity.mathProcessor.arc_mode);
		assertEquals(MathProcessor.MODE_SDXY, MainActivity.mathProcessor.cal_mode);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		keys("open_set");
		set = ShadowDialog.getLatestDialog();
		assertTrue(((android.widget.RadioButton) set.findViewById(R.id.arcmode)).isChecked());
		assertTrue(((android.widget.CheckBox) set.findViewById(R.id.screenOn)).isChecked());
	}

	@Test
	public void removedConstantFreesNoLiveSlot() {
		startMain();
		MainActivity.mathProcessor.registerConstant("k1", 1);
		MainActivity.mathProcessor.registerConstant("k2", 2);
		MainActivity.mathProcessor.removeConstant("k1");
		MainActivity.mathProcessor.registerConstant("k3", 3);
		// k3 was registered after k1 was removed, and k2 still evaluating to 2 shows that k3 took
		// no slot in use.
		main.onClickListener.onUserInput("constant_k2");
		keys("op_=");
		assertEquals("k2|2", shown());
	}

	@Test
	public void undoToTheOldestEntryCanBeRedone() {
		HistoryRecorder history = new HistoryRecorder();
		final int[] applied = { 0 };
		for (int i = 0; i < 2; i++) {
			// an entry that is undone and redone together with the one before it
			history.addToHistoryStack(history.new operation(null) {
				public boolean op_forward() {
					applied[0]++;
					return true;
				}

				public boolean op_backward() {
					applied[0]--;
					return true;
				}
			});
		}
		applied[0] = 2;
		// One backward step undoes both entries, down to 0, and one forward step redoes both, back
		// to 2.
		history.backWard();
		assertEquals(0, applied[0]);
		history.forWard();
		assertEquals(2, applied[0]);
	}

	private static void item(ListView list, int position) {
		// Clicks the row with id 0, then idles so any dialog the click opens is shown.
		list.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userFunctionsAndConstants() {
		startMain();
		keys("open_usr");
		Dialog usr = ShadowDialog.getLatestDialog();
		// The first row of each list opens the dialog for adding a new entry.
		item((ListView) usr.findViewById(R.id.inslist), 0);
		Dialog ins = ShadowDialog.getLatestDialog();
		View insRoot = ins.getWindow().getDecorView();
		keys(insRoot, "var_usrx", "ins_^", "num_2", "finish_f");
		// Finishing without a name is refused with a toast asking for one.
		assertEquals("请输入函数名称", ShadowToast.getTextOfLatestToast());
		((TextView) ins.findViewById(R.id.usrfname)).setText("sq");
		keys(insRoot, "finish_f");
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());

		keys("open_usr");
		((TabHost) usr.findViewById(R.id.tabhost)).setCurrentTab(1);
		item((ListView) usr.findViewById(R.id.conslist), 0);
		Dialog cons = ShadowDialog.getLatestDialog();
		cons.findViewById(R.id.cons_add).performClick();
		assertEquals("常量名称不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) cons.findViewById(R.id.cons_name)).setText("g");
		((TextView) cons.findViewById(R.id.cons_value)).setText("abc");
		cons.findViewById(R.id.cons_add).performClick();
		// An unparsable value is refused; 9.8 is then accepted.
		assertEquals("输入的数字格式不正确!", ShadowToast.getTextOfLatestToast());
		((TextView) cons.findViewById(R.id.cons_value)).setText("9.8");
		cons.findViewById(R.id.cons_add).performClick();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());

		// both come back after a restart, and go into an expression
		startMain();
		keys("open_usr");
		usr = ShadowDialog.getLatestDialog();
		ListView insList = (ListView) usr.findViewById(R.id.inslist);
		// After a restart the new function and constant appear as second rows, after the add row.
		assertEquals("sq(x)=x^2", insList.getAdapter().getItem(1));
		item(insList, 1);
		keys("ins_(", "num_3", "ins_)", "ins_+");
		keys("open_usr");
		((TabHost) usr.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView consList = (ListView) usr.findViewById(R.id.conslist);
		assertEquals("g=9.8", consList.getAdapter().getItem(1));
		item(consList, 1);
		keys("op_=");
		// sq(3) + g = 9 + 9.8 = 18.8.
		assertEquals("sq(3)+g|18.8", shown());

		// detail, then delete; the long press that opens the menu is no click as well
		assertTrue(consList.getOnItemLongClickListener().onItemLongClick(consList, null, 1, 0));
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView options = (ListView) ((android.view.ViewGroup) menu.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		// Option 0 shows the constant's value; option 1 deletes it, leaving only the add row.
		item(options, 0);
		assertEquals("常量值为:9.8", ShadowToast.getTextOfLatestToast());
		consList.getOnItemLongClickListener().onItemLongClick(consList, null, 1, 0);
		item(options, 1);
		assertEquals(1, consList.getAdapter().getCount());
		startMain();
		// The static adapters still hold one constant row and two function rows after another
		// start.
		assertEquals(1, UsrDialog.cons_adapter.getCount());
		assertEquals(2, UsrDialog.ins_adapter.getCount());
	}

	@Test
	public void simpleCalculatorSwipesThroughResults() {
		SimpleCalActivity simple = Robolectric.buildActivity(SimpleCalActivity.class).setup().get();
		View root = simple.getWindow().getDecorView();
		keys(root, "num_2", "ins_+", "num_3", "op_=", "ins_×", "num_2", "op_=");
		assertEquals("Ans×2|10", simple.screen.getInputText() + "|" + simple.screen.getResultText());
		// A leftward swipe steps back one key, leaving Ans× on screen and the stored answer 5 from
		// 2+3.
		swipe(simple, -60);
		assertEquals("Ans×|", simple.screen.getInputText() + "|" + simple.screen.getResultText());
		assertEquals(5.0, simple.mathProcessor.getVarValue("smpAns"), 0);
		swipe(simple, 60);
		swipe(simple, 60);
		// Two rightward swipes restore the full input and result.
		assertEquals("Ans×2|10", simple.screen.getInputText() + "|" + simple.screen.getResultText());
		simple.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
		// The left key steps back as well, to the answer 5.
		assertEquals(5.0, simple.mathProcessor.getVarValue("smpAns"), 0);
	}

	private static void swipe(Activity activity, float dx) {
		// A down, a move dx to the side and 2 px down, then an up, each 10 ms apart.
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 102, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 102, 0));
	}

	@Test
	public void helpShowsItsPage() {
		startMain();
		keys("open_help");
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		// The help dialog's web view loads help.html from the app assets.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
	}
}
