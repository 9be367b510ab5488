/*
 * Maps BENCHMARK_WEIGHTINGS, which records the weight of each constituent entity in a benchmark on
 * a given date, along with optional rebalancing and quote data. A constituent is named by an
 * entity type together with an entity id. The type is documentable under the benchmark category.
 * Two workflow dependency descriptors are registered on it. The first names the three columns that
 * identify the owning entities. The second maps each target table to the link columns pointing at
 * it, and uses BWEI_DATE as the begin date.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BenchmarkWeightingsType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkWeightings")
			.setTableName("BENCHMARK_WEIGHTINGS").asDocumentable(DocCategory.BENCHMARK);
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final DateField BWEI_DATE = FieldFactory.init(builder, "bweiDate", "BWEI_DATE") //
			.setNullAllowed(false).asDate();

	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCH_ID") //
			.asLink(BenchmarkType.INSTANCE);

	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID") //
			.asLink(CompositeIndexType.INSTANCE);
	/**
	 * Defaults to -1 and is never null, because it is part of the four-part primary key.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID") //
			.setDefaultValue(-1).setNullAllowed(false).asInteger();

	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID") //
			.asLink(TEntityTypeType.INSTANCE);

	/**
	 * The weight is required, while the rebalancing weight and the quote fields below are
	 * optional.
	 */
	public static final DoubleField WEIGHT = FieldFactory.init(builder, "weight", "BWEI_WEIGHT") //
			.setNullAllowed(false).asDouble();

	public static final BooleanField REBAL_DATE_FLAG = FieldFactory.init(builder, "rebalDateFlag", "BWEI_REBAL_DATE") //
			.asBoolean();

	public static final DateField CUR_QUOTE_DATE = FieldFactory.init(builder, "curQuoteDate", "BWEI_CUR_QUOTE_DATE") //
			.asDate();
	public static final DateField INDEX_QUOTE_DATE = FieldFactory.init(builder, "indexQuoteDate", "BWEI_INDEX_QUOTE_DATE") //
			.asDate();

	public static final DoubleField BWEI_INDEX_QUOTE = FieldFactory.init(builder, "bweiIndexQuote", "BWEI_INDEX_QUOTE") //
			.asDouble();
	public static final DoubleField BWEI_WEIGHT_REBAL = FieldFactory.init(builder, "bweiWeightRebal", "BWEI_WEIGHT_REBAL") //
			.asDouble();

	static {
		// Key order (benchmark, date, entity type, entity id): one weight per constituent per
		// benchmark per day.
		builder.addKey(BENCHMARK_ID);
		builder.addKey(BWEI_DATE);
		builder.addKey(ENTITY_TYPE_ID);
		builder.addKey(ENTITY_ID);
		builder.createIndexFromPk();

		// The primary-key index leads with BENCH_ID, so this index covers queries by date across
		// all benchmarks.
		builder.createIndex("IDX_BWEI_DATE").add(BWEI_DATE);

		// Reports the three identifying columns in the order benchmark, entity type, entity id.
		// This order differs from the key order, which puts the date second.
		INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {
			@Override
			public String getTableName() {
				// Read through the builder at call time, and it returns the same table name as
				// INSTANCE.
				return builder.getObjectType().getTableName();
			}

			@Override
			public Field<Integer> getEntityId1Field() {
				return BENCHMARK_ID;
			}

			@Override
			public Field<Integer> getEntityId2Field() {
				return ENTITY_TYPE_ID;
			}

			@Override
			public Field<Integer> getEntityId3Field() {
				return ENTITY_ID;
			}
		});

		INSTANCE.registerAdditionalData(WFAssocDependencyInfo.ID, new WFAssocDependencyInfo() {

			@Override
			public String getFromTableName() {
				return builder.getObjectType().getTableName();
			}

			@Override
			public Map<String, List<Field<Integer>>> getTargetLinksByTableName() {
				// TreeMap keeps the entries sorted by table name, so iteration order is
				// alphabetical, not insertion order.
				SortedMap<String, List<Field<Integer>>> map = new TreeMap<>();

				map.put(BenchmarkType.INSTANCE.getTableName(), Collections.<Field<Integer>>singletonList(BENCHMARK_ID));
				// ENTITY_ID is filed under the literal key "USE_ENTITY_TYPE" rather than a real
				// table name, because the table it refers to varies with ENTITY_TYPE_ID, which
				// getEntityTypeIdField reports.
				map.put("USE_ENTITY_TYPE", Collections.<Field<Integer>>singletonList(ENTITY_ID));

				return map;
			}

			@Override
			public LinkField getEntityTypeIdField() {
				return ENTITY_TYPE_ID;
			}

			@Override
			public DateField getBeginDateField() {
				return BWEI_DATE;
			}
		});
	}

}
