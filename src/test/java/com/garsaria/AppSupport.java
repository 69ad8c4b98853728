package com.garsaria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garsaria.calculator.MainFragment;
import com.garsaria.framework.PluginContainer;
import com.garsaria.ui.KeyPad;
import com.syvetra.drawcal.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the system would and presses its keys. The app keeps its windows and managers
 * in static singletons that live as long as the process; each test starts with them cleared, as a
 * new process would.
 */
public class AppSupport {

	/**
	 * Class name and static field of each singleton. Nulling them gives each test a fresh state,
	 * so any new singleton needs an entry here.
	 */
	private static final String[][] SINGLETONS = {
			{ "com.garsaria.framework.PluginManager", "instance" },
			{ "com.garsaria.framework.config.Config", "config" },
			{ "com.garsaria.framework.download.PluginDownloader", "instance" },
			{ "com.garsaria.ui.theme.ThemeManager", "instance" },
			{ "com.garsaria.ui.dialog.ConstantSelectWindow", "instance" },
			{ "com.garsaria.ui.dialog.FormulaSelectWindow", "instance" },
			{ "com.garsaria.ui.dialog.FormulaEditWindow", "instance" },
			{ "com.garsaria.ui.dialog.FunctionInputWindow", "instance" },
			{ "com.garsaria.ui.dialog.SocialShare", "sInstance" },
			{ "com.garsaria.calculator.KeyHelpWindow", "instance" },
			{ "com.garsaria.math.MathProcessor", "instance" },
			{ "com.garsaria.framework.eventbus.EventBus", "instance" },
	};

	public static void resetSingletons() {
		try {
			for (String[] s : SINGLETONS) {
				// getDeclaredField finds only fields declared in that class. A renamed class or
				// field fails every test through the exception below.
				Field f = Class.forName(s[0]).getDeclaredField(s[1]);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ActivityController<PluginContainer> startContainer() {
		// Cleared before the activity is built, so everything it sets up starts from nothing.
		resetSingletons();
		ActivityController<PluginContainer> controller = Robolectric.buildActivity(PluginContainer.class).setup();
		// Runs the work posted to the main looper during setup before the test continues.
		idle();
		return controller;
	}

	public static MainFragment mainFragment(PluginContainer container) {
		return (MainFragment) container.getSupportFragmentManager().findFragmentById(R.id.fw_ll_container);
	}

	/** Presses the key with that tag on the keypad with that id. */
	public static void press(View root, int keyPadId, String... tags) {
		KeyPad pad = (KeyPad) root.findViewById(keyPadId);
		for (String tag : tags) {
			// Presses the first key with that tag. A pad without the tag gives null, and the press
			// fails.
			pad.getViewByTag(tag).get(0).performClick();
			idle();
		}
	}

	/** Types with the calculator's keypads: each tag goes to the pad that holds it. */
	public static void type(View root, String... tags) {
		// Pads are searched in this order, so a tag found on several pads presses the key on the
		// earliest one.
		int[] pads = { R.id.cc_main_num_keypad, R.id.cc_main_function_keypad, R.id.cc_main_tool };
		for (String tag : tags) {
			boolean found = false;
			for (int id : pads) {
				KeyPad pad = (KeyPad) root.findViewById(id);
				if (pad.getViewByTag(tag) != null) {
					pad.getViewByTag(tag).get(0).performClick();
					found = true;
					break;
				}
			}
			if (!found) {
				throw new IllegalArgumentException("no key " + tag);
			}
			idle();
		}
	}

	/** A touch event with two fingers, spread apart that far across. */
	public static MotionEvent twoFingers(long time, int action, float spread) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids must differ: the first keeps 0 and the second gets 1.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = 100 + spread;
		coords[1].y = 100;
		// Two pointers, at (100,100) and (100+spread,100), so a spread of 200 puts them 200 px
		// apart. The precisions are 1 and the other fields are 0.
		return MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The list views in a view tree, in the order they stand. */
	public static List<ListView> lists(View view) {
		List<ListView> lists = new ArrayList<ListView>();
		// The children of a ListView are not searched.
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists.addAll(lists(((ViewGroup) view).getChildAt(i)));
			}
		}
		return lists;
	}

	public static void idle() {
		// Runs every task queued on the main looper, including tasks posted by the clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
