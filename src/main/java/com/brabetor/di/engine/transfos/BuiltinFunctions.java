/*
 * Static helpers that compiled formulas can call without a prefix, because ExpressionFactory
 * builds each Janino evaluator as a subclass of this class. The string helpers turn null input
 * into an empty string or zero. The parsers and several date helpers throw NullPointerException on
 * missing or unparseable input, and the formula's evaluate catches that and yields null with a
 * warning.
 */
package com.brabetor.di.engine.transfos;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BuiltinFunctions {
	/**
	 * A negative size gives an empty string and a size past the end gives the whole string;
	 * left("ABCDE", 3) returns "ABC".
	 */
	public static String left(String in, int size) {
		if (in == null) {
			return "";
		}
		if (size < 0) {
			return "";
		}
		if (in.length() < size) {
			return in;
		}
		return in.substring(0, size);
	}

	/**
	 * right("ABCDE", 2) takes the substring from index 5 - 2 = 3, giving "DE".
	 */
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

	/**
	 * Non-numeric text throws the same NullPointerException as null input, so "12a" takes the same
	 * failure path as a missing value.
	 */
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

	public static double doubleValue(final String in) {
		if (in == null) {
			throw new NullPointerException();
		}
		try {
			return Double.parseDouble(in);
		} catch (NumberFormatException e) {
			throw new NullPointerException();
		}
	}

	public static Date systemDate() {
		return new Date();
	}

	public static Date addDays(final Date date, final int days){
		if(date == null){
			return null;
		}
		return DateUtils.addDays(date, days);
	}

	/**
	 * The cast truncates toward zero, so 2.9 adds 2 days and -1.5 adds -1.
	 */
	public static Date addDays(final Date date, final double days){
		if(date == null){
			return null;
		}
		return DateUtils.addDays(date, (int) days);
	}

	public static int daysBetween(final Date date1, final Date date2) {
		if ( date1 == null ) {
			throw new NullPointerException();
		}
		if ( date2 == null ) {
			throw new NullPointerException();
		}
		// Taking the absolute value means the order of the two dates does not change the result.
		return Math.abs(DateUtils.daysBetween(date1, date2));
	}

	public static Date lastDayOfCurrentMonth(final Date in) {
		if ( in == null ) {
			throw new NullPointerException();
		}
		return DateUtils.getLastDayOfMonth(in);
	}

	public static Date lastDayOfPreviousMonth(final Date in) {
		if ( in == null ) {
			throw new NullPointerException();
		}
		return DateUtils.getPreviousEndMonth(in);
	}

	/**
	 * A null date gives null, not an empty string. A new formatter is built on each call, so calls
	 * share no formatter state.
	 */
	public static String formatDate(final Date date, final String pattern){
		if(date == null){
			return null;
		} 
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}

	public static boolean isDateValid(final String date, final String pattern ){
		if(StringUtils.isEmptyString(date)){
			return false;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern );
		// Non-lenient parsing rejects out-of-range parts, such as month 13, instead of rolling
		// them over.
		simpleDateFormat.setLenient(false);
		try {
			simpleDateFormat.parse(date);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static Date today() {
		return DateUtils.removeTimeFromDate(new Date());
	}

	public static Date ddmmyyyy(final String date ){
		if(date == null){
			return null;
		}
		return DateUtils.parse(date);
	}

	/**
	 * These three always throw, which sends a formula that uses them down evaluate's failure path
	 * and gives a null result.
	 */
	public static double nullDouble(){
		throw new NullPointerException();
	}

	public static int nullInt(){
		throw new NullPointerException();
	}
	
	public static boolean nullBoolean(){
		throw new NullPointerException();
	}
}
