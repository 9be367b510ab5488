/*
 * Defines the maturity (tenor) typology: fourteen tenors from one day to twelve months, each an
 * internal object with an integer id and an external code such as "1M". The visit method sends an
 * id to exactly one MaturityVisitor callback. The private ShortMaturityValueVisitor uses that
 * dispatch to turn an id into a day count, and getShortMaturityValue divides the count by 365 to
 * give a year fraction. The two code-based lookups scan the type's initial objects by external
 * code, and getMaturityValueFromCode falls back to reading codes such as "5Y" as whole years.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.util.StringUtils;

public class TMaturityType {

	/**
	 * Single builder shared by INSTANCE, ID, EXT_CODE and every tenor object; being the first
	 * static field, it is initialised before any of them use it.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMaturity", 40);

	/** TMaturity type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * One callback per known tenor; visitUnknown receives every id outside 1 to 14, so each
	 * implementation decides there whether to fail or to use a default.
	 */
	public static interface MaturityVisitor {
		public void visitOneDay();

		public void visitOneWeek();

		public void visitOneMonth();

		public void visitTwoMonth();

		public void visitThreeMonth();

		public void visitFourMonth();

		public void visitFiveMonth();

		public void visitSixMonth();

		public void visitSevenMonth();

		public void visitEightMonth();

		public void visitNineMonth();

		public void visitTenMonth();

		public void visitElevenMonth();

		public void visitTwelveMonth();

		public void visitUnknown(int maturityId);
	}

	/**
	 * The tenor objects and the switch in visit both use these constants, so an object's ID always
	 * reaches the matching visitor callback; the ids run 1 to 14 in tenor order.
	 */
	private static final int ONE_DAY_ID = 1;
	private static final int ONE_WEEK_ID = 2;
	private static final int ONE_MONTH_ID = 3;
	private static final int TWO_MONTH_ID = 4;
	private static final int THREE_MONTH_ID = 5;
	private static final int FOUR_MONTH_ID = 6;
	private static final int FIVE_MONTH_ID = 7;
	private static final int SIX_MONTH_ID = 8;
	private static final int SEVEN_MONTH_ID = 9;
	private static final int EIGHT_MONTH_ID = 10;
	private static final int NINE_MONTH_ID = 11;
	private static final int TEN_MONTH_ID = 12;
	private static final int ELEVEN_MONTH_ID = 13;
	private static final int TWELVE_MONTH_ID = 14;

	static {
		// Runs before the tenor objects below are built, because static blocks and static fields
		// initialise in source order.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}

	/** One day tenor */
	public static final MoTInternalTypology MO_1D = new MoTInternalTypology(builder, ONE_DAY_ID, "1D");
	/** Ten month tenor */
	public static final MoTInternalTypology MO_10M = new MoTInternalTypology(builder, TEN_MONTH_ID, "10M");
	/** Twelve month tenor */
	public static final MoTInternalTypology MO_12M = new MoTInternalTypology(builder, TWELVE_MONTH_ID, "12M");

	// Remaining tenors are only registered in the typology
	static {
		// No field holds these objects, so tenors such as "1M" can only be reached by their id or
		// their external code.
		new MoTInternalTypology(builder, ONE_WEEK_ID, "1W");
		new MoTInternalTypology(builder, ONE_MONTH_ID, "1M");
		new MoTInternalTypology(builder, TWO_MONTH_ID, "2M");
		new MoTInternalTypology(builder, THREE_MONTH_ID, "3M");
		new MoTInternalTypology(builder, FOUR_MONTH_ID, "4M");
		new MoTInternalTypology(builder, FIVE_MONTH_ID, "5M");
		new MoTInternalTypology(builder, SIX_MONTH_ID, "6M");
		new MoTInternalTypology(builder, SEVEN_MONTH_ID, "7M");
		new MoTInternalTypology(builder, EIGHT_MONTH_ID, "8M");
		new MoTInternalTypology(builder, NINE_MONTH_ID, "9M");
		new MoTInternalTypology(builder, ELEVEN_MONTH_ID, "11M");
	}

	/**
	 * Visit the corresponding maturity id with the provided visitor
	 *
	 * @param maturityId
	 *            the maturity id
	 * @param visitor
	 *            the visitor
	 */
	public static void visit(final int maturityId, final MaturityVisitor visitor) {
		// Switch on the int id; any value without a case, including 0 and negatives, goes to
		// visitUnknown unchanged.
		switch (maturityId) {
		case ONE_DAY_ID:
			visitor.visitOneDay();
			break;
		case ONE_WEEK_ID:
			visitor.visitOneWeek();
			break;
		case ONE_MONTH_ID:
			visitor.visitOneMonth();
			break;
		case TWO_MONTH_ID:
			visitor.visitTwoMonth();
			break;
		case THREE_MONTH_ID:
			visitor.visitThreeMonth();
			break;
		case FOUR_MONTH_ID:
			visitor.visitFourMonth();
			break;
		case FIVE_MONTH_ID:
			visitor.visitFiveMonth();
			break;
		case SIX_MONTH_ID:
			visitor.visitSixMonth();
			break;
		case SEVEN_MONTH_ID:
			visitor.visitSevenMonth();
			break;
		case EIGHT_MONTH_ID:
			visitor.visitEightMonth();
			break;
		case NINE_MONTH_ID:
			visitor.visitNineMonth();
			break;
		case TEN_MONTH_ID:
			visitor.visitTenMonth();
			break;
		case ELEVEN_MONTH_ID:
			visitor.visitElevenMonth();
			break;
		case TWELVE_MONTH_ID:
			visitor.visitTwelveMonth();
			break;
		default:
			visitor.visitUnknown(maturityId);
			break;
		}

	}

	/**
	 * Divisor that turns ShortMaturityValueVisitor day counts into year fractions; twelve months
	 * gives 365 / 365 = 1.0.
	 */
	private static final double ONE_YEAR_DAY_COUNT_SHORT = 365d;

	/**
	 * Stateful visitor that stores the visited tenor's day count in maturityValue; n months gives
	 * n × 365 / 12 rounded to two decimals (3 months 91.25, 5 months 152.08), and one week is 365
	 * / 52 rounded, 7.02. getShortMaturityValue creates a new instance for each call, so the field
	 * never carries over between lookups.
	 */
	private static final class ShortMaturityValueVisitor implements MaturityVisitor {
		double maturityValue;

		@Override
		public void visitOneDay() {
			maturityValue = 1d;
		}

		@Override
		public void visitOneWeek() {
			maturityValue = 7.02d;
		}

		@Override
		public void visitOneMonth() {
			maturityValue = 30.42d;

		}

		@Override
		public void visitTwoMonth() {
			maturityValue = 60.83d;
		}

		@Override
		public void visitThreeMonth() {

			maturityValue = 91.25d;
		}

		@Override
		public void visitFourMonth() {

			maturityValue = 121.67d;
		}

		@Override
		public void visitFiveMonth() {
			maturityValue = 152.08d;
		}

		@Override
		public void visitSixMonth() {
			maturityValue = 182.5d;
		}

		@Override
		public void visitSevenMonth() {

			maturityValue = 212.92d;
		}

		@Override
		public void visitEightMonth() {

			maturityValue = 243.33d;
		}

		@Override
		public void visitNineMonth() {

			maturityValue = 273.75d;
		}

		@Override
		public void visitTenMonth() {

			maturityValue = 304.17d;
		}

		@Override
		public void visitElevenMonth() {

			maturityValue = 334.58d;
		}

		@Override
		public void visitTwelveMonth() {

			maturityValue = 365d;
		}

		@Override
		public void visitUnknown(final int maturityId) {
			// getShortMaturityValue relies on this throw to spot an unknown id; it catches the
			// exception and returns null.
			throw new InvalidCodeException("No short term maturity for value: " + maturityId);
		}

		private double getValue() {
			return maturityValue;
		}
	}

	/**
	 * Compute the maturity value, if the given integer is known within the maturity typology
	 *
	 * @param maturityId
	 *            the maturity id
	 * @return the maturity value
	 */
	public static Double getShortMaturityValue(final Integer maturityId) {
		if (maturityId == null) {
			return null;
		}
		final ShortMaturityValueVisitor valueVisitor = new ShortMaturityValueVisitor();
		// Any exception from the visit, including the InvalidCodeException from visitUnknown,
		// yields null instead of propagating.
		try {
			visit(maturityId, valueVisitor);
		} catch (final Exception e) {
			return null;
		}
		// Day count divided by 365: id 3 ("1M") gives 30.42 / 365 ≈ 0.0833, and id 14 gives 1.0.
		return valueVisitor.getValue() / ONE_YEAR_DAY_COUNT_SHORT;

	}

	/**
	 * Find the maturity id associated to a maturity code
	 *
	 * @param maturityCode
	 *            the maturity code
	 * @return the maturity id, or null if not found
	 */
	public static Integer getMaturityIdFromCode(final String maturityCode) {
		// Linear scan of the type's initial objects comparing external codes with
		// StringUtils.equals; the first match wins, and no match returns null.
		for (final ManagedObject mo : INSTANCE.getInitialMos()) {
			if (StringUtils.equals(maturityCode, mo.get(EXT_CODE))) {
				return mo.get(ID);
			}
		}
		return null;
	}

	/**
	 * Compute the value of a maturity code; codes outside the typology are read as a number of years
	 *
	 * @param maturityCode
	 *            the maturity code
	 * @return the maturity value, or null if maturity is unknown
	 */
	public static Double getMaturityValueFromCode(final String maturityCode) {
		for (final ManagedObject mo : INSTANCE.getInitialMos()) {
			if (StringUtils.equals(maturityCode, mo.get(EXT_CODE))) {
				// A code found in the typology is valued as a year fraction through its id; "6M"
				// gives 182.5 / 365 = 0.5.
				return getShortMaturityValue(mo.get(ID));
			}
		}
		// Codes outside the typology have every "Y" removed and are parsed as an integer count of
		// years: "5Y" gives 5.0, while "18M" and "2.5Y" fail to parse and return null.
		try {
			final Integer maturityValue = Integer.valueOf(maturityCode.replaceAll("Y", ""));
			return Double.valueOf(maturityValue.doubleValue());
		} catch (final NumberFormatException e) {
			return null;
		}
	}
}
