package com.syvetra.drawcal;

import android.view.View;

import com.garsaria.math.MathException;

import java.util.Vector;

/**
 * Key handler of the older calculator screens. Keys are tagged "type_tag": typed keys go to the
 * Input, and keys of type op compute, edit the input and enter statistics data.
 */
public class onActionListener implements View.OnClickListener {

	public Input input;
	public MathProcessor mathProcessor;
	/** the variable that holds the last answer */
	public String AnsTag;
	/** true while the screen shows a finished expression and its answer */
	public boolean isFinish = false;

	private CalActivity activity;

	public onActionListener(CalActivity activity, MathProcessor mathProcessor, String ansTag) {
		this.activity = activity;
		this.mathProcessor = mathProcessor;
		this.AnsTag = ansTag;
		this.input = activity.input;
		input.history = activity.history;
		activity.onClickListener = this;
	}

	public void onClick(View v) {
		onUserInput((String) v.getTag());
	}

	public void onUserInput(String btTag) {
		// The tag must contain '_'. Type is the part before the first '_' and tag is the part
		// after it, so "op_=" gives "op" and "=".
		int t = btTag.indexOf('_');
		String type = btTag.substring(0, t);
		String tag = btTag.substring(t + 1);
		// Every key clears the previous message.
		activity.screen.setMessage(null);
		try {
			if (type.equals("op")) {
				onOperate(tag);
			} else {
				if (isFinish) {
					// a new expression; an operator that takes a left operand goes on from the answer
					input.reset();
					MathProcessor.Instruction ins = mathProcessor.getIns(tag);
					// The operator takes a left operand, so the new expression begins with the
					// answer variable before it.
					if (type.equals("ins") && ins != null && ins.argL_num > 0) {
						input.insert("var", AnsTag);
					}
				}
				setFinish(false);
				input.onInput(type, tag);
			}
			// After every key, the screen text must match the input's elements; a mismatch is
			// reported as an unknown error.
			if (!isTheSame(input)) {
				throw new MathException(MathException.ME_UNKNOW_ERROR);
			}
		} catch (MathException me) {
			me.printErrorDetail();
			activity.screen.setMessage(me.getError());
		}
	}

	private void onOperate(String tag) throws MathException {
		if (tag.equals("=")) {
			// Evaluates a copy of the input stack, so the input keeps its elements.
			double r = mathProcessor.getSuffix(MathProcessor.MODE_CAL, new Vector(input.inputStack), new Vector());
			// The previous answer goes into the history entry, so undo can restore it.
			double pre = mathProcessor.getVarValue(AnsTag);
			mathProcessor.setVarValue(AnsTag, r);
			setFinish(true);
			input.history.addToHistoryStack(input.history.new opset_result(r, pre, this));
		} else if (tag.equals("DT")) {
			// enters the expression as one datum, or as "x,y" in the two-variable mode
			mathProcessor.getSuffix(MathProcessor.MODE_SDX, new Vector(input.inputStack), new Vector());
			input.reset();
			activity.screen.setMessage("n=" + (mathProcessor.xdatastk_sp + 1));
		} else if (tag.equals("Scl")) {
			mathProcessor.DSTK_clear();
		} else if (tag.equals("del")) {
			// Editing keys leave the finished state, so the cursor shows again and the next key
			// edits the input instead of starting a new expression.
			setFinish(false);
			input.delete();
		} else if (tag.equals("left")) {
			setFinish(false);
			input.moveLeft();
		} else if (tag.equals("right")) {
			setFinish(false);
			input.moveRight();
		} else if (tag.equals("clear")) {
			setFinish(false);
			input.reset();
		}
	}

	private void setFinish(boolean finish) {
		isFinish = finish;
		// The cursor is hidden while an answer is shown.
		input.screen.setCursorVisiable(!finish);
	}

	/**
	 * True when the screen shows exactly the input's elements.
	 */
	public static boolean isTheSame(Input input) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.inputStack.size(); i++) {
			sb.append(((Element) input.inputStack.elementAt(i)).getDisplayText());
		}
		return sb.toString().equals(input.screen.getInputText());
	}
}
