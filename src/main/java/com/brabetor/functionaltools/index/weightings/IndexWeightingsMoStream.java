/*
 * Streams the index weighting rows of a benchmark's index constituents at one date, exposing the
 * current row's index id, instrument id and weight through accessor holders. The constructor
 * builds one constraint that joins index weightings to benchmark weightings of index entities on
 * that benchmark and date. It registers the constraint with the instrument collector and then
 * opens the stream. If the benchmark definition lists composite indexes with an underlying index
 * live at the date, their filtered weightings are computed up front and served after the database
 * rows by CompositeIndexWeightingsMoStream. Callers must call next and check it returned true
 * before reading the getters.
 */
package com.brabetor.functionaltools.index.weightings;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.ConstraintCollectorImpl;
import com.brabetor.functionaltools.index.IndexFilteringEngine;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.List;

public class IndexWeightingsMoStream implements MoStream {

	/**
	 * Either the raw database stream or the composite wrapper around it; next and close go through
	 * it.
	 */
	private final MoStream idxwStream;

	/**
	 * Holders rather than fixed accessors, so the composite wrapper can swap in its own accessors
	 * once database rows run out while the getters keep working.
	 */
	private final GenericAccessorHolder<Integer> indexIdAccessorHolder;

	private final GenericAccessorHolder<Double> weightAccessorHolder;
	
	private final GenericAccessorHolder<Integer> instrAccessorHolder ;

	private final Integer benchId;

	private final Date realEndDate;

	private final ServicesRepository servicesRepository;

	/**
	 * Weight column read for both database and filtered rows.
	 */
	private final DoubleField indexWeightingField;

	public IndexWeightingsMoStream(Integer benchId, Date realEndDate, ConstraintCollectorImpl instrumentConstraintCollector,
			Db db, ServicesRepository servicesRepository, DoubleField indexWeightingField) {
		this.benchId = benchId;
		this.realEndDate = realEndDate;
		this.servicesRepository = servicesRepository;
		this.indexWeightingField = indexWeightingField;

		this.indexIdAccessorHolder = new GenericAccessorHolder<>();
		this.instrAccessorHolder = new GenericAccessorHolder<>();
		this.weightAccessorHolder = new GenericAccessorHolder<>();
		
		// Index weightings are matched at the date, and their index id must equal the entity id of
		// an index-typed benchmark weighting of this benchmark on the same date.
		Constraint constraint = Constraints.and(
						this.getIndexWeightingConstraint(),
						Constraints.equal( IndexWeightingsType.INDEX_ID, BenchmarkWeightingsType.ENTITY_ID),
						Constraints.equal(BenchmarkWeightingsType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
						this.getBenchWeightingConstraint());

		// The same constraint is shared with the instrument collector, keyed on the instrument id
		// column.
		instrumentConstraintCollector.addConstraintForBenchmark(constraint,IndexWeightingsType.INSTRUMENT_ID );
		this.idxwStream = this.getWeightingsStream( benchId, realEndDate, db, constraint, indexWeightingField);
	}

	/**
	 * Picks composite indexes attached to the benchmark whose definition starts strictly before
	 * the date and ends strictly after it or has no end. A definition beginning exactly on
	 * realEndDate is therefore not picked up. When none match, the database stream is returned as
	 * is.
	 */
	private MoStream getWeightingsStream(Integer benchId, Date realEndDate, Db db, Constraint constraint, DoubleField indexWeightingField) {
		MoStream indexWeightingStream =
				db.getQueryBuilder(IndexWeightingsType.INSTANCE, constraint)
				.retrieve(IndexWeightingsType.INDEX_ID, indexIdAccessorHolder)
				.retrieve(IndexWeightingsType.INSTRUMENT_ID, instrAccessorHolder)
				.retrieve(indexWeightingField, weightAccessorHolder)
				.getQuery().executeAsStream();

		MoList indexMos = db.getQueryBuilder(CompositeIndexType.INSTANCE, Constraints.and(
						Constraints.isNotNull(CompositeIndexType.UNDERLYING_INDEX_ID),
						Constraints.equal(CompositeIndexType.ID,BenchmarkDefinitionType.ENTITY_ID),
						Constraints.equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
						Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId),
						Constraints.lesserThan(BenchmarkDefinitionType.BEGIN_DATE, realEndDate),
						Constraints.or(Constraints.greaterThan(BenchmarkDefinitionType.END_DATE, realEndDate),Constraints.isNull(BenchmarkDefinitionType.END_DATE))))
				.selectAll().getQuery().executeAsMoList();
		
		if (indexMos.isNotEmpty()){
			return getCompositeStream(realEndDate, db, indexWeightingStream, indexMos);			
		} else {
			return indexWeightingStream ;
		}
	}

