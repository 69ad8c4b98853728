package com.garsaria.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.garsaria.base.Element;
import com.garsaria.base.Express;
import com.garsaria.math.MathException;
import com.garsaria.math.datatype.Number;
import com.garsaria.ui.theme.EditTextTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the elements behind a CalculatorEditText. The screen has several lines, one expression
 * each; a line that has been computed shows "=" and its answer after the expression. The cursor is
 * always between two elements of the expression of one line.
 */
public class InputController {

	private static final String KEY_LINES = "lines";

	/**
	 * One screen line. Its text length counts the expression and, once the line has been computed,
	 * "=" and the answer, matching what update writes.
	 */
	private static class Line {
		List<Element> exp = new ArrayList<Element>();
		Number ans;

		int getTextLength() {
			int len = Element.getTextLength(exp);
			if (ans != null) {
				len += Element.EQ.length() + ans.toString().length();
			}
			return len;
		}
	}

	private CalculatorEditText mView;
	private EditTextTheme mTheme;
	private List<Line> mLines = new ArrayList<Line>();
	/** the line the cursor is on */
	private int mLine;
	/** how many elements of that line's expression stand before the cursor */
	private int mCursor;
	/** set while the text is written here, so the selection changes it makes are not read back */
	private boolean mUpdating = false;

	public InputController(CalculatorEditText view) {
		mView = view;
		// reset writes the first empty line into the view, so the view has text and a selection
		// from the start.
		reset();
	}

	/**
	 * Takes a key of the keypads: char, ins, var and constant elements are inserted at the cursor;
	 * op "del" deletes, "clear" empties the screen and "=" ends the line's expression. Other op
	 * keys are left to the screens.
	 */
	public void onInput(Element e) {
		if ("op".equals(e.type)) {
			if ("del".equals(e.value)) {
				delete();
			} else if ("clear".equals(e.value)) {
				reset();
			} else if (Element.EQ.equals(e.value)) {
				// Here "=" only moves the cursor to the end of the expression; the answer is set
				// later through setResult.
				mCursor = currentLine().exp.size();
				update();
			}
		} else if (Element.CHAR.equals(e.type) || Element.INS.equals(e.type)
				|| Element.VAR.equals(e.type) || Element.CONSTANT.equals(e.type)) {
			insert(e);
		}
	}

	public void insert(Element e) {
		Line line = currentLine();
		line.exp.add(mCursor++, e);
		// the expression changed, so its old answer no longer stands
		line.ans = null;
		update();
	}

	public void insert(List<Element> es) {
		Line line = currentLine();
		line.exp.addAll(mCursor, es);
		mCursor += es.size();
		line.ans = null;
		update();
	}

	/**
	 * Deletes the element before the cursor; at the start of an empty line the line itself goes.
	 */
	public void delete() {
		Line line = currentLine();
		if (mCursor > 0) {
			line.exp.remove(--mCursor);
			line.ans = null;
		} else if (mLine > 0 && line.exp.isEmpty()) {
			// Removes the current line, then moves the cursor to the end of the line above.
			mLines.remove(mLine--);
			mCursor = currentLine().exp.size();
		}
		update();
	}

	public void reset() {
		mLines.clear();
		mLines.add(new Line());
		mLine = 0;
		mCursor = 0;
		update();
	}

	public List<Element> getCurrentLineExp() {
		// A copy, so changing the returned list does not change the line.
		return new ArrayList<Element>(currentLine().exp);
	}

	public boolean isCurrentLineExpEmpty() {
		return currentLine().exp.isEmpty();
	}

	public Number getCurrentLineAns() {
		return currentLine().ans;
	}

	/**
	 * Shows the answer after the current line's expression and goes on in a new line.
	 */
	public void setResult(Number ans) {
		setResult(ans, true);
	}

	/**
	 * With newLine false the current line's answer is replaced in place.
	 */
	public void setResult(Number ans, boolean newLine) {
		currentLine().ans = ans;
		if (newLine) {
			// A new empty line is added when the current line is the last one or the last line
			// holds input; otherwise the empty last line is reused. Either way the cursor goes to
			// the start of the last line.
			if (mLine == mLines.size() - 1 || !mLines.get(mLines.size() - 1).exp.isEmpty()) {
				mLines.add(new Line());
			}
			mLine = mLines.size() - 1;
			mCursor = 0;
		}
		update();
	}

	public void setTheme(EditTextTheme theme) {
		mTheme = theme;
		update();
	}

