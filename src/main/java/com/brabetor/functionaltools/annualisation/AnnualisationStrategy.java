/*
 * Two shared, stateless strategies that turn a period return into an annualised one. For a period,
 * both first ask the DayCountConvention for coefficients and then apply their own formula.
 * GEOMETRIC compounds, giving (1 + perf) raised to the coefficient, minus one. ARITHMETIC scales,
 * giving perf times the coefficient. The deannualise methods undo these formulas from a plain day
 * count. GEOMETRIC refuses the deprecated day-count annualise.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.util.CalculationPeriodFactory;

public interface AnnualisationStrategy {

	/*
	 * Notes :
	 *
	 * Each strategy is stateless, so it is thread-safe
	 */

	AnnualisationStrategy GEOMETRIC = new AnnualisationStrategy() {

		@Override
		public AnnualisationResult annualise(double perf, AnnualisationPeriod annualisationPeriod, DayCountConvention convention, AnnualisationContext annualisationContext) {
			// Example: perf 0.21 with coefficient 0.5 gives 1.21^0.5 - 1 = 0.10.
			AnnualisationCoefficients computedCoef = convention.computeCoef(annualisationPeriod, annualisationContext);
			return new AnnualisationResult(computedCoef,
					AnnualisationUtils.annualiseWithGeometricMethod(perf, computedCoef.getCoefficient()));
		}

		@Override
		public Double annualise(double perf, int dayPeriodCount, DayCountConvention convention, CalculationPeriodFactory.PeriodMoFinder periodMoFinder) {
			// Always throws for the geometric strategy, whatever the inputs.
			throw new InvalidCodeException("Annualisation with day period count is not allowed in geometric");
		}

		@Override
		public AnnualisationResult annualiseLogarithmic(double perf, AnnualisationPeriod annualisationPeriod, DayCountConvention convention, AnnualisationContext annualisationContext) {
			AnnualisationCoefficients coef = convention.computeCoef(annualisationPeriod, annualisationContext);

			// Multiplies the log return by the coefficient. A perf of -1 gives log(0), which is
			// negative infinity, and a perf below -1 gives NaN.
			return new AnnualisationResult(coef, Math.log(perf + 1) * coef.getCoefficient());

		}

		@Override
		public Double deannualise(double perf, int dayPeriodCount, DayCountConvention convention) {
			// The geometric convention yields 365 / days; for 730 days that is 0.5.
			double annualCoeff = convention.computeCoef(dayPeriodCount);
			// Raising to 1 / coefficient inverts annualisation: 730 days gives an exponent of 2,
			// so 0.10 becomes 1.1^2 - 1 = 0.21.
			return AnnualisationUtils.annualiseWithGeometricMethod(perf, DoubleUtils.getDouble(DoubleUtils.divide(1, annualCoeff)));
		}
	};

	AnnualisationStrategy ARITHMETIC = new AnnualisationStrategy() {

		@Override
		public AnnualisationResult annualise(double perf, AnnualisationPeriod annualisationPeriod, DayCountConvention convention, AnnualisationContext annualisationContext) {
			AnnualisationCoefficients computedCoef = convention.computeCoef(annualisationPeriod, annualisationContext);
			return new AnnualisationResult(computedCoef,
					DoubleUtils.multiply(perf, computedCoef.getCoefficient()));
		}

		@Override
		public Double annualise(double perf, int dayPeriodCount, DayCountConvention convention, CalculationPeriodFactory.PeriodMoFinder periodMoFinder) {
			// Example: 90 days under ACT/360 gives a coefficient of 4, so 0.02 becomes 0.08.
			return DoubleUtils.multiply(perf, convention.computeCoef(dayPeriodCount));
		}

		@Override
		public AnnualisationResult annualiseLogarithmic(double perf, AnnualisationPeriod annualisationPeriod, DayCountConvention convention, AnnualisationContext annualisationContext) {
			// Reuses the linear annualise, so the coefficients returned are the same ones.
			AnnualisationResult annualised = annualise(perf, annualisationPeriod, convention, annualisationContext);

			// Takes the log of the already scaled return, ln(1 + perf * coef): 0.02 with
			// coefficient 4 gives ln(1.08).
			return new AnnualisationResult(annualised.getCoefficients(), Math.log(DoubleUtils.sum(1.0, annualised.getResult())));
		}

		@Override
		public Double deannualise(double perf, int dayPeriodCount, DayCountConvention convention) {
			// Divides by the same coefficient the day-count annualise multiplies by: 0.08 over 90
			// days ACT/360 gives 0.02.
			return DoubleUtils.divide(perf, convention.computeCoef(dayPeriodCount));
		}
	};

	AnnualisationResult annualise(double perf, AnnualisationPeriod annualisationPeriod, DayCountConvention convention, AnnualisationContext annualisationContext);

	@Deprecated
	Double annualise(double perf, int dayPeriodCount, DayCountConvention convention, CalculationPeriodFactory.PeriodMoFinder periodMoFinder);

	AnnualisationResult annualiseLogarithmic(double perf, AnnualisationPeriod annualisationPeriod, DayCountConvention convention, AnnualisationContext annualisationContext);

	Double deannualise(double perf, int dayPeriodCount, DayCountConvention convention);
}
