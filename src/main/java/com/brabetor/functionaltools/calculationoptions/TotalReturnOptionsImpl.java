/*
 * Answers each TotalReturnOptions getter with one CalculationOptionManager.getCalcOption lookup,
 * for an entity and a configuration fixed at construction. The Integer getters pass the stored
 * value through, which may be null. The two int getters substitute a default for null. The class
 * is package-private, so only code in this package creates instances.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.metamodel.portfolio.CalcOptionType;

class TotalReturnOptionsImpl implements TotalReturnOptions {

    /**
     * configId and entityId together select whose options are read. Both are passed on every
     * lookup, and nothing is cached here.
     */
    private final Integer configId;
    private final CalculationOptionManager calculationOptionManager;
    private final Integer entityId;

    TotalReturnOptionsImpl(final Integer entityId, final Integer configId, final CalculationOptionManager calculationOptionManager) {
        this.configId = configId;
        this.calculationOptionManager = calculationOptionManager;
        this.entityId = entityId;
    }

    @Override
    public Integer getTotalReturnAnnualizedReturnMethod() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.TOTAL_RETURN_ANNUALIZED_RETURN_METHOD);
    }

    @Override
    public Integer getTotalReturnDayCountConvention() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.TOTAL_RETURN_DAY_COUNT_CONVENTION);
    }

    @Override
    public Integer getStatisticsVarConfidenceLevel() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.STATISTICS_VAR_CONFIDENCE_LEVEL);
    }

    @Override
    public int getStatisticsVarHorizon() {
        // A null horizon becomes CalcOptionType.DEFAULT_VAR_TIME_HORIZON, because returning null
        // as an int would throw a NullPointerException on unboxing.
        Integer varHorizon =calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.STATISTICS_VAR_HORIZON);
        if(varHorizon == null) {
        	return CalcOptionType.DEFAULT_VAR_TIME_HORIZON;
        }
        return varHorizon;
    }

    @Override
    public Integer getStatisticsPopulationSerie() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.STATISTICS_POPULATION_SERIE);
    }

    @Override
    public Integer getStatisticsExcessReturnGeometric() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.STATISTICS_EXCESS_RETURN_GEOMETRIC);
    }

    @Override
    public Integer getStatisticsLogarithmicReturnSerie() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.STATISTICS_LOGARITHMIC_RETURN_SERIE);
    }

    @Override
    public Integer getStatisticsRiskFreeRate() {
        return calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.STATISTICS_RISK_FREE_RATE);
    }

	@Override
	public int getIrrSinceInceptionMode() {
		Integer irrSinceInceptionMode = calculationOptionManager.getCalcOption(entityId, configId, CalcOptionType.TOTAL_RETURN_IRR_SINCE_INCEPTION_MODE);
		// An absent IRR since-inception mode reads as 0 for the same unboxing reason.
		if(irrSinceInceptionMode == null){
			return 0;
		}
		return irrSinceInceptionMode;
	}
}
