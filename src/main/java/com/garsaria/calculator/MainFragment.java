/*
 * Hosts the calculator's main screen. On view init it sets the layout, restores the screen's
 * contents from the "screen_data" entry, and saves them again on destroy. One KeyPadViewController
 * handles clicks on the tool, function and number pads, while long clicks on them show key help
 * from here. A touch pad forwards touches to the number pad and turns drags into cursor moves. On
 * first app use, the function-pad tip shows first and the number-pad tip follows its dismissal,
 * with touch forwarding off until that second tip is dismissed.
 */
package com.garsaria.calculator;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsaria.base.DataStore;
import com.garsaria.framework.PluginFragment;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.KeyPad;
import com.garsaria.ui.theme.ThemeManager;

public class MainFragment extends PluginFragment implements KeyPad.OnKeyViewLongClickListener {

	private CalculatorEditText mScreen;

	private GuidView mNumKeyPadGuidView;

	private static final String SCREEN_DATA = "screen_data";

	private KeyPad mNumKeyPad;

	/**
	 * False only while the first-use guide is running, so touch-pad events do not press number
	 * keys behind the tips.
	 */
	private boolean mNumKeyPadTouchEnable = true;

	private KeyPadViewController mKeyPadViewController;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("CalculatorMain");
		
	}
	
	@Override
	public void onViewInit(Bundle savedInstanceState) {
		super.onViewInit(savedInstanceState);
		// Must come before initView, which looks up its views in this layout, as does the
		// KeyPadViewController it creates.
		setContentView(R.layout.cc_main_layout);
		initView();
		KeyHelpWindow.init(getPackageContext());
		
		// A theme failure is only printed, so view init still completes.
		try {
			ThemeManager.getInstance().applyTheme();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		KeyPad toolKeyPad = (KeyPad) findViewById(R.id.cc_main_tool);
		KeyPad functionKeyPad = (KeyPad) findViewById(R.id.cc_main_function_keypad);
		mNumKeyPad = (KeyPad) findViewById(R.id.cc_main_num_keypad);
		View touchPad = findViewById(R.id.cc_main_touchpad);
		touchPad.setOnTouchListener(mTouchPadTouchListener);
		mScreen = (CalculatorEditText) findViewById(R.id.cc_main_screen);
		mScreen.getInputController().load(getActivity(), SCREEN_DATA);
		
		// A single controller serves all three pads, so menu, DMS and history state are shared
		// across them.
		mKeyPadViewController = new KeyPadViewController(this);
		toolKeyPad.setOnKeyViewClickListener(mKeyPadViewController);
		toolKeyPad.setOnKeyViewLongClickListener(this);
		functionKeyPad.setOnKeyViewClickListener(mKeyPadViewController);
		functionKeyPad.setOnKeyViewLongClickListener(this);
		mNumKeyPad.setOnKeyViewClickListener(mKeyPadViewController);
		mNumKeyPad.setOnKeyViewLongClickListener(this);
		
		GuidView functionKeyPadGuidView = (GuidView) findViewById(R.id.cc_funcpad_guid_view);
		mNumKeyPadGuidView = (GuidView) findViewById(R.id.cc_numpad_guid_view);
		
		functionKeyPadGuidView.setClickable(true);
		// Dismissing the function-pad tip opens the number-pad tip, chaining the two guides.
		functionKeyPadGuidView.setOnDismissListener(new GuidView.OnDismissListener() {
			@Override
			public void onDimiss(GuidView view) { 
				mNumKeyPadGuidView.show(R.string.tip_num_pad);
			}
		});
		
		mNumKeyPadGuidView.setClickable(true);
		mNumKeyPadGuidView.setOnDismissListener(new GuidView.OnDismissListener() {
			@Override
			public void onDimiss(GuidView view) { 
				mNumKeyPadTouchEnable = true;
			}
		});
		
		View background = findViewById(R.id.cc_main_background);
		ThemeManager.getInstance().bindTheme("backGround", background);
		
		//如果是第一次使用这个APP
		if (DataStore.firstUseApp()) {
			functionKeyPadGuidView.show(R.string.tip_function_guid);
			mNumKeyPadTouchEnable = false;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Persists the screen under the same key it was loaded from in initView.
		mScreen.getInputController().save(getActivity(), SCREEN_DATA);
	}
	
	public void onResume() {
		super.onResume(); 
		android.util.Log.i("test", "onresume");
	}
	
	//触摸板的灵敏度
	private static final float TOUCH_SENSITIVITY = 2;
	
	private android.view.View.OnTouchListener mTouchPadTouchListener = new android.view.View.OnTouchListener() {
			private float lastTouchX, lastTouchY;
			public boolean onTouch(View v, MotionEvent event) {
				if (mNumKeyPadTouchEnable)
					mNumKeyPad.dispatchTouchEvent(event); // 将触摸事件转发给数字键盘
				float tx = event.getX(), ty = event.getY();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE: {
					// Scales drag distance down by TOUCH_SENSITIVITY. For example, a 10 px move
					// right with sensitivity 2 moves the cursor by dx = 5.
					float dx = (tx - lastTouchX) / TOUCH_SENSITIVITY;
					float dy = (ty - lastTouchY) / TOUCH_SENSITIVITY;
					int offset = mScreen.getSelectionStart();
					mScreen.moveCursorPositionBy(dx, dy);
					// 只有光标移动了才更新触摸的起点
					if (mScreen.getSelectionStart() != offset) {
						lastTouchX = tx;
						lastTouchY = ty;
					}
				}
					break;
				case MotionEvent.ACTION_DOWN:
					lastTouchX = tx;
					lastTouchY = ty;
					break;// 触摸
				case MotionEvent.ACTION_UP:
					break;// 离开
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}
				// Returning false does not consume the event, so the view's own onTouchEvent still
				// runs.
				return false;
			}

		};

	@Override
	public void onKeyViewLongClick(KeyPad keyPad, TextView keyView) {
		// The help shown is keyed by the key's visible text, not its tag.
		KeyHelpWindow.getInstance().show(keyView, keyView.getText().toString());
	}
	
	public CalculatorEditText getScreen() {
		return mScreen;
	}

}
