/*
 * Property names shared between the calendar components for property-change events.
 */
package com.brabetor.gui.calendar;

public interface PropertyName {

	String VALUE = "value";

	String CALENDAR = "calendar";

	String LOCALE = "locale";

	String DAY = "day";

	String MONTH = "month";

	String YEAR = "year";

	String SAME_MONTH = "sameMonth";
}
