/*
 * Finds the total-return calculation setting id for a portfolio, following the same pattern as the
 * security-returns manager. It reads TOTAL_RETURN_CALC_SETTING_ID from the portfolio record, falls
 * back to DEFAULT_SETTING_ID, and caches the result in the inherited settingByKey map per
 * (portfolioId, configId).
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Map;

public class PortfolioTotalReturnCalcOptionManager extends CalculationOptionManager {

	public PortfolioTotalReturnCalcOptionManager(Db db) {
		super(db);
	}

	@Override
	public Map<String, ManagedObject> getOptionValueMos(final Integer portfolioId,
			final Integer configId) {
		return getDefaultOptionValueMos(portfolioId, configId);
	}

	@Override
	public Integer getOrLoadSettingId(final Integer portfolioId,
			final Integer configId) {
		final KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(portfolioId, configId);
		// Each key is stored after its first lookup, so later calls for that key skip the
		// database, even when the default was used.
		if (settingByKey.containsKey(keyPair)) {
			return settingByKey.get(keyPair);
		}

		final ManagedObject portfolioMo = db
				.getQueryBuilder(PortfolioType.INSTANCE,
						Constraints.equal(PortfolioType.ID, portfolioId))
				.select(PortfolioType.TOTAL_RETURN_CALC_SETTING_ID)
				.getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

		Integer calcSettingId = null;
		if (portfolioMo != null) {
			calcSettingId = portfolioMo.get(PortfolioType.TOTAL_RETURN_CALC_SETTING_ID);
		}
		// Covers both a portfolio that no row matched and a row whose setting column is empty.
		if (calcSettingId == null){
			calcSettingId = DEFAULT_SETTING_ID;
		}

		settingByKey.put(keyPair, calcSettingId);

		return calcSettingId;
	}

}
