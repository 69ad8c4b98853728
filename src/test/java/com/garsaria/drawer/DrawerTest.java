/*
 * Robolectric tests for the function plotter, opened from the calculator's draw key. open() starts
 * a container, presses op_draw, caches the FunctionCanvas and function ListView, and draws one
 * frame. menu() clicks an action-bar button and picks an item from the popup list it shows.
 * input() and form() build on menu() to add functions by pressing keys in the input dialog, or by
 * filling tagged fields in a popup form. Tests then check the list rows, the sampled points of
 * canvas.getFunctions(), and how screen pixels map to values through getXValue and getYValue as
 * the view is dragged, pinched, reset or switched.
 */
package com.garsaria.drawer;

import static com.garsaria.AppSupport.idle;
import static com.garsaria.AppSupport.mainFragment;
import static com.garsaria.AppSupport.press;
import static com.garsaria.AppSupport.startContainer;
import static com.garsaria.AppSupport.twoFingers;
import static com.garsaria.AppSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsaria.drawer.threedimen.FunctionDrawer3DFragment;
import com.garsaria.framework.PluginContainer;
import com.syvetra.drawcal.R;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * Set by open(); every test calls it first.
	 */
	private PluginContainer container;
	private FunctionCanvas canvas;
	private ListView list;

	/** Opens the plotter from the calculator's draw key. */
	private void open() {
		container = startContainer().get();
		type(mainFragment(container).getContentView(), "op_draw");
		idle();
		canvas = (FunctionCanvas) container.findViewById(R.id.fd_function_canvas);
		list = (ListView) container.findViewById(R.id.fd_function_list);
		// One frame is drawn at once, so the canvas has been laid out and drawn before any values
		// are read from it.
		draw();
	}

	private void draw() {
		// Renders a frame into a bitmap the size of the canvas; the axis tests call it again after
		// a menu change before reading getXValue.
		canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static PopupWindow popup() {
		// Only the latest popup is returned, so callers must open it just before.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void menu(int bar, int item) {
		// The action-bar button opens a popup whose content view is a ListView itself, not a
		// layout holding one.
		container.findViewById(bar).performClick();
		idle();
		ListView menu = (ListView) popup().getContentView();
		// The click carries the adapter's row view, position and id, as a tap on a row would.
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, menu.getAdapter().getItemId(item));
		idle();
	}

	/** Adds a function through the function input window, pressing its keys. */
	private Dialog input(int item, String... keys) {
		// Items of the add menu: 0 is a function of x, 1 a polar function of θ, 2 to 4 the circle,
		// ellipse and hyperbola forms, and 5 the 3D plotter.
		menu(R.id.fd_actionbar_add, item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Keys are pressed inside the input view of the dialog's window; the dialog is returned so
		// callers can check whether it closed.
		press(dialog.getWindow().getDecorView(), R.id.ui_function_input_view, keys);
		return dialog;
	}

	private String row(int i) {
		// Each list row is a TextView such as "f1=sinx".
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	@Test
	public void addsFunctionsAndPolarCurves() {
		open();
		Dialog dialog = input(0, "ins_sin", "var_x", "op_finish");
		assertFalse(dialog.isShowing());
		// The row label numbers functions from f1 in the order they were added.
		assertEquals("f1=sinx", row(0));
		Function sin = canvas.getFunctions().get(0);
		// Sampling is one point per pixel column, so the count equals the canvas width.
		assertEquals(canvas.getWidth(), sin.points.size());
		// Each sample's y is the function of its x; here sin, to within 1e-9.
		assertEquals(Math.sin(sin.points.get(10).x), sin.points.get(10).y, 1e-9);

		input(1, "char_2", "ins_×", "var_θ", "op_finish");
		assertEquals("f2=2×θ", row(1));
		Function polar = canvas.getFunctions().get(1);
		// A function of θ is drawn as a polar curve.
		assertTrue(polar.drawAsPolar);
		Function.Point p = polar.points.get(100);
		double t = Math.atan2(p.y, p.x);
		// The checks show θ = 1 at index 100, so θ rises by 0.01 a point; there r = 2×θ = 2, and
		// the stored point is the Cartesian (r cos θ, r sin θ).
		assertEquals(2 * 1.0, Math.hypot(p.x, p.y), 1e-3);
		assertEquals(1.0, t, 1e-3);

		// a radius that is undefined for half the turn gives no points there
		input(1, "ins_√", "ins_sin", "var_θ", "op_finish");
		// √sin θ is defined only where sin θ ≥ 0, about half the turn.
		List<Function.Point> half = canvas.getFunctions().get(2).points;
		// At 0.01 per step about 314 samples cover [0, π]; a range is asserted, as the exact count
		// rides on the end points.
		assertTrue(half.size() > 300 && half.size() < 330);
		for (Function.Point q : half) {
			// Samples where the root is undefined are left out, so each stored point is valid.
			assertTrue(q.isValidate());
		}
	}

	@Test
	public void refusesARepeatedFunctionAndShowsInputErrors() {
		open();
		input(0, "var_x", "ins_^", "char_2", "op_finish");
		input(0, "var_x", "ins_^", "char_2", "op_finish");
		// The second copy of x^2 is refused with a toast that names the expression.
		assertEquals("函数x^2已存在！", ShadowToast.getTextOfLatestToast());
		// Still one row: the repeat was not added.
		assertEquals(1, list.getAdapter().getCount());

		// op_clear empties the input first, and then the unclosed parenthesis gives an input
		// error.
		Dialog dialog = input(0, "op_clear", "ins_(", "var_x", "op_finish");
		assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
		// On error the dialog stays open so the input can be corrected.
		assertTrue(dialog.isShowing());
		assertEquals(1, list.getAdapter().getCount());
	}

	private PopupWindow form(int item, String... values) {
		menu(R.id.fd_actionbar_add, item);
		PopupWindow form = popup();
		View content = form.getContentView();
		// values holds pairs: a field's view tag, then the text to put in it; an odd count would
		// read past the end.
		for (int i = 0; i < values.length; i += 2) {
			((TextView) content.findViewWithTag(values[i])).setText(values[i + 1]);
		}
		// OK is pressed once; the returned popup lets callers see whether it closed.
		content.findViewById(R.id.fd_bt_ok).performClick();
		idle();
		return form;
	}

	@Test
	public void addsCircleEllipseAndHyperbolaThroughForms() {
		open();
		PopupWindow circle = form(2, "x", "1", "y", "2", "r", "abc");
		// A bad number keeps the form open and names the bad text in the toast.
		assertEquals("错误的数字格式：abc", ShadowToast.getTextOfLatestToast());
		assertTrue(circle.isShowing());
		((TextView) circle.getContentView().findViewWithTag("r")).setText("3");
		// OK is pressed again on the same form after the bad field is set right.
		circle.getContentView().findViewById(R.id.fd_bt_ok).performClick();
		assertFalse(circle.isShowing());
		// The circle's center (1,2) and radius 3 are shown as doubles.
		assertEquals("f1=圆(1.0,2.0,3.0)", row(0));
		Function.Point p = canvas.getFunctions().get(0).points.get(0);
		// The first point is the center moved by the radius along x: (1+3, 2) = (4, 2).
		assertEquals(4.0, p.x, 1e-9);
		assertEquals(2.0, p.y, 1e-9);

		form(3, "aa", "9", "bb", "4");
		// The form takes squared semi-axes: 9 and 4 give 3 and 2 in the label.
		assertEquals("f2=椭圆(3.0,2.0)", row(1));
		form(4, "aa", "9", "bb", "4");
		assertEquals("f3=双曲线(3.0,2.0)", row(2));
		p = canvas.getFunctions().get(2).points.get(0);
		// The hyperbola's first point is at x = a = √9 = 3.
		assertEquals(3.0, p.x, 1e-9);
	}

	@Test
	public void moreMenuResetsAxesSwitchesTrigAxesClearsAndHidesTheList() {
		open();
		// Value at pixel 0, the left edge, before any drag.
		double left = canvas.getXValue(0);
		drag(100, 100, 160, 100);
		// A drag of 60 px to the right shifts the left edge's value.
		assertNotEquals(left, canvas.getXValue(0), 1e-9);
		// More-menu item 0 resets the axes; draw() follows before values are read again.
		menu(R.id.fd_actionbar_more, 0);
		draw();
		// After the reset the left edge has its first value again.
		assertEquals(left, canvas.getXValue(0), 1e-9);

		menu(R.id.fd_actionbar_more, 1);
		draw();
		// Item 1 turns on trig axes, in π units.
		assertTrue(canvas.getIsTriggleAxis());
		// The checked point lies 2×(width/4 − 20) px left of center, so each (width/4 − 20) px is
		// π/2: for a width of 480, 100 px is π/2 and −π falls at pixel 40.
		assertEquals(-Math.PI, canvas.getXValue(canvas.getWidth() / 2 - 2 * (canvas.getWidth() / 4 - 20)), 1e-9);
		menu(R.id.fd_actionbar_more, 1);
		// Item 1 again turns trig axes off, so the item toggles.
		assertFalse(canvas.getIsTriggleAxis());

		input(0, "var_x", "op_finish");
		// Item 2 removes every function from the list.
		menu(R.id.fd_actionbar_more, 2);
		assertEquals(0, list.getAdapter().getCount());
		input(0, "var_x", "op_finish");
		// Numbering starts from f1 again after the clear.
		assertEquals("f1=x", row(0));

		menu(R.id.fd_actionbar_more, 3);
		// Item 3 hides the function list, and a second pick shows it again.
		assertEquals(View.GONE, list.getVisibility());
		menu(R.id.fd_actionbar_more, 3);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	private void drag(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// The down, move and up events share one down time and come 10 ms apart, as one gesture.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void dragMovesAndPinchScalesTheView() {
		open();
		// Value at the right edge, x = width px.
		double x = canvas.getXValue(canvas.getWidth());
		double y = canvas.getYValue(0);
		// The drag goes 40 px left and 30 px down, so the view follows the finger and shows values
		// further right and higher.
		drag(100, 100, 60, 130);
		// x / (width/2) is units per pixel when the origin is in the center; for a width of 480
		// and a right edge of 10 that is 1/24, so 40 px adds 40/24 ≈ 1.67.
		assertEquals(x + 40 * (x / (canvas.getWidth() / 2)), canvas.getXValue(canvas.getWidth()), 1e-9);
		// The y check has a looser bound, 0.05, than the x check.
		assertEquals(y + 30 * (y / (canvas.getHeight() / 2)), canvas.getYValue(0), 0.05);

		// Visible x span before the pinch.
		double span = canvas.getXValue(canvas.getWidth()) - canvas.getXValue(0);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second pointer's index is shifted into the action bits, so this is pointer 1 going
		// down; twoFingers sets the two pointers' spacing from its last argument.
		canvas.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		// The spacing grows from 100 to 125, a ratio of 1.25.
		canvas.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 125));
		// Lifting pointer 1 ends the pinch; the scale is then read.
		canvas.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 125));
		// fingers spread to 1.25 times, so the view shows 1/1.25 of the span
		assertEquals(span / 1.25, canvas.getXValue(canvas.getWidth()) - canvas.getXValue(0), span * 0.02);
	}

	@Test
	public void sharePostsTheCanvasImage() {
		open();
		// POSTS is a static list kept across tests, so the count before is taken and only the new
		// entry is checked.
		int posts = UMSocialService.POSTS.size();
		// Share-menu item 0 posts the canvas image.
		menu(R.id.fd_actionbar_share, 0);
		assertEquals(posts + 1, UMSocialService.POSTS.size());
		View area = container.findViewById(R.id.fd_canvas_area);
		// The post names a target and an image of the canvas area's full width and height.
		assertEquals("WEIXIN: image " + area.getWidth() + "x" + area.getHeight() + " ", UMSocialService.POSTS.get(posts));
	}

	@Test
	public void threeDimensionPlotterTakesASurfaceAndGoesBack() {
		open();
		// Add-menu item 5 replaces the 2D plotter with the 3D fragment.
		menu(R.id.fd_actionbar_add, 5);
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof FunctionDrawer3DFragment);
		// In the 3D fragment the add button opens the function input dialog straight away, with no
		// menu.
		container.findViewById(R.id.fd_actionbar_add).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A surface in x and y, finished with op_finish.
		press(dialog.getWindow().getDecorView(), R.id.ui_function_input_view, "var_x", "ins_×", "var_y", "op_finish");
		assertEquals("f(x,y)=x×y", ((TextView) container.findViewById(R.id.tv_func_name)).getText().toString());
		assertEquals("[-2,2]", ((TextView) container.findViewById(R.id.tv_x)).getText().toString());
		assertEquals("[-2,2]", ((TextView) container.findViewById(R.id.tv_y)).getText().toString());
		// With x and y in [-2,2], the product x×y ranges over [-4,4], so z shows that span.
		assertEquals("[-4,4]", ((TextView) container.findViewById(R.id.tv_z)).getText().toString());

		// Back from 3D goes to the 2D plotter, and back again goes to the calculator.
		container.findViewById(R.id.fd_back).performClick();
		idle();
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof FunctionDrawerFragment);
		container.findViewById(R.id.fd_back).performClick();
		idle();
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof com.garsaria.calculator.MainFragment);
	}
}
