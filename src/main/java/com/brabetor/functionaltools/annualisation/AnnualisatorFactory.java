/*
 * Assembles IAnnualisator instances from a strategy, a day count convention and a context. The
 * default pairs GEOMETRIC with CONVENTION_GEOMETRIC. The total return variant splits periods at
 * one year. Below one year it uses a strategy and convention read from TotalReturnOptions; from
 * one year up it uses the geometric default.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.functionaltools.calculationoptions.TotalReturnOptions;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizedReturnMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TDayCountConventionType;

public class AnnualisatorFactory {

	public static IAnnualisator createDefault(AnnualisationContext context) {
		return create(AnnualisationStrategy.GEOMETRIC, DayCountConvention.CONVENTION_GEOMETRIC, context);
	}

	public static IAnnualisator create(AnnualisationStrategy strategy, DayCountConvention countConvention, AnnualisationContext context) {
		return new DefaultAnnualisator(strategy, countConvention, context);
	}

	public static IAnnualisator createTotalReturnAnnualisator(TotalReturnOptions totalReturnOptions, AnnualisationContext context) {
		IAnnualisator underOneYearAnnualisator = createFromTotalReturnOptions(totalReturnOptions, context);
		// The over-one-year side is always geometric, whatever the options say.
		return new AnnualisatorWithOneYearThreshold(underOneYearAnnualisator, create(AnnualisationStrategy.GEOMETRIC, DayCountConvention.CONVENTION_GEOMETRIC, context), context);
	}

	private static IAnnualisator createFromTotalReturnOptions(TotalReturnOptions totalReturnOptions, AnnualisationContext context) {
		AnnualisationStrategy annualisationStrategy = AnnualisationStrategy.GEOMETRIC;
		DayCountConvention dayCountConvention = DayCountConvention.CONVENTION_GEOMETRIC;
		Integer annualisedReturnMethodId = totalReturnOptions.getTotalReturnAnnualizedReturnMethod();
		// A null or unmatched method id is not equal to the arithmetic id, so it keeps the
		// geometric strategy and convention.
		boolean isArithmetic = TAnnualizedReturnMethodologyType.MO_ARITHMETIC.getId().equals(annualisedReturnMethodId);
		if (isArithmetic) {
			annualisationStrategy = AnnualisationStrategy.ARITHMETIC;
			Integer dayCountConventionId = totalReturnOptions.getTotalReturnDayCountConvention();
			// The day count option is read only on the arithmetic path. Only ACT/360 maps to
			// CONVENTION_ACTUAL_360; every other id, including null, falls back to
			// CONVENTION_30_360.
			if (TDayCountConventionType.MO_CONVENTION_ACT_360.getId().equals(dayCountConventionId)) {
				dayCountConvention = DayCountConvention.CONVENTION_ACTUAL_360;
			} else {
				dayCountConvention = DayCountConvention.CONVENTION_30_360;
			}
		}
		return create(annualisationStrategy, dayCountConvention, context);
	}

}
