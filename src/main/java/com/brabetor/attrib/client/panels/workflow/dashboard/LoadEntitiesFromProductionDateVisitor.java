/*
 * Collects the managed objects a process dashboard shows for one process instance, either for a
 * production date or over a date range, rather than for a single execution. A constructor fixes a
 * constraint that ties task executions to the process instance's executions. Each visit method
 * then builds its queries from that constraint, and getMos returns the result. For most types,
 * getQueries pairs an entity query over task executions with a second query over the members of
 * the target group. Group membership comes from lot-composition operations, which must run before
 * their ids are read.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.BenchmarkLotCompositionOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.IndexLotCompositionOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.between;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

class LoadEntitiesFromProductionDateVisitor implements TProcessTemplateTypeType.TypeVisitor {

	/**
	 * fromDate and toDate feed only the portfolio lot resolution; the single-date constructor sets
	 * both to the production date, giving a one-day period.
	 */
	private final Date fromDate;
	private final Date toDate;
	private final Integer targetGroupId;
	private final MoAccess moAccess;
	/**
	 * Links task executions to executions of the given process instance; every entity query built
	 * here includes it.
	 */
	private final Constraint constraintsOnProcessExec;

	private List<ManagedObject> mos;

	LoadEntitiesFromProductionDateVisitor(final ProcessDashBoardPanel.DateSelectionPanel dateSelection,
			final Date productionDate, final Integer processId, final Integer targetGroupId, final MoAccess moAccess) {
		this.fromDate = productionDate;
		this.toDate = productionDate;
		this.targetGroupId = targetGroupId;
		this.moAccess = moAccess;
		// Filtering by production date needs only the equality on the execution's production date.
		// Any other filter also bounds that filter's date field by the panel's from and to dates.
		if (dateSelection.getFilterBy() == ProcessDashBoardPanel.FilterBy.PRODUCTION_DATE) {
			constraintsOnProcessExec = and(new Constraint[]{
					equal(WFTaskExecType.PROCESS_EXEC_ID, WFProcessExecType.ID),
					equal(WFProcessExecType.PROCESS_INSTANCE_ID, processId),
					equal(WFProcessExecType.PRODUCTION_DATE, productionDate)});
		} else {
			constraintsOnProcessExec = and(new Constraint[]{
					equal(WFTaskExecType.PROCESS_EXEC_ID, WFProcessExecType.ID),
					equal(WFProcessExecType.PROCESS_INSTANCE_ID, processId),
					equal(WFProcessExecType.PRODUCTION_DATE, productionDate),
					between(dateSelection.getFilterBy().getFilterDateField(), dateSelection.getFromDate(), dateSelection.getToDate())});
		}
	}

	LoadEntitiesFromProductionDateVisitor(final ProcessDashBoardPanel.DateSelectionPanel dateSelection,
			final Date startProductionDate, final Date endProductionDate, final Integer processId,
			final Integer targetGroupId, final MoAccess moAccess) {
		this.fromDate = startProductionDate;
		this.toDate = endProductionDate;
		this.targetGroupId = targetGroupId;
		this.moAccess = moAccess;
		// The range constructor has no production-date equality; it relies only on the panel's
		// filter field and its from/to range.
		constraintsOnProcessExec = and(new Constraint[]{
				equal(WFTaskExecType.PROCESS_EXEC_ID, WFProcessExecType.ID),
				equal(WFProcessExecType.PROCESS_INSTANCE_ID, processId),
				between(dateSelection.getFilterBy().getFilterDateField(), dateSelection.getFromDate(), dateSelection.getToDate())});
	}

	public List<ManagedObject> getMos() {
		return mos;
	}

	@Override
	public void visitGeneric() {
		mos = new MoList();
		mos.add(WFGenericEntityType.getEntityMo());
		mos.add(WFGenericEntityType.getGroupMo());
	}

	// entity type ids: 1 portfolio, 2 reference, 4 index, 58 firm, 60 composite
	@Override
	public void visitPortfolio() {
		// The period-based resolve gives the target group's portfolios over fromDate..toDate.
		// getPortfolioIds is read only after runOperation has filled the context.
		final PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext
				.resolveForPeriod(targetGroupId, fromDate, toDate);
		moAccess.runOperation(context);
		final List<Integer> portfolioIds = context.getPortfolioIds();
		mos = moAccess.runQueries(getQueries(PortfolioType.ID, 1, in(PortfolioType.ID,
				portfolioIds)));
	}

	@Override
	public void visitComposite() {
		final List<MoQuery> queries = new ArrayList<MoQuery>();
		// Firms are reached only through composites with task executions. Unlike the two calls
		// below, this query has no group-membership counterpart.
		queries.add(moAccess.startQuery(GipsFirmType.INSTANCE, and(new Constraint[]{
				equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
				equal(GipsCompositeType.ID, WFTaskExecType.ENTITY_ID),
				equal(WFTaskExecType.ENTITY_TYPE_ID, 60),
				constraintsOnProcessExec})).select(GipsFirmType.NAME).select(GipsFirmType.CODE));
		// For composites the lot constraint is a join, not an id list: membership is read from the
		// composite-lot table, where the lot id equals the target group.
		queries.addAll(Arrays.asList(getQueries(
				PortfolioType.ID,
				60,
				and(
						equal(CompositeLotCompoType.COMPOSITE_LOT_ID, targetGroupId),
						equal(CompositeLotCompoType.COMPOSITE_ID, PortfolioType.ID)))));

		// This pair also selects FIRM_ID, the link that ties each GIPS composite to the firm rows
		// loaded above.
		queries.addAll(Arrays.asList(getQueries(GipsCompositeType.ID, 60,
				and(
						equal(CompositeLotCompoType.COMPOSITE_LOT_ID, targetGroupId),
						equal(CompositeLotCompoType.COMPOSITE_ID, GipsCompositeType.ID)), GipsCompositeType.FIRM_ID)));
		mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
	}

	@Override
	public void visitFirm() {
		// Firms pass NULL_CONSTRAINT in place of a membership constraint, since no firm lot
		// operation is run here.
		mos = moAccess.runQueries(getQueries(GipsFirmType.ID, 58, Constraint.NULL_CONSTRAINT,
				ClassificationComboBuilder.FIRM_CLASSIFICATION_FIELDS));
	}

	@Override
	public void visitReference() {
		// The benchmark and index contexts take the group id and a no-op error callback; the ids
		// are read only after runOperation.
		final BenchmarkLotCompositionOperationContext context = new BenchmarkLotCompositionOperationContext(
				targetGroupId, MoOperationErrorCallback.NULL);
		moAccess.runOperation(context);
		final Constraint lotConstraint = in(BenchmarkType.BENCH_ID, context.getBenchmarkIds());
		mos = moAccess.runQueries(getQueries(BenchmarkType.BENCH_ID, 2, lotConstraint,
				ClassificationComboBuilder.REFERENCE_CLASSIFICATION_FIELDS));
	}

	@Override
	public void visitIndex() {
		final IndexLotCompositionOperationContext context = new IndexLotCompositionOperationContext(targetGroupId,
				MoOperationErrorCallback.NULL);
		moAccess.runOperation(context);
		final Constraint lotConstraint = in(CompositeIndexType.ID, context.getIndexIds());
		mos = moAccess.runQueries(getQueries(CompositeIndexType.ID, 4, lotConstraint,
				ClassificationComboBuilder.INDEX_CLASSIFICATION_FIELDS));
	}

	/**
	 * Builds two queries with the same selection. The first finds entities of idfield's type that
	 * have task executions of entityType under constraintsOnProcessExec; the second, from
	 * getQueryForTargetEntities, finds those matching lotConstraint. Code and naming columns are
	 * added only where the type's stringifiers define them, followed by the requested
	 * classification links. Returned order: execution query, then group query.
	 */
	private MoQuery[] getQueries(final Field idfield, final int entityType,
			final Constraint lotConstraint, final LinkField... fieldsToSelect) {
		final ObjectType objectType = idfield.getObjectType();
		final MoQuery query = moAccess.startQuery(objectType,
				and(new Constraint[]{equal(idfield, WFTaskExecType.ENTITY_ID),
						equal(WFTaskExecType.ENTITY_TYPE_ID, entityType),
						constraintsOnProcessExec}));
		final MoQuery additionalQuery = getQueryForTargetEntities(idfield, lotConstraint);
		final StringField codeField = TypeStringifiers.getCodeField(objectType);
		if (codeField != null) {
			query.select(codeField);
			additionalQuery.select(codeField);
		}
		final StringField nameField = TypeStringifiers.getNamingField(objectType);
		if (nameField != null) {
			query.select(nameField);
			additionalQuery.select(nameField);
		}
		for (final LinkField classificationField : fieldsToSelect) {
			additionalQuery.select(classificationField);
			query.select(classificationField);
		}
		return new MoQuery[]{query, additionalQuery};
	}

	private MoQuery getQueryForTargetEntities(final Field idfield, final Constraint lotConstraint) {
		// Without a target group there is no membership to load, so MoQuery.NULL fills the second
		// slot and callers still receive a two-element array.
		if (targetGroupId == null) {
			return MoQuery.NULL;
		}
		final ObjectType objectType = idfield.getObjectType();
		return moAccess.startQuery(objectType, lotConstraint);
	}

	@Override
	public void visitUndefined() {
		mos = new MoList();
	}

}
