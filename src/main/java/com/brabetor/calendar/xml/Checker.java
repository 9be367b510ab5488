/*
 * Validates string values read from calendar parameter XML attributes. Each method either returns
 * or accepts a permitted value unchanged, or throws a MessageException built from
 * msg.calendar.invalidFieldValue, which names the field, the element, the bad value and the
 * allowed values.
 */
package com.brabetor.calendar.xml;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;

import java.util.Arrays;
import java.util.List;

class Checker {

	/**
	 * Lower-case English day names. Lookups are case-sensitive, so "Monday" is rejected.
	 */
	private static final List days = Arrays.asList(new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday",
			"sunday" });

	/**
	 * Every accepted value comes back as the input itself. A null input matches none of the checks
	 * and so throws.
	 */
	static String decodeShift(String dayOffShift, String node) {
		if ("backward".equals(dayOffShift))
			return "backward";
		if ("forward".equals(dayOffShift))
			return "forward";
		if (days.contains(dayOffShift))
			return dayOffShift;

		throw new MessageException(Message.error("msg.calendar.invalidFieldValue").set("NAME", "dayOff").set("NODE", node).set(
				"BAD_VALUE", dayOffShift).set("SHOULD_BE", "'forward' or 'backward' or 'monday ... sunday'"));
	}

	/**
	 * The error always names the weekly element, since weekly is the only schedule with a day of
	 * the week.
	 */
	static String decodeWeeklyDay(String day) {
		if (days.contains(day))
			return day;

		throw new MessageException(Message.error("msg.calendar.invalidFieldValue").set("NAME", "day").set("NODE", "weekly").set(
				"BAD_VALUE", day).set("SHOULD_BE",
				"'monday' or 'tuesday' or 'wednesday' or 'thursday' or 'friday' or 'saturday' or 'sunday'"));
	}

	/**
	 * Only these two exact spellings pass. Nothing is returned, so callers store their own copy of
	 * the value after the check.
	 */
	static void checkEndOfMonth(String endOfMonth, String node) {
		if ("lastOpenDay".equals(endOfMonth) || "lastCalendarDay".equals(endOfMonth))
			return;

		throw new MessageException(Message.error("msg.calendar.invalidFieldValue").set("NAME", "endOfMonth").set("NODE", node).set(
				"BAD_VALUE", endOfMonth).set("SHOULD_BE", "'lastOpenDay' or 'lastCalendarDay'"));
	}

}
