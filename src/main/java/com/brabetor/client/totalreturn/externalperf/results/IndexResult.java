/*
 * Specialises the entity result for a composite index row. The index is located by key from the
 * result's ENTITY_ID. The VaR horizon, VaR confidence level and risk-free rate id are taken from
 * the calculation option values whose calc setting matches the index's CALC_SETTING_ID.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.typology.internaltypology.TVarConfidenceLevelType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

/**
 * Composite index result.
 * @see EntityResult
 *
 */
class IndexResult extends EntityResult {

	/**
	 * The composite index is looked up in the in-memory set and passed to EntityResult as
	 * entityMo.
	 */
	IndexResult(final ManagedObject resultMo, final MoSet moSet) {
		super(resultMo, moSet, moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE,
				resultMo.get(TotalReturnResultsTableType.ENTITY_ID))));
	}

	@Override
	void setParamValues(final ManagedObject mo) {
		// Called from the EntityResult constructor once moSet and entityMo are assigned.
		final Integer calcSettingId = entityMo.get(CompositeIndexType.CALC_SETTING_ID);
		final MoList calcOptionValueMos = moSet.find(CalcOptionValueType.INSTANCE,
				CalcOptionValueType.CALC_SETTING_ID, calcSettingId);

		varHorizon = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_VAR_HORIZON, calcOptionValueMos);
		// The option holds an integer code, which the confidence level typology converts into the
		// Double that the base class formats as a percentage.
		varConfidenceLevel = TVarConfidenceLevelType.getVarConfidenceLevel((Integer) CalcOptionType
				.getOptionValue(CalcOptionType.STATISTICS_VAR_CONFIDENCE_LEVEL, calcOptionValueMos));
		riskFreeRateId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_RISK_FREE_RATE,
				calcOptionValueMos);
	}

}
