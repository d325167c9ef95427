/*
 * Formats a Date as a short timestamp whose detail grows with its age: time only for recent
 * same-day dates, month-day-time within the current year, and year-month-day-time for older ones.
 * The branch is chosen from elapsed-time counts rounded up, plus calendar checks on the year and
 * the day of the month.
 */
package com.midezo.epimapp.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	private static DateUtils instance;

	/**
	 * Lazily creates one shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static DateUtils getInstance() {
		if (instance == null) {
			instance = new DateUtils();
		}
		return instance;
	};

	public static String formatRelative(java.util.Date date) {
		int year = date.getYear() + 1900;
		int day = date.getDate();
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		long diff = System.currentTimeMillis() - date.getTime();
		// Each count is the elapsed time rounded up to whole units, so 3 h 10 min gives hours 4
		// and days 1. A future date makes diff negative and every count at most 0, so the
		// time-only branch wins.
		long hours = (long) Math.ceil(diff / (long) 60 / 60 / 1000.0F);
		long days = (long) Math.ceil(diff / (long) 24 / 60 / 60 / 1000.0F);
		long month = (long) Math.ceil(diff / (long) 30 / 24 / 60 / 60 / 1000.0F);
		long year1 = (long) Math.ceil(diff / (long) 365 / 30 / 24 / 60 / 60
				/ 1000.0F);
		if (year1 - 1 > 0) {
			return sdf3.format(date);
		} else {
			// Example: a date 40 days ago gives month 2, so it shows as month-day-time if it is in
			// the current year, and with the year otherwise.
			if (month - 1 > 0) {
				if (month >= 12) {
					return sdf3.format(date);
				} else {
					if (year != Calendar.getInstance().getTime().getYear() + 1900) {
						return sdf3.format(date);
					} else {
						return sdf2.format(date);
					}
				}
			} else if (days - 1 > 0) {
				return sdf2.format(date);
			} else if (hours - 1 > 0) {
				if (hours >= 24) {
					return sdf2.format(date);
				} else {
					// Only the day of the month is compared, so yesterday 23:00 seen at 01:00
					// gives hours 2 and shows the month and day, not the time alone.
					if (day != Calendar.getInstance().getTime().getDate()) {
						return sdf2.format(date);
					} else {
						return sdf1.format(date);
					}
				}
			} else {
				return sdf1.format(date);
			}
		}
	}
}
