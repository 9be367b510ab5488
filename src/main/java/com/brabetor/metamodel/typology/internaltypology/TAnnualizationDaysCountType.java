/*
 * Declares the day-count typology for annualisation, with five entries, ordered by ID. A caller
 * passes an id and a Visitor to visit, which dispatches to exactly one visit method.
 * DaysCountVisitor is the built-in Visitor. It holds a begin and end date, and the chosen visit
 * method fills in the day count between them and the year length. Read its two getters only after
 * visit has run.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class TAnnualizationDaysCountType {


	/**
	 * The 40 is passed through to InternalTypologyTypeBuilder unexplained; the sibling typologies
	 * use the same value or omit it.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TAnnualizationDaysCount", 40);
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	static {
		// Registering an ID-based comparator makes entries of this type sort by their numeric id,
		// 1 through 5.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(
				ID));
	}

	/**
	 * These private ids are the only values that visit accepts; a null id is treated as 1.
	 */
	private static final int DAYS_COUNT_360_ID = 1;
	private static final int DAYS_COUNT_365_ID = 2;
	private static final int DAYS_COUNT_252_ID = 3;
	private static final int DAYS_COUNT8_30_ON_360_ID = 4;
	private static final int DAYS_COUNT8_30_ON_365_ID = 5;

	public static final MoTInternalTypology DAYS_COUNT_360_MO = new MoTInternalTypology(
			builder, DAYS_COUNT_360_ID, "daysCount360");
	public static final MoTInternalTypology DAYS_COUNT_365_MO = new MoTInternalTypology(
			builder, DAYS_COUNT_365_ID, "daysCount365");
	public static final MoTInternalTypology DAYS_COUNT_252_MO = new MoTInternalTypology(
			builder, DAYS_COUNT_252_ID, "daysCount252");
	public static final MoTInternalTypology DAYS_COUNT_30_ON_360_MO = new MoTInternalTypology(
			builder, DAYS_COUNT8_30_ON_360_ID, "daysCount30on360");
	public static final MoTInternalTypology DAYS_COUNT_30_ON_365_MO = new MoTInternalTypology(
			builder, DAYS_COUNT8_30_ON_365_ID, "daysCount30on365");



	/**
	 * Visitor for the days count techniques.
	 */
	public static interface Visitor {
		void  visit360();
		void  visit365();
		void  visit252();
		void  visit30on360();
		void  visit30on365();
	}

	/**
	 * Until a visit method runs, getDaysCount returns 0 and getNumberOfDaysOfOneYear returns 360.
	 * Each visit method overwrites both values, so reusing one instance keeps only the last visit.
	 */
	public static class DaysCountVisitor implements Visitor {
		private final Date beginDate;
		private final Date endDate;
		private double daysCount = 0;
		private double numberOfDaysOfOneYear = 360;

		private static final int NUMBER_OF_DAY_PER_MONTH_30 = 30;

		public DaysCountVisitor(Date beginDate, Date endDate) {
			this.beginDate = beginDate;
			this.endDate = endDate;
		}

		public void  visit360() {
			this.numberOfDaysOfOneYear = 360;
			this.daysCount = DateUtils.daysBetween(beginDate, endDate);
		}

		public void  visit365() {
			this.numberOfDaysOfOneYear = 365;
			this.daysCount = DateUtils.daysBetween(beginDate, endDate);
		}

		public void  visit252() {
			this.numberOfDaysOfOneYear = 252;
			this.daysCount = DateUtils.daysBetween(beginDate, endDate);
		}

		/**
		 * The 30-day variants count days with a fixed month length of 30 instead of calendar days.
		 * The two variants differ only in the year length they record.
		 */
		public void  visit30on360() {
			this.numberOfDaysOfOneYear = 360;
			this.daysCount = DateUtils.daysInDoubleBetweenWithFixMonthsDay(
					beginDate, endDate, NUMBER_OF_DAY_PER_MONTH_30);
		}

		public void  visit30on365() {
			this.numberOfDaysOfOneYear = 365;
			this.daysCount = DateUtils.daysInDoubleBetweenWithFixMonthsDay(
					beginDate, endDate, NUMBER_OF_DAY_PER_MONTH_30);
		}

		public double getDaysCount() {
			return daysCount;
		}

		public double getNumberOfDaysOfOneYear() {
			return numberOfDaysOfOneYear;
		}
	}

	/**
	 * Visit the given days count; a null id is handled as the 360 days count.
	 */
	public static void  visit(Integer annualizationDayCountId,
			Visitor visitor) {
		// With a null id, dispatch falls back to visit360, so DaysCountVisitor then reports a
		// 360-day year.
		if (annualizationDayCountId == null) {
			annualizationDayCountId = DAYS_COUNT_360_ID;
		}

		switch (annualizationDayCountId) {
		case DAYS_COUNT_360_ID:
			visitor.visit360();
			break;
		case DAYS_COUNT_365_ID:
			visitor.visit365();
			break;
		case DAYS_COUNT_252_ID:
			visitor.visit252();
			break;
		case DAYS_COUNT8_30_ON_360_ID:
			visitor.visit30on360();
			break;
		case DAYS_COUNT8_30_ON_365_ID:
			visitor.visit30on365();
			break;
		// Any id outside 1 to 5, such as 6, raises InvalidCodeException instead of picking a
		// default.
		default:
			throw new InvalidCodeException("Annualization day count id = "
					+ annualizationDayCountId + " is not managed");
		}

	}

	
}
