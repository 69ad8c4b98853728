/*
 * Styles the calculator's edit text: the base theme sets background, padding and text style, then
 * this theme hands itself to the input controller and sets the line display. getElementColor maps
 * each expression element to a color by its type and value.
 */
package com.garsaria.ui.theme;

import android.content.Context;

import com.garsaria.base.Element;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.InputController;

public class EditTextTheme extends Theme {
	
	/**
	 * ARGB ints with full alpha; getElementColor chooses among the six element colors.
	 */
	public int numColor = 0xff101010;
	public int varColor = 0xff202020;
	public int opColor = 0xff10ff10;
	public int insColor = 0xff1010ff;
	public int bracketColor = 0xff303030;
	public int eqColor = 0xffee1010;
	
	public int lineColor = 0xff202020;
	
	public boolean showLine = true;
	
	/**
	 * Widens horizontal padding from the base 0 to 2 on each side.
	 */
	public EditTextTheme() {
		this.paddingLeft = 2;
		this.paddingRight = 2;
	}
	
	/**
	 * Anything other than a CalculatorEditText is ignored.
	 */
	public void applyTheme(Object stuff, Context context) {
		if(stuff instanceof CalculatorEditText) {
			CalculatorEditText calculatorTextEdit = (CalculatorEditText) stuff;
			InputController inputController = calculatorTextEdit.getInputController();

			super.applyTheme(stuff, context);
			
			inputController.setTheme(this);
			calculatorTextEdit.setShowLine(showLine);
			calculatorTextEdit.setLineColor(lineColor);
		}
	}
	
	/**
	 * Example: an "ins" element with value "×" gets opColor, "(" gets bracketColor, and any other
	 * "ins" value gets insColor. An unknown type falls back to opaque black. type must be
	 * non-null, and so must value for "ins".
	 */
	public int getElementColor(Element e) {
		String type = e.type;
		Object val = e.value;
		int color;
		if(type.equals("char")) {
			color = numColor;
		} else if(type.equals("constant")) {
			color = numColor;
		} else if(type.equals("var")) {
			color = varColor;
		} else if(type.equals("ins")) {
			if(val.equals("+") || val.equals("-")
					|| val.equals("×") || val.equals("÷")
					|| val.equals("^")) {
				color = opColor;
			} else if(val.equals("(") || val.equals(")")) {
				color = bracketColor;
			} else {
				color = insColor;
			}
		} else if(type.equals("=")) {
			color = eqColor;
		} else {
			color = 0xff000000;
		}
		return color;
	}
}
