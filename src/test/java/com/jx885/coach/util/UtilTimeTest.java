/*
 * Checks UtilTime's text conversions: relative "ago" labels for moments a set span before now,
 * weekday and month labels for fixed dates, and whole years since a day.
 */
package com.jx885.coach.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The time texts lists and booking screens show, and the ages the profile computes. */
@RunWith(RobolectricTestRunner.class)
public class UtilTimeTest {

	/**
	 * Formats the moment ms milliseconds before now as "yyyy-MM-dd HH:mm:ss" in the default time
	 * zone, which is the form convert_before and isDoday are given here.
	 */
	private static String ago(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ms));
	}

	@Test
	public void relativeTimesByAge() {
		long min = 60 * 1000L;
		assertEquals("刚刚", UtilTime.convert_before(ago(20 * 1000L)));
		// The extra 10 s keeps each span past its boundary, so a slow run still gets the expected
		// label: 5 min + 10 s reads as 5 minutes.
		assertEquals("5分钟前", UtilTime.convert_before(ago(5 * min + 10000)));
		assertEquals("3小时前", UtilTime.convert_before(ago(3 * 60 * min + 10000)));
		assertEquals("2天前", UtilTime.convert_before(ago(2 * 24 * 60 * min + 10000)));
		// A date years back comes back as its date part alone, and the 'T' separator is accepted.
		assertEquals("2015-03-08", UtilTime.convert_before("2015-03-08T09:10:11"));
		assertEquals("", UtilTime.convert_before(null));
		assertTrue(UtilTime.isDoday(ago(0)));
		assertFalse(UtilTime.isDoday("2015-03-08 09:10:11"));
	}

	@Test
	public void weekLabelsAndWeekend() {
		// 2024-06-01 fell on a Saturday, so these dates give Saturday, Sunday and Monday.
		assertEquals("星期六", UtilTime.getWeekOfDate("2024-06-01"));
		assertEquals("星期日", UtilTime.getWeekOfDate("2024-06-02"));
		assertEquals("星期一", UtilTime.getWeekOfDate("2024-06-03"));
		// isWeekend takes the label getWeekOfDate returns, not a date; 2024-06-07 is a Friday.
		assertTrue(UtilTime.isWeekend(UtilTime.getWeekOfDate("2024-06-01")));
		assertTrue(UtilTime.isWeekend(UtilTime.getWeekOfDate("2024-06-02")));
		assertFalse(UtilTime.isWeekend(UtilTime.getWeekOfDate("2024-06-07")));
		assertEquals("6月", UtilTime.getMonth("06"));
	}

	@Test
	public void wholeYearsSinceADay() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -5);
		// Exactly five years ago today counts as 5; a day later the fifth anniversary is still
		// ahead, so it counts as 4.
		assertEquals(5, UtilTime.getBirthDayToYear(day.format(c.getTime())));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(4, UtilTime.getBirthDayToYear(day.format(c.getTime())));
		assertEquals(0, UtilTime.getBirthDayToYear(""));
	}
}
