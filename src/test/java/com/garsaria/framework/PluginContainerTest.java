package com.garsaria.framework;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginContainerTest {
	@Test
	public void boots() {
		PluginContainer c = Robolectric.buildActivity(PluginContainer.class).setup().get();
		assertNotNull(c.findViewById(com.syvetra.drawcal.R.id.cc_main_screen));
	}
}
