/*
 * Robolectric tests that drive the calculator screen the way a user would. Each test presses
 * keypad keys by tag through AppSupport.type, then checks the screen text, toasts, popups,
 * dialogs, the Ans variable of the shared MathProcessor, and which fragment fills the container.
 * Every test calls start() first, which launches a fresh PluginContainer and caches the
 * calculator's content view in root. The screen(), popupList() and pick() helpers read from that
 * view or from the latest popup. State can outlive one container: saved Config values, first-use
 * guide flags and screen lines are all expected back after a second start().
 */
package com.garsaria.calculator;

import static com.garsaria.AppSupport.idle;
import static com.garsaria.AppSupport.lists;
import static com.garsaria.AppSupport.mainFragment;
import static com.garsaria.AppSupport.startContainer;
import static com.garsaria.AppSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsaria.drawer.FunctionDrawerFragment;
import com.garsaria.framework.PluginContainer;
import com.garsaria.framework.config.Config;
import com.garsaria.framework.config.ConfigDialog;
import com.garsaria.math.MathProcessor;
import com.garsaria.stat.StatFragment;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.KeyPad;
import com.garsaria.ui.dialog.ConstantSelectWindow;
import com.garsaria.ui.dialog.HelpDialog;
import com.syvetra.drawcal.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Set by start() and used by the tests that read Config, system services or the fragment
	 * manager.
	 */
	private PluginContainer container;
	/**
	 * Content view of the calculator fragment; type(), screen() and the findViewById lookups go
	 * through it, so start() must run first.
	 */
	private View root;

	private void start() {
		// startContainer() gives an ActivityController, and get() takes the activity it launched.
		container = startContainer().get();
		root = mainFragment(container).getContentView();
	}

	private String screen() {
		// The whole screen text, so earlier result lines stay in it; each finished line ends with
		// a newline.
		return ((CalculatorEditText) root.findViewById(R.id.cc_main_screen)).getText().toString();
	}

	private static ListView popupList() {
		// Only the most recent popup is taken, so the key or item that opens the wanted popup must
		// be pressed just before this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's first ListView is used; callers open popups that carry the list of interest
		// first.
		return lists(popup.getContentView()).get(0);
	}

	private static void pick(ListView list, int position) {
		// The row view comes from the adapter with a null convertView, so the click carries a real
		// view, position and id, as a touch would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// Runs the posted work from the click, such as dismissing a dialog or inserting text,
		// before the caller asserts.
		idle();
	}

	@Test
	public void computesAndKeepsTheAnswer() throws Exception {
		start();
		// Shows precedence: 3×4 is worked out first, so 2+12 gives 14, not (2+3)×4 = 20.
		type(root, "char_2", "ins_+", "char_3", "ins_×", "char_4", "op_=");
		assertEquals("2+3×4=14\n", screen());
		// "=" stores the result in the MathProcessor variable Ans, which the next line reads back
		// through the var_Ans key.
		assertEquals("14", MathProcessor.getMathProcessor().getVarValue("Ans").toString());
		type(root, "var_Ans", "ins_-", "char_4", "op_=");
		// A new line is appended under the old one: Ans-4 uses the stored 14 and gives 10.
		assertEquals("2+3×4=14\nAns-4=10\n", screen());

		// the angle unit comes from the settings: degrees first, then radians
		type(root, "op_clear", "ins_sin", "char_3", "char_0", "op_=");
		// With the default degree unit, sin 30 is 0.5.
		assertEquals("sin30=0.5\n", screen());
		// The setting is changed straight on Config with no restart, so the next "=" must read the
		// converter name again.
		Config.getConfig(container).setAngleConverterName("RadianConverter");
		type(root, "op_clear", "ins_sin", "ins_(", "constant_π", "ins_÷", "char_2", "ins_)", "op_=");
		// In radians sin(π/2) is exactly 1; under degrees this input would not give 1.
		assertEquals("sin(π÷2)=1\n", screen());
	}

	@Test
	public void showsErrors() {
		start();
		// 1÷0 shows an overflow toast and adds no result line.
		type(root, "char_1", "ins_÷", "char_0", "op_=");
		assertEquals("数据溢出", ShadowToast.getTextOfLatestToast());
		// An unclosed parenthesis is reported as an input error.
		type(root, "op_clear", "ins_(", "char_2", "op_=");
		assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
		// A failed "=" leaves the typed expression on screen as it was, with no "=" or newline
		// added.
		assertEquals("(2", screen());
	}

	@Test
	public void heldDeleteRepeatsUntilThePressEnds() throws Exception {
		start();
		// Nine digits give a known starting length for the held-delete check.
		type(root, "char_1", "char_2", "char_3", "char_4", "char_5", "char_6", "char_7", "char_8", "char_9");
		// The delete key is looked up by its tag on the number keypad, and its first match is
		// taken.
		View del = ((KeyPad) root.findViewById(R.id.cc_main_num_keypad)).getViewByTag("op_del").get(0);
		// Only a down event is sent, with no up, so the key stays pressed while the test waits.
		del.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Real time is spent so the repeat timer can fire; idle() then runs the posted deletions
		// on the main looper.
		Thread.sleep(800);
		idle();
		// At least one character must be gone after the hold; the screen text is the failure
		// message.
		assertTrue(screen(), screen().length() < 9);
		// a parent that takes the press over cancels it
		del.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// A short wait lets a repeat that was already queued run before the snapshot, so only
		// later repeats are checked.
		Thread.sleep(150);
		idle();
		String left = screen();
		Thread.sleep(300);
		idle();
		// An unchanged screen after a further 300 ms shows the cancel stopped the repeats.
		assertEquals(left, screen());
	}

	@Test
	public void keypadTakesALayoutWithFewerPads() {
		start();
		KeyPad pad = (KeyPad) root.findViewById(R.id.cc_main_function_keypad);
		// Page 1 is selected first, so the current index is past the end of the one-pad layout
		// loaded next.
		pad.setCurrentItem(1);
		idle();
		// The number keypad layout is loaded into the function keypad while page 1 is still
		// current.
		pad.loadKeyPadLayout(R.xml.cc_num_keypad);
		idle();
		// The layout has a single pad, so the old pages are dropped and not kept beside the new
		// one.
		assertEquals(1, pad.getChildCount());
		// The char_1 key sits two levels below the pad, so its grandparent must be that one child.
		assertSame(pad.getChildAt(0), pad.getViewByTag("char_1").get(0).getParent().getParent());
	}

	@Test
	public void degreeKeyEntersDegreesMinutesSeconds() {
		start();
		// The ° key is on the function keypad, under the tag char_°.
		View dms = ((KeyPad) root.findViewById(R.id.cc_main_function_keypad)).getViewByTag("char_°").get(0);
		type(root, "char_3", "char_0");
		// The first press after 30 appends a degree sign; each later press of the same key appends
		// the next unit mark.
		dms.performClick();
		type(root, "char_1", "char_5");
		dms.performClick();
		type(root, "char_3", "char_6");
		dms.performClick();
		// Degrees, minutes and seconds come from three presses of the same key, one after each
		// number.
		assertEquals("30°15′36″", screen());
		type(root, "op_=");
		// A degrees-minutes-seconds value evaluates to itself in the same form.
		assertEquals("30°15′36″=30°15′36″\n", screen());
		// The key's tag is the same after the presses, so later lookups by char_° still find it.
		assertEquals("char_°", dms.getTag());
	}

	@Test
	public void switchCyclesTheLineAnswer() throws Exception {
		start();
		CalculatorEditText screen = (CalculatorEditText) root.findViewById(R.id.cc_main_screen);
		type(root, "char_1", "char_/", "char_4", "op_=");
		// A fraction input gives a fraction result by default.
		assertEquals("1/4=1/4\n", screen());
		type(root, "op_switch");
		// Right after "=" the cursor is on the empty new line, so switch has no expression line
		// before it and shows a toast.
		assertEquals("请将光标放在需要转换的表达式行后面", ShadowToast.getTextOfLatestToast());

		// Index 2 is inside the "1/4=1/4" line, so switch finds that line.
		screen.setSelection(2);
		type(root, "op_switch");
		// The result on the cursor's line is rewritten as a decimal in place, with no new line.
		assertEquals("1/4=0.25\n", screen());
		// Switching also updates Ans to the shown form, here 0.25.
		assertEquals("0.25", MathProcessor.getMathProcessor().getVarValue("Ans").toString());
		type(root, "op_switch");
		// A second switch goes back to the fraction, so the key alternates between the two forms.
		assertEquals("1/4=1/4\n", screen());
	}

	@Test
	public void historyListsRecordsAndInserts() {
		start();
		type(root, "op_record");
		// With no past calculations the record key shows a toast and no dialog.
		assertEquals("记录为空", ShadowToast.getTextOfLatestToast());
		// Two calculations make two records: 2×2=4 first, then 5-1=4.
		type(root, "char_2", "ins_×", "char_2", "op_=", "char_5", "ins_-", "char_1", "op_=");
		type(root, "op_record");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The history is a HistoryRecordWindow dialog, and it must be on screen.
		assertTrue(dialog instanceof HistoryRecordWindow && dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.cc_record_list_view);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// Row 0 holds the newest record, so records are listed newest first.
		assertEquals("5-1=4", ((TextView) newest.findViewById(R.id.cc_exp)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.cc_title).getVisibility());
		// Only the first row shows the title view; the other rows hide it.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.cc_title).getVisibility());

		// Row 1 is the older record, 2×2=4; clicking it opens a popup of actions.
		pick(list, 1);
		// Action 0 inserts that record's expression, 2×2, at the end of the screen and closes the
		// history dialog.
		pick(popupList(), 0);
		assertFalse(dialog.isShowing());
		assertEquals("2×2=4\n5-1=4\n2×2", screen());
		type(root, "op_record");
		// The list view kept from before is clicked again after op_record, so the same dialog and
		// list are reused.
		pick(list, 0);
		// Action 1 on the newest record inserts its result 4, just after 2×2, which gives "2×24".
		pick(popupList(), 1);
		assertEquals("2×2=4\n5-1=4\n2×24", screen());
	}

	@Test
	public void constantWindowInsertsAConstant() {
		start();
		type(root, "op_constant");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The constants popup holds one ListView for each tab, and each is told apart by its
		// adapter's title.
		for (ListView list : lists(popup.getContentView())) {
			String title = ((ConstantSelectWindow.ConstantListAdapter) list.getAdapter()).getTitle();
			if (title.equals("物理")) {
				// Item 1 of the physics list is the speed of light c, as the next assertion shows.
				pick(list, 1);
			} else if (title.equals("自定义")) {
				// the long press that opens the delete menu is no click as well
				assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
			}
		}
		type(root, "op_=");
		// The constant's value prints in exponent form: 2.99792458E8.
		assertEquals("c=2.99792458E8\n", screen());

		type(root, "op_clear", "op_constant");
		// The same popup object is searched again, so reopening the window shows the same content
		// view.
		for (ListView list : lists(popup.getContentView())) {
			if (((ConstantSelectWindow.ConstantListAdapter) list.getAdapter()).getTitle().equals("物理")) {
				// Item 8 of the physics list is e/me, the electron's charge-to-mass ratio.
				pick(list, 8);
			}
		}
		type(root, "op_=");
		assertEquals("e/me=1.7588047E11\n", screen());
	}

	@Test
	public void formulaIsSavedThenInsertedAndComputed() {
		start();
		type(root, "op_formula");
		// Item 0 of the formula list opens the editor dialog for a new formula.
		pick(popupList(), 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit.isShowing());
		((TextView) edit.findViewById(R.id.ui_formula_name)).setText("sq");
		View input = edit.findViewById(R.id.ui_formual_input_view);
		// Keys are pressed inside the formula input view, not on the calculator keypad; op_finish
		// saves the formula and closes the editor.
		com.garsaria.AppSupport.press(input, R.id.ui_formual_input_view, "var_x", "ins_^", "char_2", "op_finish");
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		// On success the editor closes by itself.
		assertFalse(edit.isShowing());

		type(root, "op_formula");
		ListView list = popupList();
		// The saved formula follows the fixed first row, at position 1; its parameter x is shown
		// as x0.
		assertEquals("sq(x0)=x^2", list.getAdapter().getItem(1).toString());
		pick(list, 1);
		// Picking the formula inserts its name, and the typed (3) is passed as the argument: 3^2 =
		// 9.
		type(root, "ins_(", "char_3", "ins_)", "op_=");
		assertEquals("sq(3)=9\n", screen());
		type(root, "op_formula");
		list = popupList();
		// A long press on a formula row is handled, so it is not also taken as a click.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
	}

	@Test
	public void longPressShowsKeyHelp() {
		start();
		// The help is looked up for the sin key on the function keypad.
		View sin = ((KeyPad) root.findViewById(R.id.cc_main_function_keypad)).getViewByTag("ins_sin").get(0);
		sin.performLongClick();
		idle();
		// Help appears in a popup window, not a dialog.
		PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(help.isShowing());
		assertEquals("sin", ((TextView) help.getContentView().findViewById(R.id.cc_name)).getText().toString());
		// The example text starts with a fixed prefix; only that prefix is checked.
		assertTrue(((TextView) help.getContentView().findViewById(R.id.cc_eg)).getText().toString().startsWith("例如："));
	}

	@Test
	public void firstUseGuidesChainThenHide() {
		start();
		GuidView funcGuide = (GuidView) root.findViewById(R.id.cc_funcpad_guid_view);
		GuidView numGuide = (GuidView) root.findViewById(R.id.cc_numpad_guid_view);
		GuidView screenGuide = (GuidView) root.findViewById(R.id.cc_screen_guid_view);
		// On first use only the function-pad guide shows; the number-pad guide waits its turn.
		assertEquals(View.VISIBLE, funcGuide.getVisibility());
		assertEquals(View.GONE, numGuide.getVisibility());
		// Its OK button hides this guide and shows the next one.
		funcGuide.findViewById(R.id.cc_ok).performClick();
		assertEquals(View.GONE, funcGuide.getVisibility());
		assertEquals(View.VISIBLE, numGuide.getVisibility());
		// The number-pad guide shows the string resource tip_num_pad.
		assertEquals(container.getString(R.string.tip_num_pad),
				((TextView) numGuide.findViewById(R.id.cc_guid_tip_text)).getText().toString());
		numGuide.findViewById(R.id.cc_ok).performClick();
		assertEquals(View.GONE, numGuide.getVisibility());

		type(root, "char_1", "op_=");
		// The screen guide appears only after the first result, not at start.
		assertEquals(View.VISIBLE, screenGuide.getVisibility());
		screenGuide.findViewById(R.id.cc_ok).performClick();
		// After OK, a further result does not bring the screen guide back.
		type(root, "char_2", "op_=");
		assertEquals(View.GONE, screenGuide.getVisibility());

		// a second start shows no guide
		start();
		// The guides that were passed are stored, so the new container's function-pad guide starts
		// hidden.
		assertEquals(View.GONE, root.findViewById(R.id.cc_funcpad_guid_view).getVisibility());
	}

	@Test
	public void vibrateFollowsTheSetting() {
		start();
		// The shadow of this service records whether a vibration ran and for how long.
		Vibrator vibrator = (Vibrator) container.getSystemService(Context.VIBRATOR_SERVICE);
		type(root, "char_1");
		// Vibration is off by default, so a key press does not vibrate.
		assertFalse(shadowOf(vibrator).isVibrating());
		Config.getConfig(container).setVibrate(true);
		type(root, "char_2");
		// The setting is read on each press, so the next key vibrates with no restart.
		assertTrue(shadowOf(vibrator).isVibrating());
		// Each key press vibrates for 50 ms.
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void moreOpensSettingsStatisticsHelpAndFeedback() {
		start();
		type(root, "op_more");
		// More-menu item 0 opens the settings dialog.
		pick(popupList(), 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfigDialog);
		// The dialog is dismissed so the next op_more opens on a clear screen.
		ShadowDialog.getLatestDialog().dismiss();

		type(root, "op_more");
		pick(popupList(), 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		// Help item 2 loads a bundled HTML page from the app assets into the dialog's WebView.
		assertEquals("file:///android_asset/imath-help.htm",
				shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().dismiss();

		type(root, "op_more");
		pick(popupList(), 3);
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertTrue(feedback.isShowing());
		// Item 3 is a dialog titled with the feedback label; only its title is checked.
		assertEquals("反馈", shadowOf(feedback).getTitle().toString());
		feedback.dismiss();

		type(root, "op_more");
		// Item 1 is picked last, as it puts a StatFragment in fw_ll_container in place of the
		// calculator.
		pick(popupList(), 1);
		idle();
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof StatFragment);
	}

	@Test
	public void drawOpensTheDrawer() {
		start();
		type(root, "op_draw");
		idle();
		// The draw key switches the container to the function drawer fragment.
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof FunctionDrawerFragment);
		// The drawer's canvas view must be in the activity's view tree.
		assertNotNull(container.findViewById(R.id.fd_function_canvas));
	}

	@Test
	public void screenLinesComeBackAfterRestart() {
		// The controller is kept here, not through start(), so this test can take the activity
		// through destroy.
		ActivityController<PluginContainer> controller = startContainer();
		root = mainFragment(controller.get()).getContentView();
		// One finished line plus an unfinished 7 are on screen when the activity is destroyed.
		type(root, "char_1", "char_/", "char_2", "op_=", "char_7");
		// Pause, stop and destroy run the full teardown, where the screen contents are saved.
		controller.pause().stop().destroy();
		start();
		// The new container shows the saved text again, with the unfinished 7 as well.
		assertEquals("1/2=1/2\n7", screen());
		type(root, "op_=");
		// The restored 7 can still be worked out, so the restored text acts as live input.
		assertEquals("1/2=1/2\n7=7\n", screen());
	}
}
