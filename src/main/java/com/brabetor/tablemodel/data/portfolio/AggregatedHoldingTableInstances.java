/*
 * Registers two static default models for the aggregated holding table through
 * DefaultModelInstanceBuilder. A flat model with id 18 lists fifteen columns. A classification
 * model with id 19 arranges a subset of them into named groups. Each builder is created for
 * AggregatedHoldingTableType.INSTANCE and marked as a static default, then filled with columns,
 * and is completed last with an id and French and English labels.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class AggregatedHoldingTableInstances {

	public static void registerAllInitialInstances() {

		// DEFAULT MODEL

		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder
				.create(AggregatedHoldingTableType.INSTANCE).setStaticDefaultModel();

		// Fifteen columns are added in one chain; the builder returns itself from each addColumn,
		// and the columns keep the order in which they are added.
		modelInstanceBuilder.addColumn((Field) AggregatedHoldingTableType.INSTR_CODE)
				.addColumn((Field) AggregatedHoldingTableType.INSTR_NAME).addColumn((Field) AggregatedHoldingTableType.VALUATION_DATE)
				.addColumn((Field) AggregatedHoldingTableType.CURRENCY_ID).addColumn((Field) AggregatedHoldingTableType.QUANTITY)
				.addColumn((Field) AggregatedHoldingTableType.PRICE).addColumn((Field) AggregatedHoldingTableType.CROSS_CUR)
				.addColumn((Field) AggregatedHoldingTableType.VALUE_IN_INSTR_CUR)
				.addColumn((Field) AggregatedHoldingTableType.VALUE_IN_PORTF_CUR)
				.addColumn((Field) AggregatedHoldingTableType.EXPO_IN_INSTR_CUR)
				.addColumn((Field) AggregatedHoldingTableType.EXPO_IN_PORTF_CUR)
				.addColumn((Field) AggregatedHoldingTableType.PTF_WEIGHT)
				.addColumn((Field) AggregatedHoldingTableType.INSTR_TYPE_ID).addColumn((Field) AggregatedHoldingTableType.COUNTRY_ID)
				.addColumn((Field) AggregatedHoldingTableType.FACE_VALUE);

		// Completion comes only after every column is in place and gives the model id 18 and its
		// labels.
		modelInstanceBuilder.complete(18, "Défaut", "Default");

		// CLASSIFICATION MODEL

		DefaultModelInstanceBuilder classifModelBuilder = DefaultModelInstanceBuilder
				.create(AggregatedHoldingTableType.INSTANCE).setStaticDefaultModel();

		// The second model leaves out the instrument code, name, cross currency and face value,
		// and starts with the valuation date outside any group.
		classifModelBuilder.addColumn((Field) AggregatedHoldingTableType.VALUATION_DATE);

		// Between addGroup and completeGroup, each column falls under the given group; the
		// four-argument addColumn also replaces that column's labels, as here for the currency.
		classifModelBuilder.addGroup("Caractéristiques", "Characteristics")
				.addColumn((Field) AggregatedHoldingTableType.CURRENCY_ID, "Devise", "Currency")
				.addColumn((Field) AggregatedHoldingTableType.INSTR_TYPE_ID)
				.addColumn((Field) AggregatedHoldingTableType.COUNTRY_ID)
				.completeGroup();

		// Quantity and price are added at top level, after the first group is closed, so they sit
		// between the two groups.
		classifModelBuilder.addColumn((Field) AggregatedHoldingTableType.QUANTITY)
				.addColumn((Field) AggregatedHoldingTableType.PRICE);

		// Both value columns get the short labels Local Ccy and Base Ccy; the group title
		// Valuation is what sets them apart from the exposure columns below.
		classifModelBuilder.addGroup("Valorisation", "Valuation")
				.addColumn((Field) AggregatedHoldingTableType.VALUE_IN_INSTR_CUR, "Devise locale", "Local Ccy")
				.addColumn((Field) AggregatedHoldingTableType.VALUE_IN_PORTF_CUR, "Devise de base", "Base Ccy")
				.completeGroup();

		classifModelBuilder.addGroup("Exposition", "Exposure")
				.addColumn((Field) AggregatedHoldingTableType.EXPO_IN_INSTR_CUR, "Devise locale", "Local Ccy")
				.addColumn((Field) AggregatedHoldingTableType.EXPO_IN_PORTF_CUR, "Devise de base", "Base Ccy")
				.addColumn((Field) AggregatedHoldingTableType.PTF_WEIGHT, "en %  (Devise base)", "in %  (Base Ccy)")
				.completeGroup();

		// The grouped layout is completed as model id 19, separate from the flat default above.
		classifModelBuilder.complete(19, "Positions par classification", "Holdings by Classification");

	}
}
