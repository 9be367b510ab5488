/*
 * Finds the portfolios affected by a fee version for data-lock checks on fee scales, and keeps
 * each result per fee version id for the life of the functor instance.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.HashMap;
import java.util.Map;

public class DataLockFeeScalesFunctor extends AbstractDataLockFunctor
{

	/**
	 * Cache keyed by fee version id; entries are never removed, so this instance does not see
	 * later database changes.
	 */
	private final Map<Integer, MoList> portfolioMosByFeeVersionId = new HashMap<>(new HashMap<Integer, MoList>());

	@Override
	public MoList getPortfolioMosFromEntityId(Integer feeVersionId, Db db)
	{
		if (!portfolioMosByFeeVersionId.containsKey(feeVersionId))
		{
			// Joins fee version to fee association on the fee id, then to share class on the share
			// id, then to portfolio, so one fee version reaches every portfolio whose share class
			// carries that fee.
			MoList portfolioMos = db.getQueryBuilder(PortfolioType.INSTANCE, //
					Constraints.and(Constraints.equal(FeeVersionType.ID, feeVersionId) //
							, Constraints.equal(FeeAssocType.FEE_ID, FeeVersionType.FEE_ID) //
							, Constraints.equal(FeeAssocType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID) //
							, Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID)))//
					.select(PortfolioType.ID).select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.LOCKING_DATE) //
					.getQuery().executeAsMoList();
			portfolioMosByFeeVersionId.put(feeVersionId, portfolioMos);
		}
		return portfolioMosByFeeVersionId.get(feeVersionId);
	}

}
