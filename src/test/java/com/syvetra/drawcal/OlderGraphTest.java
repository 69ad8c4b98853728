/*
 * Drives the graphing screens reached from the main calculator. It covers adding, selecting,
 * deleting and styling functions on the canvas, saving the graph as an image, panning and scaling
 * by keys and touches, putting user constants into a function, and the unit, base and colour
 * converter. Screens opened by a key are started from the intent that key sent, read back from the
 * shadow application. The canvas is rendered to an off-screen bitmap before its values are read.
 * Functions live in the static MainActivity.funcManager, whose axes and scales turn canvas columns
 * into x values and y values into screen rows.
 */
package com.syvetra.drawcal;

import static com.syvetra.drawcal.OlderCalculatorTest.keys;
import static com.garsaria.AppSupport.twoFingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderGraphTest {

	private MainActivity main;
	private CanvasActivity graph;
	private CanvasView canvas;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the last startActivity asked for. */
	private static <T extends Activity> T started(Class<T> cls) {
		// Fails if the last started activity is not of the expected class, then builds that
		// activity with the same intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** MainActivity, then its graph key. */
	private void openGraph() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		keys(main.getWindow().getDecorView(), "open_canvas");
		graph = started(CanvasActivity.class);
		canvas = graph.canvas;
		draw();
	}

	private void draw() {
		// The bitmap has the canvas's own size, so the draw uses the same width that the tests use
		// to pick columns.
		canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private InputActivity addf() {
		keys(graph.getWindow().getDecorView(), "addf");
		return started(InputActivity.class);
	}

	private void addFunction(String... tags) {
		InputActivity input = addf();
		keys(input.getWindow().getDecorView(), tags);
		keys(input.getWindow().getDecorView(), "finish_f");
	}

	@Test
	public void firstLaunchNoticeShowsOnce() {
		openGraph();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first open of the graph shows a notice about multi-touch zoom.
		assertEquals("新版本增加了多点触控缩放函数图象功能！", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowDialog.reset();
		// After the notice is confirmed, a new graph activity opens no dialog; the shadow's record
		// was reset, so null means none was shown.
		graph = Robolectric.buildActivity(CanvasActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void addedFunctionsAreDrawnWithinTheLimit() {
		openGraph();
		InputActivity input = addf();
		keys(input.getWindow().getDecorView(), "ins_sin", "var_x", "finish_f");
		// Accepting a new function finishes the input activity.
		assertTrue(input.isFinishing());
		FunctionManager.Function sin = MainActivity.funcManager.getFunctionAt(0);
		assertEquals("sinx", sin.fname);
		draw();
		int i = canvas.getWidth() / 2 + 30;
		// At a column 30 px right of the centre, the stored y equals sin of that column's x.
		assertEquals(Math.sin(MainActivity.funcManager.getXValue(i)), MainActivity.funcManager.getY(sin, i), 1e-9);

		input = addf();
		keys(input.getWindow().getDecorView(), "ins_sin", "var_x", "finish_f");
		// A duplicate is refused with a toast and the input stays open.
		assertEquals("此函数已经存在!", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		for (String n : new String[] { "2", "3", "4", "5" }) {
			addFunction("var_x", "ins_^", "num_" + n);
		}
		assertEquals(5, MainActivity.funcManager.getSize());
		input = addf();
		keys(input.getWindow().getDecorView(), "var_x", "finish_f");
		// Five functions is the limit: the sixth is refused and the count stays at 5.
		assertEquals("函数数量到的上限!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, MainActivity.funcManager.getSize());

		input = addf();
		keys(input.getWindow().getDecorView(), "finish_f");
		// Finishing with nothing typed just closes the input.
		assertTrue(input.isFinishing());
	}

	private void touch(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A tap: down and up at the same point, 5 ms apart.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y, 0));
	}

	private float curveY(int column) {
		FunctionManager fm = MainActivity.funcManager;
		// Screen rows grow downward, so the row of a value is axisY minus y·scaleY.
		return (float) (fm.axisY - fm.getY(fm.getFunctionAt(0), column) * fm.scaleY);
	}

	@Test
	public void touchSelectsThenDeleteAndClear() {
		openGraph();
		keys(graph.getWindow().getDecorView(), "delf");
		// Deleting before anything is selected only shows a toast asking for a touch selection.
		assertEquals("请先同过触摸屏选择函数曲线，再删除!", ShadowToast.getTextOfLatestToast());
		addFunction("var_x");
		addFunction("var_x", "ins_^", "num_2");
		int column = canvas.getWidth() / 2 + 40;
		touch(column, curveY(column));
		FunctionManager.Function line = MainActivity.funcManager.getFunctionAt(0);
		// A tap on the first curve selects it and starts its animation, so the canvas's stop flag
		// is cleared.
		assertTrue(line.isSelected && line.isAnt);
		assertFalse(canvas.isStopAnt);
		// A tap 200 px below the curve deselects it and stops the animation.
		touch(column, curveY(column) + 200);
		assertFalse(line.isSelected);
		assertTrue(canvas.isStopAnt);

		touch(column, curveY(column));
		keys(graph.getWindow().getDecorView(), "delf");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming deletes only the selected x, leaving x^2.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, MainActivity.funcManager.getSize());
		assertEquals("x^2", MainActivity.funcManager.getFunctionAt(0).fname);
		keys(graph.getWindow().getDecorView(), "clearf");
		// Clear removes every function without asking for confirmation.
		assertEquals(0, MainActivity.funcManager.getSize());
		graph.onPause();
	}

	@Test
	public void settingsChangeVisibilityDashesDerivativeAndColour() {
		openGraph();
		addFunction("var_x", "ins_^", "num_2");
		keys(graph.getWindow().getDecorView(), "setf");
		Dialog set = ShadowDialog.getLatestDialog();
		TableLayout table = (TableLayout) set.findViewById(R.id.settab);
		// A header row plus one row for the single function.
		assertEquals(2, table.getChildCount());
		// After the name come the visibility, dashed-line and derivative check boxes, then the
		// colour button; the assertions below show what each one changes.
		TableRow row = (TableRow) table.getChildAt(1);
		assertEquals(" f0", ((TextView) row.getChildAt(0)).getText().toString());
		((CheckBox) row.getChildAt(1)).setChecked(false);
		((CheckBox) row.getChildAt(2)).setChecked(true);
		((CheckBox) row.getChildAt(3)).setChecked(true);

		// The colour button opens a dialog with red, green and blue seek bars.
		row.getChildAt(4).performClick();
		idle();
		Dialog colour = ShadowDialog.getLatestDialog();
		((SeekBar) colour.findViewById(R.id.Red)).setProgress(255);
		((SeekBar) colour.findViewById(R.id.Green)).setProgress(0);
		((SeekBar) colour.findViewById(R.id.Blue)).setProgress(0);
		colour.findViewById(R.id.set_ok).performClick();
		set.findViewById(R.id.set_ok).performClick();

		FunctionManager fm = MainActivity.funcManager;
		FunctionManager.Function square = fm.getFunctionAt(0);
		assertFalse(square.isVisiable);
		assertFalse(square.isSolid);
		// Red 255 with no green or blue is opaque red, 0xffff0000.
		assertEquals(0xffff0000, square.lineColor);
		assertEquals(2, fm.getSize());
		FunctionManager.Function derivative = fm.getFunctionAt(1);
		assertEquals("x^2导数", derivative.fname);
		int i = canvas.getWidth() / 2 + 50;
		// The derivative entry added second gives 2x at the column, to within 1e-4.
		assertEquals(2 * fm.getXValue(i), fm.getY(derivative, i), 1e-4);
	}

	@Test
	public void saveWritesTheGraphAsPng() {
		openGraph();
		keys(graph.getWindow().getDecorView(), "save");
		assertEquals("已保存到SD卡/drawcal文件夹下！", ShadowToast.getTextOfLatestToast());
		File[] pictures = new File(Environment.getExternalStorageDirectory(), "drawcal/func_pic").listFiles();
		assertEquals(1, pictures.length);
		// Exactly one non-empty PNG file is written under drawcal/func_pic in external storage.
		assertTrue(pictures[0].getName().endsWith(".png") && pictures[0].length() > 0);
	}

	@Test
	public void dpadAndDragsPanAndTwoFingersScale() {
		openGraph();
		FunctionManager fm = MainActivity.funcManager;
		int axisX = fm.axisX;
		int axisY = fm.axisY;
		graph.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		graph.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
		// One right-key press moves the y-axis 10 px left, and one down-key press moves the x-axis
		// 10 px down.
		assertEquals(axisX - 10, fm.axisX);
		assertEquals(axisY + 10, fm.axisY);

		long t = SystemClock.uptimeMillis();
		graph.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		graph.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 120, 0));
		graph.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 120, 0));
		// the graph follows the finger, by half its move
		assertEquals(axisX - 10 + 20, fm.axisX);
		assertEquals(axisY + 10 + 10, fm.axisY);

		double scaleX = fm.scaleX;
		graph.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 100));
		graph.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 190));
		// The two moves of the finger pair divide scaleX by scaleFactorX twice.
		assertEquals(scaleX / fm.scaleFactorX / fm.scaleFactorX, fm.scaleX, 1e-12);

		// the finger left after the first is lifted drags on from where it stands
		int pinched = fm.axisX;
		graph.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP, 190));
		graph.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 100, 0));
		// A shift of 5 is half of a 10 px move, so the remaining finger stood at x = 290 when the
		// other one lifted.
		assertEquals(pinched + 5, fm.axisX);
	}

	@Test
	public void userFunctionsGoIntoTheFunctionInput() {
		openGraph();
		// The constant is registered with the processor and its row is added to the list directly,
		// in the form the usr dialog shows.
		MainActivity.mathProcessor.registerConstant("k", 3);
		UsrDialog.cons_adapter.add("k=3.0");
		InputActivity input = addf();
		View root = input.getWindow().getDecorView();
		// The user-function key opens the usr dialog; clicking row 1 of its constants list inserts
		// k.
		keys(root, "num_2", "ins_×", "usrins_u");
		Dialog usr = ShadowDialog.getLatestDialog();
		assertTrue(usr instanceof UsrDialog);
		((android.widget.TabHost) usr.findViewById(R.id.tabhost)).setCurrentTab(1);
		((ListView) usr.findViewById(R.id.conslist)).performItemClick(null, 1, 0);
		idle();
		assertEquals("2×k", input.screen.getInputText());
		keys(root, "ins_×", "var_x", "finish_f");
		assertEquals("2×k×x", MainActivity.funcManager.getFunctionAt(0).fname);
		draw();
		int i = canvas.getWidth() / 2 + 10;
		// With k = 3 the function is 2·3·x = 6x, checked at a column 10 px right of the centre.
		assertEquals(6 * MainActivity.funcManager.getXValue(i), MainActivity.funcManager.getY(MainActivity.funcManager.getFunctionAt(0), i), 1e-9);
	}

	private UnitTransActivity trans;

	/**
	 * Measures and lays out the window again at its current size, then idles, so that spinner
	 * selections made since the last pass are handled.
	 */
	private void layout() {
		View root = trans.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		idle();
	}

	private String convert(int type, int from, int to, String value) {
		((Spinner) trans.findViewById(R.id.type)).setSelection(type);
		// The type is laid out before the unit spinners are set, so its selection is handled
		// first.
		layout();
		((Spinner) trans.findViewById(R.id.unit_from)).setSelection(from);
		((Spinner) trans.findViewById(R.id.unit_to)).setSelection(to);
		layout();
		((TextView) trans.findViewById(R.id.input_value)).setText(value);
		trans.findViewById(R.id.bt_trans).performClick();
		return ((TextView) trans.findViewById(R.id.tv_output)).getText().toString();
	}

	@Test
	public void unitsBasesAndColoursConvert() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		keys(main.getWindow().getDecorView(), "open_trans");
		trans = started(UnitTransActivity.class);
		// The arguments are the type, from-unit and to-unit positions in the spinners, followed by
		// the typed value.
		assertEquals("500000", convert(0, 1, 2, "5"));
		assertEquals("2", convert(1, 0, 5, "1"));
		assertEquals("2", convert(2, 3, 1, "0.0002"));
		assertEquals("1000", convert(3, 0, 1, "1"));
		// A value with two decimal points is refused with a toast.
		convert(0, 0, 1, "1.2.3");
		assertEquals("输入数字格式错误！", ShadowToast.getTextOfLatestToast());

		TextView ten = (TextView) trans.findViewById(R.id.ten_scale);
		ten.setText("255");
		// The focused field is the source, so 255 becomes 377 in octal and ff in hex.
		ten.requestFocus();
		trans.findViewById(R.id.bt_scale_trans).performClick();
		assertEquals("377", ((TextView) trans.findViewById(R.id.eight_scale)).getText().toString());
		assertEquals("ff", ((TextView) trans.findViewById(R.id.sixteen_scale)).getText().toString());
		TextView sixteen = (TextView) trans.findViewById(R.id.sixteen_scale);
		sixteen.setText("xyz");
		sixteen.requestFocus();
		// Letters that are not hex digits are refused.
		trans.findViewById(R.id.bt_scale_trans).performClick();
		assertEquals("数字格式错误!", ShadowToast.getTextOfLatestToast());

		((TextView) trans.findViewById(R.id.R_color)).setText("255");
		((TextView) trans.findViewById(R.id.G_color)).setText("128");
		((TextView) trans.findViewById(R.id.B_color)).setText("0");
		trans.findViewById(R.id.R_color).requestFocus();
		// With focus on a decimal field, 255, 128, 0 gives ff8000.
		trans.findViewById(R.id.bt_color_trans).performClick();
		TextView hex = (TextView) trans.findViewById(R.id.sixteen_color);
		assertEquals("ff8000", hex.getText().toString());
		hex.setText("0a0b0c");
		hex.requestFocus();
		// With focus on the hex field, 0a0b0c gives blue 0x0c = 12.
		trans.findViewById(R.id.bt_color_trans).performClick();
		assertEquals("12", ((TextView) trans.findViewById(R.id.B_color)).getText().toString());
		hex.setText("fff");
		// Three hex digits are refused as a colour.
		trans.findViewById(R.id.bt_color_trans).performClick();
		assertEquals("颜色格式错误!", ShadowToast.getTextOfLatestToast());
		((TextView) trans.findViewById(R.id.R_color)).setText("300");
		trans.findViewById(R.id.R_color).requestFocus();
		// 300 is outside 0–255 and is refused.
		trans.findViewById(R.id.bt_color_trans).performClick();
		assertEquals("颜色值范围错误!", ShadowToast.getTextOfLatestToast());
		trans.findViewById(R.id.bt_back).performClick();
		// The back button finishes the activity.
		assertTrue(trans.isFinishing());
	}
}
