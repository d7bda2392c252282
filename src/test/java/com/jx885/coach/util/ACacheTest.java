package com.jx885.coach.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client cache's expiry, which the cached API replies and DialogStudent's "ask again in two days" rest on. */
@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

	@Test
	public void entriesExpireAfterTheirTime() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("short", "a", 1);
		cache.put("long", "b", ACache.TIME_DAY);
		cache.put("forever", "c");
		assertEquals("a", cache.getAsString("short"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("short"));
		assertEquals("b", cache.getAsString("long"));
		assertEquals("c", cache.getAsString("forever"));
		cache.remove("forever");
		assertNull(cache.getAsString("forever"));
	}
}
