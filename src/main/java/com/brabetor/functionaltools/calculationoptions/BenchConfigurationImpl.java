package com.brabetor.functionaltools.calculationoptions;

/** Implementation of the bench entity configuration which only supports selected option categories. */
public class BenchConfigurationImpl implements EntityConfiguration {
	private final TotalReturnOptions totalReturnOptions;
	
	/**
	 * Only total return options are built; the configuration id is fixed to null to match the
	 * bench manager's cache key.
	 */
	public BenchConfigurationImpl(final Integer benchId, final CalculationOptionManager calculationOptionManager) {
		// benchConfId is currently not used, only one benchmark configuration per benchmark -> use 'null'
		totalReturnOptions = new TotalReturnOptionsImpl(benchId, null, calculationOptionManager);
	}

	@Override
	public SecurityReturnsOptions getSecurityReturnsOptions() {
		// Categories a benchmark does not support return null, so callers must check before use.
		return null;
	}

	@Override
	public TotalReturnOptions getTotalReturnOptions() {
		return totalReturnOptions;
	}

	@Override
	public EquityOptions getEquityOptions() {
		return null;
	}

	@Override
	public IrrOptions getIrrOptions() {
		return null;
	}

	@Override
	public FixedIncomeOptions getFixedIncomeOptions() {
		return null;
	}

	@Override
	public ExAnteRiskOptions getExAnteRiskOptions() {
		return null;
	}

	@Override
	public RiskReconciliationOptions getRiskReconciliationOptions() {
		return null;
	}
}
