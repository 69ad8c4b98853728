/*
 * Exercises the calculator edit text and its input controller in a bare test activity. Key tags go
 * in at the cursor as whole elements, a result closes a line and stays attached to it as its
 * answer, pixel moves place the cursor, and the lines come back after a save and load.
 * resetSingletons runs before each test activity is built. The last test opens the function keypad
 * dialog for each of its three types and checks which view it hands back on finish.
 */
package com.garsaria.ui;

import static com.garsaria.AppSupport.idle;
import static com.garsaria.AppSupport.press;
import static com.garsaria.AppSupport.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garsaria.base.Element;
import com.garsaria.framework.PluginContainer;
import com.garsaria.math.datatype.Decimal;
import com.garsaria.math.datatype.Degree;
import com.garsaria.ui.dialog.FunctionInputWindow;
import com.syvetra.drawcal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private CalculatorEditText screen;
	private InputController input;

	@Before
	public void startTestActivity() {
		resetSingletons();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		screen = (CalculatorEditText) activity.findViewById(R.id.rt_screen);
		input = screen.getInputController();
	}

	private void key(String tag) {
		input.onInput(Element.getElementFromTag(tag));
	}

	@Test
	public void testActivityShowsItsExpression() {
		assertEquals("sin300+x", screen.getText().toString());
	}

	@Test
	public void keysGoInAtTheCursor() {
		key("op_clear");
		// The draw and switch keys are pressed among the characters but add nothing to the text.
		for (String tag : new String[] { "char_1", "ins_+", "char_2", "op_draw", "op_switch" }) {
			key(tag);
		}
		assertEquals("1+2", screen.getText().toString());
		screen.setSelection(1);
		// With the cursor after the 1, the bracket and π go in there, one element each, and the
		// cursor ends after π at position 3.
		key("ins_(");
		key("constant_π");
		assertEquals("1(π+2", screen.getText().toString());
		assertEquals(3, screen.getSelectionStart());
		assertEquals("[char_1, ins_(, constant_π, ins_+, char_2]", input.getCurrentLineExp().toString());
		// Each delete removes the element before the cursor: first π, then the bracket.
		key("op_del");
		key("op_del");
		assertEquals("1+2", screen.getText().toString());
		key("op_clear");
		assertEquals("", screen.getText().toString());
		assertTrue(input.isCurrentLineExpEmpty());
	}

	@Test
	public void resultEndsTheLineAndStaysItsAnswer() {
		key("op_clear");
		key("char_6");
		screen.setSelection(0);
		// Equals is pressed with the cursor before the 6, and setResult then gives "6=6" and a
		// line break; the new current line is empty and has no answer.
		key("op_=");
		input.setResult(new Decimal(6));
		assertEquals("6=6\n", screen.getText().toString());
		assertTrue(input.isCurrentLineExpEmpty());
		assertNull(input.getCurrentLineAns());

		key("char_7");
		// Position 3 is the end of the first line "6=6", so that line and its answer 6 become
		// current.
		screen.setSelection(3);
		assertEquals("6", input.getCurrentLineAns().toString());
		// The new answer replaces the old one on the same line, and the second line "7" is kept.
		input.setResult(new Degree(6), false);
		assertEquals("6=6°\n7", screen.getText().toString());
		// editing a computed line drops its answer
		key("char_0");
		assertEquals("60\n7", screen.getText().toString());
		assertNull(input.getCurrentLineAns());
	}

	@Test
	public void cursorMovesByPixels() {
		key("op_clear");
		for (String tag : new String[] { "ins_sin", "char_3", "char_0" }) {
			key(tag);
		}
		screen.setSelection(0);
		// Moving by the width of "si" does not leave position 0, because "sin" is one element;
		// moving by twice the width of "sin30" stops at the end, position 5.
		screen.moveCursorPositionBy(screen.getPaint().measureText("si"), 0);
		assertEquals(0, screen.getSelectionStart());
		screen.moveCursorPositionBy(screen.getPaint().measureText("sin30") * 2, 0);
		assertEquals(5, screen.getSelectionStart());
		input.setResult(new Decimal(0.5));
		// One line height up puts the cursor on the computed line, whose answer is 0.5.
		screen.moveCursorPositionBy(0, -screen.getLineHeight());
		assertEquals("0.5", input.getCurrentLineAns().toString());
	}

	@Test
	public void saveThenLoadBringsTheLinesBack() {
		key("op_clear");
		key("char_1");
		key("char_/");
		key("char_2");
		// This fraction is shown as 1/2 in the saved text checked below.
		input.setResult(new com.garsaria.math.datatype.Fraction(2, 1));
		key("var_x");
		input.save(screen.getContext(), "screen");
		key("op_clear");
		// Loading after a clear restores both lines, together with the first line's answer and its
		// element list.
		input.load(screen.getContext(), "screen");
		assertEquals("1/2=1/2\nx", screen.getText().toString());
		screen.setSelection(1);
		assertEquals("1/2", input.getCurrentLineAns().toString());
		assertEquals("[char_1, char_/, char_2]", input.getCurrentLineExp().toString());
	}

	@Test
	public void functionKeypadHandsBackItsBoundView() {
		PluginContainer container = Robolectric.buildActivity(PluginContainer.class).setup().get();
		final TextView[] finished = new TextView[1];
		// Types 0, 1 and 2 show the x, y and θ keys; the y key is visible only for type 1.
		for (int type = 0; type < 3; type++) {
			FunctionInputWindow.show(type, null);
			idle();
			View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			FunctionInputView keys = (FunctionInputView) window.findViewById(R.id.ui_function_input_view);
			keys.setOnFinishInputListener(new FunctionInputView.OnFinishInputListener() {
				public void onFinishInput(FunctionInputView inputView, TextView bindView) {
					finished[0] = bindView;
				}
			});
			String variable = new String[] { "var_x", "var_y", "var_θ" }[type];
			assertEquals(View.VISIBLE, keys.getViewByTag(variable).get(0).getVisibility());
			assertEquals(type == 1 ? View.VISIBLE : View.GONE, keys.getViewByTag("var_y").get(0).getVisibility());
			press(window, R.id.ui_function_input_view, "char_2", variable, "op_finish");
			assertSame(window.findViewById(R.id.ui_function_exp), finished[0]);
			// substring(4) drops the "var_" prefix, so the expected text is 2x, 2y or 2θ.
			assertEquals("2" + variable.substring(4), finished[0].getText().toString());
		}
		container.finish();
	}
}
