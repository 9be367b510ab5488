/*
 * For each loaded instrument-event object, this functor queues an update that stamps the
 * referenced instrument's modification date and user. The batch is created lazily for the first
 * matching object, using the database and the user of the current line at that moment. The queued
 * updates are applied when the commit functor runs. Because the date is fixed when the batch is
 * built, every instrument in one batch gets the same timestamp.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.source.InstrumentEventType;

import java.util.Date;

public class UpdateInstrumentModificationDateRuleFunctor implements LoadFunctor.SimpleLoadFunctor {
  /**
   * Null between commits; created on the first instrument event and reset once the commit has
   * applied it.
   */
  private Batch mutable;


  @Override
  public void run(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
    // Objects of any other type are ignored and never create a batch.
    if (!newMo.getObjectType().equals(InstrumentEventType.INSTANCE)) {
      return;
    }
    Db db = rulesContext.getDb();
    if (mutable == null) {
      mutable = new Batch(db, rulesContext.getCurrentDISLine().getUserId());
    }
    mutable.update(newMo.get(InstrumentEventType.INSTR_ID));
  }
  @Override
  public RulesManager.OnCommitFunctor getOnCommitFunctor() {
    // A commit with nothing queued does nothing. Resetting the batch to null makes the next run
    // build a new one with a fresh date and the then-current user.
    return followupHandler -> {
      if (mutable == null) {
        return;
      }
      mutable.applyAndClose();
      mutable = null;
    };
  }

  private static class Batch {

    /**
     * One operand is shared by every queued update: update rebinds its value to the instrument id
     * and then queues, so each call targets one instrument.
     */
    private final ValueOperand instrumentIdOperand = new ValueOperand<>(InstrumentType.ID);
    final BatchUpdater updater;

    private Batch(Db db, Integer userId) {

      // new Date() is evaluated once here, not once per instrument.
      this.updater = db.getUpdateBuilder(InstrumentType.INSTANCE, Constraints.equal(instrumentIdOperand))
                       .update(InstrumentType.MODIF_DATE, new Date())
                       .update(InstrumentType.MODIF_USER_ID, userId)
                       .getBatchUpdater();
    }

    /**
     * close runs even when applyAll throws.
     */
    private void applyAndClose() {
      try {
        this.updater.applyAll();
      } finally {
        this.updater.close();
      }
    }

    private void update(Integer instrumentId) {
      this.instrumentIdOperand.setValue(instrumentId);
      this.updater.update();
    }
  }

}
