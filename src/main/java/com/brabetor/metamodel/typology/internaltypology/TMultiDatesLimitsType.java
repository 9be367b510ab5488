/*
 * Defines limits on how far a multi-date run may go, as a typology whose objects each carry a
 * LimiterFactory in the LIMITER_FACTORY blob field. A caller takes the factory from an object and
 * creates a Limiter once with the run's end date. It then calls accept for each date with the
 * count of dates already done. A limit is either unbounded, bounded below by the first day of the
 * end date's month, quarter or year, or bounded by a count of dates.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class TMultiDatesLimitsType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TMultiDatesLimits", 40);

	/** TMultiDatesLimits type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Decides whether a date is still inside the limit; the date-based limiters ignore the count,
	 * and the count-based one ignores the date.
	 */
	public static interface Limiter {

		boolean accept(Date currentDate, int datesDoneForMultiDate);
	}

	public static interface LimiterFactory {
		Limiter create(Date endDateForMultiDates);
	}

	static {
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}

	/**
	 * Declared before the MoTLimit constants because static fields initialise in source order and
	 * the MoTLimit constructor writes this field; with the constants moved above it, set would
	 * receive a null field.
	 */
	public static final BlobField<LimiterFactory> LIMITER_FACTORY = FieldFactory.init(builder,
			"limiterFactory", "LIMITER_FACTORY").asBlob(LimiterFactory.class);

	/**
	 * Ids of the ten limit objects; NO_LIMIT uses -1 and the rest run from 1 to 9.
	 */
	private static final int NO_LIMIT = -1;
	private static final int CURRENT_MONTH = 1;
	private static final int CURRENT_QUARTER = 2;
	private static final int CURRENT_YEAR = 3;
	private static final int ONE_DATE = 4;
	private static final int FIVE_DATES = 5;
	private static final int TEN_DATES = 6;
	private static final int TWENTY_DATES = 7;
	private static final int FIFTY_DATES = 8;
	private static final int HUNDRED_DATES = 9;

	/**
	 * Typology object that also stores its LimiterFactory, once the base constructor has set the
	 * id and external code.
	 */
	public static class MoTLimit extends MoTInternalTypology {

		public MoTLimit(final InternalTypologyTypeBuilder typeBuilder, final int id, final String extCode,
				final LimiterFactory limiterFactory) {
			super(typeBuilder, id, extCode);
			set(LIMITER_FACTORY, limiterFactory);
		}
	}

	private static class NoLimit implements LimiterFactory {

		@Override
		public Limiter create(final Date endDateForMultiDates) {
			// Ignores the end date and both arguments, so every date is accepted.
			return (currentDate, datesDoneForMultiDate) -> true;

		}
	}

	private static class DatesDone implements LimiterFactory {
		private final int maxDatesDone;

		private DatesDone(final int maxDatesDone) {
			this.maxDatesDone = maxDatesDone;
		}

		@Override
		public Limiter create(final Date endDateForMultiDates) {
			// Accepts while the count done is at most maxDatesDone: with MO_5_DATE a count of 5
			// passes and 6 fails; the end date is not used.
			return (currentDate, datesDoneForMultiDate) -> datesDoneForMultiDate <= maxDatesDone;
		}
	}

	private static class CurrentMonth implements LimiterFactory {

		@Override
		public Limiter create(final Date endDateForMultiDates) {
			return new Limiter() {
				// Computed once per limiter from the end date, so each accept only compares
				// currentDate against it.
				private final Date firstDayOfMonth = DateUtils
						.getFirstDayOfMonth(endDateForMultiDates);

				@Override
				public boolean accept(final Date currentDate, final int datesDoneForMultiDate) {
					return DateUtils.isAfterOrEquals(currentDate, firstDayOfMonth);
				}
			};
		}
	}

	private static class CurrentQuarter implements LimiterFactory {

		@Override
		public Limiter create(final Date endDateForMultiDates) {
			return new Limiter() {
				// Same scheme as CurrentMonth, with the date from getFirstDayOfCurrentQuarter as
				// the lower bound.
				private final Date firstDayOfQuarter = DateUtils
						.getFirstDayOfCurrentQuarter(endDateForMultiDates);

				@Override
				public boolean accept(final Date currentDate, final int datesDoneForMultiDate) {
					return DateUtils.isAfterOrEquals(currentDate, firstDayOfQuarter);
				}
			};
		}
	}

	private static class CurrentYear implements LimiterFactory {

		@Override
		public Limiter create(final Date endDateForMultiDates) {
			return new Limiter() {

				// As in the month and quarter limiters, this bound is computed once from the end
				// date when create runs.
				Date firstDayOfYear = DateUtils.getFirstDayOfCurrentYear(endDateForMultiDates);

				@Override
				public boolean accept(final Date currentDate, final int datesDoneForMultiDate) {
					return DateUtils.isAfterOrEquals(currentDate, firstDayOfYear);
				}
			};
		}
	}

	/** Limits for multi dates periods */
	public static final MoTLimit MO_NO_LIMIT = new MoTLimit(builder, NO_LIMIT, "noLimit",
			new NoLimit());
	public static final MoTLimit MO_CURRENT_MONTH = new MoTLimit(builder, CURRENT_MONTH,
			"currentMonth", new CurrentMonth());
	public static final MoTLimit MO_CURRENT_QUARTER = new MoTLimit(builder, CURRENT_QUARTER,
			"currentQuarter", new CurrentQuarter());
	public static final MoTLimit MO_CURRENT_YEAR = new MoTLimit(builder, CURRENT_YEAR,
			"currentYear", new CurrentYear());

	/**
	 * Count-based limits; each gets its own DatesDone instance holding its maximum.
	 */
	public static final MoTLimit MO_1_DATE = new MoTLimit(builder, ONE_DATE, "oneDate", new DatesDone(
			1));
	public static final MoTLimit MO_5_DATE = new MoTLimit(builder, FIVE_DATES, "fiveDates",
			new DatesDone(5));
	public static final MoTLimit MO_10_DATE = new MoTLimit(builder, TEN_DATES, "tenDates",
			new DatesDone(10));
	public static final MoTLimit MO_20_DATE = new MoTLimit(builder, TWENTY_DATES, "twentyDates",
			new DatesDone(20));
	public static final MoTLimit MO_50_DATE = new MoTLimit(builder, FIFTY_DATES, "fiftyDates",
			new DatesDone(50));
	public static final MoTLimit MO_100_DATE = new MoTLimit(builder, HUNDRED_DATES, "hundredDates",
			new DatesDone(100));

}
