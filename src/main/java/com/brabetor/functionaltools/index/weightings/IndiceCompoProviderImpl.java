/*
 * Gives the index constituents of a benchmark on a date. The constructor does all the work
 * eagerly: it builds the weightings stream, which runs its queries and any composite index
 * filtering at once. It then loads the benchmark's index-typed weighting rows, with entity id and
 * weight only. The shorter constructor applies no instrument constraint and reads the instrument
 * weight column.
 */
package com.brabetor.functionaltools.index.weightings;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.ConstraintCollectorImpl;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndiceCompoProviderImpl implements IndiceCompoProvider {

	private final IndexWeightingsMoStream indexWeightingsMoStream;

	private final Db db;

	private final Integer benchId;

	private final Date realEndDate;

	private final List<ManagedObject> benchWeightingMos;

	public IndiceCompoProviderImpl(Integer benchId, Date realEndDate, ConstraintCollectorImpl indicatorConstraintCollector,
			Db db, ServicesRepository servicesRepository, DoubleField indexWeightingField) {
		this.db = db;
		this.benchId = benchId;
		this.realEndDate = realEndDate;
		this.indexWeightingsMoStream = new IndexWeightingsMoStream(benchId, realEndDate, indicatorConstraintCollector,
				this.db, servicesRepository, indexWeightingField);
		// The stream is created first, so its constraint is registered with the collector before
		// the benchmark rows are queried.
		this.benchWeightingMos = this.loadBenchWeightingMos();
	}

	public IndiceCompoProviderImpl(Integer benchId, Date realEndDate, Db db, ServicesRepository servicesRepository) {
		// NO_CONSTRAINT and IDXW_INSTR_WEIGHT are the defaults when no collector or weight field
		// is given.
		this(benchId, realEndDate, ConstraintCollectorImpl.NO_CONSTRAINT, db, servicesRepository, IndexWeightingsType.IDXW_INSTR_WEIGHT);
	}

	@Override
	public List<ManagedObject> getBenchWeightingMos() {
		// Returns a new list each call, so callers can add or remove entries without touching the
		// cached rows; the MOs themselves are shared.
		return new ArrayList<>(this.benchWeightingMos);
	}

	@Override
	public IndexWeightingsMoStream getIndexWeightingsMoStream() {
		// Returns the same stream instance every time, so all callers share its position and
		// closing it affects them all.
		return this.indexWeightingsMoStream;
	}

	/**
	 * Only index entities of this benchmark on this date are loaded, matching the rows the stream
	 * joins against.
	 */
	private Constraint getBenchWeightingConstraint() {
		return Constraints.and(
				Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, this.benchId),
				Constraints.equal(BenchmarkWeightingsType.BWEI_DATE, this.realEndDate),
				Constraints.equal(BenchmarkWeightingsType.ENTITY_TYPE_ID, TEntityTypeType.INDEX));
	}

	private List<ManagedObject> loadBenchWeightingMos() {

		return this.db.getQueryBuilder(BenchmarkWeightingsType.INSTANCE, this.getBenchWeightingConstraint())
				.select(BenchmarkWeightingsType.ENTITY_ID)
				.select(BenchmarkWeightingsType.WEIGHT)
				.getQuery()
				.executeAsMoList();

	}

}
