/*
 * Rejects any change to a composite strategy rule whose locking entity is locked. The locking date
 * comes from a data-locking manager cached through a weak reference. When locked, the rule code is
 * looked up by id, an error naming the rule, the locking entity code and the locking date is
 * logged at firm or composite level, and BY_PASS is returned.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class DataLockCompositeStrategyRuleFunctor implements DataLockFunctor
{
  private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<DataLockingManager> (null);

  @Override
  public FunctionalError checkClosingDate(
      Db db, Integer ruleId, ManagedObject compositeStrategyRuleMo, Date date,
      boolean strictDateLocking, FollowupHandler logger)
  {
    DataLockingManager dataLockingManager = getDataLockingManager(db);

    EntityLockingDate compositeStrategyRuleEntityLockingDate =
        dataLockingManager.getCompositeStrategyRuleEntityLockingDate(ruleId);

    // Testing against DateUtils.MIN_DATE rather than the given date makes the outcome independent
    // of the row's own date.
    boolean locked = compositeStrategyRuleEntityLockingDate.isLocked(DateUtils.MIN_DATE);
    if (locked)
    {
        String ruleCode =
        db.getQueryBuilder(CompositeStrategyRuleType.INSTANCE, Constraints.equal(CompositeStrategyRuleType.ID, ruleId))
        .select(CompositeStrategyRuleType.CODE)
        .getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
        .get(CompositeStrategyRuleType.CODE);

      // The composite-level message is the default and is swapped for the firm-level one only when
      // the lock is held by the firm.
      Message message = Message.error("msg.di.composite.strategyRule.lockRuleFailed.onComposite");
      if (compositeStrategyRuleEntityLockingDate.isFirm())
        message = Message.error("msg.di.composite.strategyRule.lockRuleFailed.onFirm");

      logger.addMessage(
          null,
          message
              .set("RULE", ruleCode)
              .set("ENTITY", compositeStrategyRuleEntityLockingDate.getEntityCode())
              .set("LOCKING_DATE", compositeStrategyRuleEntityLockingDate.getDate()), null);
    }

    return locked ? FunctionalError.BY_PASS : FunctionalError.NONE;
  }


  /**
   * Builds a new manager from the given db only when the weak reference has been cleared or was
   * never set; otherwise the cached one is reused.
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
