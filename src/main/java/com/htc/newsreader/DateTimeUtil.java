/*
 * Turns a fetch timestamp into a freshness bucket and a display string, both measured against the
 * current clock. getUpdateStatus and getUpdateString each run calculate_new, which writes the
 * shared static fields interval_ and timeString_, and then return one of those fields. A caller
 * that needs both values therefore gets each one from a separate recomputation. Display strings
 * use locale date and time formats cached in static fields, which are loaded lazily from a Context
 * and dropped by clearDateTimeFormat. needAutoUpdate and getReminderTime measure a fixed
 * three-hour auto-update window from the last update time.
 */
package com.htc.newsreader;

import android.content.Context;
import android.text.format.Time;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * Resets the class-wide interval_ to WITH_1HR; every instance writes the same static field.
	 */
	public DateTimeUtil(Context context) {
		interval_ = DataFreshInterval.WITH_1HR;
	}

	public static enum DataFreshInterval {
		WITH_1HR, WITH_1_24HR, WITH_24_48HR, WITH_48_72HR, WITH_72_96HR, WITH_96_120HR, OVER_120HR
	}

	/**
	 * Shared by all callers and overwritten by each calculate_new call, so it only holds the
	 * result of the latest calculation.
	 */
	private static DataFreshInterval interval_;// to store data age

	private static String timeString_;// to store the age string

	public static void loadDateTimeFormat(Context context) {
		// Both formats follow the device locale and 12/24-hour setting as read through this
		// context.
		mDateFormat = android.text.format.DateFormat.getDateFormat(context);
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
	}

	public static void clearDateTimeFormat() {
		// After clearing, the next getDateString or getTimeStringHM call reloads both formats from
		// the context it is given.
		mDateFormat = null;
		mTimeFormat = null;
	}

	/**
	 * getUpdateStatus
	 * 
	 * @param fetched_time
	 * @return
	 */
	public static DataFreshInterval getUpdateStatus(Context context,
			long fetched_time) {
		calculate_new(context, fetched_time);
		// This is the value calculate_new has just written; any other calculation in between would
		// replace it.
		return interval_;
	}

	/**
	 * getUpdateString
	 * 
	 * @param fetched_time
	 * @param context
	 * @return
	 */
	public static String getUpdateString(Context context, long fetched_time) {
		calculate_new(context, fetched_time);
		return timeString_;
	}

	private static String getDateString(Context context, long fetch_time) {
		// Loading fills both cached formats at once, so a later getTimeStringHM call finds
		// mTimeFormat already set.
		if (mDateFormat == null) {
			loadDateTimeFormat(context);
		}
		return mDateFormat.format(new Date(fetch_time));
	}

	private static String getTimeString(Context context, long fetch_time) {
		// Builds the full form used for older timestamps: the locale short date, a space, then the
		// hour-minute time.
		return getDateString(context, fetch_time) + " "
				+ getTimeStringHM(context, fetch_time);
	}

	private static DateFormat mDateFormat = null;

	private static DateFormat mTimeFormat = null;

	public static String getTimeStringHM(Context context, long fetch_time) {
		if (mTimeFormat == null) {
			loadDateTimeFormat(context);
		}
		return mTimeFormat.format(new Date(fetch_time));
	}

	/**
	 * Check if it's time to trigger auto update
	 * 
	 * @param last_update_time
	 * @return
	 */
	public static boolean needAutoUpdate(long last_update_time) {
		long current_time = System.currentTimeMillis();
		long diff_time = current_time - last_update_time;
		// The cast truncates toward zero, so 2 h 59 min (10,740,000 ms) gives 2.98, which becomes
		// 2 and returns false; a last update in the future gives a negative count and also returns
		// false.
		long diff_hr = (long) (diff_time / (60 * 60 * 1000F));
		return diff_hr >= 3;
	}

	/**
	 * @param last_update_time
	 * @return milliseconds left to trigger auto update, <0 if it's passed
	 */
	public static long getReminderTime(long last_update_time) {
		// Three hours is 10,800,000 ms, the same window needAutoUpdate checks. Example: a last
		// update one hour ago leaves 10,800,000 − 3,600,000 = 7,200,000 ms.
		long triggerTime = 3 * 60 * 60 * 1000;
		long current_time = System.currentTimeMillis();
		long diff_time = current_time - last_update_time;
		return triggerTime - diff_time;
	}

	/**
	 * @param Calendar
	 *            c1
	 * @param Calendar
	 *            c2
	 * @return boolean
	 */
	private static boolean isDayBeforeYesterday(Calendar c1, Calendar c2) {
		if (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR) > 1) {
			// c1 and c2 are too far away
			return true;
		} else if (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR) > 0) {
			// in different year
			if ((c2.get(Calendar.DAY_OF_YEAR) + c1.getActualMaximum(Calendar.DAY_OF_YEAR))
					- c1.get(Calendar.DAY_OF_YEAR) > 1)
				// day before yesterday
				return true;
		} else {
			// in same year
			if (c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) > 1)
				// day before yesterday
				return true;
		}
		return false;
	}

	/**
	 * @param fetch_time
	 * @return datetime string
	 */
	public static String getDateTimeString(Context context, long fetch_time) {
		Time time = new Time();

		// Time.set fills gmtoff for the default time zone at that instant, and getJulianDay needs
		// that offset to count local calendar days instead of UTC days.
		time.set(fetch_time);

		long currTime = System.currentTimeMillis();
		Time current = new Time();
		current.set(currTime);

		int fetch_time_day = Time.getJulianDay(fetch_time, time.gmtoff);
		int current_time_day = Time.getJulianDay(currTime, current.gmtoff);

		// Because the difference is absolute, future timestamps go through the same tests; the
		// isPast check below stops a timestamp one day ahead from being labelled yesterday.
		int day_diff = Math.abs(current_time_day - fetch_time_day);

		boolean isPast;
		if (currTime > fetch_time)
			isPast = true;
		else
			isPast = false;

		String formattedDateTime;
		// Example: a fetch at 23:50 the previous day, with the clock now at 00:10, is one day back
		// and in the past, so it shows the yesterday label with 23:50 after only twenty minutes.
		// The same calendar day, past or future, gets the today label. Anything else, including
		// tomorrow, gets the full date and time.
		if (day_diff == 1 && isPast) {
			formattedDateTime = context.getString(R.string.yesterday) + " "
					+ getTimeStringHM(context, fetch_time);
		} else if (day_diff == 0) {
			formattedDateTime = context.getString(R.string.today) + " "
					+ getTimeStringHM(context, fetch_time);
		} else {
			formattedDateTime = getTimeString(context, fetch_time);
		}
		return formattedDateTime;
	}

	/**
	 * @note calculates the age between millisec and NOW. create the age section
	 * @param millisec
	 */
	private static void calculate(Context context, long millisec) {
		long current_time = System.currentTimeMillis();
		long diff_time = current_time - millisec;
		long remainder = diff_time % (60 * 60 * 1000);
		long diff_hr = (long) (diff_time / (60 * 60 * 1000F));

		// Both are used only for the log lines below.
		Calendar fetched = Calendar.getInstance();
		fetched.setTimeInMillis(millisec);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(current_time);

		NewsReaderUtil.myLog("time1 date :"
				+ fetched.get(Calendar.DAY_OF_MONTH));
		NewsReaderUtil.myLog("time2 date :"
				+ now.get(Calendar.DAY_OF_MONTH));
		NewsReaderUtil.myLog("time1 max:"
				+ fetched.getActualMaximum(Calendar.DAY_OF_MONTH));
		NewsReaderUtil.myLog("time2 max:"
				+ now.getActualMaximum(Calendar.DAY_OF_MONTH));

		if (diff_hr < 1) {
			interval_ = DataFreshInterval.WITH_1HR;
			long time_min = 0;
			time_min = (long) (remainder / (60 * 1000F));
			if (time_min < 0) {
				timeString_ = getTimeString(context, millisec);
			} else {
				timeString_ = getTimeStringHM(context, millisec);
			}
		} else {
			timeString_ = getDateTimeString(context, millisec);
		}
	}

	/**
	 * @note calculates the age between millisec and NOW. create the age section
	 * @param millisec
	 */
	private static void calculate_old(Context context, long millisec) {
		long current_time = System.currentTimeMillis();
		long diff_time = current_time - millisec;
		long remainder = diff_time % (60 * 60 * 1000);
		long diff_hr = (long) (diff_time / (60 * 60 * 1000F));

		Calendar time1 = Calendar.getInstance();
		time1.setTimeInMillis(millisec);
		Calendar time2 = Calendar.getInstance();
		time2.setTimeInMillis(current_time);

		NewsReaderUtil.myLog("time1 date :"
				+ time1.get(Calendar.DAY_OF_MONTH));
		NewsReaderUtil.myLog("time2 date :"
				+ time2.get(Calendar.DAY_OF_MONTH));
		NewsReaderUtil.myLog("time1 max:"
				+ time1.getActualMaximum(Calendar.DAY_OF_MONTH));
		NewsReaderUtil.myLog("time2 max:"
				+ time2.getActualMaximum(Calendar.DAY_OF_MONTH));

		if (diff_hr >= 1 && diff_hr < 24) {
			interval_ = DataFreshInterval.WITH_1_24HR;
			timeString_ = context.getString(R.string.today) + " "
					+ getTimeStringHM(context, millisec);
		} else if (diff_hr >= 24 && diff_hr < 48) {
			interval_ = DataFreshInterval.WITH_24_48HR;
			timeString_ = context.getString(R.string.yesterday) + " "
					+ getTimeStringHM(context, millisec);
		} else if (diff_hr >= 48 && diff_hr < 72) {
			interval_ = DataFreshInterval.WITH_48_72HR;
			timeString_ = getTimeString(context, millisec);
		} else if (diff_hr >= 72 && diff_hr < 96) {
			interval_ = DataFreshInterval.WITH_72_96HR;
			timeString_ = getTimeString(context, millisec);
		} else if (diff_hr >= 96 && diff_hr < 120) {
			interval_ = DataFreshInterval.WITH_96_120HR;
			timeString_ = getTimeString(context, millisec);
		} else if (diff_hr >= 120) {
			interval_ = DataFreshInterval.OVER_120HR;
			timeString_ = getTimeString(context, millisec);
		} else {
			interval_ = DataFreshInterval.WITH_1HR;
			long time_min = 0;
			time_min = (long) (remainder / (60 * 1000F));
			if (time_min < 0) {
				timeString_ = getTimeString(context, millisec);
			} else {
				timeString_ = getTimeStringHM(context, millisec);
			}
		}
	}

	/**
	 * Places the age in one-day-wide hour buckets and builds the matching display string, writing
	 * both results into the shared static fields.
	 */
	private static void calculate_new(Context context, long millisec) {
		long current_time = System.currentTimeMillis();
		long diff_time = current_time - millisec;
		// Milliseconds past the last whole hour; the value keeps the sign of diff_time, so it is
		// negative only for future timestamps.
		long remainder = diff_time % (60 * 60 * 1000);
		// The cast truncates toward zero: 90 minutes gives 1.5, which becomes 1, and anything up
		// to one hour in the future gives 0.
		long diff_hr = (long) (diff_time / (60 * 60 * 1000F));
		// Within one to twenty-four hours only the hour-minute time is shown, with no day label,
		// even when the fetch fell on the previous calendar day.
		if (diff_hr >= 1 && diff_hr < 24) {
			interval_ = DataFreshInterval.WITH_1_24HR;
			timeString_ = getTimeStringHM(context, millisec);
		} else if (diff_hr >= 24 && diff_hr < 48) {
			interval_ = DataFreshInterval.WITH_24_48HR;
			// Labelled yesterday only when it is the previous calendar day.
			timeString_ = getDateTimeString(context, millisec);
		} else if (diff_hr >= 48 && diff_hr < 72) {
			interval_ = DataFreshInterval.WITH_48_72HR;
			// From 48 hours on, every bucket shows the full date and time; only interval_ tells
			// these buckets apart.
			timeString_ = getTimeString(context, millisec);
		} else if (diff_hr >= 72 && diff_hr < 96) {
			interval_ = DataFreshInterval.WITH_72_96HR;
			timeString_ = getTimeString(context, millisec);
		} else if (diff_hr >= 96 && diff_hr < 120) {
			interval_ = DataFreshInterval.WITH_96_120HR;
			timeString_ = getTimeString(context, millisec);
		} else if (diff_hr >= 120) {
			interval_ = DataFreshInterval.OVER_120HR;
			timeString_ = getTimeString(context, millisec);
		} else {
			// Reached for ages under one hour and for every future timestamp more than an hour
			// ahead, since a negative diff_hr misses all the ranges above.
			interval_ = DataFreshInterval.WITH_1HR;
			long time_min = 0;
			// For example, 2 h 30 min ahead gives a remainder of −1,800,000 and −30 minutes, which
			// selects the full date and time. Past ages under an hour show only the hour-minute
			// time.
			time_min = (long) (remainder / (60 * 1000F));
			if (time_min < 0) {
				timeString_ = getTimeString(context, millisec);
			} else {
				timeString_ = getTimeStringHM(context, millisec);
			}
		}
	}

}
