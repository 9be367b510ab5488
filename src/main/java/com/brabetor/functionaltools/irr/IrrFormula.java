package com.brabetor.functionaltools.irr;

import com.brabetor.core.message.Message;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.annualisation.AnnualisationContext;
import com.brabetor.functionaltools.annualisation.AnnualisationPeriodFactory;
import com.brabetor.functionaltools.annualisation.AnnualisationResult;
import com.brabetor.functionaltools.annualisation.AnnualisationStrategy;
import com.brabetor.functionaltools.annualisation.AnnualisatorFactory;
import com.brabetor.functionaltools.annualisation.DayCountConvention;
import com.brabetor.functionaltools.annualisation.IAnnualisator;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.Optional;

public class IrrFormula {
	/*
Calcul de l'IRR d'un tableau par sujet de cash flow par dichotomie
*/
	//précision de la dichotomie
	public static final double PRECISION = 1e-7;
	/**
	 * Step of the coarse scan. A sign change between two points 0.05 apart starts the bisection;
	 * two roots inside one step cancel out and are missed.
	 */
	private static final double STEP = 0.05;
	//answer to return when the irr could not be calculated
	private static final double NOT_CALCULATED = -2;
	//delta ajouté au denominateur lorsqu'il est egal a zero pour eviter
	//une division par zero
	private static final double DELTA_TO_AVOID_A_DIVISION_BY_0 = 0.0001;
	//précision sur le calcul de VAL : si abs(VAL) < ZERO, alors VAL = 0 et l'IRR est trouvé
	public static final double ZERO = 1e-6;
	/**
	 * A shared sentinel whose dayPeriodCount of -1 makes isFound() false. It is returned for all
	 * failures, so it must never be mutated.
	 */
	private static final IrrResult IRR_NOT_CALCULATED = new IrrResult();

	public static IrrResult compute(final double[] cashFlows, final double[] t,
									 final int dayPeriodCount, final TechnicalMessageHandler messageHandler,
									 final ParamManager paramManager) {
		// si tous les cashflows sont nuls, l'irr n'est pas calculé
		boolean allZero = true;
		// When every flow is zero the NPV is zero for any rate, so no meaningful IRR exists and
		// the search is skipped.
		for (double cashFlow : cashFlows) {
			if (cashFlow != 0) {
				allZero = false;
				break;
			}
		}
		IrrResult result;
		if (allZero) {
			result = IRR_NOT_CALCULATED;
			messageHandler.log(Message.warning("msg.externalPerf.failToComputeIRR.allZeros"));
		} else {
			IRRRange irrRange = new IRRRange(paramManager);
			IRRRange.Range firstSearchRange = irrRange.findFirstSearchRange();
			// Searches the first range, then the second one only when nothing was found. The
			// warning is logged only after both searches fail.
			result = computeInRange(firstSearchRange, cashFlows, t, dayPeriodCount);
			if (!result.isFound()) {
				// si on a une deuxième plage de recherche possible, on cherche
				Optional<IRRRange.Range> optionalSecondSearchRange = irrRange.findSecondSearchRange();
				if (optionalSecondSearchRange.isPresent()) {
					// on cherche
					IRRRange.Range secondSearchRange = optionalSecondSearchRange.get();
					result = computeInRange(secondSearchRange, cashFlows, t, dayPeriodCount);
				}
				if (!result.isFound()) {
					//si toujours pas trouvé l'irr, on logue l'échec de la recherche
					messageHandler.log(
							Message.warning("msg.externalPerf.failToComputeIRR")
									.set("RATE", DoubleUtils.toString(IRRRange.MAX_IRR, 4))
									.set("STEP", DoubleUtils.toString(STEP, 4))
									.set("RESULT", DoubleUtils.toString(computeVAL(IRRRange.MAX_IRR, cashFlows, t), 4))

					);
				}
			}
		}
		return result;
	}

	/**
	 * Lance la recherche de l'IRR à partir de l'intervalle de recherche lu en paramètre : parcours par pas,
	 * puis dichotomie dès qu'un changement de signe de la VAL est détecté.
	 * Retourne l'IrrResult contenant le résultat de la recherche
	 *
	 * @param range          l'intervalle de recherche
	 * @param cashFlows      les cash flows (tableau de réels)
	 * @param t              les valeurs t (tableau de réels validé par le caller de cette méthode
	 * @param dayPeriodCount le nombre de jours exprimant la durée de la période sur laquelle s'applique le cf
	 * @return l'IrrResult tel que :
	 * - si result.isFound() est faux alors la recherche de l'IRR n'a pas abouti dans cette plage de valeurs
	 * - sinon result.annualizedIrr vaut l'irr trouvée
	 */
	private static IrrResult computeInRange(final IRRRange.Range range, final double[] cashFlows, final double[] t,
											final int dayPeriodCount) {
		double borneInf = range.getLower();
		// The first probe is one STEP from the lower bound, in the direction of the range.
		double borneSup = range.next(range.getLower(), STEP);
		// VAL au borneInf
		double result = computeVAL(borneInf, cashFlows, t);
		// If the lower bound is already a root (|NPV| < ZERO), it is returned without scanning.
		if (Math.abs(result) < ZERO) {
			return new IrrResult(borneInf, dayPeriodCount);
		}
		// Recherche par pas
		while (range.isIncluded(borneSup)) {
			double previousResult = result;
			result = computeVAL(borneSup, cashFlows, t);
			if (Math.abs(result) < ZERO) {
				// on est très proche du résultat recherché
				return new IrrResult(borneSup, dayPeriodCount);
			}
			// A sign change from negative to positive or from positive to negative starts
			// bisection. The bounds are passed so that the first argument is the side with NPV <=
			// 0.
			if (result > 0) {
				if (previousResult < 0) {
					// le zéro se trouve entre ces deux VAL => on lance la dichotomie
					return computeDichotomy(borneInf, borneSup, cashFlows, t, dayPeriodCount);
				}
			} else if (previousResult > 0) {
				// le zéro se trouve entre ces deux VAL => on lance la dichotomie
				return computeDichotomy(borneSup, borneInf, cashFlows, t, dayPeriodCount);
			}
			borneInf = borneSup;
			borneSup = range.next(borneSup, STEP);
		}
		// Reached when the scan leaves the range without any sign change or near-zero NPV.
		return IRR_NOT_CALCULATED;
	}

