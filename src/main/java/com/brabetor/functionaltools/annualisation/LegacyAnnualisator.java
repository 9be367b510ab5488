package com.brabetor.functionaltools.annualisation;

import java.util.Date;

/**
 * Interface for annualisation methods and support of temporary legacy behaviour
 * Interface required for legacy logic already outlined using dates param vs {@link AnnualisationPeriod}
 */
public interface LegacyAnnualisator {

	/**
	 * Annualisation.
	 *
	 * @param value     Value to annualise.
	 * @param annualCoeff Diviseur, potentialy annualisationBasis then constant value with geometric method
	 * @return Annualised return.
	 * @see DayCountConvention
	 */
	Double annualiseValueWithOldGeometricFormula(final double value, final double annualCoeff);

	/**
	 * Annualisation depending on the strategy and DayCountConvention. 2 cases supported :
	 * 	- Arithmetic : uses dayPeriodCount and the day count convention
	 *  - Geometric : uses annualCoeff
	 * @param value Value to annualise.
	 * @param beginDate begin date of the period.
	 * @param endDate end date of the period.
	 * @param periodId id of the period.
	 * @param dayPeriodCount days count of the period.
	 * @param annualCoeff Diviseur, potentialy annualisationBasis then constant value with geometric method
	 * @return Annualised return, or null when both dates are equal.
	 */
	Double annualiseValueWithDayPeriodCount(final double value,
		final Date beginDate,
		final Date endDate,
		final Integer periodId,
		final int dayPeriodCount,
		final double annualCoeff);

}
