/*
 * Supplies the shared value-cache logic with one benchmark's stored values and names the date and
 * value fields to read. Values come from a single query filtered by benchmark id and date range,
 * sorted by date, and adjust hands each value back unchanged.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkValueType;

import java.util.Date;

/**
 * Loads benchmark values by date and does no adjustment.
 */
public class BenchmarkConstituentValueSerieCache extends AbstractConstituentValueSerieCacheImpl {
	private final Db db;
	public BenchmarkConstituentValueSerieCache(Db db) {
		this.db = db;
	}
	@Override
	public DateField getDateField() {
		return BenchmarkValueType.VALUE_DATE;
	}
	@Override
	public DoubleField getValueField() {
		return BenchmarkValueType.VALUE;
	}
	
	@Override
	protected Double adjust(Double value, ManagedObject valueMo) {
		return value;
	}

	/**
	 * The key must carry the benchmark id. Rows with a null date or a null value are filtered out
	 * by the query, so every returned object holds both fields.
	 */
	@Override
	protected MoList getValueMos(Key key, Date minDate, Date maxDate) {
		Constraint endDateConstraint;
		if (maxDate != null) {
			// The query excludes both ends: only dates after minDate and before maxDate are kept,
			// and a null maxDate leaves the end open.
			endDateConstraint = Constraints.lesserThan(getDateField(), maxDate);
		} else {
			// With no upper bound, the and() clause filters only on id, start date and non-null
			// fields.
			endDateConstraint = Constraint.NULL_CONSTRAINT;
		}
		return db
				.getQueryBuilder(BenchmarkValueType.INSTANCE, Constraints.and(
						Constraints.equal(BenchmarkValueType.BENCHMARK_ID,
								key.getValue(BenchmarkType.BENCH_ID)),
						Constraints.greaterThan(BenchmarkValueType.VALUE_DATE, minDate), endDateConstraint,
						Constraints.isNotNull(BenchmarkValueType.VALUE_DATE),
						Constraints.isNotNull(BenchmarkValueType.VALUE)))
				.selectAll().orderBy(getDateField()).getQuery().executeAsMoList();
	}

}
