/*
 * Answers calendar questions from the database, keeping per-instance caches. Day lists are kept by
 * calendar id and calendar records by id, so each is queried at most once while its cached value
 * stays non-empty or non-null. The optional constructor dates bound every day query. Holiday
 * checks and working-day offsets share getDaysFromCalendar, and getCalendarDays adds the caller's
 * own range on top of the loaded days.
 */
package com.brabetor.functionaltools.dates;

import static com.brabetor.core.message.Message.error;
import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.typology.TCalendarTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CalendarManagerImpl implements CalendarManager {

	/**
	 * These bounds narrow every day query through getDateConstraint. A null bound leaves that side
	 * open, as the single-argument constructor does for both.
	 */
	private final Date beginDate;
	private final Date endDate;
	private final Db db;
	/**
	 * Shared by getDaysFromCalendar and getCalendarDays. Days loaded by either method are reused
	 * by the other for the same id.
	 */
	private final MultiValuesHashMap<Integer, Date> daysByCalendarId = new MultiValuesHashMap<>();
	private final Map<Integer, ManagedObject> calendarMoByCalendarId = new HashMap<>();

	public CalendarManagerImpl(Db db) {
		this(null, null, db);
	}

	public CalendarManagerImpl(Date beginDate, Date endDate, Db db) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.db = db;
	}

	@Override
	public boolean isADayOffInHolidayCalendar(Date date, Integer holidayCalendarId) {
		Set<Date> dates = getDaysFromCalendar(holidayCalendarId, true);
		if (dates.isEmpty()) {
			return false;
		} else {
			return dates.contains(date);
		}
	}

	/**
	 * The cache is keyed by calendar id alone. Once days are cached for an id, they are returned
	 * whatever isHolidayCalendar is. An empty cached list, whether never loaded or truly empty,
	 * triggers a fresh query.
	 */
	private TreeSet<Date> getDaysFromCalendar(Integer workdayCalendarId, Boolean isHolidayCalendar) {
		List<Date> dateList = daysByCalendarId.get(workdayCalendarId);
		TreeSet<Date> dates = new TreeSet<>(dateList);
		if (dates.isEmpty()) {
			// Joins calendar days to their calendar and its type. It keeps only days whose type's
			// HOLIDAYS_DAYS flag equals isHolidayCalendar and that fall within the constructor
			// bounds.
			List<ManagedObject> calendarDaysMos = db
					.getQueryBuilder(CalendarDaysType.INSTANCE,
							and(equal(CalendarDaysType.CALENDAR_ID, workdayCalendarId),
									equal(CalendarDaysType.CALENDAR_ID, CalendarType.ID),
									equal(CalendarType.CALENDAR_TYPE_ID, TCalendarTypeType.CALENDAR_TYPE_ID),
									equal(TCalendarTypeType.HOLIDAYS_DAYS, isHolidayCalendar), getDateConstraint()))
					.select(CalendarDaysType.DATE).getQuery().executeAsMoList();
			List<Date> loadedDates = MoUtils.getValues(calendarDaysMos, CalendarDaysType.DATE);
			daysByCalendarId.addAll(workdayCalendarId, loadedDates);
			dates = new TreeSet<>(loadedDates);
		}
		return dates;
	}

	@Override
	public ManagedObject getCalendarMo(Integer workdayCalendarId) {
		ManagedObject calendarMo = calendarMoByCalendarId.get(workdayCalendarId);
		if (calendarMo == null) {
			calendarMo = db
					.getQueryBuilder(CalendarType.INSTANCE, equal(CalendarType.ID, workdayCalendarId))
					.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			calendarMoByCalendarId.put(workdayCalendarId, calendarMo);
		}
		return calendarMo;
	}

	@Override
	public List<Date> getCalendarDays(Integer calendarId, Date beginDate, Date endDate) {
		// This query does not filter on the calendar type, unlike getDaysFromCalendar. The
		// caller's range is applied afterwards in memory by sublist, on top of the constructor
		// bounds.
		List<Date> dates = daysByCalendarId.get(calendarId);
		if (dates.isEmpty()) {
			List<ManagedObject> calendarDaysMos = getCalendarDaysMos(calendarId);
			dates = MoUtils.getValues(calendarDaysMos, CalendarDaysType.DATE);
			daysByCalendarId.addAll(calendarId, dates);
		}
		return sublist(dates, beginDate, endDate);
	}

	/**
	 * Works on a sorted copy, so the cached list is never reordered, and both bounds are
	 * inclusive. For example, with dates 1, 3, 5, 7, begin 4 and end 6, the begin search returns
	 * -3, giving index 2. The end search returns -4, giving insertion point 3 minus 1, so index 2.
	 * The subList from 2 to 3 holds only 5.
	 */
	List<Date> sublist(List<Date> dates, Date beginDate, Date endDate) {
		dates = new ArrayList<>(dates);
		Collections.sort(dates);
		Date[] dateArray = dates.toArray(new Date[] {});
		int indexBegin = 0;
		int indexEnd = dates.size() - 1;
		// a negative search result encodes the insertion point as -(insertionPoint + 1)
		if (beginDate != null) {
			indexBegin = Arrays.binarySearch(dateArray, beginDate);
			if (indexBegin < 0) {
				indexBegin = -(indexBegin + 1);
			}
		}
		if (endDate != null) {
			indexEnd = Arrays.binarySearch(dateArray, endDate);
			if (indexEnd < 0) {
				indexEnd = -(indexEnd + 1) - 1;
			}
		}
		// An end earlier than the begin yields an empty list rather than an error.
		return dates.subList(indexBegin, Math.max(indexBegin, indexEnd + 1));
	}

	private List<ManagedObject> getCalendarDaysMos(Integer calendarId) {
		return db
				.getQueryBuilder(CalendarDaysType.INSTANCE, and(equal(CalendarDaysType.CALENDAR_ID, calendarId),
						equal(CalendarDaysType.CALENDAR_ID, CalendarType.ID), getDateConstraint()))
				.select(CalendarDaysType.DATE).getQuery().executeAsMoList();
	}

	/**
	 * A null bound becomes NULL_CONSTRAINT, so only the non-null constructor dates restrict the
	 * query.
	 */
	private Constraint getDateConstraint() {
		return and(beginDate != null ? greaterThan(CalendarDaysType.DATE, beginDate) : NULL_CONSTRAINT,
				endDate != null ? lesserThan(CalendarDaysType.DATE, endDate) : NULL_CONSTRAINT);
	}

	@Override
	public Date getOffsetDate(Integer workdayCalendarId, Date date, int offset) {
		// A zero offset returns the date untouched and skips loading the working days, even when
		// the date is not a working day.
		if (offset == 0) {
			return date;
		} else {
			TreeSet<Date> workingDays = getDaysFromCalendar(workdayCalendarId, false);
			return getOffsetDate(workingDays, date, offset);
		}
	}

	@Override
	public Date getOffsetDate(TreeSet<Date> workingDays, Date date, int offset) {
		if (offset == 0) {
			return date;
		} else {
			Date offsetDate = date;
			// a negative offset moves to later working days, a positive one to earlier ones
			for (int i = 0;i < Math.abs(offset);i++) {
				if (offset < 0) {
					offsetDate = workingDays.higher(offsetDate);
				} else {
					offsetDate = workingDays.lower(offsetDate);
				}
				if (offsetDate == null) {
					throw new InvalidDataException(
							error("No open day found at " + DateUtils.format(date) + " with offset of " + offset + " days!"));
				}
			}
			return offsetDate;
		}
	}

}
