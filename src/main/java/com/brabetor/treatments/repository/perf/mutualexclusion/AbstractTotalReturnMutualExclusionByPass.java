package com.brabetor.treatments.repository.perf.mutualexclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.utils.DbUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lets a total return execution run alongside running ones that share its definition, entity type
 * and entity, as long as none has the same or an unknown calculation date and none is multi-dates;
 * in every other case the running list is returned unchanged, which keeps all of them as
 * conflicts.
 */
public abstract class AbstractTotalReturnMutualExclusionByPass implements MutualExclusionByPass {
	/** by default, parralelisation is allowed */
	private final boolean disableParallelRuns = "true".equalsIgnoreCase(System
		.getProperty("com.brabetor.disable.parallel.trs"));

	/**
	 * Cached for the whole JVM after the first database check, so every later Db passed in gets
	 * the same answer.
	 */
	private static Boolean isOptimizable = null;

	protected AbstractTotalReturnMutualExclusionByPass() {
		// Nothing to do
	}

	@Override
	public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
		/* If the parallel runs are desabled, do not remove any process from the list */
		if (disableParallelRuns) {
			return runningExecMos;
		}
		/*
		 * If the database is not optimized for mutual exclusion, do not remove any process from the list
		 */
		if (Boolean.FALSE.equals(initOptimizableDatabase(db))) {
			return runningExecMos;
		}
		/* If it is multi-dates TRS, cannot be under mutual exclusion optimization */
		if (isMultiDates()) {
			return runningExecMos;
		}

		/* Only the same process can be in exclusion */
		MoList sameTypeExecMos = runningExecMos.filter(new MoFieldFilter(TreatmentExecType.TREATMENT_DEF_ID,
			execMoToBeLaunched.get(TreatmentExecType.TREATMENT_DEF_ID)));
		/*
		 * Same with same processes, if the entity type are different, there is no mutual exclusion. A Vega TRS can be
		 * launch even if a Swaption TRS at the same date is running.
		 */
		MoList sameEntityTypeMos = sameTypeExecMos.filter(new MoFieldFilter(TreatmentExecType.ENTITY_TYPE_ID,
			execMoToBeLaunched.get(TreatmentExecType.ENTITY_TYPE_ID)));
		/* Filter on the treatment where at least one of the entity of execMoToBeLaunched is executed */
		MoList sameEntityMos = sameEntityTypeMos.filter(new MoFieldFilter(TreatmentExecType.EXEC_ENTITY_ID,
			execMoToBeLaunched.get(TreatmentExecType.EXEC_ENTITY_ID)));

		/*
		 * If multi-dates is running, do not allow another TRS (of the same TRS type) to be launch, consider a conflict
		 * between the TRS of same type.
		 */
		if (isMultiDatesRunning(sameEntityMos, db)) {
			return runningExecMos;
		}
		/* Map of calcul date by exec mo ids */
		Map<Long, Date> calculDateByExecId = getCalculDateByExecId(execMoToBeLaunched, sameEntityMos, db);
		Date calculDateToLaunch = getCalculDate(execMoToBeLaunched, calculDateByExecId);

		MoList runningMosThatCanBeIgnored = new MoList();
		for (ManagedObject sameEntityMo : sameEntityMos) {
			/** same calcul date in conflicts */
			Date calculDateRunning = getCalculDate(sameEntityMo, calculDateByExecId);
			// A running execution whose calculation date could not be read is treated as
			// conflicting, since it cannot be proven to be on another date.
			if (calculDateRunning == null || isSameCalculDate(calculDateToLaunch, calculDateRunning)) {
				return runningExecMos;
			}
			runningMosThatCanBeIgnored.add(sameEntityMo);
		}
		// Only removed once every candidate has been checked; a single conflict returns the list
		// untouched.
		runningExecMos.removeAll(runningMosThatCanBeIgnored);
		return runningExecMos;
	}

	@Override
	public String getDescription(TreatmentFunctor functor) {
		return "This process can be executed at the same time as any process using the same entity when property com.brabetor.disable.parallel.trs is not activated"
			+ " and it is running on a mutual exclusion optimized data base"
			+ " and it is not running on the same calculation period";
	}

	/**
	 * Return true if the treatment to be launched is part of multi-dates TRS.
	 */
	protected abstract boolean isMultiDates();

	private Boolean initOptimizableDatabase(Db db) {
		if (isOptimizable == null) {
			// A null answer from the database check counts as not optimizable.
			isOptimizable = Boolean.TRUE.equals(DbUtils.isOptimizableDatabase(db));
		}
		return isOptimizable;
	}

	private boolean isSameCalculDate(Date calculDateToLaunch, Date calculDateRunning) {
		return DateUtils.equals(calculDateRunning, calculDateToLaunch);
	}

	private Date getCalculDate(ManagedObject execMo, Map<Long, Date> dateByExecId) {
		return dateByExecId.get(execMo.get(TreatmentExecType.ID));
	}

	/**
	 * Return true if any of the running TRS is a multi-dates TRS.
	 * 
	 * @param sameEntityMos running TRS with same type, same entity type
	 */
	private boolean isMultiDatesRunning(MoList sameEntityMos, Db db) {
		// Any running execution with a non-empty frequency parameter counts as multi-dates,
		// whatever its value.
		Set<Long> execIds = sameEntityMos.getUniqueValues(TreatmentExecType.ID);
		MoList paramMos = db.getQueryBuilder(TreatmentExecDescriptionType.INSTANCE,
			Constraints.and(
				Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execIds),
				Constraints.equal(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID,
					TreatmentParameterInstances.FREQUENCY_MO.getId()))).
			select(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID).
			select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE).
			getQuery().executeAsMoList();
		for (ManagedObject paramMo : paramMos) {
			try {
				String paramValue = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
				if (StringUtils.isNotEmpty(paramValue)) {
					return true;
				}
			} catch (Exception e) {
				// Nothing to do
			}
		}
		return false;

	}

	private Map<Long, Date> getCalculDateByExecId(ManagedObject execMoToBeLaunched, MoList sameEntityMos, Db db) {
		Set<Long> execIds = sameEntityMos.getUniqueValues(TreatmentExecType.ID);
		// The execution to be launched is added so its own calculation date is fetched by the same
		// query.
		execIds.add(execMoToBeLaunched.get(TreatmentExecType.ID));
		MoList paramMos = db.getQueryBuilder(TreatmentExecDescriptionType.INSTANCE,
			Constraints.and(
				Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execIds),
				Constraints.equal(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID,
					TreatmentParameterInstances.CALCUL_DATE_MO.getId()))).
			select(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID).
			select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE).
			getQuery().executeAsMoList();
		Map<Long, Date> calculDateByExecId = new HashMap<>();
		for (ManagedObject paramMo : paramMos) {
			try {
				String paramValue = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
				Date calculDate = DateUtils.parse(paramValue);
				Long execId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
				calculDateByExecId.put(execId, calculDate);
			} catch (Exception e) {
				// Nothing to do
			}
		}
		return calculDateByExecId;
	}

}
