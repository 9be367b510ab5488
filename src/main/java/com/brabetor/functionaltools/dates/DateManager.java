/*
 * Static helpers that look up the nearest value of a date field before or after a given date, each
 * through a MAX or MIN aggregate query. Backward lookups take the MAX of the field below the date,
 * and forward lookups take the MIN above it. Period variants add a second bound numberOfDays away,
 * computed with Calendar. The WithoutClosedDays variants join the field to DTimeType and keep only
 * day-in-week values below 6, and selectionConstraint narrows the rows further.
 */
package com.brabetor.functionaltools.dates;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.strictlyLesserThan;
import static com.brabetor.metamodel.misc.DTimeType.DATE_DAY_IN_WEEK;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.misc.DTimeType;

import java.util.Calendar;
import java.util.Date;

public class DateManager {

	/**
	 * Width of the first search window, used in both directions.
	 */
	public static final int NUMBER_OF_DAYS_ONE_MONTH = 31;
	/**
	 * Wider second backward window, tried only when the 31-day window finds nothing.
	 */
	public static final int NUMBER_OF_DAYS_TWO_MONTHS = 61;

	/**
	 * Searches backwards within one month, then two, then with no lower bound, returning null only
	 * if nothing earlier exists.
	 */
	public static Date getNearestDate(Date date, DateField searchedDateField, Constraint selectionConstraint, Db db) {
		// Passes null for closedDays, unlike the WithoutClosedDays variants, so no day-in-week
		// join is added.
		return getBackwardNearestDate(date, searchedDateField, null, selectionConstraint, db);
	}

	/**
	 * Looks forward one month only, with no fallback, so it may return null.
	 */
	public static Date getForwardDateValuatedOnWeekEnd(Date date, DateField searchedDateField, Constraint selectionConstraint, Db db) {
		// Same single one-month step as getForwardDateWithoutClosedDays, but without the
		// day-in-week restriction.
		return getForwardDateNoCascade(date, searchedDateField, null, selectionConstraint, db);
	}

	public static Date getNearestDateWithoutClosedDays(Date date, DateField searchedDateField, Constraint selectionConstraint, Db db) {
		// Keeps only dates whose day-in-week is below 6; the join on DTimeType.ID makes this
		// constraint apply to the searched field.
		final Constraint closedDays = and(equal(searchedDateField, DTimeType.ID),
				strictlyLesserThan(new ValueOperand(6, DATE_DAY_IN_WEEK)));
		return getBackwardNearestDate(date, searchedDateField, closedDays, selectionConstraint, db);
	}

	public static Date getForwardDateWithoutClosedDays(Date date, DateField searchedDateField, Constraint selectionConstraint, Db db) {
		// Same closed-day constraint as the backward variant, but the forward search has only the
		// one-month step.
		final Constraint closedDays = and(equal(searchedDateField, DTimeType.ID),
				strictlyLesserThan(new ValueOperand(6, DATE_DAY_IN_WEEK)));
		return getForwardDateNoCascade(date, searchedDateField, closedDays, selectionConstraint, db);
	}

	/**
	 * numberOfDays sets the window width directly, with no cascade, so an empty window gives null.
	 */
	public static Date findNearestDate(Date date, int numberOfDays, boolean searchForward, DateField searchedDateField, Constraint selectionConstraint, Db db) {
		if (searchForward) {
			return findForwardNearestDateOnPeriod(date, numberOfDays, searchedDateField, null, selectionConstraint, db);
		} else {
			return findBackwardNearestDateOnPeriod(date, numberOfDays, searchedDateField, null, selectionConstraint, db);
		}
	}

	/**
	 * The final cascade step, with no lower bound; it is public so callers can pass their own
	 * closed-day constraint.
	 */
	public static Date findBackwardNearestDate(Date date, DateField searchedDateField, Constraint closedDays, Constraint selectionConstraint, Db db) {
		return db.getAggregateBuilder(
				searchedDateField.getObjectType(),
				and(lesserThan(searchedDateField, date), closedDays, selectionConstraint))
				.getMaxQuery(searchedDateField).getUniqueValue();
	}

	/**
	 * Each step runs only when the previous one returned null, so this makes at most three
	 * queries. Every step takes the maximum below date, so a hit in the 31-day window equals what
	 * the unbounded query would return; the wider windows only change how many rows are scanned.
	 */
	private static Date getBackwardNearestDate(Date date, DateField searchedDateField, Constraint closedDays, Constraint selectionConstraint, Db db) {
		Date value = findBackwardNearestDateOnPeriod(date, NUMBER_OF_DAYS_ONE_MONTH, searchedDateField, closedDays, selectionConstraint, db);
		if (value == null) {
			value = findBackwardNearestDateOnPeriod(date, NUMBER_OF_DAYS_TWO_MONTHS, searchedDateField, closedDays, selectionConstraint, db);
			if (value == null) {
				value = findBackwardNearestDate(date, searchedDateField, closedDays, selectionConstraint, db);
			}
		}
		return value;
	}

	private static Date getForwardDateNoCascade(Date date, DateField searchedDateField, Constraint closedDays, Constraint selectionConstraint, Db db) {
		// With a 31-day step, a search from 15 January has 15 February as its upper bound.
		return findForwardNearestDateOnPeriod(date, NUMBER_OF_DAYS_ONE_MONTH, searchedDateField, closedDays, selectionConstraint, db);
	}

	private static Date findBackwardNearestDateOnPeriod(Date date, int numberOfDays, DateField searchedDateField, Constraint closedDays, Constraint selectionConstraint, Db db) {
		// Adding days through DAY_OF_MONTH rolls over month and year boundaries, using the default
		// time zone.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The window start is date minus numberOfDays; e.g. 31 days before 2 March gives 31
		// January as the lower bound.
		calendar.add(Calendar.DAY_OF_MONTH, -numberOfDays);

		return db.getAggregateBuilder(
				searchedDateField.getObjectType(),
				and(lesserThan(searchedDateField, date),
						greaterThan(searchedDateField, calendar.getTime()), closedDays, selectionConstraint))
				.getMaxQuery(searchedDateField).getUniqueValue();
	}

	private static Date findForwardNearestDateOnPeriod(Date date, int numberOfDays, DateField searchedDateField, Constraint closedDays, Constraint selectionConstraint, Db db) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, numberOfDays);

		// MIN picks the earliest matching date after date inside the window.
		return db.getAggregateBuilder(
				searchedDateField.getObjectType(),
				and(greaterThan(searchedDateField, date),
						lesserThan(searchedDateField, calendar.getTime()), closedDays, selectionConstraint))
				.getMinQuery(searchedDateField).getUniqueValue();
	}

}
