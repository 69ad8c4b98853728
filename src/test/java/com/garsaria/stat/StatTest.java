/*
 * Drives the statistics screen that is reached from the main calculator in the plugin container.
 * The more key opens a popup menu whose second item swaps in the statistics fragment. The compute
 * button is then pressed on empty, malformed and valid data, and a click on the title returns to
 * the main fragment. idle is called after each navigation, before the fragment manager is checked.
 */
package com.garsaria.stat;

import static com.garsaria.AppSupport.idle;
import static com.garsaria.AppSupport.mainFragment;
import static com.garsaria.AppSupport.startContainer;
import static com.garsaria.AppSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.calculator.MainFragment;
import com.garsaria.framework.PluginContainer;
import com.syvetra.drawcal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

	@Test
	public void computesOneVariableFiguresAndGoesBack() {
		PluginContainer container = startContainer().get();
		type(mainFragment(container).getContentView(), "op_more");
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
		idle();
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof StatFragment);
		TextView title = (TextView) container.findViewById(R.id.ui_title);
		// The title bar shows "统计" (statistics) while this fragment is in front.
		assertEquals("统计", title.getText().toString());

		TextView data = (TextView) container.findViewById(R.id.st_data);
		TextView result = (TextView) container.findViewById(R.id.st_result);
		container.findViewById(R.id.st_compute).performClick();
		assertEquals("请输入数据", ShadowToast.getTextOfLatestToast());
		// Commas, spaces and full-width commas all separate values; the single bad token x is
		// named in the toast and no result is shown.
		data.setText("2, 4 4，4 5 5 7 x");
		container.findViewById(R.id.st_compute).performClick();
		assertEquals("数据格式不正确：x", ShadowToast.getTextOfLatestToast());
		assertEquals("", result.getText().toString());

		data.setText("2, 4 4，4 5 5 7 9");
		container.findViewById(R.id.st_compute).performClick();
		// For 2,4,4,4,5,5,7,9 the figures are Σx = 40, Σx² = 232 and mean 5. Population variance
		// is 232/8 − 25 = 4, giving 2, and sample variance is (232 − 8·25)/7 = 32/7, giving
		// 2.1380899353.
		assertEquals("n = 8\nΣx = 40\nΣx² = 232\n平均值 = 5\n样本标准差 = 2.1380899353\n总体标准差 = 2",
				result.getText().toString());

		title.performClick();
		idle();
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof MainFragment);
	}
}
