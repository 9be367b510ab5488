/*
 * Checks, at most once per 500 ms, that the current thread's treatment execution is still alive.
 * Each check stores a heartbeat and the progress on the execution row, then reads back its status,
 * definition and start date. A deleted status, or a start date older than its definition's timeout
 * in minutes, raises ProcessCanceledException; the timeout case first marks the row deleted.
 * Timeouts are loaded once, at construction.
 */
package com.brabetor.server.tech.algos.treatmentservice;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessStatusManagerServiceImpl implements ProcessStatusManagerService {

  private final Db db;
  /**
   * Minimum gap in milliseconds between two database checks.
   */
  private final int poolingPeriodMs;
  /**
   * Epoch milliseconds of the last check; 0 means none has run, so the first call always polls.
   */
  private long lastTimeStamp = 0;
  /**
   * Timeout in minutes keyed by treatment definition id, read only at construction, so later
   * definition changes are not seen by this instance.
   */
  private final Map<Integer, Integer> timeoutByTreatmentDef;

  public ProcessStatusManagerServiceImpl(final Db db) {
    this.db = db;
    poolingPeriodMs = 500;
    timeoutByTreatmentDef = getTimeoutByTreatmentDef(db);
  }

  @Override
  public void checkIfAlive() throws ProcessCanceledException {
    long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
    // only poll the database once per polling period
    if (lastTimeStamp == 0 || currentTimeStamp - lastTimeStamp > poolingPeriodMs) {
      // Example: after a check at 1000 ms, a call at 1400 ms returns at once and one at 1501 ms
      // polls. The stamp moves before any query, so a poll that throws still waits a full period.
      lastTimeStamp = currentTimeStamp;
      // A missing id or -1 makes the call a no-op.
      if (TreatmentContext.getExecId() != null && TreatmentContext.getExecId() != -1) {
        Double progress = TreatmentContext.getStepProgress();
        // The heartbeat is committed before the status is read, so touch date and progress are
        // stored even when this call then throws; progress is null when no steps are in the
        // context.
        db.getUpdateBuilder(TreatmentExecType.INSTANCE, Constraints.equal(TreatmentExecType.ID, TreatmentContext.getExecId()))
          .update(TreatmentExecType.LAST_TOUCH_DATE, new Date())
          .update(TreatmentExecType.SEEMS_HAS_BEEN_BLOCKED, false)
          .update(TreatmentExecType.PROGRESS, progress)
          .getUpdater().update();
        db.commit();
        ManagedObject treatmentExecMo =
          db.getQueryBuilder(TreatmentExecType.INSTANCE, Constraints.equal(TreatmentExecType.ID, TreatmentContext.getExecId()))
            .select(TreatmentExecType.STATUS_ID)
            .select(TreatmentExecType.TREATMENT_DEF_ID)
            .select(TreatmentExecType.EXEC_START_DATE)
            .getQuery().executeAsMoList().getFirstOrNull();
        // No row for this id: nothing to cancel.
        if (treatmentExecMo == null) {
          return;
        }
        Integer statusId = treatmentExecMo.get(TreatmentExecType.STATUS_ID);
        if (statusId == TStatusType.STATUS_DELETED) {
          throw new ProcessCanceledException();
        } else if (checkTimeout(treatmentExecMo)) {
          // The timeout is committed as a deleted status with its flag before throwing, so the
          // cancellation persists.
          db.getUpdateBuilder(TreatmentExecType.INSTANCE, Constraints.equal(TreatmentExecType.ID, TreatmentContext.getExecId()))
            .update(TreatmentExecType.STATUS_ID, TStatusType.STATUS_DELETED)
            .update(TreatmentExecType.TIMEOUT_HAS_BEEN_REACHED, true)
            .getUpdater().update();
          db.commit();
          throw new ProcessCanceledException();
        }
      }
    }
  }

  private boolean checkTimeout(final ManagedObject treatmentExecMo) {
    Date startDate = treatmentExecMo.get(TreatmentExecType.EXEC_START_DATE);
    if (startDate == null) {
      return false;
    } else {
      // Definitions not loaded at construction, or with a null timeout, never time out.
      Integer timeout = timeoutByTreatmentDef.get(treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID));
      if (timeout == null) {
        return false;
      }
      Date now = Calendar.getInstance().getTime();
      Calendar dateTimeout = Calendar.getInstance();
      dateTimeout.setTime(startDate);
      // Example: a start at 10:00 with timeout 30 gives 10:30, which DateUtils.isAfter compares
      // with now.
      dateTimeout.add(Calendar.MINUTE, timeout);
      return DateUtils.isAfter(now, dateTimeout.getTime());
    }
  }

  private Map<Integer, Integer> getTimeoutByTreatmentDef(final Db db) {
    // Only definitions whose type is in this list, under the id constraint against 0, get a
    // timeout.
    List<Integer> bOneTreatmentTypeIds = TTreatmentTypeType.getBOneTreatmentTypeIds();
    MoList treatmentDefMos = db.getQueryBuilder(
      TreatmentDefinitionType.INSTANCE,
      Constraints.and(Constraints.greaterThan(new ValueOperand(0, TreatmentDefinitionType.ID)),
        Constraints.in(TreatmentDefinitionType.TYPE, bOneTreatmentTypeIds))
    ).select(TreatmentDefinitionType.ID).select(TreatmentDefinitionType.TIME_OUT).getQuery().executeAsMoList();
    Map<Integer, Integer> mapTimeoutByTreatmentDef = new HashMap<>();
    for (ManagedObject treatmentDefMo : treatmentDefMos) {
      // A duplicate id keeps the last row read.
      mapTimeoutByTreatmentDef.put(treatmentDefMo.get(TreatmentDefinitionType.ID),
        treatmentDefMo.get(TreatmentDefinitionType.TIME_OUT));
    }
    return mapTimeoutByTreatmentDef;
  }
}
