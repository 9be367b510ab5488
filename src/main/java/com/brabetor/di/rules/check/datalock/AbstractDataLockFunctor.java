package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared closing-date check for any entity that can be mapped to portfolios. Subclasses supply
 * only the portfolio lookup.
 */
public abstract class AbstractDataLockFunctor implements DataLockFunctor
{

  /**
   * Checks the closing date and creates messages if any error is detected.
   * Failing conditions depend on a strict or a non strict date locking.
   * this first of all relies on the locking date stored in the portfolio structure
   * so we must retrieve the portfolio corresponding to the entity id
   * the portfolio can be retrieved using a specific query that depend on the entity id, so we add
   * an abstract method to call this query
   *
   * Note that this quietly ignores the case where the given portfolio
   * does not HAVE a locking date: then we do not have to test anything
   *
   * @param db
   * @param entityId
   * @param newMo
   * @param date
   * @param strictDateLocking
   * @param logger
   * @return {@link FunctionalError#NONE} if the check has passed, {@link FunctionalError#BY_PASS} if any
   *         error is detected
   */
  @Override
  public FunctionalError checkClosingDate(Db db,
                                          Integer entityId,
                                          ManagedObject newMo,
                                          Date date,
                                          boolean strictDateLocking,
                                          FollowupHandler logger)
  {
    // first retrieve the portfolio corresponding to this new mo
    MoList portfMos = getPortfolioMosFromEntityId(entityId, db);

    // Results are gathered per portfolio; a single failing portfolio makes the whole check
    // BY_PASS, and no portfolios at all give NONE.
    Set<FunctionalError> functionalErrors = new HashSet<>();
    // then see if the closing date will be compatible with the given date
    for (ManagedObject portfMo : portfMos)
    {
      // if there is no locking date for this portfolio, no check is performed
      Date portfolioLockingDate = portfMo.get(PortfolioType.LOCKING_DATE);
      if (portfolioLockingDate == null)
      {
        functionalErrors.add(FunctionalError.NONE);
        continue;
      }

      // Set locking condition depending on date locking strictness
      boolean isOk = DateUtils.compare(portfolioLockingDate, date) > 0;
      if (strictDateLocking)
        // if we need to have strict date locking then the dates must not equals
        // so we compute the new value using && NOT
        isOk &= !DateUtils.equals(portfolioLockingDate, date);

      if (!isOk)
      {
        // One message is logged for each failing portfolio, so all of them are reported, not only
        // the first.
        logger.addMessage(
            null,
            Message.error("msg.di.ptfLockRuleFailed")
            .set("PTF", portfMo.get(PortfolioType.CODE))
            .set("DATE", date)
            .set("LOCKING_DATE", portfolioLockingDate), null);
        functionalErrors.add(FunctionalError.BY_PASS);
      }
      else
      {
        functionalErrors.add(FunctionalError.NONE);
      }
    }

    return functionalErrors.contains(FunctionalError.BY_PASS) ? FunctionalError.BY_PASS : FunctionalError.NONE;
  }


  /**
   * This method must be implemented in a functor to select from a functional entity id
   * the portfolios concerned.
   * We do this to avoid to write multiple query for instance, we are sure that we can reuse it for any functional functor
   * if we add a method that takes a functional entity id to return a portfolio list.
   *
   * @param entityId
   * @param db
   * @return the portfolio matching the given entity id
   */
  protected abstract MoList getPortfolioMosFromEntityId(Integer entityId, Db db);
}
