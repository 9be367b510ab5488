/*
 * Defines the metamodel type for a benchmark segment setting record, which is marked as not stored
 * in the database. Its key is made of the benchmark link and the soft link to the segment.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

public class BenchmarkUdSegmentSettingType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkUdSegmentSetting").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asSoftLink(UdSegmentType.INSTANCE);
	
	static {
		builder.addKey(BENCHMARK_ID);
		builder.addKey(UD_SEGMENT_ID);
	}

}
