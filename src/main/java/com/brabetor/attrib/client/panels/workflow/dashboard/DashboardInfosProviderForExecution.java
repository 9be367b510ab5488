/*
 * Supplies dashboard data for a single process execution, and every query is scoped to the given
 * processExecId. The constructor works out the entity object type once by visiting the template
 * type, and loadEntities visits it again with a loading visitor. Execution information is always
 * shown and production dates are never used, while the validation flag is passed in by the caller.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.client.components.classifications.PorftoliosWithProcessExecutionClassification;
import com.brabetor.client.components.classifications.PortfolioClassificationMode;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.List;

class DashboardInfosProviderForExecution implements DashboardInfosProvider {

	private final Integer processExecId;
	private final boolean hasToBeValidated;
    private final MoAccess moAccess;
	private final Integer templateTypeId;
	private final ObjectType entityObjectType;

	DashboardInfosProviderForExecution(Integer processExecId, Integer templateTypeId, boolean hasToBeValidated, MoAccess moAccess) {
        this.processExecId = processExecId;
        this.hasToBeValidated = hasToBeValidated;
        this.moAccess = moAccess;
	    this.templateTypeId = templateTypeId;
		// Runs at construction so getEntityObjectType only returns a stored value.
		ProcessEntityTypeDetectionVisitor visitor = new ProcessEntityTypeDetectionVisitor();
		TProcessTemplateTypeType.visitType(templateTypeId, visitor);
		entityObjectType = visitor.getEntityType();
	}

	@Override
	public boolean processHasToBeValidated() {
		return hasToBeValidated;
	}

	@Override
	public boolean showProcessExecInformations() {
		return true;
	}

	@Override
	public Integer getTemplateTypeId() {
		return templateTypeId;
	}

	@Override
	public ObjectType getEntityObjectType() {
		return entityObjectType;
	}

	@Override
	public PortfolioClassificationMode getPortfolioClassificationMode() {
		// A new classification object is created on each call, bound to the same execution id.
		return new PorftoliosWithProcessExecutionClassification(processExecId);
	}

	@Override
	public List<ManagedObject> loadWFMos() {
		// The six queries share one join chain from the process execution to its process,
		// template, phases and tasks, each step adding one field-to-field equality. The phase and
		// task language rows are joined by id onto their parent rows.
		return moAccess.runQueries(
				moAccess.startQuery(WFProcessType.INSTANCE, Constraints.and(
						Constraints.equal(WFProcessExecType.ID, processExecId),
						Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID))).selectAll(),
				moAccess.startQuery(WFProcessTemplateType.INSTANCE, Constraints.and(
						Constraints.equal(WFProcessExecType.ID, processExecId),
						Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
						Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID)
				)).selectAll(),
				moAccess.startQuery(WFPhaseType.INSTANCE, Constraints.and(
						Constraints.equal(WFProcessExecType.ID, processExecId),
						Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
						Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
						Constraints.equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID)
				)).selectAll(),
				moAccess.startQuery(WFPhaseLgType.INSTANCE, Constraints.and(
						Constraints.equal(WFProcessExecType.ID, processExecId),
						Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
						Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
						Constraints.equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID),
						Constraints.equal(WFPhaseLgType.ID, WFPhaseType.ID)
				)).selectAll(),
				moAccess.startQuery(WFTaskType.INSTANCE, Constraints.and(
						Constraints.equal(WFProcessExecType.ID, processExecId),
						Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
						Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
						Constraints.equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID),
						Constraints.equal(WFTaskType.PHASE_ID, WFPhaseType.ID)
				)).selectAll(),
				moAccess.startQuery(WFTaskLgType.INSTANCE, Constraints.and(
						Constraints.equal(WFProcessExecType.ID, processExecId),
						Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
						Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
						Constraints.equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID),
						Constraints.equal(WFTaskType.PHASE_ID, WFPhaseType.ID),
						Constraints.equal(WFTaskLgType.ID, WFTaskType.ID)
				)).selectAll()
		);
	}

	@Override
	public List<ManagedObject> loadWFExecMos() {
		// Process, task and header executions are filtered directly on the execution id.
		// Acceptance links are reached through the header executions, and treatment executions
		// through each task execution's LAST_EXEC_ID.
		return moAccess.runQueries(
				moAccess.startQuery(WFProcessExecType.INSTANCE, Constraints.equal(WFProcessExecType.ID, processExecId)).selectAll(),
				moAccess.startQuery(WFTaskExecType.INSTANCE, Constraints.equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId)).selectAll(),
				moAccess.startQuery(WFHeaderExecType.INSTANCE, Constraints.equal(WFHeaderExecType.PROCESS_EXEC_ID, processExecId)).selectAll(),
				moAccess.startQuery(WFTaskExecAcceptanceLinkType.INSTANCE, Constraints.and(
						Constraints.equal(WFTaskExecAcceptanceLinkType.TASK_ID, WFHeaderExecType.ID),
						Constraints.equal(WFHeaderExecType.PROCESS_EXEC_ID, processExecId)
				)).selectAll(),
				moAccess.startQuery(TreatmentExecType.INSTANCE, Constraints.and(
						Constraints.equal(TreatmentExecType.ID, WFTaskExecType.LAST_EXEC_ID),
						Constraints.equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId)
				)).selectAll()
		);
	}

	@Override
	public List<ManagedObject> loadEntities() {
		// Visits the same template type as the constructor, this time with a visitor that loads
		// the entities of this execution.
		final LoadEntitiesFromExecutionVisitor visitor = new LoadEntitiesFromExecutionVisitor(processExecId, moAccess);
		TProcessTemplateTypeType.visitType(templateTypeId, visitor);
		return visitor.getMos();
	}

	@Override
	public boolean useProductionDate() {
		return false;
	}
}
