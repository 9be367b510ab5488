/*
 * Renders one field of the benchmark assigned to a composite's reference slot as display text.
 * evaluate resolves the composite at endDate and finds its reference associations for the slot
 * that begin strictly before endDate. The association with the latest begin date leads to the
 * benchmark record. A plain field is formatted through the locale-aware converter visitor. A link
 * to a typology is followed one step further, and the chosen string field of the target row is
 * returned. A missing association, benchmark id or typology row yields the placeholder string.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BenchmarkFieldFunctor implements FieldFunctor {

	private final int referenceSlotId;
	private final Field benchmarkField;

	/**
	 * Set only by the second constructor and read only in the typology branch of evaluate.
	 */
	private final StringField targetField;

	/**
	 * Constructor for simple field (String, Date,...) of a benchmark.
	 * 
	 * @param referenceSlotId the reference slot id
	 * @param benchmarkField the benchmark field
	 */
	public BenchmarkFieldFunctor(final int referenceSlotId, final Field benchmarkField) {
		super();
		this.referenceSlotId = referenceSlotId;
		this.benchmarkField = benchmarkField;
		this.targetField = null;
	}

	/**
	 * Constructor for target field of a benchmark. To be used with typologyLink field and typologyCode.
	 * 
	 * @param referenceSlotId the reference slot id
	 * @param benchmarkField the link benchmark field
	 * @param targetField the target field to extract
	 */
	public BenchmarkFieldFunctor(final int referenceSlotId, final LinkField benchmarkField, final StringField targetField) {
		super();
		this.referenceSlotId = referenceSlotId;
		this.benchmarkField = benchmarkField;
		this.targetField = targetField;
	}

	/**
	 * Returns null: no single main field is reported, since the value comes from a benchmark
	 * reached through the composite.
	 */
	@Override
	public Field getField() {
		return null;
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		ManagedObject compositeMo = entityMoResolver.getEntityMo(GipsCompositeType.INSTANCE, endDate);

		// Only BENCH_ID is selected, and rows are ordered by begin date so that the last row is
		// the association begun most recently before endDate; with begin dates d1 < d2 both before
		// endDate, the d2 row is used.
		List<ManagedObject> refAssocMos = db.getQueryBuilder(GipsReferenceAssocType.INSTANCE, Constraints.and(
				Constraints.equal(GipsReferenceAssocType.REFERENCE_ID, referenceSlotId),
				Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID)),
				Constraints.strictlyLesserThan(GipsReferenceAssocType.BEGIN_DATE, endDate))).select(GipsReferenceAssocType.BENCH_ID)
				.orderBy(GipsReferenceAssocType.BEGIN_DATE).getQuery().executeAsMoList();

		if (refAssocMos.isEmpty()) {
			return "?????";
		}
		ManagedObject lastRefAssocMos = refAssocMos.get(refAssocMos.size() - 1);
		Integer benchId = lastRefAssocMos.get(GipsReferenceAssocType.BENCH_ID);
		if (benchId == null) {
			return "?????";
		}
		// The all-benchmarks id short-circuits to the localized aggregated label before any
		// benchmark record is loaded.
		if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
			return ATRResource.getResource(locale).getString("gips.benchmark.aggregated");
		}
		// Loads the benchmark record that the association's BENCH_ID links to.
		ManagedObject benchMo = MoLinkUtils.findTargetMo(lastRefAssocMos, GipsReferenceAssocType.BENCH_ID, db);

		// For a typology link, the stored value is an id in the target type; that row is read by
		// id and its targetField is returned as stored, with no locale formatting.
		if (isTypology(benchmarkField)) {
			LinkField linkField = (LinkField) benchmarkField;
			ObjectType targetType = linkField.getTargetType();
			MoList mos = db.getQueryBuilder(targetType, Constraints.equal(targetType.getIdField(), benchMo.get(benchmarkField))).selectAll().getQuery().executeAsMoList();
			if (mos.isEmpty()) {
				return "?????";
			}
			ManagedObject currentMo = mos.get(0);
			return currentMo.get(targetField);
		}

		// Other fields are turned into text by the visitor, which the field dispatches to
		// according to its own kind, using the locale.
		FieldValueToStringWithLocaleConverterVisitor toStringVisitor = new FieldValueToStringWithLocaleConverterVisitor(benchMo.get(benchmarkField), locale);
		benchmarkField.safeVisitField(toStringVisitor);
		return toStringVisitor.getValue();
	}

	/**
	 * True only for a LinkField whose target type is flagged as a typology; any other field is
	 * treated as a plain value.
	 */
	private boolean isTypology(Field border) {
		if (border instanceof LinkField) {
			LinkField linkField = (LinkField) border;
			ObjectType directType = linkField.getTargetType();
			return directType.isTypology();
		}
		return false;
	}

}
