/*
 * Holds the settings shared by annualisation: a period lookup, a weekend-exclusion flag and the
 * ids of periods treated as partial. AnnualisationPeriodBuilder reads the partial ids to shorten
 * the one-year test and to count ignored months.
 */
package com.brabetor.functionaltools.annualisation;

import com.brabetor.functionaltools.util.CalculationPeriodFactory.PeriodMoFinder;

import java.util.Collections;
import java.util.Set;

/**
 * Contexte d'annualisation utilisé pour déterminer si une période est inférieure à 1 Y.
 * @see AnnualisationPeriodBuilder
 */
public class AnnualisationContext {

	private final PeriodMoFinder periodMoFinder;
	private final boolean excludesWeekend;
	private final Set<Integer> partialPeriods;

	/**
	 * Default context: the NULL period finder, weekends not excluded and no partial periods.
	 */
	public static AnnualisationContext init() {
		return new AnnualisationContext(PeriodMoFinder.NULL, false, Collections.emptySet());
	}

	public static AnnualisationContext init(PeriodMoFinder periodMoFinder, boolean excludesWeekend) {
		return new AnnualisationContext(periodMoFinder, excludesWeekend, Collections.emptySet());
	}

	public static AnnualisationContext initWithPartialPeriods(PeriodMoFinder periodMoFinder, boolean excludesWeekend, Set<Integer> partialPeriods) {
		return new AnnualisationContext(periodMoFinder, excludesWeekend, partialPeriods);
	}

	private AnnualisationContext(PeriodMoFinder periodMoFinder, boolean excludesWeekend, Set<Integer> partialPeriods) {
		this.periodMoFinder = periodMoFinder;
		this.excludesWeekend = excludesWeekend;
		// The set is wrapped read-only, so nothing can change it through this context; passing a
		// null set fails here.
		this.partialPeriods = Collections.unmodifiableSet(partialPeriods);
	}

	public PeriodMoFinder getPeriodMoFinder() {
		return periodMoFinder;
	}

	public boolean isExcludesWeekend() {
		return excludesWeekend;
	}

	public boolean isPartialPeriod(Integer periodId) {
		return partialPeriods.contains(periodId);
	}

	/**
	 * Delegates to the lookup by the period's id.
	 */
	public boolean isPartialPeriod(AnnualisationPeriod annualisationPeriod) {
		return isPartialPeriod(annualisationPeriod.getPeriodId());
	}
}
