/*
 * Routes clicks from the key pads it is registered on into the screen's input controller, then
 * acts on the pressed value. "=" evaluates the current line, stores the result as the Ans variable
 * and adds it to the history window. "switch" converts the current result to its next form, and
 * other values open the constant, formula or record windows or the drawing plugin. After input,
 * onKeyViewClick drops down a popup menu for the three menu keys, rotates the degree/minute/second
 * key's tag and vibrates. Popup menus and the constant and formula windows feed their picks back
 * into the same input controller as Element objects.
 */
package com.garsaria.calculator;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.DataStore;
import com.garsaria.base.Element;
import com.garsaria.base.share.Statics;
import com.garsaria.base.util.UIUtil;
import com.garsaria.math.MathException;
import com.garsaria.math.MathProcessor;
import com.garsaria.math.datatype.Number;
import com.garsaria.stat.StatFragment;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.InputController;
import com.garsaria.ui.KeyPad;
import com.garsaria.ui.PopupMenu;
import com.garsaria.ui.dialog.ConstantSelectWindow;
import com.garsaria.ui.dialog.FormulaSelectWindow;

import java.util.List;

/**
 * The constructor reads views from the fragment's content view, so it must run after the fragment
 * has set its layout.
 */
public class KeyPadViewController implements KeyPad.OnKeyViewClickListener {
	private MainFragment mFragment;

	private CalculatorEditText mScreen;

	// 双曲函数下拉菜单的选项
	private static final String mSqIns[] = { "sinh", "cosh", "tanh" };

	// 其他下拉菜单的选项
	private static final String mOtherTypValue[] = { "ins_log", "ins_ln",
			"ins_rand" };

	/**
	 * Menu ids given to the more-menu items and compared in its listener; they only need to be
	 * distinct from each other.
	 */
	private static final int OPTION_SET = 0;

	private static final int OPTION_HELP = 1;

	private static final int OPTION_FEED_BACK = 2;

	// 分享
	private static final int OPTION_SHARE = 3;

	private static final int OPTION_STAT = 4;

	// 更多菜单的选项
	private static final PopupMenu.MenuItem mMoreOption[] = {
			new PopupMenu.MenuItem("设置", OPTION_SET), new PopupMenu.MenuItem("统计", OPTION_STAT),
			new PopupMenu.MenuItem("帮助", OPTION_HELP), new PopupMenu.MenuItem("反馈", OPTION_FEED_BACK)

	};

	// 相关菜单实例
	private PopupMenu mMenuSq, mMenuOther, mMenuMore;

	// 振动筒
	private Vibrator mVibrator;

	/**
	 * Shown once, after the first "=" press.
	 */
	private GuidView mScreenGuidView;

	private StatFragment mStatFragment = new StatFragment();

	/**
	 * History window; "=" adds one record to it per evaluation.
	 */
	private HistoryRecordWindow mRecordFragment;

	/**
	 * The key first tagged "char_°". switchDMS resets its tag to degrees, and it also anchors the
	 * help popup for menu items.
	 */
	private TextView mDmsTextView;

	/**
	 * Makes loading of the history happen at most once, on the first "record" press.
	 */
	private boolean mLoadRecord = false;

	public KeyPadViewController(MainFragment fragment) {
		UIUtil.OnLongPressedListener.class.getClassLoader();
		mFragment = fragment;
		mScreen = (CalculatorEditText) mFragment.getContentView().findViewById(
				R.id.cc_main_screen);

		installDelLongPressedListener();
		KeyPad funKeyPad = (KeyPad) fragment.getContentView().findViewById(
				R.id.cc_main_function_keypad);
		// get(0) throws if no key carries this tag, so the function pad must include the degree
		// key. The lookup only works here because switchDMS has not yet changed its tag.
		mDmsTextView = (TextView) funKeyPad.getViewByTag("char_" + "°").get(0);
		initPopupMenu();
		initConstantAndFormulaWindow();
		mVibrator = (Vibrator) mFragment.getPackageContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		mScreenGuidView = (GuidView) fragment
				.findViewById(R.id.cc_screen_guid_view);
		mRecordFragment = new HistoryRecordWindow(mFragment.getActivity());
		mRecordFragment.setMainFragment(fragment);
	}

	/** 在按住del键的时候快速删除 */
	private void installDelLongPressedListener() {
		KeyPad numKeyPad = (KeyPad) mFragment.getContentView().findViewById(
				R.id.cc_main_num_keypad);
		// Every view tagged "op_del" gets the long-press listener. Each callback deletes through
		// the input controller.
		List<View> delViews = numKeyPad.getViewByTag("op_del");
		for (View view : delViews) {
			UIUtil.setOnLongPressedListener(view,
					new UIUtil.OnLongPressedListener() {
						@Override
						public void onLongPressed(View v) {
							mScreen.getInputController().delete();
						}
					}, 500, 100);
		}
	}

