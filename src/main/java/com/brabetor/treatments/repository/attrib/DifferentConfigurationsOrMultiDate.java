/*
 * Removes from the running executions those that need not block a new one, based on the
 * configuration, calculation date and multi-date parameters stored for each execution.
 * removeCompatibleProcess loads these parameters in one query for the new execution and every
 * running one, splits them into three maps keyed by execution id, then compares only running
 * executions of the same definition, entity type and entity. Any conflict found returns the list
 * unchanged, so nothing is ignored.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DifferentConfigurationsOrMultiDate implements MutualExclusionByPass {

	@Override
	public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
		Set<Long> execIds = runningExecMos.getUniqueValues(TreatmentExecType.ID);
		// The new execution's id is added so that its own parameters come back in the same query.
		execIds.add(execMoToBeLaunched.get(TreatmentExecType.ID));
		MoList paramMos = loadParamMos(db, execIds);
		Map<Long, Integer> configIdByExecId = getConfigIds(paramMos);
		Map<Long, Date> calculDates = getCalculDates(paramMos);
		Map<Long, Boolean> multiDates = getMultiDates(paramMos);
		Integer configIdToLaunch = getConfigurationId(execMoToBeLaunched, configIdByExecId);
		// A missing configuration parameter gives null here, which is not -1 and so does not take
		// this early return.
		if (isAllConfiguration(configIdToLaunch)) {
			// configuration -1 (toutes les configurations) => on ne retire aucune exécution en cours
			return runningExecMos;
		}
		// Running executions of another definition, entity type or entity are never examined and
		// stay in the list.
		MoList sameTypeExecMos = runningExecMos.filter(new MoFieldFilter(TreatmentExecType.TREATMENT_DEF_ID, execMoToBeLaunched.get(TreatmentExecType.TREATMENT_DEF_ID)));
		MoList sameEntityTypeMos = sameTypeExecMos.filter(new MoFieldFilter(TreatmentExecType.ENTITY_TYPE_ID, execMoToBeLaunched.get(TreatmentExecType.ENTITY_TYPE_ID)));
		MoList sameEntityMos = sameEntityTypeMos.filter(new MoFieldFilter(TreatmentExecType.EXEC_ENTITY_ID, execMoToBeLaunched.get(TreatmentExecType.EXEC_ENTITY_ID)));
		// A missing multi-date parameter counts as false.
		boolean isMultiDate = Boolean.TRUE.equals(multiDates.get(execMoToBeLaunched.get(TreatmentExecType.ID)));
		Date calculDate = calculDates.get(execMoToBeLaunched.get(TreatmentExecType.ID));
		MoList runningMosThatCanBeIgnored = new MoList();
		// One blocking execution is enough: as soon as one is found the whole list is returned
		// untouched and the ignorable ones gathered so far are dropped.
		for (ManagedObject sameEntityMo : sameEntityMos) {
			Integer configIdRunning = getConfigurationId(sameEntityMo, configIdByExecId);
			if (isAllConfiguration(configIdRunning)) {
				return runningExecMos;
			} else if (isSameConfiguration(configIdToLaunch, configIdRunning)) {
				// Same configuration is tolerated only if both executions are multi-date with
				// different calculation dates; e.g. both multi-date on dates one month apart are
				// ignorable, while one not multi-date, or two equal dates, blocks.
				if (isMultiDate && isMultiDateCompatible(calculDate, sameEntityMo, multiDates, calculDates)) {
					runningMosThatCanBeIgnored.add(sameEntityMo);
				} else {
					return runningExecMos;
				}
			} else {
				// A different configuration on the same entity never conflicts.
				runningMosThatCanBeIgnored.add(sameEntityMo);
			}
		}
		// The removal is applied to runningExecMos itself, which is then returned.
		runningExecMos.removeAll(runningMosThatCanBeIgnored);
		return runningExecMos;
	}

	@Override
	public String getDescription(TreatmentFunctor functor) {
		return "For a given entity, processes with different configurations and calculation dates can be run at the same time";
	}

	/**
	 * Values are parsed with IntegerUtils; if an execution had several rows for this parameter,
	 * the last one read wins.
	 */
	private Map<Long, Integer> getConfigIds(MoList paramMos) {
		Map<Long, Integer> configIdByExecId = new HashMap<>();
		for (ManagedObject paramMo : paramMos
				.filter(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, TreatmentParameterInstances.CONFIG_MO.getId())) {
			String config = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
			Integer configId = IntegerUtils.getInteger(config);
			Long execId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
			configIdByExecId.put(execId, configId);
		}
		return configIdByExecId;
	}

	private Map<Long, Date> getCalculDates(MoList paramMos) {
		Map<Long, Date> calculDateByExecId = new HashMap<>();
		for (ManagedObject paramMo : paramMos
				.filter(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, TreatmentParameterInstances.CALCUL_DATE_MO.getId())) {
			String date = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
			Date calculDate = DateUtils.parse(date);
			Long execId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
			calculDateByExecId.put(execId, calculDate);
		}
		return calculDateByExecId;
	}

	private Map<Long, Boolean> getMultiDates(MoList paramMos) {
		Map<Long, Boolean> multiDateByExecId = new HashMap<>();
		for (ManagedObject paramMo : paramMos
				.filter(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, TreatmentParameterInstances.MULTI_DATES_MO.getId())) {
			String multi = paramMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
			Boolean multiDate = BooleanUtils.getBoolean(multi);
			Long execId = paramMo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID);
			multiDateByExecId.put(execId, multiDate);
		}
		return multiDateByExecId;
	}

	/**
	 * Selects only the execution id and value columns, restricted to the three parameters read by
	 * the map builders.
	 */
	private MoList loadParamMos(Db db, Set<Long> execIds) {
		return db.getQueryBuilder(TreatmentExecDescriptionType.INSTANCE,
				Constraints.and(Constraints.in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execIds),
						Constraints.in(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, TreatmentParameterInstances.CONFIG_MO.getId(),
								TreatmentParameterInstances.CALCUL_DATE_MO.getId(), TreatmentParameterInstances.MULTI_DATES_MO.getId())))
								.select(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID).select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE)
								.getQuery().executeAsMoList();
	}

	private boolean isSameConfiguration(Integer configIdToLaunch, Integer configIdRunning) {
		return Utils.equals(configIdRunning, configIdToLaunch);
	}

	private boolean isAllConfiguration(Integer configId) {
		// -1 is the value meaning every configuration; comparing through Integer.valueOf keeps a
		// null id from matching.
		return Integer.valueOf(-1).equals(configId);
	}

	private Integer getConfigurationId(ManagedObject execMo, Map<Long, Integer> configIdByExecId) {
		return configIdByExecId.get(execMo.get(TreatmentExecType.ID));
	}

	/**
	 * Compares the running execution's date with the new one's only when the running execution is
	 * itself multi-date.
	 */
	private boolean isMultiDateCompatible(Date calculDate, ManagedObject sameEntityMo, Map<Long, Boolean> multiDates, Map<Long, Date> calculDates) {
		boolean isMultiDate = Boolean.TRUE.equals(multiDates.get(sameEntityMo.get(TreatmentExecType.ID)));
		if (!isMultiDate) {
			return false;
		}
		Date otherDate = calculDates.get(sameEntityMo.get(TreatmentExecType.ID));
		return DateUtils.notEquals(otherDate, calculDate);
	}
}
