/*
 * Supplies the dashboard with data for one workflow process across the production dates of a given
 * set of its executions. The constructor fixes the earliest and latest production date of those
 * executions, the process template id, and the entity type found by visiting the template type.
 * The load methods reuse these values and do not read the execution list again. loadWFMos fetches
 * the template definition and adds the process itself, loadWFExecMos runs a production-date range
 * operation for the process, and loadEntities hands the range and the panel's date selection to a
 * visitor chosen by template type.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.client.components.classifications.PorftoliosWithProductionDateClassification;
import com.brabetor.client.components.classifications.PortfolioClassificationMode;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.workflow.operations.WorkflowByProductionDateOperationContext;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Date;
import java.util.List;

class DashboardInfosProviderForProcess implements DashboardInfosProvider {

	private final MoAccess moAccess;
	private final Integer templateTypeId;
	private final ObjectType entityObjectType;
	private final ManagedObject processMo;
	private final ProcessDashBoardPanel dashBoardPanel;
	private final Integer templateId;
	/**
	 * Earliest PRODUCTION_DATE among the executions given to the constructor; it anchors the
	 * portfolio classification and is the lower bound for the exec and entity loads.
	 */
	private final Date startProductionDate;
	/**
	 * Latest PRODUCTION_DATE and upper bound of the same range; with a single execution both
	 * bounds are equal.
	 */
	private final Date endProductionDate;

	DashboardInfosProviderForProcess(ManagedObject processMo, MoList processExecsMos, MoAccess moAccess,
			Integer currentTemplateTypeId, ProcessDashBoardPanel processDashBoardPanel) {
		super();
		this.processMo = processMo;

		// Min and max are computed once here, so later changes to processExecsMos do not move the
		// range.
		startProductionDate = MoUtils.getMin(processExecsMos, WFProcessExecType.PRODUCTION_DATE);
		endProductionDate = MoUtils.getMax(processExecsMos, WFProcessExecType.PRODUCTION_DATE);
		this.dashBoardPanel = processDashBoardPanel;
		this.moAccess = moAccess;
		templateTypeId = currentTemplateTypeId;
		// Every query in loadWFMos is restricted by this template id.
		templateId = processMo.get(WFProcessType.TEMPLATE_ID);

		// The visitor dispatches on templateTypeId and records the entity type for that template
		// type, so getEntityType is only meaningful after visitType has returned.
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
		// Only the start of the range is given to the classification; the end date plays no part
		// in it.
		return new PorftoliosWithProductionDateClassification(startProductionDate);
	}

	@Override
	public List<ManagedObject> loadWFMos() {
		// Five queries run together, all bound to the same templateId: the template row, its
		// phases, phase Lg rows joined by phase id, tasks joined through their phase, and task Lg
		// rows joined through task and phase.
		final List<ManagedObject> mos = moAccess.runQueries(
				moAccess.startQuery(WFProcessTemplateType.INSTANCE,       equal(WFProcessTemplateType.ID, templateId)).selectAll(),
				moAccess.startQuery(WFPhaseType.INSTANCE,                 equal(WFPhaseType.TEMPLATE_ID, templateId)).selectAll(),
				moAccess.startQuery(WFPhaseLgType.INSTANCE,               and(equal(WFPhaseType.TEMPLATE_ID, templateId), equal(WFPhaseLgType.ID, WFPhaseType.ID))).selectAll(),
				moAccess.startQuery(WFTaskType.INSTANCE,                  and(equal(WFPhaseType.TEMPLATE_ID, templateId), equal(WFTaskType.PHASE_ID, WFPhaseType.ID))).selectAll(),
				moAccess.startQuery(WFTaskLgType.INSTANCE,                and(equal(WFPhaseType.TEMPLATE_ID, templateId), equal(WFTaskType.PHASE_ID, WFPhaseType.ID), equal(WFTaskLgType.ID, WFTaskType.ID))).selectAll());
		// The process is not queried but appended from the object passed to the constructor, so
		// the list returned by runQueries has to accept additions.
		mos.add(processMo);
		return mos;
	}

	@Override
	public List<ManagedObject> loadWFExecMos() {
		// The context carries the process id, the production date range and an error dialog tied
		// to the panel; results are read from it only after runOperation has run it.
		final WorkflowByProductionDateOperationContext context = WorkflowByProductionDateOperationContext.init(processMo.get(WFProcessType.ID), startProductionDate,
				endProductionDate, new MoOperationErrorCallbackDialog(dashBoardPanel));
		moAccess.runOperation(context);
		return context.getResults();
	}

	@Override
	public List<ManagedObject> loadEntities() {
		final ProcessDashBoardPanel.DateSelectionPanel dateSelectionPanel = dashBoardPanel.getDateSelectionPanel();
		// The visitor receives the panel's date selection together with the fixed range, the
		// process id and the process's target entity group.
		final LoadEntitiesFromProductionDateVisitor visitor = new LoadEntitiesFromProductionDateVisitor(dateSelectionPanel,
				startProductionDate, endProductionDate, processMo.get(WFProcessType.ID),
				processMo.get(WFProcessType.TARGET_ENTITY_GROUP_ID), moAccess);
		// visitType picks the visitor branch for this template type; the loaded objects are
		// collected from the visitor afterwards.
		TProcessTemplateTypeType.visitType(templateTypeId, visitor);
		return visitor.getMos();
	}

	@Override
	public boolean useProductionDate() {
		return true;
	}
}
