/*
 * Formats, with the locale, the latest begin date among the definitions of the benchmark linked to
 * a reference slot, bounded by endDate. The benchmark id comes from FieldFunctorUtils. A MAX
 * aggregate gives the date without loading the definition rows. A missing id, the all-benchmarks
 * id, or no matching definition each yields the placeholder string.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.util.Date;
import java.util.Locale;

public class BenchmarkLastModificationDateFieldFunctor implements FieldFunctor {

	private final int referenceSlotId;

	public BenchmarkLastModificationDateFieldFunctor(final int referenceSlotId) {
		super();
		this.referenceSlotId = referenceSlotId;
	}

	@Override
	public Field getField() {
		return null;
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		Integer benchId = FieldFunctorUtils.getBenchmarkId(entityMoResolver, referenceSlotId, endDate, db);

		if (benchId == null) {
			return "?????";
		}
		// Unlike the description functor, the all-benchmarks id gets the placeholder here rather
		// than an aggregated label.
		if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
			return "?????";
		}

		Date lastModificationDate = db.getAggregateBuilder(BenchmarkDefinitionType.INSTANCE,
				Constraints.and(Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId), Constraints.lesserThan(BenchmarkDefinitionType.BEGIN_DATE, endDate)))
				.getMaxQuery(BenchmarkDefinitionType.BEGIN_DATE).getUniqueValue();
		// The MAX aggregate gives null when no definition meets the constraints.
		if (lastModificationDate == null) {
			return "?????";
		}
		return DateUtils.format(lastModificationDate, locale);
	}

}
