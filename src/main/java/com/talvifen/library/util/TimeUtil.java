/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, Date objects and epoch milliseconds, shifts a
 * time by a unit, measures the gap between two times, and shortens times for display. Free-form
 * input goes through getTimeMillis, which pads it with getFormatTimestamp until Timestamp.valueOf
 * accepts it; the other helpers then work from those milliseconds. Each method here that uses the
 * shared sdfTime is static synchronized, so calls through the class lock never overlap, since
 * SimpleDateFormat keeps mutable state while parsing and formatting.
 */
package com.talvifen.library.util;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static final String UNIT_MILLIS = "millis";
	public static final String UNIT_SECOND = "second";
	public static final String UNIT_MINUTE = "minute";
	public static final String UNIT_HOUR = "hour";
	public static final String UNIT_DAY = "day";
	public static final SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public TimeUtil() {
	}

	public static synchronized long stringTimeToLongTime(String param) {
		long result = 0L;
		// Null, blank or "null" input gives 0 without parsing, and a parse failure is printed and
		// also gives 0.
		if (StringUtil.isStringNullOrEmpty(param)) {
			return result;
		} else {
			try {
				Date date = sdfTime.parse(param);
				result = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	public static long stringTimeToLongTime(String param, String format) {
		long result = 0L;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date date = sdf.parse(param);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static synchronized String getDateToString(Date date) {
		return sdfTime.format(date);
	}

	public static String getDateToString(String time, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			long millis = getTimeMillis(time);
			Date date = new Date(millis);
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including input that Timestamp.valueOf rejects, returns the input text
			// unchanged.
			return time;
		}
	}

	public static String getDateToString(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(date);
	}

	public static String getCurrentTime(String format) {
		// An empty or "null" pattern gives null rather than a string.
		return StringUtil.isStringNullOrEmpty(format) ? null : new SimpleDateFormat(format, Locale.CANADA).format(new Date());
	}

	public static synchronized String getCurrentTime() {
		return sdfTime.format(new Date());
	}

	public static String formatTime(String originTime) {
		// The "00" pattern pads to two digits and rounds, so "5" gives "05"; empty input gives
		// "00".
		return !StringUtil.isStringNullOrEmpty(originTime) && !"null".equals(originTime) ? (new DecimalFormat("00")).format(Double.valueOf(originTime)) : "00";
	}

	public static String getCurrentDay() {
		return getDayStrFromTime(getCurrentTime());
	}

	public static String getDayStrFromTime(String param) {
		// Assumes at least ten characters, the "yyyy-MM-dd" part of a full time string.
		return param.substring(0, 10);
	}

	public static synchronized String getTimeWithDiff(String param, int diffTime, String unit) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTimeMillis(param));
		if ("hour".equals(unit)) {
			calendar.add(Calendar.HOUR, diffTime);
		} else if ("day".equals(unit)) {
			calendar.add(Calendar.DAY_OF_YEAR, diffTime);
		} else if ("minute".equals(unit)) {
			calendar.add(Calendar.MINUTE, diffTime);
		} else if ("second".equals(unit)) {
			calendar.add(Calendar.SECOND, diffTime);
		}

		// An unrecognised unit leaves the time unshifted and only reformats it.
		return sdfTime.format(calendar.getTime());
	}

	public static int calculateDiffTime(String startTime, String endTime, String unit) {
		int result = 0;
		long begin = getTimeMillis(startTime);
		long end = getTimeMillis(endTime);
		if (StringUtil.isStringNullOrEmpty(unit)) {
			unit = "hour";
		}

		if ("hour".equals(unit)) {
			// Integer division truncates toward zero, so a 90-minute gap in hours gives 1, and a
			// negative gap gives a negative result.
			result = (int)((end - begin) / 3600000L);
		} else if ("minute".equals(unit)) {
			result = (int)((end - begin) / 60000L);
		} else if ("second".equals(unit)) {
			result = (int)((end - begin) / 1000L);
		} else if ("day".equals(unit)) {
			result = (int)((end - begin) / 86400000L);
		} else if ("millis".equals(unit)) {
			// Gaps beyond the int range wrap when cast.
			result = (int)(end - begin);
		}

		return result;
	}

	public static long getTimeMillis(String param) {
		long millis = 0L;
		String formatTime = getFormatTimestamp(param);
		Timestamp ts = Timestamp.valueOf(formatTime);
		millis = ts.getTime();
		return millis;
	}

	/**
	 * Pads a date or partial time string with ":00" parts and a ".00" fraction
	 * so that it can be parsed by Timestamp.valueOf.
	 */
	public static String getFormatTimestamp(String time) {
		if (StringUtil.isStringNullOrEmpty(time)) {
			return "";
		} else {
			if (!time.contains(":")) {
				// A date alone, such as "2020-01-01", first gets an hour, giving "2020-01-01 00".
				time = time + " 00";
			}

			String[] array = null;

			while(true) {
				array = time.split(":");
				if (array.length >= 3) {
					return time + ".00";
				}

				// Each pass adds a field, so "2020-01-01 00" becomes "2020-01-01 00:00:00.00"
				// after two passes.
				time = time + ":00";
			}
		}
	}

	public static String getQuestionEndTime(String time) {
		Object result = StringUtil.isStringNullOrEmpty(time) ? getCurrentTime("yyyy-MM-dd") : time;
		// Empty input uses today's date, giving for instance "yyyy-MM-dd 23:59:59" for the current
		// day.
		return result + " 23:59:59";
	}

	public static String getDisplayTime(String time) {
		if (StringUtil.isStringNullOrEmpty(time)) {
			return "";
		} else if (time.length() < 16) {
			return time;
		} else {
			String currentTime = getCurrentTime();
			String currentYear = currentTime.substring(0, 4);
			String currentMonth = currentTime.substring(5, 10);
			// Compares the year first, then the "MM-dd" part: another year keeps "yyyy-MM-dd
			// HH:mm", the same year but another day keeps "MM-dd HH:mm", and today keeps only
			// "HH:mm".
			return !currentYear.equals(time.substring(0, 4)) ? time.substring(0, 16) : (!currentMonth.equals(time.substring(5, 10)) ? time.substring(5, 16) : time.substring(11, 16));
		}
	}
}
