/*
 * Returns the localized plain-text description of the benchmark definition in force at endDate for
 * a reference slot. evaluate resolves the benchmark id through FieldFunctorUtils and takes the
 * latest definition bounded by endDate. It then fetches the description row that matches that
 * definition's begin date and the locale's language. Each missing step returns the placeholder
 * string, while the all-benchmarks id returns the localized aggregated label.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;

import java.util.Date;
import java.util.Locale;

public class BenchmarkLastDescriptionFunctor implements FieldFunctor {

	private final int referenceSlotId;

	public BenchmarkLastDescriptionFunctor(final int referenceSlotId) {
		super();
		this.referenceSlotId = referenceSlotId;
	}

	/**
	 * Returns null; the text is assembled from several records rather than from one main field.
	 */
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
		if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
			return ATRResource.getResource(locale).getString("gips.benchmark.aggregated");
		}

		// Definitions are ordered by begin date, and getLastOrNull keeps the latest one, or null
		// when none falls within the endDate bound.
		ManagedObject lastBenchmarkDefinitionMo = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
				Constraints.and(Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId), Constraints.lesserThan(BenchmarkDefinitionType.BEGIN_DATE, endDate)))
				.orderBy(BenchmarkDefinitionType.BEGIN_DATE).getQuery().executeAsMoList().getLastOrNull();
		if (lastBenchmarkDefinitionMo == null) {
			return "?????";
		}

		// Only the row for the language and the begin date of the definition found above is used.
		MoList descriptionLgMos = db.getQueryBuilder(BenchmarkDefinitionDescriptionLgType.INSTANCE,
				Constraints.and(Constraints.equal(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID, benchId),
						Constraints.equal(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE, lastBenchmarkDefinitionMo.get(BenchmarkDefinitionType.BEGIN_DATE)),
						Constraints.equal(BenchmarkDefinitionDescriptionLgType.LANGUAGE_ISO_CODE, locale.getLanguage()))).selectAll().getQuery().executeAsMoList();
		// When no description exists in this language for that definition, the placeholder is
		// returned; there is no fallback to another language.
		if (descriptionLgMos.isEmpty()) {
			return "?????";
		}

		String description = descriptionLgMos.get(0).get(BenchmarkDefinitionDescriptionLgType.PLAIN_TEXT_DESCRIPTION);
		// An existing row with a null description yields an empty string, which keeps a blank text
		// distinct from a missing row.
		if (description == null) {
			return "";
		}
		return description;
	}

}
