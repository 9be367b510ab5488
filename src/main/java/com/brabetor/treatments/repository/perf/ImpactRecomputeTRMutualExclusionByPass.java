/*
 * Decides which running executions can be ignored when a total-return recompute is about to start,
 * so that runs on the same entity can go side by side when their date periods do not overlap.
 * removeCompatibleProcess narrows the running list to executions with the same treatment
 * definition, entity type and entity. getPeriodByExecId loads each one's begin and end date
 * parameters. The same-entity executions are removed only when none of them crosses the new
 * period. A system property, or a database that DbUtils does not report as optimizable, returns
 * the list unchanged.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.utils.DbUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImpactRecomputeTRMutualExclusionByPass implements MutualExclusionByPass {
    /**
     * Read once per instance at construction, so a later change to the system property does not
     * affect an existing instance.
     */
    private final boolean disableParallelRuns = "true".equalsIgnoreCase(System.getProperty("com.brabetor.disable.parallel.trs.recompute"));
    /**
     * Static and set by the first call to initOptimizableDatabase, so the first Db passed in
     * decides the answer for every later call in the same JVM.
     */
    private static Boolean isOptimizable = null;
    private static final Date MIN_DATE = new GregorianCalendar(1900, 0, 1).getTime();
    /**
     * Calendar months are zero-based, so MIN_DATE falls on the first of January and MAX_DATE on
     * the first of February of their years; they replace a missing begin or end parameter.
     */
    private static final Date MAX_DATE = new GregorianCalendar(3000, 1, 1).getTime();

    @Override
    public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
        if (disableParallelRuns) return runningExecMos;
        if (Boolean.FALSE.equals(initOptimizableDatabase(db))) {
            return runningExecMos;
        }
        // The three filters run in turn, so only executions matching the new one on treatment
        // definition, entity type and entity id reach the period check; all other executions stay
        // in the returned list.
        MoList sameTypeExecMos = runningExecMos.filter(new MoFieldFilter(TreatmentExecType.TREATMENT_DEF_ID, execMoToBeLaunched.get(TreatmentExecType.TREATMENT_DEF_ID)));
        MoList sameEntityTypeMos = sameTypeExecMos.filter(new MoFieldFilter(TreatmentExecType.ENTITY_TYPE_ID, execMoToBeLaunched.get(TreatmentExecType.ENTITY_TYPE_ID)));
        MoList sameEntityMos = sameEntityTypeMos.filter(new MoFieldFilter(TreatmentExecType.EXEC_ENTITY_ID, execMoToBeLaunched.get(TreatmentExecType.EXEC_ENTITY_ID)));
        Map<Long, Period> periodByExecId = getPeriodByExecId(execMoToBeLaunched, sameEntityMos, db);
        Period periodToCompute = getCurrentPeriod(execMoToBeLaunched, periodByExecId);
        MoList runningMosThatCanBeIgnored = new MoList();
        for (ManagedObject sameEntityMo : sameEntityMos) {
            Period periodRunning = getCurrentPeriod(sameEntityMo, periodByExecId);
            // One overlapping or period-less run returns the full list, so removal is all or
            // nothing: a run from January to March beside a launch from April to June is dropped,
            // but a second run from March to May keeps both runs in the list.
            if (periodRunning == null || periodsCross(periodRunning, periodToCompute)) {
                return runningExecMos;
            } else {
                runningMosThatCanBeIgnored.add(sameEntityMo);
            }
        }
        // removeAll changes the list that was passed in, so the caller's runningExecMos itself
        // loses the ignorable executions.
        runningExecMos.removeAll(runningMosThatCanBeIgnored);
        return runningExecMos;
    }

    @Override
    public String getDescription(TreatmentFunctor functor) {
        return "This process can be executed at the same time as any process using the same entity when property com.brabetor.disable.parallel.trs.recompute " +
                "is not activated and it is running on a mutual exclusion optimized data base " +
                "and it is not running on the same calculation period";
    }

    private boolean periodsCross(Period periodRunning, Period periodToCompute) {
        return periodRunning.cross(periodToCompute);
    }

    private Boolean initOptimizableDatabase(Db db) {
        if (isOptimizable == null) {
            // Boolean.TRUE.equals maps a null result from DbUtils to false, so the cached value is
            // never null after this line.
            isOptimizable = Boolean.TRUE.equals(DbUtils.isOptimizableDatabase(db));
        }
        return isOptimizable;
    }

    private Period getCurrentPeriod(ManagedObject execMo, Map<Long, Period> periodByExecId) {
        return periodByExecId.get(execMo.get(TreatmentExecType.ID));
    }

    /**
     * Builds a period for each execution in the group and for the one being launched, from their
     * stored begin and end date parameter values.
     */
    private Map<Long, Period> getPeriodByExecId(ManagedObject execMoToBeLaunched, MoList sameEntityMos, Db db) {
        Set<Long> execIds = sameEntityMos.getUniqueValues(TreatmentExecType.ID);
        // The launched execution's own id is added so that its period is loaded by the same query.
        execIds.add(execMoToBeLaunched.get(TreatmentExecType.ID));
        MoList paramMos = db.getQueryBuilder(TreatmentExecDescriptionType.INSTANCE,
                Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execIds))
                            .select(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID)
                            .select(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID)
                            .select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE)
                            .getQuery()
                            .executeAsMoList();
        Map<KeyPair<Long, Integer>, Date> dateByExecAndParamId = new HashMap<>();
        for (ManagedObject paramMo : paramMos) {
            try {
                Long execId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
                Integer paramId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID);
                // Only begin and end date rows are parsed; each date is stored under the pair of
                // execution id and parameter id, and all other parameter rows are skipped.
                if (IntegerUtils.equals(paramId, TreatmentParameterInstances.BEGIN_DATE_MO.getId()) || IntegerUtils.equals(paramId, TreatmentParameterInstances.END_DATE_MO.getId())) {
                    String paramValue = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
                    Date calculDate = DateUtils.parse(paramValue);
                    dateByExecAndParamId.put(new KeyPair<>(execId, paramId), calculDate);
                }
            } catch (Exception e) {
                // Unparsable values are ignored and fall back to the default bounds
            }
        }
        Map<Long, Period> periodByExecId = new HashMap<>();
        // Every id gets a period even when it has no date rows: with both dates missing, the
        // period runs from MIN_DATE to MAX_DATE, so it overlaps any other period inside those
        // bounds.
        for (Long execId : execIds) {
            Date beginDate = dateByExecAndParamId.get(new KeyPair<>(execId, TreatmentParameterInstances.BEGIN_DATE_MO.getId()));
            Date endDate = dateByExecAndParamId.get(new KeyPair<>(execId, TreatmentParameterInstances.END_DATE_MO.getId()));
            if (beginDate == null) {
                beginDate = MIN_DATE;
            }
            if (endDate == null) {
                endDate = MAX_DATE;
            }
            periodByExecId.put(execId, new PeriodImpl(beginDate, endDate));
        }
        return periodByExecId;
    }
}
