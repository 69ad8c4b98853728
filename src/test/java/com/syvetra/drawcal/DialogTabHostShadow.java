package com.syvetra.drawcal;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost looks its tabs up in the activity only; a TabHost in a dialog, as
 * UsrDialog's, finds its own tabs as Android's does.
 */
@Implements(TabHost.class)
public class DialogTabHostShadow extends ShadowTabHost {
	/**
	 * Searches the TabHost's own view tree, so a TabHost in a dialog window finds its TabWidget.
	 */
	@Implementation
	protected TabWidget getTabWidget() {
		return (TabWidget) realView.findViewById(android.R.id.tabs);
	}
}
