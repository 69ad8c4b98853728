package com.garsaria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garsaria.ui.theme.ThemeManager;

/**
 * Calculator screen. Its text is drawn from the elements its InputController holds, and it binds
 * itself to the theme "screen".
 */
public class CalculatorEditText extends EditText {

	private InputController mInputController;
	private boolean mShowLine = false;
	private Paint mLinePaint = new Paint();

	public CalculatorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInputController = new InputController(this);
		ThemeManager.getInstance().bindThemeByResistryField("THEME_SCREEN", this);
	}

	public InputController getInputController() {
		return mInputController;
	}

	public void setShowLine(boolean showLine) {
		mShowLine = showLine;
		invalidate();
	}

	public void setLineColor(int lineColor) {
		mLinePaint.setColor(lineColor);
		invalidate();
	}

	/**
	 * Moves the cursor by dx pixels across and dy pixels between lines; the controller then puts
	 * it on the nearest element boundary before it.
	 */
	public void moveCursorPositionBy(float dx, float dy) {
		Layout layout = getLayout();
		if (layout == null) {
			return;
		}
		int offset = getSelectionStart();
		// dy becomes whole lines, truncated toward zero, so 1.5 line heights moves one line; the
		// next step keeps the result within the existing lines.
		int line = layout.getLineForOffset(offset) + (int) (dy / getLineHeight());
		line = Math.max(0, Math.min(layout.getLineCount() - 1, line));
		float x = layout.getPrimaryHorizontal(offset) + dx;
		// getOffsetForHorizontal keeps x within the line. The new selection reaches the controller
		// through onSelectionChanged, which snaps it to an element boundary.
		setSelection(layout.getOffsetForHorizontal(line, x));
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// The constructor of EditText sets a selection before the controller exists.
		if (mInputController != null) {
			mInputController.onSelectionChanged(selStart);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowLine) {
			int lineHeight = getLineHeight();
			// When the text is taller than the view, the lines run past its height, and scrollY
			// shifts the bound, since a scrolled canvas is drawn in content coordinates.
			int bottom = Math.max(getHeight(), getLineCount() * lineHeight) + getScrollY();
			// The first rule sits one line height below the top padding, under the first text
			// line.
			for (int y = getPaddingTop() + lineHeight; y < bottom; y += lineHeight) {
				canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mLinePaint);
			}
		}
	}
}
