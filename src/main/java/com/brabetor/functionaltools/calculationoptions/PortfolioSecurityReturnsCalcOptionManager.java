/*
 * Finds the security-returns calculation setting id for a portfolio. It reads the id from the
 * portfolio record and memoises the result in the inherited settingByKey map under the key
 * (portfolioId, configId). Option values themselves come from the base class's default lookup for
 * that portfolio and configuration.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Map;

public class PortfolioSecurityReturnsCalcOptionManager extends CalculationOptionManager {

	public PortfolioSecurityReturnsCalcOptionManager(Db db) {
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
		// A cache hit returns the stored id, including a stored DEFAULT_SETTING_ID, so the query
		// runs at most once per key. configId is part of the key but not of the query, so each
		// configuration queries once and gets the same id.
		if (settingByKey.containsKey(keyPair)) {
			return settingByKey.get(keyPair);
		}

		final ManagedObject portfolioMo = db
				.getQueryBuilder(PortfolioType.INSTANCE,
						Constraints.equal(PortfolioType.ID, portfolioId))
				.select(PortfolioType.SECURITY_RETURNS_CALC_SETTING_ID)
				.getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

		Integer calcSettingId =null;
		if (portfolioMo != null) {
			calcSettingId = portfolioMo
					.get(PortfolioType.SECURITY_RETURNS_CALC_SETTING_ID);
		} 
		// A missing portfolio row and an empty setting column both resolve to DEFAULT_SETTING_ID.
		if (calcSettingId == null){
			calcSettingId = DEFAULT_SETTING_ID;
		}
		
		settingByKey.put(keyPair, calcSettingId);

		return calcSettingId;
	}
}
