/*
 * Declares a stateless service for calendar lookups. It checks whether a date is a holiday,
 * fetches a calendar record, lists a calendar's days within a range, and shifts a date by a number
 * of working days, taken either from a stored calendar or from a given sorted set.
 */
package com.brabetor.functionaltools.dates;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public interface CalendarManager extends StatelessService<CalendarManager> {

	boolean isADayOffInHolidayCalendar(Date date, Integer workdayCalendarId);

	ManagedObject getCalendarMo(Integer workdayCalendarId);

	List<Date> getCalendarDays(Integer calendarId, Date begin, Date end);

	Date getOffsetDate(Integer workdayCalendarId, Date date, int offset);

	Date getOffsetDate(TreeSet<Date> workingDays, Date date, int offset);

}
