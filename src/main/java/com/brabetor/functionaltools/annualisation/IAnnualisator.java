package com.brabetor.functionaltools.annualisation;

import java.util.Date;

/**
 * Interface définissant les méthodes d'annualisation et désannualisation propres à un DayCountConvention donné
 */
public interface IAnnualisator {

	/**
	 * Annualise value with arithmetic or geometric method depending on {@link AnnualisationStrategy}.
	 *
	 */
	AnnualisationResult annualiseValue(final double returnValue, final AnnualisationPeriod annualisationPeriod);

	/**
	 * Logarithmic annualisation with arithmetic or geometric method depending on {@link AnnualisationStrategy}.
	 *
	 */
	AnnualisationResult annualiseValueLogarithmic(final double returnValue, final AnnualisationPeriod annualisationPeriod);

	/**
	 * Deannualise value with arithmetic or geometric method depending on {@link AnnualisationStrategy}.
	 * Reverse operation of {@link #annualiseValue(double, AnnualisationPeriod)}.
	 */
	Double deannualiseValue(final double returnValue, final Date beginDate, final Date endDate, final Integer periodId, final int dayPeriodCount, final double annualCoeff);

	/**
	 * @return Day count convention used in this annualisator.
	 */
	DayCountConvention getDayCountConvention(AnnualisationPeriod annualisationPeriod);

	/**
	 * @return Context used by this annualisator.
	 */
	AnnualisationContext getContext();

	/**
	 * Transition methods.
	 */
	LegacyAnnualisator toLegacy();
}