	/**
	 * Méthode de dichotomie pour déterminer le 0 de CF
	 *
	 * @return  l'IrrResult obtenu
	 */
	private static IrrResult computeDichotomy(double borneInf, double borneSup, double[] cfs, double[] t,
											  int dayPeriodCount) {
		double x = NOT_CALCULATED;
		// Bisection that keeps borneSup on the positive-NPV side and narrows until the bounds
		// differ by at most PRECISION. Example: a gap of 0.05 needs about 19 halvings. If the loop
		// never runs, x stays at -2.
		while (Math.abs(borneInf - borneSup) > PRECISION) {
			x = (borneInf + borneSup) / 2;
			double val = computeVAL(x, cfs, t);
			if (val > 0) {
				borneSup = x;
			} else {
				borneInf = x;
			}
		}
		return new IrrResult(x, dayPeriodCount);
	}

	/**
	 * Returns the negated NPV: -Σ cf_i/(1+x)^t_i. Example: flows {-100, 110} with t {0, 1} give 0
	 * at x = 0.1. t must be as long as cashFlows.
	 */
	private static double computeVAL(double x, double[] cashFlows, double[] t) {
		double fx = 0d;
		for (int i = 0; i < cashFlows.length; i++) {
			double rate = (1 + x);
			// rate ne peut pas être nul
			rate = (rate == 0) ? rate + DELTA_TO_AVOID_A_DIVISION_BY_0 : rate;
			fx -= cashFlows[i] / Math.pow(rate, t[i]);
		}
		return fx;
	}

	public static AnnualisationResult annualise(final double notAnnualised, final Date realBeginDate, final Date realEndDate) {
		// Geometric annualisation with the Actual/365 convention, the same one used to
		// de-annualise in IrrResult.
		IAnnualisator annualisator = AnnualisatorFactory.create(AnnualisationStrategy.GEOMETRIC, DayCountConvention.CONVENTION_ACTUAL_365, AnnualisationContext.init());
		return annualisator.annualiseValue(notAnnualised, AnnualisationPeriodFactory.createPeriod(realBeginDate, realEndDate, null));
	}

	/**
	 * Classe encapsulant le résultat du calcul de l'IRR d'une période annualisée donnée
	 */
	public static class IrrResult {
		/**
		 * A dayPeriodCount of -1 marks "not found"; isFound() requires a value > 0.
		 */
		private int dayPeriodCount = -1;
		private Double annualizedIrr = null;
		// calculée au besoin
		private Double unannualizedIrr = null;

		/**
		 * IrrResult vide
		 */
		private IrrResult() {
		}


		/**
		 * Instanciation d'un resultat d'irr
		 *
		 * @param annualizedIrr  value found by the IRR algo
		 * @param dayPeriodCount le nombre de jours de la période correspondante
		 */
		public IrrResult(double annualizedIrr, int dayPeriodCount) {
			this.dayPeriodCount = dayPeriodCount;
			//traitement standard des valeurs trop proches de 0
			if (DoubleUtils.getDouble(DoubleUtils.abs(annualizedIrr)) < ZERO) {
				this.annualizedIrr = 0.0;
			} else {
				this.annualizedIrr = annualizedIrr;
			}
		}

		public Double getAnnualizedIrr() {
			return annualizedIrr;
		}

		public Double getUnannualizedIrr() {
			// Computed lazily on first access and cached. Stays null when the result was not
			// found.
			if (isFound() && unannualizedIrr == null) {
				unannualizedIrr = AnnualisationStrategy.GEOMETRIC.deannualise(annualizedIrr, dayPeriodCount,
						DayCountConvention.CONVENTION_ACTUAL_365).doubleValue();
			}
			return unannualizedIrr;
		}

		public boolean isFound() {
			// A result built with dayPeriodCount <= 0 counts as not found even when it carries an
			// IRR value.
			return dayPeriodCount > 0;
		}
	}
}
