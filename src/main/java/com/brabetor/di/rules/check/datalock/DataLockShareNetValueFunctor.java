/*
 * For a share class id, returns the portfolios linked to it through the portfolio share class
 * table, with their id, code, name and locking date, for use by the AbstractDataLockFunctor base.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class DataLockShareNetValueFunctor extends AbstractDataLockFunctor {

	@Override
	public MoList getPortfolioMosFromEntityId(Integer shareId, Db db) {
		// The second constraint joins share class to portfolio on portfolio id. A share class with
		// no link gives an empty list.
		return db.getQueryBuilder(PortfolioType.INSTANCE, //
				Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId), //
						Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID)))//
				.select(PortfolioType.ID)//
				.select(PortfolioType.CODE) //
				.select(PortfolioType.NAME)//
				.select(PortfolioType.LOCKING_DATE).getQuery().executeAsMoList();

	}

}
