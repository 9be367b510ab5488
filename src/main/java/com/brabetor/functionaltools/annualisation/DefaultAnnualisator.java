/*
 * Annualises and deannualises returns with one strategy, day count convention and context fixed at
 * construction. Both annualise methods return null for a period whose begin and end dates are
 * equal and otherwise hand the strategy all three settings. Deannualisation runs the arithmetic
 * rule, or the geometric formula with the inverse coefficient. toLegacy wraps the same three
 * fields in an adapter for callers that pass raw dates instead of an AnnualisationPeriod.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;

/**
 * Access to annualisation methods of {@link AnnualisationUtils} using context.
 */
class DefaultAnnualisator implements IAnnualisator {

	/**
	 * Set once in the constructor and read by both this class and the anonymous legacy adapter,
	 * which captures this instance.
	 */
	private final DayCountConvention dayCountConvention;
	private final AnnualisationStrategy annualisationStrategy;
	private final AnnualisationContext annualisationContext;

	DefaultAnnualisator(final AnnualisationStrategy annualisationStrategy,
						final DayCountConvention dayCountConvention,
						final AnnualisationContext annualisationContext) {
		this.annualisationStrategy = annualisationStrategy;
		this.dayCountConvention = dayCountConvention;
		this.annualisationContext = annualisationContext;
	}

	@Override
	public AnnualisationResult annualiseValue(final double returnValue,
											  final AnnualisationPeriod annualisationPeriod) {
		final Date beginDate = annualisationPeriod.getBeginDate();
		final Date endDate = annualisationPeriod.getEndDate();
		// A zero-length period yields null rather than a result, so callers must null-check the
		// returned value.
		if (DateUtils.equals(beginDate, endDate)) {
			return null;
		}
		return annualisationStrategy.annualise(
			returnValue, annualisationPeriod, dayCountConvention, annualisationContext
		);
	}

	@Override
	public AnnualisationResult annualiseValueLogarithmic(final double returnValue,
														 final AnnualisationPeriod annualisationPeriod) {
		final Date beginDate = annualisationPeriod.getBeginDate();
		final Date endDate = annualisationPeriod.getEndDate();
		if (DateUtils.equals(beginDate, endDate)) {
			return null;
		}
		return annualisationStrategy.annualiseLogarithmic(
			returnValue, annualisationPeriod, dayCountConvention, annualisationContext
		);
	}

	@Override
	public Double deannualiseValue(final double returnValue,
									final Date beginDate,
									final Date endDate,
									final Integer periodId,
									final int dayPeriodCount,
									final double annualCoeff) {
		// Only the ARITHMETIC strategy takes this branch; any other strategy falls to the
		// geometric formula. For example, an annualCoeff of 4 gives the geometric method a
		// coefficient of 0.25.
		if (annualisationStrategy.equals(AnnualisationStrategy.ARITHMETIC)) {
			return AnnualisationStrategy.ARITHMETIC.deannualise(
				returnValue, dayPeriodCount, dayCountConvention
			);
		} else {
			// Geometric deannualisation uses the inverse coefficient
			return AnnualisationUtils.annualiseWithGeometricMethod(
				returnValue,
				DoubleUtils.getDouble(DoubleUtils.divide(1.0, annualCoeff))
			);
		}
	}

	@Override
	public DayCountConvention getDayCountConvention(AnnualisationPeriod annualisationPeriod) {
		// The period argument is not consulted; every period gets the convention given at
		// construction.
		return dayCountConvention;
	}

	@Override
	public AnnualisationContext getContext() {
		return annualisationContext;
	}

	@Override
	public LegacyAnnualisator toLegacy() {
		return new LegacyAnnualisator() {
			@Override
			public Double annualiseValueWithOldGeometricFormula(final double returnValue, final double annualCoeff) {
				return AnnualisationUtils.annualiseWithGeometricMethod(
					returnValue, annualCoeff
				);
			}

			@Override
			public Double annualiseValueWithDayPeriodCount(final double returnValue,
															final Date beginDate,
															final Date endDate,
															final Integer periodId,
															final int dayPeriodCount,
															final double annualCoeff) {
				// Same zero-length guard as annualiseValue, so equal dates return null before any
				// strategy runs.
				if (DateUtils.equals(beginDate, endDate)) {
					return null;
				}
				// Arithmetic uses the day count and the context's period finder, while other
				// strategies apply annualCoeff directly, unlike deannualiseValue, which inverts
				// it.
				if (annualisationStrategy.equals(AnnualisationStrategy.ARITHMETIC)) {
					return AnnualisationStrategy.ARITHMETIC.annualise(
						returnValue,
						dayPeriodCount,
						dayCountConvention,
						annualisationContext.getPeriodMoFinder()
					);
				}
				return AnnualisationUtils.annualiseWithGeometricMethod(
					returnValue, annualCoeff
				);
			}
		};
	};
}
