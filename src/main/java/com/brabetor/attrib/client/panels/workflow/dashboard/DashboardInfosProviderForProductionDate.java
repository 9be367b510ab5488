/*
 * Supplies the dashboard with data for one process at one production date, both read from a
 * production-date execution object. Because it holds only the process id and not a process object,
 * loadWFMos reaches the process, its template, phases, tasks and their Lg rows by chaining joins
 * from that id, and the process row is one of the queries. loadWFExecMos runs the production-date
 * operation for that single date. loadEntities delegates to a visitor chosen by template type. The
 * entity type is resolved once in the constructor through the same visitor mechanism as the
 * process-wide provider.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.client.components.classifications.PorftoliosWithProductionDateClassification;
import com.brabetor.client.components.classifications.PortfolioClassificationMode;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.workflow.operations.WorkflowByProductionDateOperationContext;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Date;
import java.util.List;

class DashboardInfosProviderForProductionDate implements DashboardInfosProvider {

	private final Integer templateTypeId;
	private final MoAccess moAccess;
	private final ObjectType entityObjectType;
	private final Date productionDate;
	private final Integer processId;
	/**
	 * Target entity group comes from the caller rather than from the production date object; it is
	 * only used when loadEntities builds its visitor.
	 */
	private final Integer targetGroupId;
	private final ProcessDashBoardPanel dashBoardPanel;

	DashboardInfosProviderForProductionDate(ManagedObject productionDateMo, Integer templateTypeId, Integer targetGroupId, MoAccess moAccess,
			ProcessDashBoardPanel dashBoardPanel) {
		super();
		this.targetGroupId = targetGroupId;
		this.dashBoardPanel = dashBoardPanel;
		// Date and process id are both read from the production-date execution object, and every
		// later query and operation uses these two values.
		productionDate = productionDateMo.get(ProductionDateExecType.PRODUCTION_DATE);
		processId = productionDateMo.get(ProductionDateExecType.PROCESS_ID);
		this.templateTypeId = templateTypeId;
		this.moAccess = moAccess;

		// Entity type is resolved by visiting the template type and read back only after visitType
		// returns.
		final ProcessEntityTypeDetectionVisitor visitor = new ProcessEntityTypeDetectionVisitor();
		TProcessTemplateTypeType.visitType(templateTypeId, visitor);
		entityObjectType = visitor.getEntityType();
	}

	@Override
	public boolean processHasToBeValidated() {
		return false;
	}

	@Override
	public boolean showProcessExecInformations() {
		return false;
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
		// Classification is anchored on this single production date.
		return new PorftoliosWithProductionDateClassification(productionDate);
	}

	@Override
	public List<ManagedObject> loadWFMos() {
		// Each of the six queries repeats the join chain from the process id, so none depends on
		// first loading the template id; for example, the task Lg query joins process to template,
		// template to phase, phase to task and task to its Lg row.
		return moAccess.runQueries(
				moAccess.startQuery(WFProcessType.INSTANCE,               equal(WFProcessType.ID, processId)).selectAll(),
				moAccess.startQuery(WFProcessTemplateType.INSTANCE,       and(equal(WFProcessType.ID, processId), equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID))).selectAll(),
				moAccess.startQuery(WFPhaseType.INSTANCE,                 and(equal(WFProcessType.ID, processId), equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID), equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID))).selectAll(),
				moAccess.startQuery(WFPhaseLgType.INSTANCE,               and(equal(WFProcessType.ID, processId), equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID), equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID),
						equal(WFPhaseLgType.ID, WFPhaseType.ID))).selectAll(),
				moAccess.startQuery(WFTaskType.INSTANCE,                  and(equal(WFProcessType.ID, processId), equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID), equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID),
						equal(WFTaskType.PHASE_ID, WFPhaseType.ID))).selectAll(),
				moAccess.startQuery(WFTaskLgType.INSTANCE,                and(equal(WFProcessType.ID, processId), equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID), equal(WFPhaseType.TEMPLATE_ID, WFProcessTemplateType.ID),
						equal(WFTaskType.PHASE_ID, WFPhaseType.ID), equal(WFTaskLgType.ID, WFTaskType.ID))).selectAll());
	}

	@Override
	public List<ManagedObject> loadWFExecMos() {
		// This init takes one production date instead of a start and end date; results are read
		// only after runOperation has run the context.
		final WorkflowByProductionDateOperationContext context = WorkflowByProductionDateOperationContext.init(processId, productionDate,
				new MoOperationErrorCallbackDialog(dashBoardPanel));
		moAccess.runOperation(context);
		return context.getResults();
	}

	@Override
	public List<ManagedObject> loadEntities() {
		final ProcessDashBoardPanel.DateSelectionPanel dateSelectionPanel = dashBoardPanel.getDateSelectionPanel();
		// Same visitor class as the process-wide provider, built here with one date and the
		// caller's target group.
		final LoadEntitiesFromProductionDateVisitor visitor = new LoadEntitiesFromProductionDateVisitor(dateSelectionPanel, productionDate, processId, targetGroupId,
				moAccess);
		// visitType selects the visitor branch for the template type before the loaded objects are
		// read.
		TProcessTemplateTypeType.visitType(templateTypeId, visitor);
		return visitor.getMos();
	}

	@Override
	public boolean useProductionDate() {
		return true;
	}
}
