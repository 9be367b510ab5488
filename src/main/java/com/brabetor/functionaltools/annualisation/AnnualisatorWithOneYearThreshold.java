/*
 * Each call reads the period's isPeriodUnder1Y flag and forwards the call unchanged to one of two
 * delegates. The methods that take raw dates first rebuild an AnnualisationPeriod through
 * AnnualisationPeriodFactory, with the one-year threshold determined against this instance's
 * context. getContext returns the context passed to the constructor, not either delegate's
 * context. The legacy view routes the day-count method the same way but computes the old geometric
 * formula directly.
 */
package com.brabetor.functionaltools.annualisation;

import java.util.Date;

/**
 * Delegates to one annualisator for periods under one year and to another one otherwise
 */
class AnnualisatorWithOneYearThreshold implements IAnnualisator {

	private final IAnnualisator underOneYearAnnualisator;
	private final IAnnualisator overOneYearAnnualisator;
	private final AnnualisationContext annualisationContext;
	/**
	 * Created once per instance as a non-static inner class, so it can reach both delegates.
	 */
	private final LegacyAnnualisator legacyAnnualisator;

	AnnualisatorWithOneYearThreshold(IAnnualisator underOneYearAnnualisator, IAnnualisator overOneYearAnnualisator, AnnualisationContext annualisationContext) {
		this.annualisationContext = annualisationContext;
		this.underOneYearAnnualisator = underOneYearAnnualisator;
		this.overOneYearAnnualisator = overOneYearAnnualisator;
		this.legacyAnnualisator = new DefaultLegacyAnnualisator();
	}

	@Override
	public AnnualisationResult annualiseValue(double returnValue, AnnualisationPeriod annualisationPeriod) {
		// Any period not flagged under one year, including an exactly one-year one if the flag is
		// false, goes to the over-one-year delegate.
		if (annualisationPeriod.isPeriodUnder1Y()) {
			return underOneYearAnnualisator.annualiseValue(returnValue, annualisationPeriod);
		} else {
			return overOneYearAnnualisator.annualiseValue(returnValue, annualisationPeriod);
		}
	}

	@Override
	public AnnualisationResult annualiseValueLogarithmic(double returnValue, AnnualisationPeriod annualisationPeriod) {
		if (annualisationPeriod.isPeriodUnder1Y()) {
			return underOneYearAnnualisator.annualiseValueLogarithmic(returnValue, annualisationPeriod);
		} else {
			return overOneYearAnnualisator.annualiseValueLogarithmic(returnValue, annualisationPeriod);
		}
	}

	@Override
	public Double deannualiseValue(double returnValue, Date beginDate, Date endDate, Integer periodId, int dayPeriodCount,
			double annualCoeff) {
		// Builds a fresh period on every call only to choose the delegate; the original arguments
		// are forwarded untouched.
		if (period(beginDate, endDate, periodId).isPeriodUnder1Y()) {
			return underOneYearAnnualisator.deannualiseValue(returnValue, beginDate, endDate, periodId, dayPeriodCount, annualCoeff);
		} else {
			return overOneYearAnnualisator.deannualiseValue(returnValue, beginDate, endDate, periodId, dayPeriodCount, annualCoeff);
		}
	}

	@Override
	public DayCountConvention getDayCountConvention(AnnualisationPeriod annualisationPeriod) {
		if (annualisationPeriod.isPeriodUnder1Y()) {
			return underOneYearAnnualisator.getDayCountConvention(annualisationPeriod);
		} else {
			return overOneYearAnnualisator.getDayCountConvention(annualisationPeriod);
		}
	}

	@Override
	public AnnualisationContext getContext() {
		return annualisationContext;
	}

	@Override
	public LegacyAnnualisator toLegacy() {
		return legacyAnnualisator;
	}

	private class DefaultLegacyAnnualisator implements LegacyAnnualisator {

		@Override
		public Double annualiseValueWithOldGeometricFormula(double returnValue, double annualCoeff) {
			// Does not delegate, so the under/over split has no effect on this method.
			return AnnualisationUtils.annualiseWithGeometricMethod(returnValue, annualCoeff);
		}

		@Override
		public Double annualiseValueWithDayPeriodCount(double returnValue, Date beginDate, Date endDate, Integer periodId, int dayPeriodCount, double annualCoeff) {
			if (period(beginDate, endDate, periodId).isPeriodUnder1Y()) {
				return underOneYearAnnualisator.toLegacy().annualiseValueWithDayPeriodCount(returnValue, beginDate, endDate, periodId, dayPeriodCount, annualCoeff);
			} else {
				return overOneYearAnnualisator.toLegacy().annualiseValueWithDayPeriodCount(returnValue, beginDate, endDate, periodId, dayPeriodCount, annualCoeff);
			}
		}
	}

	private AnnualisationPeriod period(Date beginDate, Date endDate, Integer periodId) {
		// The threshold is determined from this instance's context before get(), unlike
		// createPeriod, which skips that step.
		return AnnualisationPeriodFactory.builder(beginDate, endDate, periodId).determine1YThreshold(getContext()).get();
	}
}
