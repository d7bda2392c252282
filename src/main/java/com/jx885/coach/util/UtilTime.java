/*
 * Turns server date-time strings and the clock into display text and numbers. Most methods that
 * take a string pass it through the private parse method, which normalises it and chooses a
 * pattern by its length. parse returns null on failure, so each caller picks its own fallback: the
 * raw text, 0, "" or false. Each call builds a new SimpleDateFormat, so calls share no formatter
 * state.
 */
package com.jx885.coach.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关的公共方法。服务器的时间为 "yyyy-MM-dd HH:mm:ss"（也接受中间为 T、只到分钟或只有日期的写法）。
 */
@SuppressLint("SimpleDateFormat")
public class UtilTime {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, where Sunday is 1, so index 0 is Sunday and index
	 * 6 is Saturday; isWeekend depends on this order.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** 当前日期，如 20160503，用于上传文件的目录 **/
	public static String yyyyMMdd() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** 当前时间，如 20160503142530，用于上传文件名 **/
	public static String yyyyMMddHHmmss() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** 毫秒时间转为 yyyy-MM-dd HH:mm:ss，可以按字符串比较先后 **/
	public static String FormatDatetime6(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 距现在多久：刚刚、x分钟前、x小时前、x天前（30天内），更早的显示日期 yyyy-MM-dd。无法解析的原样返回。
	 */
	public static String convert_before(String datetime) {
		Date date = parse(datetime);
		if (date == null) {
			return Common.doNullStr(datetime);
		}
		// A time in the future gives a negative diff and falls into "刚刚". Integer division
		// truncates: a diff of 7,500,000 ms is not under HOUR but is under DAY, so it gives
		// "2小时前".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 从某日（yyyy-MM-dd）到今天的整年数，如教龄、驾龄；未满一年为0，无法解析为0
	 */
	public static int getBirthDayToYear(String day) {
		Date date = parse(day);
		if (date == null) {
			return 0;
		}
		Calendar from = Calendar.getInstance();
		from.setTime(date);
		Calendar now = Calendar.getInstance();
		// From 2010-06-15 to 2016-05-03 the years differ by 6, but May comes before June, so the
		// result is 5.
		int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < from.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == from.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		// A date later than today would give a negative count, so it is clamped to 0.
		return years < 0 ? 0 : years;
	}

	/**
	 * "HH:mm" 距当天零点的毫秒数，如 "08:30" 为 30600000；无法解析为0
	 */
	public static long getDodaySec(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		// "08:30" splits into "08" and "30": 8 × 3,600,000 + 30 × 60,000 = 30,600,000. "9" alone
		// gives nine hours.
		String[] hm = time.trim().split(":");
		try {
			long h = Long.parseLong(hm[0].trim());
			long m = hm.length > 1 ? Long.parseLong(hm[1].trim()) : 0;
			return h * HOUR + m * MINUTE;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 月份 "MM" 显示为 "5月"；无法解析的原样返回 **/
	public static String getMonth(String month) {
		try {
			// The broad catch also covers a null month, which fails at trim(). "05" gives "5月".
			return Integer.parseInt(month.trim()) + "月";
		} catch (Exception e) {
			return Common.doNullStr(month);
		}
	}

	/** yyyy-MM-dd 是星期几，如 "星期一"；无法解析为 "" **/
	public static String getWeekOfDate(String day) {
		Date date = parse(day);
		if (date == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** getWeekOfDate 的结果是否为周末 **/
	public static boolean isWeekend(String week) {
		// Compares text, so only strings taken from WEEK match; the "" from a failed parse gives
		// false.
		return WEEK[0].equals(week) || WEEK[6].equals(week);
	}

	/** 时间是否在今天 **/
	public static boolean isDoday(String datetime) {
		Date date = parse(datetime);
		if (date == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date).equals(sdf.format(new Date()));
	}

	/** 解析服务器时间，失败为 null **/
	private static Date parse(String datetime) {
		if (TextUtils.isEmpty(datetime)) {
			return null;
		}
		// "2016-05-03T14:25:30.123" becomes "2016-05-03 14:25:30.123", and the fractional part is
		// cut below. Slashes are also accepted, so "2016/05/03" works.
		String s = datetime.trim().replace('T', ' ').replace('/', '-');
		int dot = s.indexOf('.');
		if (dot > 0) {
			s = s.substring(0, dot);
		}
		String pattern;
		// The full form has 19 characters, the minute form 16 and the date form 10. Longer than 16
		// means seconds, 11 to 16 means minutes, and anything else is read as a date.
		if (s.length() > 16) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		} else if (s.length() > 10) {
			pattern = "yyyy-MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Strict parsing rejects values such as month 13 instead of rolling them into the next
		// year.
		sdf.setLenient(false);
		try {
			return sdf.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
