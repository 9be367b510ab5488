/*
 * Registers the static default model for the portfolio table, showing code, currency and GIPS
 * approval date columns, completed with the number 170 and two display labels.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class PortfolioTableInstances {

	public static void registerAllInitialInstances() {
		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(PortfolioTableType.INSTANCE).setStaticDefaultModel();

		modelInstanceBuilder.addColumn((Field) PortfolioTableType.CODE)
							.addColumn((Field) PortfolioTableType.CURRENCY_ID)
							.addColumn((Field) PortfolioTableType.GIPS_APPROVAL_DATE);
		
		modelInstanceBuilder.complete(170, "D\u00e9faut", "Default");
	}
}
