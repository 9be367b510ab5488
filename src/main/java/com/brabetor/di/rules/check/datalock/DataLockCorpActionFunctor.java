/*
 * Supplies the portfolios concerned by a corporate action on an instrument, so the inherited
 * closing-date check can compare each portfolio's locking date with the action's date.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class DataLockCorpActionFunctor extends AbstractDataLockFunctor
{

  @Override
  public MoList getPortfolioMosFromEntityId(Integer instrId, Db db)
  {
    // Joins portfolios to share classes: a portfolio is returned when one of its share classes has
    // the given instrument id. CODE and LOCKING_DATE are the columns the parent check reads.
    return
        db
        .getQueryBuilder(
            PortfolioType.INSTANCE,
            Constraints.and(
                Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, instrId),
                Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID)))
        .select(PortfolioType.ID)
        .select(PortfolioType.CODE)
        .select(PortfolioType.NAME)
        .select(PortfolioType.LOCKING_DATE)
        .getQuery()
        .executeAsMoList();
  }
}
