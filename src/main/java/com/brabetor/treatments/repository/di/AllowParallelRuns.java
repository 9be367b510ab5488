/*
 * Filters the list of running treatment executions so that a new data import can start beside
 * executions that were flagged for parallel runs. The filter is active only when a JVM system
 * property is set at class load time. When active, it reads the allow-parallel-runs parameter
 * value of each execution from the execution description table. It then removes every running
 * execution whose value parses as true and returns the same list.
 */
package com.brabetor.treatments.repository.di;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AllowParallelRuns implements MutualExclusionByPass {
  /**
   * Read once when the class loads, so changing the system property later has no effect.
   */
  private final static boolean allowStartDIWhenParallelsRunning;
  static {
    String property = System.getProperty("com.brabetor.allowStartDIWhenParallelsRunning");
    // Only "true" or "yes", in any letter case, enable the filter; a missing property gives false.
    allowStartDIWhenParallelsRunning = "true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property);
  }

  @Override
  public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
    // With the filter disabled, the list comes back untouched, so every running execution still
    // counts as a conflict.
    if (!allowStartDIWhenParallelsRunning) {
      return runningExecMos;
    }
    // Example: for running executions 10, 11 and 12 with stored values "true", "false" and no row,
    // the map is {10=true, 11=false}. Only 10 is removed, and 11 and 12 still block the launch.
    Map<Long, Boolean> parallelFlagByExecId = getParallelFlagByExecId(execMoToBeLaunched, runningExecMos, db);
    MoList runningMosThatCanBeIgnored = new MoList();
    for (ManagedObject otherExecMo : runningExecMos) {
      Boolean flag = getFlag(otherExecMo, parallelFlagByExecId);
      if (Boolean.TRUE.equals(flag)) {
        runningMosThatCanBeIgnored.add(otherExecMo);
      }
    }
    // Mutates the caller's list in place, so the caller sees the filtered list even if it ignores
    // the return value.
    runningExecMos.removeAll(runningMosThatCanBeIgnored);
    return runningExecMos;
  }

  @Override
  public String getDescription(TreatmentFunctor functor) {
    return "This process can be executed at the same time as any process when property " +
        "com.brabetor.allowStartDIWhenParallelsRunning is activated " +
        "and it is running in parallel mode";
  }

  private Map<Long, Boolean> getParallelFlagByExecId(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
    Set<Long> execIds = runningExecMos.getUniqueValues(TreatmentExecType.ID);
    // The execution to be launched is added to the id set, so its parameter row is fetched along
    // with the others.
    execIds.add(execMoToBeLaunched.get(TreatmentExecType.ID));

    // A single query fetches only the execution id and the value, restricted to rows for the
    // allow-parallel-runs parameter.
    MoList paramMos =
        db.getQueryBuilder(
            TreatmentExecDescriptionType.INSTANCE,
            Constraints.and(
                Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execIds),
                Constraints.equal(
                    TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID,
                    TreatmentParameterInstances.ALLOW_PARALLEL_RUNS_MO.getId())))
          .select(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID)
          .select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE)
            .getQuery().executeAsMoList();

    Map<Long, Boolean> parallelFlagByExecId = new HashMap<Long, Boolean>();
    for (ManagedObject paramMo : paramMos) {
      String flag = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
      Boolean parallelFlag = parseFlag(flag);
      Long execId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
      parallelFlagByExecId.put(execId, parallelFlag);
    }
    return parallelFlagByExecId;
  }

  private Boolean parseFlag(String flag) {
    try {
      // Boolean.valueOf returns true only for "true", ignoring case, and false for any other text
      // or for null.
      return Boolean.valueOf(flag);
    } catch (Exception e) {
      return false;
    }
  }

  private Boolean getFlag(ManagedObject execMo, Map<Long, Boolean> flagByExecId) {
    // Returns null for an execution with no parameter row, which the caller treats the same as
    // false.
    return flagByExecId.get(execMo.get(TreatmentExecType.ID));
  }
}