	/**
	 * Keeps the lines, each as its written expression and its answer.
	 */
	public void save(Context context, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mLines.size(); i++) {
			Line line = mLines.get(i);
			if (i > 0) {
				sb.append(Element.ENTER);
			}
			// Lines are joined by ENTER, each written as its expression followed by EQ and the
			// answer when there is one; load reads this format back.
			sb.append(Express.write(new Express(line.exp)));
			if (line.ans != null) {
				sb.append(Element.EQ).append(line.ans);
			}
		}
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(KEY_LINES, sb.toString()).commit();
	}

	/**
	 * Brings back what save kept under the same key; the cursor goes to the end of the last line.
	 */
	public void load(Context context, String key) {
		String data = context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(KEY_LINES, null);
		// Nothing has been saved under this key, so the current lines stay.
		if (data == null) {
			return;
		}
		mLines.clear();
		// Limit -1 keeps trailing empty strings, so an empty last line survives the round trip.
		for (String s : data.split(Element.ENTER, -1)) {
			Line line = new Line();
			// Splits at the first EQ, so the written expression must not contain EQ; the text
			// after it is the answer.
			int t = s.indexOf(Element.EQ);
			String exp = t == -1 ? s : s.substring(0, t);
			// An empty expression leaves the line without elements.
			if (exp.length() > 0) {
				line.exp.addAll(Express.read(exp).getElements());
			}
			if (t != -1) {
				try {
					line.ans = Number.parseNumber(s.substring(t + 1));
				} catch (MathException e) {
					// An answer that cannot be read is logged, and the line keeps its expression
					// without an answer.
					e.printErrorDetail();
				}
			}
			mLines.add(line);
		}
		mLine = mLines.size() - 1;
		mCursor = currentLine().exp.size();
		update();
	}

	/**
	 * Called when the view's cursor moves: finds the line and the element boundary at or before
	 * offset. A cursor in a line's answer stands after its expression.
	 */
	void onSelectionChanged(int offset) {
		// Selections set by update or by the snap below are ignored, so they do not move mCursor.
		if (mUpdating) {
			return;
		}
		int start = 0;
		for (int i = 0; i < mLines.size(); i++) {
			Line line = mLines.get(i);
			// A line takes the offset when the offset falls within its text. The last line takes
			// any larger offset.
			if (offset <= start + line.getTextLength() || i == mLines.size() - 1) {
				mLine = i;
				mCursor = 0;
				int pos = start;
				// Whole elements are passed while they end at or before offset, so an offset
				// inside an element stops before it. With elements of display lengths 4 and 1 and
				// an offset of 2, mCursor stays 0.
				while (mCursor < line.exp.size()
						&& pos + line.exp.get(mCursor).getDisplayTextLength() <= offset) {
					pos += line.exp.get(mCursor++).getDisplayTextLength();
				}
				// An offset inside an element or inside the answer is moved back to pos, and
				// mUpdating keeps that move from coming back here.
				if (pos != offset) {
					mUpdating = true;
					mView.setSelection(pos);
					mUpdating = false;
				}
				return;
			}
			// The next line begins after this line's text and the ENTER separator.
			start += line.getTextLength() + Element.ENTER.length();
		}
	}

	private Line currentLine() {
		return mLines.get(mLine);
	}

	/**
	 * Writes the lines into the view, coloured by the theme once one is set, and places the
	 * cursor.
	 */
	private void update() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		int selection = 0;
		for (int i = 0; i < mLines.size(); i++) {
			Line line = mLines.get(i);
			if (i > 0) {
				text.append(Element.ENTER);
			}
			for (int k = 0; k < line.exp.size(); k++) {
				// The cursor position is taken before element k is written, which is the boundary
				// where mCursor elements stand before it.
				if (i == mLine && k == mCursor) {
					selection = text.length();
				}
				append(text, line.exp.get(k).getDisplayText(), line.exp.get(k));
			}
			// A cursor at the end of the expression stands before "=" and the answer.
			if (i == mLine && mCursor == line.exp.size()) {
				selection = text.length();
			}
			if (line.ans != null) {
				append(text, Element.EQ, Element.getEQ());
				// The answer is coloured as a CHAR element.
				append(text, line.ans.toString(), new Element(Element.CHAR, ""));
			}
		}
		// Selection changes caused by setText and setSelection reach onSelectionChanged, which
		// skips them while this flag is set.
		mUpdating = true;
		mView.setText(text);
		mView.setSelection(selection);
		mUpdating = false;
	}

	private void append(SpannableStringBuilder text, String s, Element e) {
		int start = text.length();
		text.append(s);
		if (mTheme != null) {
			// Without a theme, the text keeps the view's own colour.
			text.setSpan(new ForegroundColorSpan(mTheme.getElementColor(e)), start, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
