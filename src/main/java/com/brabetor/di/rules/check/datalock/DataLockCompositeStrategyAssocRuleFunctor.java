/*
 * Checks whether a composite strategy association may be written given the locking date of its
 * composite. Associations for rules with unicity are not checked. Otherwise the locking date comes
 * from a data-locking manager cached through a weak reference. When the composite is locked at the
 * given date, the row fails unless a stored association with the same composite, rule, group and
 * start date exists and neither its end date nor the new end date falls before the locking date.
 * Failures log a firm- or composite-level error and return BY_PASS.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.utils.CompositeStrategyUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class DataLockCompositeStrategyAssocRuleFunctor implements DataLockFunctor
{

  /**
   * The weak reference lets the garbage collector drop the manager between checks;
   * getDataLockingManager rebuilds it when cleared. It starts empty, so the first check always
   * builds one.
   */
  private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<DataLockingManager> (null);


  @Override
  public FunctionalError checkClosingDate(Db db,
                                          Integer compositeId,
                                          ManagedObject compositeStrategyAssocMo,
                                          Date date,
                                          boolean strictDateLocking,
                                          FollowupHandler logger)
  {
    Integer ruleId = compositeStrategyAssocMo.get(CompositeStrategyAssocType.RULE_ID);
    //if the rule is with unicity we do not perform the DataLock
    if (CompositeStrategyUtils.isRuleWithUnicity(ruleId, db))
      return FunctionalError.NONE;

    DataLockingManager dataLockingManager = getDataLockingManager(db);
    EntityLockingDate compositeEntityLockingDate = dataLockingManager.getCompositeEntityLockingDate(compositeId);

    Date lockingDate = compositeEntityLockingDate.getDate();
    // A null date counts as locked whenever a locking date exists; a null locking date skips all
    // checks and NONE is returned.
    boolean lockedAtBeginDate = (lockingDate != null
                                 && (date == null || compositeEntityLockingDate.isLocked(date)));
    boolean error = false;
    if (lockedAtBeginDate)
    {
      ManagedObject existingAssocMo = retrieveExistingAssoc(compositeStrategyAssocMo, db);

      // The data lock rule fails when:
      //   - There is no existing association
      //   - The end date of the existing association is before the lock date
      //   - The end date in the new entry is before the lock date
      if (existingAssocMo != null)
      {
        Date existingAssocEndDate = existingAssocMo.get(CompositeStrategyAssocType.END_DATE);
        // Example: with a locking date of 31 Dec and a stored end date of 30 Jun of that year, the
        // stored association ended before the lock, so the row fails.
        if (DateUtils.isBefore(existingAssocEndDate, lockingDate))
          error = true;
        else
        {
          Date updatedAssocEndDate = compositeStrategyAssocMo.get(CompositeStrategyAssocType.END_DATE);
          // Reached only when the stored association runs up to the lock; the incoming end date
          // must not fall before it either.
          if (DateUtils.isBefore(updatedAssocEndDate, lockingDate))
            error = true;
        }
      }
      else
        error = true;

      if (error)
      {
        // If the lock belongs to neither the firm nor the composite, error stays true and BY_PASS
        // is returned without a message.
        if (compositeEntityLockingDate.isFirm())
        {
          // The firm-level message needs the composite's own code, looked up in the portfolio
          // table by the composite id.
          ManagedObject portfolioMo = safeRetrievePortfolioMo(compositeId, db);
          logger.addMessage(
              null,
              Message.error("msg.di.gips.assocRule.compositeLockRuleFailed.onFirm")
              .set("COMPOSITE", portfolioMo.get(PortfolioType.CODE))
              .set("FIRM", compositeEntityLockingDate.getEntityCode())
              .set("CLOSING_DATE", lockingDate), null);
        }
        else if (compositeEntityLockingDate.isComposite())
        {
          logger.addMessage(
              null,
              Message.error("msg.di.gips.assocRule.compositeLockRuleFailed.onComposite")
              .set("COMPOSITE", compositeEntityLockingDate.getEntityCode())
              .set("CLOSING_DATE", lockingDate), null);
        }
      }
    }
    return error ? FunctionalError.BY_PASS : FunctionalError.NONE;
  }


  /**
   * Matches on composite, rule, group and start date and selects only END_DATE, the one column the
   * caller reads; the first match is used, and null means no stored association.
   */
  private ManagedObject retrieveExistingAssoc(ManagedObject compositeStrategyAssocMo, Db db)
  {

    return
        db.getQueryBuilder(
            CompositeStrategyAssocType.INSTANCE,
            Constraints.and(
                Constraints.equal(
                    CompositeStrategyAssocType.COMPOSITE_ID,
                    compositeStrategyAssocMo.get(CompositeStrategyAssocType.COMPOSITE_ID)),
                Constraints.equal(
                    CompositeStrategyAssocType.RULE_ID,
                    compositeStrategyAssocMo.get(CompositeStrategyAssocType.RULE_ID)),
                Constraints.equal(
                    CompositeStrategyAssocType.GROUP_ID,
                    compositeStrategyAssocMo.get(CompositeStrategyAssocType.GROUP_ID)),
                Constraints.equal(
                    CompositeStrategyAssocType.START_DATE,
                    compositeStrategyAssocMo.get(CompositeStrategyAssocType.START_DATE))))
        .select(CompositeStrategyAssocType.END_DATE)
        .getQuery()
        .executeAsMoList()
        .getFirstOrNull();
  }


  /**
   * Returns the first portfolio whose id equals the composite id, with only CODE selected, or null
   * when there is none.
   */
  private ManagedObject safeRetrievePortfolioMo(Integer compositeId, Db db)
  {

    return db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId))
        .select(PortfolioType.CODE)
        .getQuery()
        .executeAsMoList()
        .getFirstOrNull();
  }


  /**
   * The db argument is used only when a new manager has to be built; while the weak reference
   * still holds one, that manager is returned as is.
   */
  private DataLockingManager getDataLockingManager(Db db)
  {
    DataLockingManager dataLockingManager = datalockingManagerRef.get();
    if (dataLockingManager == null)
    {
      dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(true, db);
      datalockingManagerRef = new WeakReference<> (dataLockingManager);
    }
    return dataLockingManager;
  }
}
