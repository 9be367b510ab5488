package com.brabetor.functionaltools.calculationoptions;

/** Implementation of the index entity configuration which only supports selected option categories. */
public class IndexConfigurationImpl implements EntityConfiguration {
	private final TotalReturnOptions totalReturnOptions;

	/**
	 * Only total return options exist for an index; the null configuration id matches the index
	 * manager's cache key.
	 */
	public IndexConfigurationImpl(final Integer indexId, final CalculationOptionManager calculationOptionManager) {
		// indexConfId is currently not used, only one index configuration per index -> use 'null'
		totalReturnOptions = new TotalReturnOptionsImpl(indexId, null, calculationOptionManager);
	}

	@Override
	public SecurityReturnsOptions getSecurityReturnsOptions() {
		// Unsupported categories return null, so callers must check before use.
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
