/*
 * Static helpers for strings, numbers and dates. Null input mostly yields empty text, zero or a
 * null date. Where a number, boolean or date result can't be produced, they throw
 * NullPointerException instead, and an unparsable number raises the same exception. The
 * nullDouble, nullInt and nullBoolean helpers throw it on every call.
 */
package com.brabetor.core.mo.utils.operators;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BuiltinFunctions {

	public static String left(String in, int size) {
		if (in == null) {
			return "";
		}
		if (size < 0) {
			return "";
		}
		// A size past the end returns the whole string. For example, left("abc", 5) gives "abc"
		// and left("abc", 2) gives "ab".
		if (in.length() < size) {
			return in;
		}
		return in.substring(0, size);
	}

	public static String right(String in, int size) {
		if (in == null) {
			return "";
		}
		if (size < 0) {
			return "";
		}
		if (in.length() < size) {
			return in;
		}
		// For example, right("abcde", 2) starts at index 3 and gives "de".
		return in.substring(in.length() - size);
	}

	public static int size(String in) {
		if (in == null) {
			return 0;
		}
		return in.length();
	}

	public static String upper(String in) {
		if (in == null) {
			return "";
		}
		return in.toUpperCase();
	}

	public static String lower(String in) {
		if (in == null) {
			return "";
		}
		return in.toLowerCase();
	}

	public static String toString(Object in) {
		if (in == null) {
			return "";
		}
		return in.toString();
	}

	public static boolean equals(String in, String expected) {
		return StringUtils.equals(in, expected);
	}

	public static String toString(int in) {
		return Integer.toString(in);
	}

	public static String toString(double in) {
		return Double.toString(in);
	}

	public static int integerValue(String in) {
		if (in == null) {
			throw new NullPointerException();
		}

		try {
			return Integer.parseInt(in);
		} catch (NumberFormatException e) {
			throw new NullPointerException();
		}
	}

	public static double doubleValue(String in) {
		if (in == null) {
			throw new NullPointerException();
		}

		try {
			return Double.parseDouble(in);
		} catch (NumberFormatException e) {
			// As with integerValue, text such as "x1" is reported as NullPointerException.
			throw new NullPointerException();
		}

	}

	public static Date systemDate() {
		return new Date();
	}

	public static Date addDays(Date date, int days) {
		if (date == null) {
			return null;
		}

		return DateUtils.addDays(date, days);
	}

	public static Date addDays(Date date, double days) {
		if (date == null) {
			return null;
		}

		// The cast drops any fraction toward zero: 2.9 adds 2 days and -1.5 adds -1.
		return DateUtils.addDays(date, (int) days);
	}

	public static int daysBetween(Date date1, Date date2) {
		if (date1 == null) {
			throw new NullPointerException();
		}
		if (date2 == null) {
			throw new NullPointerException();
		}

		// Math.abs makes the result the same whichever date comes first.
		return Math.abs(DateUtils.daysBetween(date1, date2));
	}

	public static Date lastDayOfCurrentMonth(Date in) {
		if (in == null) {
			throw new NullPointerException();
		}
		return DateUtils.getLastDayOfMonth(in);
	}

	public static Date lastDayOfPreviousMonth(Date in) {
		if (in == null) {
			throw new NullPointerException();
		}
		return DateUtils.getPreviousEndMonth(in);
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}

		// An invalid pattern makes this constructor throw IllegalArgumentException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}

	public static boolean isDateValid(String date, String pattern) {
		if (StringUtils.isEmptyString(date)) {
			return false;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// over.
		simpleDateFormat.setLenient(false);

		try {
			ParsePosition position = new ParsePosition(0);
			// The parse must consume the whole string. With "dd/MM/yyyy", the input "01/02/2020x"
			// parses but stops before the x, so it is rejected.
			if (simpleDateFormat.parse(date, position) == null || position.getIndex() != date.length()) {
				return false;
			}
		} catch (Exception e) {
			// Any exception thrown while parsing also counts as an invalid date.
			return false;
		}

		return true;
	}

	public static Date today() {
		return DateUtils.removeTimeFromDate(new Date());
	}

	public static Date ddmmyyyy(String date) {
		if (date == null) {
			return null;
		}

		return DateUtils.parse(date);
	}

	public static double nullDouble() {
		throw new NullPointerException();
	}

	public static int nullInt() {
		throw new NullPointerException();
	}

	public static boolean nullBoolean() {
		throw new NullPointerException();
	}

}
