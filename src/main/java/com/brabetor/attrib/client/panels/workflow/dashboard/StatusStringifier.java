/*
 * Turns a dashboard cell holding a task execution status id into the label shown for it. The
 * checks in toString run in a fixed order, and the first that matches wins: not launched, start
 * delay, not started, filtered, waiting for validation, then waiting for a manager comment. Last
 * comes the status's own description, from the status stringifier taken at construction.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.BusinessDaysUtils;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.workflow.utils.DashboardLinesManager;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.utils.WorkflowUtils;

import java.util.Date;

class StatusStringifier implements MoStringifier {

	/**
	 * The link field naming which task column of the dashboard line this stringifier renders; the
	 * same field locates the task execution and its treatment definition.
	 */
	private final LinkField cellField;
	private final DashboardLinesManager dashboardLinesManager;
	private final CurrentDateProvider dateProvider;
	private final BusinessDaysUtils.CalendarDays calendarDays;

	private final MoStringifier stringifier;

	StatusStringifier(final LinkField cellField, final MoDescriptionHandler descriptionHandler,
			final DashboardLinesManager dashboardLinesManager, final CurrentDateProvider dateProvider,
			final BusinessDaysUtils.CalendarDays calendarDays) {
		this.cellField = cellField;
		this.dashboardLinesManager = dashboardLinesManager;
		this.dateProvider = dateProvider;
		this.calendarDays = calendarDays;
		stringifier = descriptionHandler.getStringifier(TTaskExecStatusType.INSTANCE);
	}

	@Override
	public String toString(final ManagedObject selectedLineMo, final ReadOnlyMoSet moSet) {
		final Integer statusId = selectedLineMo.get(cellField);
		if (statusId == null) {
			return ATRResource.getString("workflow.task.not.launched");
		}
		final ManagedObject taskExecMo = DashboardUtils.getTaskExecMo(selectedLineMo, moSet, cellField);

		final ManagedObject statusMo = moSet.findMo(KeyBuilder.createSingle(TTaskExecStatusType.INSTANCE, statusId));
		final Date processExecutionDate = DashboardUtils.getProcessExecutionDate(taskExecMo, moSet);
		// The start-delay check comes before the missing-status check, so a task not yet due shows
		// the delay even when its status object is absent from the set.
		if (WorkflowUtils.shouldNotBeStarted(taskExecMo, processExecutionDate, dateProvider.get(), calendarDays)) {
			return ATRResource.getString("start.delay");
		}
		if (statusMo == null) {
			return stringifier.toString(TTaskExecStatusType.MO_NOT_STARTED, moSet);
		}
		if (taskExecMo != null) {
			Boolean hasBeenFiltered = taskExecMo.get(WFTaskExecType.HAS_BEEN_FILTERED);
			if (Boolean.TRUE.equals(hasBeenFiltered)) {
				// A filtered task keeps the not-started label while its status id is 1; any other
				// status reads as skipped.
				if (statusId.equals(1)) {
					return stringifier.toString(TTaskExecStatusType.MO_NOT_STARTED, moSet);
				}
				return ATRResource.getString("workflow.task.skipped");
			}
		}
		if (DashboardUtils.isWaitingForValidation(selectedLineMo, moSet, statusId, cellField)) {
			return ATRResource.getString("workflow.waiting.validation");
		}

		// statuses 5 and 4 may still wait for a manager comment
		if ((statusId.equals(5) || statusId.equals(4)) && isMgtComment(selectedLineMo, moSet)) {
			return ATRResource.getString("workflow.waiting.mgt.comment");
		}
		return stringifier.toString(statusMo, moSet);
	}

	/**
	 * True when the line's treatment definition for this cell is the manager comment step.
	 */
	private boolean isMgtComment(ManagedObject selectedLineMo, ReadOnlyMoSet moSet) {
		// 416 is the treatment definition id of the manager comment step
		return Utils.equals(Integer.valueOf(416), DashboardUtils.getTreatmentDefId(selectedLineMo, moSet, cellField));
	}


}
