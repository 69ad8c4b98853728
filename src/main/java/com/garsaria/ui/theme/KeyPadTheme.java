/*
 * Styles a KeyPad: the base theme first styles the pad view itself. Then each key gets the key
 * background, text color, pixel text size, margins and padding. A key is a TextView cell in a
 * TableRow of a panel.
 */
package com.garsaria.ui.theme;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TableRow;
import android.widget.TextView;

import com.garsaria.base.util.UIUtil;
import com.garsaria.ui.KeyPad;

public class KeyPadTheme extends Theme {
	public String keyViewBackGround;
	
	public int marginLeft = 1;
	public int marginTop = 1;
	public int marginRight = 1;
	public int marginBottom = 1;
	
	/**
	 * Assumes every panel child is a TableRow and every row child is a TextView; any other view
	 * there makes a cast fail.
	 */
	public void applyTheme(Object stuff, Context context) {
		super.applyTheme(stuff, context);
		if(stuff instanceof KeyPad) {
			KeyPad keyPad = (KeyPad) stuff;
			for(KeyPad.SingleKeyPad panel : keyPad.getKeyPads()) {
				for(int i = 0; i < panel.getChildCount(); i++) {
					TableRow tabRow = (TableRow) panel.getChildAt(i);
					for(int k = 0; k < tabRow.getChildCount(); k++) {
						TextView tv = (TextView) tabRow.getChildAt(k);
						tv.setBackgroundDrawable(UIUtil.getDrawable(context, keyViewBackGround));
						tv.setTextColor(textColor);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						//set pad
						TableRow.LayoutParams lp = (TableRow.LayoutParams) tv.getLayoutParams();  
						lp.topMargin=marginTop;
						lp.bottomMargin = marginBottom;
                        lp.leftMargin= marginLeft;
                        lp.rightMargin = marginRight;
                        tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        tv.setLayoutParams(lp);
					}
				}
			}
			// Margins and padding change sizes, so a layout pass is requested as well as a redraw.
			keyPad.requestLayout();
			keyPad.invalidate();
		}
	}

}
