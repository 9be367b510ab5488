/*
 * Registers one static default model for the attr holding table. The model is built with
 * DefaultModelInstanceBuilder and lists fifteen columns, the same as the aggregated holding
 * default but with WEIGHT_IN_PORTF_CUR in place of PTF_WEIGHT.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class AttrHoldingTableInstances {

	public static void registerAllInitialInstances() {

		// DEFAULT MODEL

		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder
				.create(AttrHoldingTableType.INSTANCE).setStaticDefaultModel();

		// The columns are chained in one statement and keep the order in which they are added.
		modelInstanceBuilder.addColumn((Field) AttrHoldingTableType.INSTR_CODE).addColumn((Field) AttrHoldingTableType.INSTR_NAME)
				.addColumn((Field) AttrHoldingTableType.VALUATION_DATE).addColumn((Field) AttrHoldingTableType.CURRENCY_ID)
				.addColumn((Field) AttrHoldingTableType.QUANTITY).addColumn((Field) AttrHoldingTableType.PRICE)
				.addColumn((Field) AttrHoldingTableType.CROSS_CUR).addColumn((Field) AttrHoldingTableType.VALUE_IN_INSTR_CUR)
				.addColumn((Field) AttrHoldingTableType.VALUE_IN_PORTF_CUR).addColumn((Field) AttrHoldingTableType.EXPO_IN_INSTR_CUR)
				.addColumn((Field) AttrHoldingTableType.EXPO_IN_PORTF_CUR).addColumn((Field) AttrHoldingTableType.WEIGHT_IN_PORTF_CUR)
				.addColumn((Field) AttrHoldingTableType.INSTR_TYPE_ID).addColumn((Field) AttrHoldingTableType.COUNTRY_ID)
				.addColumn((Field) AttrHoldingTableType.FACE_VALUE);

		// Completion is the last call, once every column is added, and registers the model under
		// id 17 with French and English labels.
		modelInstanceBuilder.complete(17, "Défaut", "Default");

	}
}
