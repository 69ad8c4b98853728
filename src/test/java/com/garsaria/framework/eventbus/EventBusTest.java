/*
 * Checks that the shared event bus calls a method of the registered object by name when its event
 * id is fired, ignores ids that were never registered, and refuses a second registration of a
 * taken id, a method the object lacks and an empty name.
 */
package com.garsaria.framework.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

	private final StringBuilder calls = new StringBuilder();

	public void onAdd(String a, Integer b) {
		calls.append(a).append(b);
	}

	@Test
	public void callsARegisteredMethodByName() {
		EventBus bus = EventBus.getInstance();
		assertTrue(bus.registerEvent(this, 1, "onAdd", String.class, Integer.class));
		bus.callEvent(this, 1, "x", 2);
		// Id 2 has no registration, so nothing is appended and the log stays "x2".
		bus.callEvent(this, 2, "y", 3);
		assertEquals("x2", calls.toString());
		// an event id is taken once, and an unknown method is refused
		assertFalse(bus.registerEvent(this, 1, "onAdd", String.class, Integer.class));
		assertFalse(bus.registerEvent(this, 3, "onMissing"));
		assertFalse(bus.registerEvent(this, 4, ""));
	}
}
