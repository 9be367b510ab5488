/*
 * Serves calculation option values for a simulation. For the one portfolio given at construction,
 * the supplied map replaces the stored option values. Every other portfolio gets the default
 * stored values. Setting ids are still resolved through the base class's configuration-aware
 * lookup.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;

import java.util.Map;

public class SimulationCalculationOptionManager extends CalculationOptionManager {

	private final int portfolioId;
	private final Map<String, ManagedObject> calcOptionValueMos;

	public SimulationCalculationOptionManager(
			final int portfolioId,
			final Map<String, ManagedObject> calcOptionValueMos,
			final Db db) {
		super(db);
		this.portfolioId = portfolioId;
		this.calcOptionValueMos = calcOptionValueMos;
	}

	@Override
	public Map<String, ManagedObject> getOptionValueMos (
			final Integer portfId,
			final Integer configId){
		// Only the portfolio id passed to the constructor is overridden. For that portfolio the
		// supplied map is returned whatever configId is requested.
		if (isNotOverridenPortfolio(portfId)) {
			return this.getDefaultOptionValueMos(portfId, configId);
		}
		return calcOptionValueMos;
	}

	@Override
	public Integer getOrLoadSettingId(final Integer portfId, final Integer configId) {
		return this.getOrLoadSettingIdWithConfig(portfId, configId);
	}

	private boolean isNotOverridenPortfolio(Integer portfolioId) {
		return IntegerUtils.notEquals(portfolioId, this.portfolioId);
	}
}
