package com.jx885.coach.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone checks, SMS codes and the number texts of hours and prices. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void mobileNumbers() {
		assertTrue(Common.isMobileNO("13812345678"));
		assertTrue(Common.isMobileNO("19912345678"));
		assertFalse(Common.isMobileNO("12812345678"));
		assertFalse(Common.isMobileNO("1381234567"));
		assertFalse(Common.isMobileNO("138123456789"));
		assertFalse(Common.isMobileNO(""));
	}

	@Test
	public void randomCodesHaveTheirDigits() {
		for (int i = 0; i < 50; i++) {
			String code = Common.getRandom(6);
			assertTrue(code, code.matches("[1-9][0-9]{5}"));
			Integer.valueOf(code);
		}
	}

	@Test
	public void hoursAndPrices() {
		assertEquals("2", Common.double2string(2.0));
		assertEquals("2.5", Common.double2string(2.50));
		assertEquals("0.67", Common.double2string(2 / 3.0));
		assertEquals("1.5", Common.formatYytime(" 1.50 "));
		assertEquals("0", Common.formatYytime(""));
		assertEquals("0", Common.formatYytime("abc"));
		assertEquals("0", Common.formatYytime(null));
	}
}
