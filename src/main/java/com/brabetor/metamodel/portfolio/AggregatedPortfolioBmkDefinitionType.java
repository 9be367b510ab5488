/*
 * Defines a persisted table mapping a parent portfolio to a child portfolio with a benchmark
 * weight from a given begin date. The three-part key allows one weight per child per begin date,
 * so a child's weight can change over time.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;

public class AggregatedPortfolioBmkDefinitionType {

	private static final ObjectTypeBuilder  builder             = new ObjectTypeBuilder("AggregatedPortfolioBmkDefinition")
																		.setTableName("AGGREGATED_PTF_BMK_DEF");
	public static final ObjectType          INSTANCE            = builder.getObjectType();

	public static final LinkField           PARENT_PORTF_ID     = FieldFactory.init(builder, "parentPortfId", "PARENT_PORTF_ID") //
																		.asLink(PortfolioType.INSTANCE);

	public static final LinkField           CHILD_PORTF_ID      = FieldFactory.init(builder, "childPortfId", "CHILD_PORTF_ID") //
																		.asLink(PortfolioType.INSTANCE);

	public static final DateField           BEGIN_DATE          = FieldFactory.init(builder, "beginDate", "BEGIN_DATE") //
																		.setNullAllowed(false).asDate();

	/**
	 * Percent format with precision 4, finer than the default PERCENT used elsewhere in this
	 * package.
	 */
	public static final DoubleField         BMK_WEIGHT          = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT") //
																		.asDouble(DoubleFormat.PERCENT.precision(4));

	static {

		// The order of these addKey calls sets the key column order. createIndexFromPk runs last
		// so the index covers all three key fields.
		builder.addKey(PARENT_PORTF_ID);
		builder.addKey(CHILD_PORTF_ID);
		builder.addKey(BEGIN_DATE);
		builder.createIndexFromPk();
	}
}
