/*
 * Builds the list of database queries, plus two identifier fields, needed to load one kind of
 * checked entity, chosen by visiting that entity type. Each visit method first appends the same
 * four inspection-status and treatment-definition queries, then appends the entity's own queries.
 * It then records which field identifies the entity and which identifies its lot. The query list
 * and both fields are shared state: a caller visits first, then reads getQueries and the two field
 * getters. Visiting twice on one instance appends to the existing list and overwrites both fields.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInspectionStatusLgType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.util.ArrayList;
import java.util.List;

class EntityVisitor extends TEntityTypeVisitorAdapter {

	/**
	 * Grows in call order and is never cleared, so a second visit adds its queries after those of
	 * the first visit.
	 */
	private final List<MoQuery> queries = new ArrayList<MoQuery>();

	private final MoAccess moAccess;
	private final ControlPhase phase;

	/**
	 * Both stay null until a visit method runs; visitFirm sets the lot field back to null.
	 */
	private Field entityIdField;
	private IntegerField entityLotIdField;

	EntityVisitor(final MoAccess moAccess, final ControlPhase phase) {
		this.moAccess = moAccess;
		this.phase = phase;
	}

	/**
	 * Returns a fresh array in insertion order. After a single visit, entries 0 to 3 are always
	 * the four queries added by initTreatmentQueries, because every visit method calls it first.
	 */
	public MoQuery[] getQueries() {
		return queries.toArray(new MoQuery[queries.size()]);
	}

	Field getEntityIdField() {
		return entityIdField;
	}

	IntegerField getEntityLotIdField() {
		return entityLotIdField;
	}

	/**
	 * Portfolio entities: only live portfolios, further narrowed by the phase-dependent
	 * constraint, plus portfolio lot names and every firm column.
	 */
	public void visitPortfolio() {
		initTreatmentQueries();
		queries.add(moAccess.startQuery(
				PortfolioType.INSTANCE,
				Constraints.and(
						Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE), getPortfolioConstraint()))
				.select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.PORTFOLIO_TYPE));
		queries.add(moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME));

		queries.add(moAccess.startQuery(GipsFirmType.INSTANCE).selectAll());

		entityIdField = PortfolioType.ID;
		entityLotIdField = PortfolioLotType.ID;
	}

	public void visitFirm() {
		initTreatmentQueries();
		queries.add(moAccess.startQuery(GipsFirmType.INSTANCE).selectAll());

		entityIdField = GipsFirmType.ID;
		// Firms get no lot query, so the lot field is explicitly reset; callers must cope with a
		// null lot field after this visit.
		entityLotIdField = null;
	}

	/**
	 * Composites select portfolios through the composite constraint with argument false, then
	 * composites matched to portfolios by equal ID, then firm names. The firm ID is recorded as
	 * the lot field.
	 */
	public void visitComposite() {
		initTreatmentQueries();
		queries.add(moAccess.startQuery(
				PortfolioType.INSTANCE,
				PortfolioConstraints.getGipsCompositeConstraint(false))
				.select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.PORTFOLIO_TYPE));

		queries.add(moAccess.startQuery(GipsCompositeType.INSTANCE,
				Constraints.and(
						Constraints.equal(
								PortfolioType.IS_ALIVE,
								Boolean.TRUE),
						Constraints.equal(GipsCompositeType.ID, PortfolioType.ID)))
				.selectAll());

		queries.add(moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME));
		entityIdField = GipsCompositeType.ID;
		entityLotIdField = GipsFirmType.ID;
	}

	/**
	 * Same shape as visitPortfolio but with no liveness filter, no phase choice and no firm query;
	 * the constraint is always the without-GIPS one.
	 */
	public void visitClassification() {
		initTreatmentQueries();
		queries.add(moAccess.startQuery(
				PortfolioType.INSTANCE,
				PortfolioConstraints.getWithoutGipsConstraint())
				.select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.PORTFOLIO_TYPE));
		queries.add(moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME));
		entityIdField = PortfolioType.ID;
		entityLotIdField = PortfolioLotType.ID;
	}


	public void visitIndex() {
		initTreatmentQueries();
		// Rows whose ID equals -1 are excluded from the index query.
		queries.add(moAccess.startQuery(CompositeIndexType.INSTANCE,
				Constraints.notEqual(CompositeIndexType.ID, Integer.valueOf(-1)))
				.select(CompositeIndexType.INDEX_NAME)
				.select(CompositeIndexType.INDEX_CODE));
		queries.add(moAccess.startQuery(IndexLotType.INSTANCE).select(IndexLotType.NAME));
		entityIdField = CompositeIndexType.ID;
		entityLotIdField = IndexLotType.ID;
	}

	/**
	 * Only the GIPS_CHECK phase switches to the standard GIPS-used constraint. Any other phase,
	 * including null (the == comparison tolerates it), gets the without-GIPS constraint.
	 */
	private Constraint getPortfolioConstraint() {
		if (ControlPhase.GIPS_CHECK == phase) {
			return PortfolioConstraints.getStandardGipsUsedConstraint();
		}
		return PortfolioConstraints.getWithoutGipsConstraint();
	}

	public void visitBenchmark() {
		initTreatmentQueries();
		queries.add(moAccess.startQuery(BenchmarkType.INSTANCE,
				BenchmarkConstraints.getWithoutEQABlankBenchmark())
				.select(BenchmarkType.BENCH_NAME)
				.select(BenchmarkType.BENCH_CODE));
		queries.add(moAccess.startQuery(BenchmarkLotType.INSTANCE)
				.select(BenchmarkLotType.NAME));
		// Benchmarks are identified by BENCH_ID and BENCH_LOT_ID rather than plain ID fields.
		entityIdField = BenchmarkType.BENCH_ID;
		entityLotIdField = BenchmarkLotType.BENCH_LOT_ID;
	}

	public void visitTCurrency() {
		initTreatmentQueries();
		queries.add(moAccess.startQuery(TCurrencyType.INSTANCE)
				.select(TCurrencyType.EXT_NAME)
				.select(TCurrencyType.EXT_CODE)
				.select(TCurrencyType.CURRENCY_ISO_CODE)
				.select(TCurrencyType.VALUATION_POINT_ID)
				.select(TCurrencyType.PREFERED_CURRENCY));

		queries.add(moAccess.startQuery(CurrencyLotType.INSTANCE)
				.select(CurrencyLotType.NAME));

		// Valuation points are loaded in full, alongside the VALUATION_POINT_ID column selected
		// from currencies.
		queries.add(moAccess.startQuery(TValuationPointType.INSTANCE).selectAll());

		entityIdField = TCurrencyType.ID;
		entityLotIdField = CurrencyLotType.ID;

	}

	/**
	 * Adds the four queries common to every entity kind, each selecting all columns.
	 */
	private void initTreatmentQueries() {
		queries.add(moAccess.startQuery(TInspectionStatusType.INSTANCE).selectAll());
		queries.add(moAccess.startQuery(TInspectionStatusLgType.INSTANCE).selectAll());
		queries.add(moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll());
		queries.add(moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll());
	}
}
