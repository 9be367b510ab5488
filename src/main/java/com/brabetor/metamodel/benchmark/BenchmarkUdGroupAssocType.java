/*
 * Maps BENCHMARK_UDGROUP_ASSOC, which assigns a percentage weight to each combination of a
 * user-defined group parameter set, a group and a composite index. The three links form the
 * primary key, and a second index serves lookups by group alone.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class BenchmarkUdGroupAssocType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkUdGroupAssoc")
			.setTableName("BENCHMARK_UDGROUP_ASSOC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField PARAM_ID = FieldFactory.init(builder, "paramId", "PARAM_ID") //
			.asLink(BenchmarkUdGroupParamType.INSTANCE);
	public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID") //
			.asLink(UdGroupType.INSTANCE);
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID") //
			.asLink(CompositeIndexType.INSTANCE);

	/**
	 * Stored as a double with a percent display format, and may be null because no not-null flag
	 * is set.
	 */
	public static final DoubleField WEIGHT = FieldFactory.init(builder, "weight", "WEIGHT") //
			.asDouble(DoubleFormat.PERCENT);

	static {
		// A row is unique per (PARAM_ID, UD_GROUP_ID, INDEX_ID), so one group can carry different
		// weights for different indexes within one parameter set.
		builder.addKey(PARAM_ID);
		builder.addKey(UD_GROUP_ID);
		builder.addKey(INDEX_ID);
		builder.createIndexFromPk();

		// The primary-key index leads with PARAM_ID, so this index covers queries that filter by
		// UD_GROUP_ID alone.
		builder.createIndex("BENCH_UDGROUP_ASS_IDX").add(UD_GROUP_ID);
	}
}
