package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.List;

/**
 * Calculation filter for 2 kind of query : statistics or market data.
 *
 */
public class CalculPeriodFilter {

	/**
	 * The following levels is associated with all calculation period
	 */

	protected static final int ERROR_LEVEL = -1;
	/**
	 * The client levels are separate values, so isClient can tell them apart from the built-in
	 * levels while the external-performance and indicator checks accept both.
	 */
	protected static final int EXTERNAL_PERF_LEVEL = 1;
	protected static final int INDICATOR_LEVEL = 2;
	protected static final int CLIENT_EXTERNAL_PERF_LEVEL = 3;
	protected static final int CLIENT_INDICATOR_LEVEL = 4;

	/**
	 * One visitor is shared and its level is overwritten on each call, so a filter must not be
	 * used by two threads at once.
	 */
	private final CalculPeriodVisitor calculPeriodVisitor;

	/**
	 * Each factory picks the visitor subclass that decides which periods are acceptable; the list
	 * of frequency objects is used only for ids outside the built-in kinds.
	 */
	public static CalculPeriodFilter initialise(List<ManagedObject> frequencyMos) {
		return new CalculPeriodFilter(new CalculPeriodVisitor(frequencyMos));
	}

	public static CalculPeriodFilter initialiseForFua(List<ManagedObject> frequencyMos) {
		return new CalculPeriodFilter(new FundUniverseAnalysisCalculPeriodVisitor(frequencyMos));
	}

	public static CalculPeriodFilter initialiseWithoutLifePeriod(List<ManagedObject> frequencyMos) {
		return new CalculPeriodFilter(new NoLifePeriodCalculPeriodVisitor(frequencyMos));
	}

	public static CalculPeriodFilter initialiseForPartialPeriod(List<ManagedObject> frequencyMos) {
		return new CalculPeriodFilter(new PartialPeriodCalculPeriodVisitor(frequencyMos));
	}

	private CalculPeriodFilter(CalculPeriodVisitor calculPeriodVisitor) {
		this.calculPeriodVisitor = calculPeriodVisitor;
	}

	/**
	 * Tells whether the period is only acceptable for external performance calculation.
	 * @param periodId the calculation period id
	 * @return true if the period is acceptable for external performance, false otherwise
	 */
	public boolean isOnlyAcceptableForExternalPerf(int periodId) {
		int level = getLevel(periodId);

		// False for the indicator levels and for ERROR_LEVEL.
		return (level == EXTERNAL_PERF_LEVEL) || (level == CLIENT_EXTERNAL_PERF_LEVEL);
	}

	/**
	 * All the statistics periods are acceptable
	 * @param periodId the calculation period id
	 * @return true if the period is acceptable for statistics calculation, false otherwise
	 */
	public boolean isAcceptableForStatistics(int periodId) {
		int level = getLevel(periodId);

		return (level == INDICATOR_LEVEL) || (level == CLIENT_INDICATOR_LEVEL);
	}

	/**
	 * This method verify if a period is a client frequency.
	 * 
	 * @param periodId the calculation period id
	 * @return true if the period is a client one, false otherwise
	 */
	public boolean isClient(int periodId) {
		int level = getLevel(periodId);

		return level == CLIENT_EXTERNAL_PERF_LEVEL || level == CLIENT_INDICATOR_LEVEL;
	}

	/**
	 * @param periodId the calculation period id
	 * @return true if the period is acceptable, false otherwise
	 */
	public boolean isAcceptable(int periodId) {
		int level = getLevel(periodId);

		// External-performance and indicator periods, built-in or client, are all acceptable.
		return level != ERROR_LEVEL;
	}

	private int getLevel(int periodId) {
		// The visit stores its result in the visitor's level, which is read straight after.
		TFrequencyType.visit(periodId, calculPeriodVisitor);
		return calculPeriodVisitor.getLevel();
	}

}
