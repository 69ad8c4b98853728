/*
 * Gives plugin fragments a shared frame: onViewInit installs the base layout with the action bar
 * and content area, then makes a tap on the title pop the back stack. After that, the overridden
 * setContentView inflates a subclass layout into the content area instead of replacing the frame.
 */
package com.garsaria.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garsaria.framework.PluginFragment;
import com.garsaria.ui.R;

public class BaseFragment extends PluginFragment {

	private ActionBar mActionBar;
	private ViewGroup mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewInit(Bundle savedInstanceState) {
		super.onViewInit(savedInstanceState);
		// Calls the parent's version, because the override below would inflate into mContentView,
		// which is still null at this point.
		super.setContentView(R.layout.base_frament_layout);
		initView();
	}

	private void initView() {
		mActionBar = new ActionBar(this.getPackageContext(), (ViewGroup) findViewById(R.id.ui_actionbar));
		mContentView = (ViewGroup) findViewById(R.id.ui_content);
		if (mActionBar.getTitleView() != null) {
			mActionBar.getTitleView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BaseFragment.this.getFragmentManager().popBackStack();
				}
			});
		}
	}

	@Override
	public void setContentView(int resId) {
		View.inflate(getPackageContext(), resId, mContentView);
	}

	public void setTitle(String title) {
		mActionBar.setTitle(title);
	}

	public ActionBar getActionBar() {
		return mActionBar;
	}
}
