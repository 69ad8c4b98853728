/*
 * Holds the background, text color, text size and padding shared by all themes. applyTheme sets
 * background and padding on any View, then text color and size on a TextView, and finally redraws.
 * Subclasses call it and then add their own steps.
 */
package com.garsaria.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsaria.base.util.UIUtil;

public class Theme {
	
	public String backGround;
	public int textColor = 0xff202020;
	/**
	 * Applied with COMPLEX_UNIT_PX, so 18 means 18 pixels whatever the screen density.
	 */
	public int textSize = 18;

	public int paddingLeft = 0;
	public int paddingRight = 0;
	public int paddingTop = 0;
	public int paddingBottom = 0;
	
	public Theme() {}
	
	public void applyTheme(Object stuff, Context context) {
		if(stuff instanceof View) {
			Drawable bgDrawablel = UIUtil.getDrawable(context, backGround);
			((View) stuff).setBackgroundDrawable(bgDrawablel);
			((View) stuff).setPadding(paddingLeft, paddingTop, 
					paddingRight, paddingBottom);
		}
		if(stuff instanceof TextView) {
			((TextView) stuff).setTextColor(textColor);
			((TextView) stuff).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if(stuff instanceof View) {
			((View) stuff).invalidate();
		}
	}
}
