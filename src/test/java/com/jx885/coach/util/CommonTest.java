package com.jx885.coach.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mobile number rule the register, loans and share screens check numbers by. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void mobileNumbers() {
		assertTrue(Common.isMobileNO("13812345678"));
		assertTrue(Common.isMobileNO("19912345678"));
		assertFalse(Common.isMobileNO("12812345678"));
		assertFalse(Common.isMobileNO("138123456789"));
		assertFalse(Common.isMobileNO(""));
	}
}
