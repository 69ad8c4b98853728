/*
 * Robolectric tests for the host PluginContainer and the shared services it uses. They cover
 * startup and plugin switching, recreation of the activity, package broadcasts, and settings saved
 * through ConfigDialog. They also cover custom constants kept across restarts, the bucket plugin
 * loader, and the step from a finished download to the installer. Several tests start a second
 * container to prove that Config, constants or guides were stored, and some use static test hooks
 * such as ShadowLog, ShadowToast and the latest popup or dialog, so each assertion reads the
 * newest of these.
 */
package com.garsaria.framework;

import static com.garsaria.AppSupport.idle;
import static com.garsaria.AppSupport.lists;
import static com.garsaria.AppSupport.mainFragment;
import static com.garsaria.AppSupport.startContainer;
import static com.garsaria.AppSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bcs.BucketServer;

import com.garsaria.base.Element;
import com.garsaria.calculator.MainFragment;
import com.garsaria.drawer.FunctionDrawerFragment;
import com.garsaria.framework.config.Config;
import com.garsaria.framework.config.ConfigDialog;
import com.garsaria.framework.download.PluginDownloader;
import com.garsaria.framework.pluginloader.BCSPluginLoader;
import com.garsaria.framework.pluginloader.PluginDetail;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.dialog.AboutDialog;
import com.garsaria.ui.dialog.ConstantSelectWindow;
import com.garsaria.ui.dialog.FormulaSelectWindow;
import com.syvetra.drawcal.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

	/**
	 * Holds the local bucket folder for the loader test and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bootsWithBothPluginsAndTheCalculator() {
		PluginContainer container = startContainer().get();
		// The calculator is the first fragment in fw_ll_container.
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof MainFragment);
		// Invoking the drawer plugin by package name puts its fragment in the same container.
		PluginManager.getInstance(container).invokePlugin("com.garsaria.drawer");
		idle();
		assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof FunctionDrawerFragment);

		// back at the root warns once before it exits
		container.getSupportFragmentManager().popBackStackImmediate();
		// The key goes straight to onKeyUp of the container at the root after the back stack is
		// popped.
		container.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The first back only warns; the activity does not finish.
		assertFalse(container.isFinishing());
	}

	@Test
	public void recreatedContainerRunsItsOwnPlugins() {
		ActivityController<PluginContainer> controller = startContainer();
		List<Element> square = new ArrayList<Element>();
		// The tags make the element list for x^2, as the keypad would.
		for (String tag : new String[] { "var_x", "ins_^", "char_2" }) {
			square.add(Element.getElementFromTag(tag));
		}
		// The formula is added to the FormulaSelectWindow singleton before recreation, so it must
		// survive the new activity.
		FormulaSelectWindow.getInstance().addFormula("sq", square, "x^2");
		// recreate() destroys this activity and builds a new one; get() then returns the new
		// instance.
		controller.recreate();
		idle();
		PluginContainer again = controller.get();
		// the shared windows belong to the new screen
		View root = mainFragment(again).getContentView();
		// op_constant opens the shared constants window, which must now be built on the new
		// activity.
		type(root, "op_constant");
		assertSame(again, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
		type(root, "op_formula");
		ListView formulas = lists(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).get(0);
		// The formula added before recreation is still listed, at position 1.
		assertEquals("sq(x0)=x^2", formulas.getAdapter().getItem(1).toString());
		// Item 0 opens the formula editor; a null view is enough for this listener.
		formulas.performItemClick(null, 0, 0);
		// The dialog's context wraps the new activity, not the old destroyed one.
		assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		PluginManager.getInstance(again).invokePlugin("com.garsaria.drawer");
		idle();
		assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container) instanceof FunctionDrawerFragment);
		// The recreated activity is torn down at the end.
		controller.pause().stop().destroy();
	}

	@Test
	public void installedPluginPackagesAreLookedAt() {
		PluginContainer container = startContainer().get();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.garsaria.more";
		// Sharing the host's user id is what marks a package as a plugin candidate.
		other.sharedUserId = PluginManager.SHARE_USER_ID;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The package is added to the shadow package manager so a lookup by name finds it.
		shadowOf(container.getPackageManager()).installPackage(other);
		// Old log lines are cleared so only lines from these broadcasts are counted.
		ShadowLog.clear();
		for (String name : new String[] { container.getPackageName(), other.packageName }) {
			// Each package-added broadcast carries a package: URI; idle() lets the receiver run.
			container.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
			idle();
			boolean found = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginManager")) {
				// The log of the PluginManager tag must hold "find plugin:" plus the package name,
				// once for the host and once for the other package.
				found |= item.msg.equals("find plugin:" + name);
			}
			assertTrue(name, found);
		}
	}

	@Test
	public void configDialogSavesAndReloadsAngleUnitAndTheme() {
		PluginContainer container = startContainer().get();
		// The dialog is opened from the container, not from a keypad key.
		container.showConfigDialog();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfigDialog);
		// Degrees is the default angle unit.
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.degreemode)).isChecked());
		dialog.findViewById(R.id.arcmode).performClick();
		dialog.findViewById(R.id.fr_theme_dark).performClick();
		dialog.findViewById(R.id.screenOn).performClick();
		dialog.findViewById(R.id.vibrate).performClick();
		// About closes the settings dialog and opens the AboutDialog; the clicks before it have
		// saved the new choices.
		dialog.findViewById(R.id.bt_about).performClick();
		idle();
		assertFalse(dialog.isShowing());
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		// The version label is read back in full.
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		View screen = mainFragment(container).getContentView().findViewById(R.id.cc_main_screen);
		// The dark theme has already been applied to the live screen background.
		assertEquals(0xff101010, ((ColorDrawable) screen.getBackground()).getColor());

		// A second container reads the saved settings back.
		container = startContainer().get();
		assertEquals("RadianConverter", Config.getConfig(container).getAngleConverterName());
		assertEquals(Config.THEME_DARK, Config.getConfig(container).getTheme());
		assertTrue(Config.getConfig(container).isVibrate());
		// The screen-on setting holds a wake lock on the new container.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen = mainFragment(container).getContentView().findViewById(R.id.cc_main_screen);
		// The new container starts with the dark background too.
		assertEquals(0xff101010, ((ColorDrawable) screen.getBackground()).getColor());
		container.showConfigDialog();
		idle();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.arcmode)).isChecked());
		// Choices are set back to degrees and the default theme, and screen-on is turned off.
		dialog.findViewById(R.id.degreemode).performClick();
		dialog.findViewById(R.id.fr_theme_defalult).performClick();
		dialog.findViewById(R.id.screenOn).performClick();
		// Close applies the choices, like About did before.
		dialog.findViewById(R.id.bt_close).performClick();
		idle();
		assertEquals("DegreeConverter", Config.getConfig(container).getAngleConverterName());
		// The default theme gives a white screen at once, and the wake lock is let go.
		assertEquals(0xffffffff, ((ColorDrawable) screen.getBackground()).getColor());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** The custom tab's list of the constants window. */
	private static ListView find(View content) {
		// Each tab has its own ListView; the one whose adapter title is the custom tab is
		// returned, or null if none matches.
		for (ListView list : lists(content)) {
			if (((ConstantSelectWindow.ConstantListAdapter) list.getAdapter()).getTitle().equals("自定义")) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void customConstantIsAddedUsedAndDeleted() {
		PluginContainer container = startContainer().get();
		View root = mainFragment(container).getContentView();
		type(root, "op_constant");
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The tab header with tag 3 is the custom tab; it is clicked so its list is shown.
		content.findViewById(R.id.ll_titile).findViewWithTag(3).performClick();
		idle();
		ListView custom = find(content);
		// Item 0 of the custom list opens the add dialog; after an add the count is 2, so that row
		// stays first.
		custom.performItemClick(null, 0, 0);
		idle();
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.cons_name)).setText("g");
		((TextView) input.findViewById(R.id.cons_value)).setText("x");
		input.findViewById(R.id.cons_add).performClick();
		// A value that is not a number is refused with a toast, and the dialog stays for a second
		// try.
		assertEquals("输入的数字格式不正确!", ShadowToast.getTextOfLatestToast());
		((TextView) input.findViewById(R.id.cons_value)).setText("9.8");
		input.findViewById(R.id.cons_add).performClick();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		// The new constant follows the add row, at position 1.
		assertEquals(2, custom.getAdapter().getCount());

		type(root, "op_constant");
		// The list kept from before is clicked after op_constant, so the same window object is
		// reused.
		custom.performItemClick(null, 1, 0);
		type(root, "ins_×", "char_2", "op_=");
		// g is 9.8, so g×2 gives 19.6.
		assertEquals("g×2=19.6\n", ((CalculatorEditText) root.findViewById(R.id.cc_main_screen)).getText().toString());

		// kept across a restart, then deleted by a long press
		container = startContainer().get();
		// A fresh container, with its own calculator view, for the persistence check.
		root = mainFragment(container).getContentView();
		type(root, "op_constant");
		content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(R.id.ll_titile).findViewWithTag(3).performClick();
		idle();
		custom = find(content);
		// The constant was saved: after restart the list again has the add row plus g.
		assertEquals(2, custom.getAdapter().getCount());
		// A long press on g opens a popup menu, whose first item deletes it.
		custom.getOnItemLongClickListener().onItemLongClick(custom, null, 1, 0);
		idle();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// Deletion takes effect in the open list at once.
		assertEquals(1, custom.getAdapter().getCount());
		container = startContainer().get();
		type(mainFragment(container).getContentView(), "op_constant");
		content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(R.id.ll_titile).findViewWithTag(3).performClick();
		idle();
		// The deletion was saved too: a third container shows only the add row.
		assertEquals(1, find(content).getAdapter().getCount());
	}

	@Test
	public void bucketLoaderReadsPluginDetailsFromTheServer() throws Exception {
		File bucket = folder.newFolder("bucket");
		plugin(bucket, "drawer", "<name>绘图</name><versionCode>2</versionCode><version>1.1</version><intro>函数绘图</intro>");
		plugin(bucket, "stat", "<name>统计</name><versionCode>1</versionCode><version>1.0</version><intro>统计</intro>");
		// This entry has no name element, so the loader skips it.
		plugin(bucket, "broken", "<versionCode>1</versionCode><version>1.0</version><intro>无名</intro>");
		// A local server serves the bucket folder under the bucket name in the path.
		BucketServer server = new BucketServer(bucket, "imath-plugins");
		System.setProperty("http.proxyHost", "127.0.0.1");
		// HTTP is sent through the local server as a proxy, so the loader reaches it without
		// changes.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			BCSPluginLoader loader = new BCSPluginLoader();
			loader.loadPluginDetail();
			List<PluginDetail> details = loader.getPluginDetails();
			// Only the two entries that have names are returned.
			assertEquals(2, details.size());
			for (PluginDetail detail : details) {
				// Each detail's URI points at plugin.apk in that plugin's folder.
				assertTrue(detail.uri.contains("/imath-plugins/" + (detail.name.equals("绘图") ? "drawer" : "stat") + "/plugin.apk"));
				assertEquals("plugin.apk", detail.apkName);
				// The size is the byte count of the written apk file: "apk" is 3 bytes.
				assertEquals(3, detail.size);
			}
		} finally {
			// The proxy settings are cleared and the server stopped even when an assertion fails,
			// so later tests are not routed through it.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	private static void plugin(File bucket, String dir, String fields) throws Exception {
		File d = new File(bucket, dir);
		d.mkdirs();
		FileWriter xml = new FileWriter(new File(d, "plugin.xml"));
		// A plugin.xml wraps the given fields in a plugin root element.
		xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><plugin>" + fields + "</plugin>");
		xml.close();
		FileWriter apk = new FileWriter(new File(d, "plugin.apk"));
		apk.write("apk");
		apk.close();
	}

	@Test
	public void finishedDownloadGoesToTheInstaller() {
		PluginContainer container = startContainer().get();
		// The downloader is created first, so it exists before the completion broadcast is sent.
		PluginDownloader.getInstance(container);
		DownloadManager dm = (DownloadManager) container.getSystemService(Context.DOWNLOAD_SERVICE);
		// as startDownload queues it, in a folder that this DownloadManager accepts
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://example.invalid/plugin.apk"))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "plugin.apk"));
		// Exactly one request is queued on the shadow DownloadManager.
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The request is marked successful, so the receiver treats the download as done.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries the download id, which ties it to the request above.
		container.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// idle() runs the receiver, which starts the install activity.
		idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer intent uses the Android package archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		android.database.Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		c.moveToFirst();
		String file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		// The data URI is the file URI of the local file DownloadManager reports for this id.
		assertEquals(Uri.fromFile(new File(file)), install.getData());
	}
}
