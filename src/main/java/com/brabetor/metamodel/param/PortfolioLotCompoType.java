/*
 * Defines PortfolioLotCompo, table PORTFOLIO_LOT_COMPO, pairing a PortfolioLot with a portfolio.
 * The key combines both links, so each lot-and-portfolio pair is one row.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfolioLotCompoType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioLotCompo").setAsCompoLot()
			.setTableName("PORTFOLIO_LOT_COMPO");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
			.asLink(PortfolioLotType.INSTANCE);

	/**
	 * The column name PORTF_ID is shorter than the field name portfolioId. Queries on the table
	 * use the column name.
	 */
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTF_ID")
			.asLink(PortfolioType.INSTANCE);

	static {
		// The lot link is added as the first key part and the portfolio link as the second.
		builder.addKey(PORTFOLIO_LOT_ID);
		builder.addKey(PORTFOLIO_ID);
		builder.createIndexFromPk();
	}
}
