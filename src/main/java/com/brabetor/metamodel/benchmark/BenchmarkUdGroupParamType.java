/*
 * Maps BENCHMARK_UDGROUP_PARAM, a parameter set identified by PARAM_ID that ties a benchmark to a
 * user-defined segment from a begin date. A type stringifier renders each row as the segment's
 * text followed by the formatted begin date. The weight rows in BenchmarkUdGroupAssocType link to
 * this type through PARAM_ID.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.segmentation.UdSegmentType;

public class BenchmarkUdGroupParamType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkUdGroupParam")
			.setTableName("BENCHMARK_UDGROUP_PARAM");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField PARAM_ID = FieldFactory.init(builder, "paramId", "PARAM_ID") //
			.setNullAllowed(false).asInteger();
	/**
	 * The Java name is benchmarkId, but the column is BENCH_ID, the same column name the other
	 * benchmark types use.
	 */
	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCH_ID") //
			.asLink(BenchmarkType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE") //
			.setNullAllowed(false).asDate();
	/**
	 * Soft link, so the segment reference carries no foreign-key constraint.
	 */
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID") //
			.asSoftLink(UdSegmentType.INSTANCE);

	static {
		builder.addKey(PARAM_ID);
		builder.createIndexFromPk();
		// The unique index allows at most one parameter set per benchmark, begin date and segment.
		// A second row with the same three values is rejected.
		builder.createIndexUnique("BENCH_UDGROUP_PARAM_IDX1") //
				.add(BENCHMARK_ID) //
				.add(BEGIN_DATE) //
				.add(UD_SEGMENT_ID);

		// Produces "<segment text> - <begin date>", and the segment's text comes from the
		// UdSegment type stringifier.
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject paramMo, ReadOnlyMoSet moSet) {
				// A null row renders as an empty string, so callers can pass the result of an
				// unsuccessful lookup.
				if (paramMo == null) {
					return "";
				}

				StringBuilder buffer = new StringBuilder();
				// The segment is looked up in the supplied set by its single-field key. Whatever
				// that lookup returns is handed straight to the segment stringifier.
				ManagedObject udSegmentMo = moSet.findMo(
						KeyBuilder.createSingle(UdSegmentType.INSTANCE, paramMo.get(UD_SEGMENT_ID)));
				MoStringifier udSegmentStringifier = TypeStringifiers.getStringifier(UdSegmentType.INSTANCE);
				buffer.append(udSegmentStringifier.toString(udSegmentMo, moSet));
				buffer.append(" - ");
				buffer.append(DateUtils.format(paramMo.get(BEGIN_DATE)));

				return buffer.toString();
			}
		});
	}
}
