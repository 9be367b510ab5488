/*
 * Loads, for one process execution, the managed objects of the entity type its template works on,
 * so the dashboard can list them. A caller passes the visitor to a template type, which calls the
 * visit method matching that type; that method fills mos, and getMos then returns it. Each query
 * joins the entity table to task executions by entity id, entity type id and the execution id
 * given to the constructor. Each selects only display columns such as name, code or classification
 * links.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

class LoadEntitiesFromExecutionVisitor implements TProcessTemplateTypeType.TypeVisitor {

	private final Integer processExecId;
	private final MoAccess moAccess;

	/**
	 * Stays null until a visit method runs. Each visit replaces the whole list, so a second visit
	 * on the same visitor drops the first result.
	 */
	private List<ManagedObject> mos;

	LoadEntitiesFromExecutionVisitor(final Integer processExecId, final MoAccess moAccess) {
		this.processExecId = processExecId;
		this.moAccess = moAccess;
	}

	public List<ManagedObject> getMos() {
		return mos;
	}

	// entity type ids: 1 portfolio, 2 reference, 4 index, 58 firm, 60 composite
	@Override
	public void visitPortfolio() {
		// Only portfolios still flagged alive are kept: a portfolio with task executions under
		// type id 1 but IS_ALIVE false is left out.
		mos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioType.INSTANCE, and(new Constraint[]{
				equal(PortfolioType.ID, WFTaskExecType.ENTITY_ID),
				equal(WFTaskExecType.ENTITY_TYPE_ID, 1),
				equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId),
				equal(PortfolioType.IS_ALIVE, true)})).select(PortfolioType.NAME).select(PortfolioType.CODE)});
	}

	@Override
	public void visitGeneric() {
		// Generic templates need no query; the list holds just the two fixed objects for entity
		// and group.
		this.mos = new MoList();
		this.mos.add(WFGenericEntityType.getEntityMo());
		this.mos.add(WFGenericEntityType.getGroupMo());
	}

	@Override
	public void visitFirm() {
		final MoQuery query = moAccess.startQuery(GipsFirmType.INSTANCE, and(new Constraint[]{
				equal(GipsFirmType.ID, WFTaskExecType.ENTITY_ID),
				equal(WFTaskExecType.ENTITY_TYPE_ID, 58),
				equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId)})).select(GipsFirmType.NAME);
		// Each classification link is added as an extra selected column, so the returned firms
		// carry their classification links as well as their name.
		for (final LinkField classificationField : ClassificationComboBuilder.FIRM_CLASSIFICATION_FIELDS) {
			query.select(classificationField);
		}
		this.mos = query.execute();
	}

	@Override
	public void visitComposite() {
		// Three queries run in one batch: the composite's portfolio row (name, code), its GIPS
		// composite row (firm id), and the owning firm (name, code). All three repeat the type-60
		// and execution constraints plus the alive flag, so a composite whose portfolio is not
		// alive yields none of the three.
		this.mos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioType.INSTANCE, and(new Constraint[]{
				equal(PortfolioType.ID, WFTaskExecType.ENTITY_ID),
				equal(WFTaskExecType.ENTITY_TYPE_ID, 60),
				equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId),
				equal(PortfolioType.IS_ALIVE, true)})).select(PortfolioType.NAME).select(PortfolioType.CODE),
				moAccess.startQuery(GipsCompositeType.INSTANCE, and(new Constraint[]{
						equal(GipsCompositeType.ID, WFTaskExecType.ENTITY_ID),
						equal(PortfolioType.ID, GipsCompositeType.ID),
						equal(WFTaskExecType.ENTITY_TYPE_ID, 60),
						equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId),
						equal(PortfolioType.IS_ALIVE, true)})).select(GipsCompositeType.FIRM_ID),
				moAccess.startQuery(GipsFirmType.INSTANCE, and(new Constraint[]{
						equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
						equal(GipsCompositeType.ID, WFTaskExecType.ENTITY_ID),
						equal(PortfolioType.ID, GipsCompositeType.ID),
						equal(WFTaskExecType.ENTITY_TYPE_ID, 60),
						equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId),
						equal(PortfolioType.IS_ALIVE, true)})).select(GipsFirmType.NAME)
						.select(GipsFirmType.CODE)});
	}

	@Override
	public void visitReference() {
		final MoQuery query = moAccess.startQuery(BenchmarkType.INSTANCE, and(new Constraint[]{
				equal(BenchmarkType.BENCH_ID, WFTaskExecType.ENTITY_ID),
				equal(WFTaskExecType.ENTITY_TYPE_ID, 2),
				equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId)})).select(BenchmarkType.BENCH_NAME);
		// Same pattern as visitFirm, with benchmark rows keyed by BENCH_ID and the reference
		// classification links.
		for (final LinkField classificationField : ClassificationComboBuilder.REFERENCE_CLASSIFICATION_FIELDS) {
			query.select(classificationField);
		}
		this.mos = query.execute();
	}

	@Override
	public void visitIndex() {
		final MoQuery query = moAccess.startQuery(CompositeIndexType.INSTANCE, and(new Constraint[]{
				equal(CompositeIndexType.ID, WFTaskExecType.ENTITY_ID),
				equal(WFTaskExecType.ENTITY_TYPE_ID, 4),
				equal(WFTaskExecType.PROCESS_EXEC_ID, processExecId)})).select(CompositeIndexType.INDEX_NAME);
		for (final LinkField classificationField : ClassificationComboBuilder.INDEX_CLASSIFICATION_FIELDS) {
			query.select(classificationField);
		}
		this.mos = query.execute();
	}

	@Override
	public void visitUndefined() {
		// An undefined template type yields an empty list rather than leaving mos null.
		this.mos = new MoList();
	}

}
