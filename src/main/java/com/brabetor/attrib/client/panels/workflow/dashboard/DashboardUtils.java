/*
 * Static helpers that decide whether a dashboard cell or task execution awaits manual validation,
 * and that gather the object types needed for classification. The validation checks combine a task
 * execution status id of 4 or 5 with a treatment definition id of 2104. The treatment definition
 * is found through the task linked to the cell if it is in the local set, otherwise through the
 * cell's task execution and its last treatment execution. Every lookup goes through a
 * ReadOnlyMoSet, so only objects already loaded are seen, and a missing linked object makes these
 * lookups return null.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.workflow.utils.LineObjectType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DashboardUtils {

	/**
	 * True only when the task execution exists, its status id is 4 or 5 and the treatment
	 * execution's definition id is 2104; a null treatment execution gives false.
	 */
	public static boolean treatmentIsValidable(ManagedObject taskExecMo, ManagedObject treatmentExecMo) {
		if(taskExecMo == null) {
			return false;
		}
		final boolean statusIsErrorOrWarning = taskExecIsInErrorOrWarning(taskExecMo);
		return isManualValidation(treatmentExecMo) && statusIsErrorOrWarning;
	}

	public static boolean taskExecIsInErrorOrWarning(ManagedObject taskExecMo) {
		// STATUS_ID is unboxed to int, so the task execution must carry a status.
		final int taskExecStatusId = taskExecMo.get(WFTaskExecType.STATUS_ID);
		return 5 == taskExecStatusId || 4 == taskExecStatusId;
	}

	/**
	 * Applies the same 4-or-5 test to a status id the caller already holds, then checks the
	 * definition through the cell's task link; statusId must not be null.
	 */
	public static boolean isWaitingForValidation(final ManagedObject selectedLineMo, ReadOnlyMoSet moSet, Integer statusId, LinkField cellField) {
		return (statusId.equals(5) || statusId.equals(4)) && isManualValidation(selectedLineMo, moSet, cellField);
	}

	/**
	 * Resolves the cell's treatment definition id, first through the task definition the cell
	 * field maps to, then through the cell's task execution and its last treatment execution;
	 * returns null when the field maps to no task or neither path resolves.
	 */
	static Integer getTreatmentDefId(ManagedObject selectedLineMo, ReadOnlyMoSet moSet, LinkField cellField) {
		Integer taskId = LineObjectType.getTaskId(cellField);
		if(taskId == null) {
			return null;
		}
		// A task found in the set decides the result: its TREATMENT_ID is returned even when null,
		// with no fallback to the execution path.
		ManagedObject taskMo =  moSet.findMo(KeyBuilder.createSingle(WFTaskType.INSTANCE, taskId));
		if(taskMo != null) {
			return taskMo.get(WFTaskType.TREATMENT_ID);
		}
		ManagedObject taskExecMo = getTaskExecMo(selectedLineMo, moSet, cellField);
		if(taskExecMo == null) {
			return null;
		}
		// Follows the task execution's LAST_EXEC_ID link, looking only in the given set.
		ManagedObject treatmentExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.LAST_EXEC_ID, moSet);
		if(treatmentExecMo == null) {
			return null;
		}
		return treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
	}

	static ManagedObject getTaskExecMo(ManagedObject selectedLineMo, ReadOnlyMoSet moSet, LinkField cellField) {
		// Cell fields with no task execution link give null here, which getTreatmentDefId turns
		// into a null result.
		LongLinkField taskExecField = LineObjectType.getTaskExecField(cellField);
		if(taskExecField == null) {
			return null;
		}
		return MoLinkUtils.findTargetMo(selectedLineMo, taskExecField, moSet);
	}

	public static Date getProcessExecutionDate(ManagedObject taskExecMo, ReadOnlyMoSet moSet) {
		// Null when the linked process execution is not loaded in the set.
		ManagedObject processExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.PROCESS_EXEC_ID, moSet);
		if(processExecMo == null) {
			return null;
		}
		return processExecMo.get(WFProcessExecType.EXECUTION_DATE);
	}

	private static boolean isManualValidation(ManagedObject treatmentExecMo) {
		// Integer.valueOf(2104).equals returns false for a null definition id, so a missing value
		// never counts as manual validation.
		return treatmentExecMo != null && Integer.valueOf(2104).equals(treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID));
	}

	public static boolean isManualValidation(ManagedObject selectedLineMo, ReadOnlyMoSet moSet, LinkField cellField) {
		// Compares the definition id resolved for the cell with 2104.
		return Utils.equals(Integer.valueOf(2104), getTreatmentDefId(selectedLineMo, moSet, cellField));
	}

	/**
	 * Collects the target types of the index, reference and firm classification fields, each with
	 * its Lg type when one exists; the Set drops repeats, so the array order is unspecified.
	 */
	static ObjectType[] getClassificationFields() {
		final Set<ObjectType> result = new HashSet<>();
		addTypes(result, ClassificationComboBuilder.INDEX_CLASSIFICATION_FIELDS);
		addTypes(result, ClassificationComboBuilder.REFERENCE_CLASSIFICATION_FIELDS);
		addTypes(result, ClassificationComboBuilder.FIRM_CLASSIFICATION_FIELDS);
		return result.toArray(new ObjectType[result.size()]);
	}

	/**
	 * Several fields can share a target type; adding into a Set keeps each type once.
	 */
	static void addTypes(Set<ObjectType> result, LinkField[] fields) {
		for (LinkField field : fields) {
			ObjectType targetType = field.getTargetType();
			result.add(targetType);
			ObjectType lgType = TypeStringifiers.getLgType(targetType);
			if (lgType != null) {
				result.add(lgType);
			}
		}
	}


}
