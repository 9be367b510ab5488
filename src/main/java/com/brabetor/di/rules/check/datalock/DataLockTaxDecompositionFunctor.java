/*
 * For a corporate action id, returns the portfolios whose share classes hold the action's
 * instrument, with their id, code, name and locking date, for use by the AbstractDataLockFunctor
 * base.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class DataLockTaxDecompositionFunctor extends AbstractDataLockFunctor {

	@Override
	public MoList getPortfolioMosFromEntityId(Integer corpActionId, Db db) {

		// The constraints chain the action to its instrument, the instrument to share classes, and
		// the share classes to portfolios. An action whose instrument has no share class gives an
		// empty list.
		return db.getQueryBuilder(PortfolioType.INSTANCE, //
				Constraints.and(Constraints.equal(ATTRCorpActionType.ID, corpActionId), //
						Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, ATTRCorpActionType.ATINS_ID), //
						Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID) //
				))//
				.select(PortfolioType.ID)//
				.select(PortfolioType.CODE) //
				.select(PortfolioType.NAME)//
				.select(PortfolioType.LOCKING_DATE).getQuery().executeAsMoList();

	}

}