	private void initPopupMenu() {

		/** 双曲函数菜单的初始化 */
		mMenuSq = new PopupMenu(mFragment.getPackageContext());
		// All items share id 0, so the listener resolves picks by position into mSqIns, and item
		// order must match the array.
		for (String ins : mSqIns)
			mMenuSq.addMenuItem(ins, 0);

		PopupMenu.OnMenuSelectedListener.class.getClassLoader();
		mMenuSq.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {
			@Override
			public void onMenuSelected(PopupMenu menu, View v, int position,
					int id) {
				mScreen.getInputController().onInput(
						new Element("ins", mSqIns[position]));
			}
		});
		mMenuSq.setOnMenuItemLongClickListener(new PopupMenu.OnMenuItemLongClickListener() {
			@Override
			public void onMenuItemLongClick(PopupMenu menu, View v,
					int position) {
				KeyHelpWindow.getInstance().show(mDmsTextView,
						menu.getMenuItem(position).getText());
			}
		});

		/** 其他菜单的初始化 */
		mMenuOther = new PopupMenu(mFragment.getPackageContext());
		for (String str : mOtherTypValue) {
			// The display text is the part after the first underscore, for example "ins_log"
			// becomes "log".
			String t = str.substring(str.indexOf('_') + 1);
			mMenuOther.addMenuItem(t, 0);
		}
		mMenuOther.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {
			public void onMenuSelected(PopupMenu menu, View v, int position,
					int id) {
				// Splits the entry at its first underscore into element type and value, for
				// example "ins_rand" gives type "ins" and value "rand".
				int t = mOtherTypValue[position].indexOf('_');
				String type = mOtherTypValue[position].substring(0, t);
				String value = mOtherTypValue[position].substring(t + 1);
				mScreen.getInputController().onInput(new Element(type, value));

			}
		});
		mMenuOther.setOnMenuItemLongClickListener(new PopupMenu.OnMenuItemLongClickListener() {
			@Override
			public void onMenuItemLongClick(PopupMenu menu, View v,
					int position) {
				KeyHelpWindow.getInstance().show(mDmsTextView,
						menu.getMenuItem(position).getText());
			}
		});

		/** 更多选项的菜单的初始化 */
		mMenuMore = new PopupMenu(mFragment.getPackageContext());
		mMenuMore.addMenuItems(mMoreOption);
		mMenuMore.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {
			public void onMenuSelected(PopupMenu menu, View v, int position,
					int menuId) {
				// Dispatches by menu id rather than position, so the order of mMoreOption does not
				// matter.
				switch (menuId) {
				case OPTION_SET:
					mFragment.getPluginContext().showConfigDialog();
					break;
				case OPTION_HELP:
					mFragment.getPluginContext().showHelpDialog();
					break;
				case OPTION_FEED_BACK:
					Statics.showFeedBack(mFragment.getActivity());
					break;
				case OPTION_STAT:
					mFragment.getPluginContext().showFragment(mStatFragment);
					break;
				}

			}
		});

	}

	private void initConstantAndFormulaWindow() {
		// A picked constant enters as a "constant" element and a picked formula as an "ins"
		// element, the same path as keys.
		ConstantSelectWindow
				.setOnSelectedListener(new ConstantSelectWindow.OnConstantSelectedListener() {
					@Override
					public void onConstantSelected(String constantName) {
						mScreen.getInputController().onInput(
								new Element("constant", constantName));
					}
				});
		FormulaSelectWindow
				.getInstance()
				.setOnFormulaSelectedListener(
						new FormulaSelectWindow.OnFormulaSelectedListener() {
							@Override
							public void onFormulaSelected(String name) {
								mScreen.getInputController().onInput(
										new Element("ins", name));
							}
						});
	}

	public void onInput(String tag) {
		// The key is always entered into the input controller first; the value checks below only
		// add side effects.
		Element e = Element.getElementFromTag(tag);
		InputController input = mScreen.getInputController();
		Object value = e.value;
		try {
			input.onInput(e);
			if (value.equals("draw")) { // 如果选择绘图
				mFragment.getPluginContext().invokePlugin("com.garsaria.drawer");
			} else if (value.equals("=")) { // 如果选择“=”,立即计算
				// Evaluates the whole current line with the configured angle converter.
				Number Ans = MathProcessor
						.getMathProcessor()
						.getSuffix(
								true,
								mFragment.getPluginContext().getConifg()
										.getAngleConverter(),
								input.getCurrentLineExp()).value;
				// Stored as the Ans variable so later expressions can refer to the last result.
				MathProcessor.getMathProcessor().setVarValue("Ans", Ans);
				mRecordFragment.addRecord(input.getCurrentLineExp(),
						Ans.toString(), System.currentTimeMillis());
				input.setResult(Ans);

				// DataStore.firstUse gates the tip on the "press_eq" key, so it appears only on
				// the first evaluation.
				if (DataStore.firstUse("press_eq"))
					mScreenGuidView.show(R.string.tip_continue_cal);

			} else if (value.equals("constant")) { // 显示常量选择对话框
				ConstantSelectWindow.showInCenter(mFragment.getActivity()); // 弹出常量界面
			} else if (value.equals("formula")) { // 显示公式查询对话
				FormulaSelectWindow.getInstance().showAtCenter(
						mFragment.getActivity());// 弹出公式界面
			} else if ("switch".equals(value)) {
				if (input.isCurrentLineExpEmpty()) // 当前行为空时提示
					Toast.makeText(mFragment.getPackageContext(),
							"请将光标放在需要转换的表达式行后面", Toast.LENGTH_LONG).show();
				else {
					Number r = input.getCurrentLineAns();
					Number Ans = MathProcessor
							.getMathProcessor()
							.getSuffix(
									true,
									mFragment.getPluginContext().getConifg()
											.getAngleConverter(),
									input.getCurrentLineExp()).value;
					// The fresh evaluation replaces the line's stored answer when that answer is
					// missing or differs. This way the conversion always starts from the current
					// expression's value.
					if (r == null || !Ans.isEqual(r))
						r = Ans;
					// translateNext gives the next form of the number. The result is shown with
					// setResult(r, false) and also stored as Ans.
					r = r.translateNext();
					input.setResult(r, false);
					MathProcessor.getMathProcessor().setVarValue("Ans", r);
				}

			} else if ("record".equals(value)) {
				if (!mLoadRecord) {
					mRecordFragment.loadHistoryRecord();
					mLoadRecord = true;
				}
				if (mRecordFragment.isEmpty())
					Toast.makeText(mFragment.getPackageContext(), "记录为空",
							Toast.LENGTH_SHORT).show();
				else
					mRecordFragment.show();
			}
		} catch (MathException me) {
			me.printErrorDetail();
			Toast.makeText(mFragment.getPackageContext(), me.getError(),
					Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onKeyViewClick(KeyPad keyPad, TextView keyView) {
		// onInput runs before switchDMS, so the degree key inserts its current symbol and only
		// then moves to the next one.
		String tag = keyView.getTag().toString();
		onInput(tag);
		showPopupMenu(keyView);
		switchDMS(keyPad, keyView);
		vibrate();
	}

	private void showPopupMenu(TextView keyView) {
		String tag = keyView.getTag().toString();
		if ("op_sq".equals(tag)) {
			mMenuSq.setWidth(keyView.getWidth());
			mMenuSq.showAsDropDown(keyView);
		} else if ("op_other".equals(tag)) {
			mMenuOther.setWidth(keyView.getWidth());
			mMenuOther.showAsDropDown(keyView);
		} else if ("op_more".equals(tag)) {
			mMenuMore.setWidth(keyView.getWidth());
			mMenuMore.showAsDropDown(keyView);
		}
	}

	/** 切换键盘上的度分秒功能 */
	private void switchDMS(KeyPad keyPad, TextView bt) {
		String tag = bt.getTag().toString();
		// Cycles the key's tag ° → ′ → ″ → °, one step per press.
		if (tag.equals("char_" + "°")) {
			bt.setTag("char_" + "′");
		} else if (tag.equals("char_" + "′")) {
			bt.setTag("char_" + "″");
		} else if (tag.equals("char_" + "″")) {
			bt.setTag("char_" + "°");
		} else if (tag.equals("op_clear") || tag.equals("op_=")) {
			mDmsTextView.setTag("char_" + "°");
		} else if (tag.startsWith("ins_")) {
			String value = tag.substring(tag.indexOf('_') + 1);
			MathProcessor.Instruction ins = MathProcessor.getMathProcessor().getIns(value);
			// Instructions with argL_num above zero also reset the key; unknown names return null
			// and leave it unchanged.
			if (ins != null && ins.argL_num > 0)
				mDmsTextView.setTag("char_" + "°");
		}
	}

	private void vibrate() {
		// A 50 ms vibration per click, only when the config enables it.
		if (mFragment.getPluginContext().getConifg().isVibrate())
			mVibrator.vibrate(50);
	}

}
