/*
 * A LinearLayout built from XML attributes, with a nested holder pairing a type string and a key.
 */
package com.garsaria.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FormView extends LinearLayout{

	public static class ItemData{
		public String type;
		public String key;
	}
	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
