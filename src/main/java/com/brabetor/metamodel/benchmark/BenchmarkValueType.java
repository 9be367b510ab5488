/*
 * Maps BENCHMARK_VALUE, a time series of values for each benchmark with an optional market
 * capitalisation per date. The key (BENCH_ID, BVALU_DATE) holds one row per benchmark per day.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;

public class BenchmarkValueType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkValue")
			.setTableName("BENCHMARK_VALUE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCH_ID") //
			.asLink(BenchmarkType.INSTANCE);
	/**
	 * Part of the primary key, so it must not be null.
	 */
	public static final DateField VALUE_DATE = FieldFactory.init(builder, "valueDate", "BVALU_DATE") //
			.setNullAllowed(false) //
			.asDate();

	/**
	 * Both numeric columns may be null, since only the date is declared not-null.
	 */
	public static final DoubleField VALUE = FieldFactory.init(builder, "value", "BVALU_VALUE") //
			.asDouble();

	public static final DoubleField MARKET_CAP = FieldFactory.init(builder, "marketCap", "BVALU_MARKET_CAP") //
			.asDouble();

	static {
		// The key order is benchmark and then date, and the index built from it follows that
		// order.
		builder.addKey(BENCHMARK_ID);
		builder.addKey(VALUE_DATE);
		builder.createIndexFromPk();
	}

}