	private MoStream getCompositeStream(Date realEndDate, Db db, MoStream idxwStream, MoList indexMos) {
		// The period starts and ends on realEndDate, matching the single date being filtered.
		ManagerProvider managerProvider = ManagerProvider.initialise( -1 , new PeriodImpl(realEndDate, realEndDate), TechnicalContext.init(servicesRepository, db , TechnicalMessageHandler.DEFAULT));
		MoList indexWeightingsForFilteredIndex = new MoList();
		for (ManagedObject indexMo : indexMos){
			List<ManagedObject> list = IndexFilteringEngine.filterIndex(indexMo.get(CompositeIndexType.ID), realEndDate, managerProvider, db, servicesRepository);
			for(ManagedObject mo  : list) {
				// The filtered MOs come from the underlying index, so INDEX_ID is overwritten with
				// the composite's id to report them under the composite index.
				indexWeightingsForFilteredIndex.add(mo.cloneBuilder().set(
					IndexWeightingsType.INDEX_ID,indexMo.get(CompositeIndexType.ID)).getMo());
			}
		}

		return new CompositeIndexWeightingsMoStream(idxwStream, indexWeightingsForFilteredIndex);
	}

	private Constraint getIndexWeightingConstraint() {
		return Constraints.equal(IndexWeightingsType.IDXW_DATE, this.realEndDate);
	}

	private Constraint getBenchWeightingConstraint() {
		return Constraints.and(
				Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, this.benchId),
				Constraints.equal(BenchmarkWeightingsType.BWEI_DATE, this.realEndDate));
	}

	@Override
	public boolean next() {
		return this.idxwStream.next();
	}

	@Override
	public void close() {
		// Guards against a stream that was never assigned.
		if (this.idxwStream != null) {
			this.idxwStream.close();
		}
	}

	/**
	 * Reads whichever accessor the holder currently has: the database one, then the wrapper's
	 * after the switch.
	 */
	public Integer getIndexId() {
		return this.indexIdAccessorHolder.getAccessor().get();
	}

	public Double getWeight() {
		return this.weightAccessorHolder.getAccessor().get();
	}

	
	public Integer getInstrId(){
		return this.instrAccessorHolder.getAccessor().get();
	}
	
	/**
	 * Serves every database row first, then the precomputed filtered rows, by swapping the outer
	 * holders to updatable accessors it fills itself.
	 */
	private class CompositeIndexWeightingsMoStream implements MoStream {

		private final MoStream idxwStream;

		private final MoList indexWeightingsForFilteredIndex;

		/**
		 * Turns false for good once the database stream is exhausted.
		 */
		private boolean useIndexWeightingsFromDatabase = true;

		private final UpdatableGenericAccessor<Double> filteringWeightAccessor;

		private final UpdatableGenericAccessor<Integer> filteringIndexIdAccessor;

		private final UpdatableGenericAccessor<Integer> filteringInstrIdAccessor;

		private CompositeIndexWeightingsMoStream(MoStream idxwStream, MoList indexWeightingsForFilteredIndex) {
			this.filteringWeightAccessor = new UpdatableGenericAccessor<>();
			this.filteringIndexIdAccessor = new UpdatableGenericAccessor<>();
			this.filteringInstrIdAccessor = new UpdatableGenericAccessor<>();
			this.idxwStream = idxwStream;
			this.indexWeightingsForFilteredIndex = indexWeightingsForFilteredIndex;
		}

		@Override
		public boolean next() {
			if (this.useIndexWeightingsFromDatabase) {
				this.useIndexWeightingsFromDatabase = this.idxwStream.next();

				if (this.useIndexWeightingsFromDatabase) {
					return true;
				} else {
					// The switch happens once, when the database stream ends, and before the first
					// in-memory row is set, so the getters never mix sources within a row.
					IndexWeightingsMoStream.this.weightAccessorHolder.setAccessor(this.filteringWeightAccessor);
					IndexWeightingsMoStream.this.indexIdAccessorHolder.setAccessor(this.filteringIndexIdAccessor);
					IndexWeightingsMoStream.this.instrAccessorHolder.setAccessor(this.filteringInstrIdAccessor);
					// The flag is now false, so this recursion goes straight to the in-memory list
					// and returns false if it is empty.
					return this.next();
				}
			} else {
				return this.nextIndexWeightingsForFilteredIndex();
			}
		}

		@Override
		public void close() {
			// Only the database stream holds resources; the in-memory list needs no closing.
			this.idxwStream.close();
		}

		private boolean nextIndexWeightingsForFilteredIndex() {
			if (this.indexWeightingsForFilteredIndex.isEmpty()) {
				return false;
			}

			// Rows are removed as they are served, so the list can be read through only once and
			// is empty at the end.
			ManagedObject mo = this.indexWeightingsForFilteredIndex.remove(0);
			this.filteringIndexIdAccessor.setValue(mo.get(IndexWeightingsType.INDEX_ID));
			this.filteringInstrIdAccessor.setValue(mo.get(IndexWeightingsType.INSTRUMENT_ID));
			// Read with the same weight field configured for the database query.
			this.filteringWeightAccessor.setValue(mo.get(IndexWeightingsMoStream.this.indexWeightingField));

			return true;
		}
	}
}
