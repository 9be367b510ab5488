/*
 * Specialises the entity result for a benchmark row. The constructor resolves the benchmark from
 * the result's entity id. The statistics parameters (VaR horizon, VaR confidence level, risk-free
 * rate id) come from the calculation option values tied to that benchmark's calc setting.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.typology.internaltypology.TVarConfidenceLevelType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

/**
 * Benchmark result.
 * @see EntityResult
 *
 */
class BenchmarkResult extends EntityResult {

	/**
	 * The benchmark is found by key in the same in-memory set, using ENTITY_ID from the result
	 * row, and is handed to EntityResult as entityMo.
	 */
	BenchmarkResult(final ManagedObject resultMo, final MoSet moSet) {
		super(resultMo, moSet, moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE,
				resultMo.get(TotalReturnResultsTableType.ENTITY_ID))));
	}

	@Override
	void setParamValues(final ManagedObject mo) {

		// Runs from inside the EntityResult constructor, after moSet and entityMo have been
		// assigned there, so both fields are usable here.
		final Integer calcSettingId = entityMo.get(BenchmarkType.CALC_SETTING_ID);
		final MoList calcOptionValueMos = moSet.find(CalcOptionValueType.INSTANCE,
				CalcOptionValueType.CALC_SETTING_ID, calcSettingId);

		varHorizon = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_VAR_HORIZON, calcOptionValueMos);

		// The stored option is an integer code; the confidence level typology turns it into the
		// Double that getVarConfidenceLevel later formats as a percentage.
		varConfidenceLevel = TVarConfidenceLevelType.getVarConfidenceLevel((Integer) CalcOptionType
				.getOptionValue(CalcOptionType.STATISTICS_VAR_CONFIDENCE_LEVEL, calcOptionValueMos));
		riskFreeRateId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_RISK_FREE_RATE,
				calcOptionValueMos);

	}

}
