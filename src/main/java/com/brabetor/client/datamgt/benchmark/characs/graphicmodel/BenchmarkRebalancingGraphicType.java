/*
 * Declares an in-memory object type for a benchmark rebalancing entry. An entry has the benchmark
 * it belongs to, a required begin date, and an optional end date, frequency, portfolio and balance
 * type, and is keyed by a non-null ID. Unlike the definition and period types, it registers no
 * stringifier and no mapping to a stored type.
 */
package com.brabetor.client.datamgt.benchmark.characs.graphicmodel;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TBalanceTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;

public class BenchmarkRebalancingGraphicType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkRebalancingGraphicType")
			.setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Not nullable, because it is the only key field.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCH_ID")
			.asLink(BenchmarkType.INSTANCE);
	/**
	 * BEGIN_DATE is required; END_DATE may stay null.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.setNullAllowed(false).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
			.setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
	/**
	 * The only soft link here; the other references use asLink.
	 */
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
			.setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
	public static final LinkField BALANCE_TYPE_ID = FieldFactory
			.init(builder, "balanceTypeId", "BALANCE_TYPE_ID").setNullAllowed(true)
			.asLink(TBalanceTypeType.INSTANCE);

	static {
		// The static block runs after the field initializers, so ID is already built when it
		// becomes the key.
		builder.addKey(ID);
	}
}
