package com.jx885.coach.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jx885.coach.bean.BeanTimeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The client cache that replays API replies and keeps the user and templates. */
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

	@Test
	@SuppressWarnings("unchecked")
	public void objectsRoundTrip() {
		ArrayList<BeanTimeList> list = new ArrayList<BeanTimeList>();
		BeanTimeList t = new BeanTimeList();
		t.setBeginTime("08:00");
		t.setLimitUserCount(3);
		list.add(t);
		ACache.get(RuntimeEnvironment.getApplication()).put("template_7", list);
		ArrayList<BeanTimeList> back = (ArrayList<BeanTimeList>) ACache.get(RuntimeEnvironment.getApplication())
				.getAsObject("template_7");
		assertEquals(1, back.size());
		assertEquals("08:00", back.get(0).getBeginTime());
		assertEquals(3, back.get(0).getLimitUserCount());
	}
}
