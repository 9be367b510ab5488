/*
 * Finds the portfolios affected by a fee for data-lock checks on fee versions: fee associations
 * with the given fee id lead through their share class to each portfolio, and the query loads each
 * portfolio's id, code, name and locking date. Unlike the fee-scale functor, it caches nothing.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class DataLockFeeVersionFunctor extends AbstractDataLockFunctor
{

	@Override
	public MoList getPortfolioMosFromEntityId(Integer feeId, Db db)
	{
		return db.getQueryBuilder(PortfolioType.INSTANCE, //
				Constraints.and(Constraints.equal(FeeAssocType.FEE_ID, feeId) //
						, Constraints.equal(FeeAssocType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID) //
						, Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID))) //
				.select(PortfolioType.ID).select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.LOCKING_DATE) //
				.getQuery().executeAsMoList();
	}

}
