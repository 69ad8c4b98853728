/*
 * Test screen that inflates R.layout.test and inserts the sample elements sin, 300, + and x into
 * its CalculatorEditText through the InputController. It then loads the default UI theme XML and
 * applies it.
 */
package com.garsaria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;

import com.garsaria.base.Element;
import com.garsaria.ui.theme.ThemeManager;
import com.garsaria.ui.theme.ThemeNotRegistryException;

public class TestActivity extends Activity{

	private String html = "<font color=#ffff00>红色字体</font><br><font color=green>绿色字体</font><br>";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		CalculatorEditText rich = (CalculatorEditText)findViewById(R.id.rt_screen);
		Html.fromHtml(html);
		Html.fromHtml(html);
		InputController controller = rich.getInputController();
		controller.insert(new Element("ins", "sin"));
		controller.insert(new Element("char", "300"));
		controller.insert(new Element("ins", "+"));
		controller.insert(new Element("var", "x"));
		try {
			// The theme must be loaded before applyTheme. A failed load is only logged, after
			// which applyTheme may throw ThemeNotRegistryException, which is also only logged.
			ThemeManager.getInstance().loadTheme(this, R.xml.ui_default_theme);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		try {
			ThemeManager.getInstance().applyTheme();
		} catch (ThemeNotRegistryException e) {
			e.printStackTrace();
		}
	}

}
