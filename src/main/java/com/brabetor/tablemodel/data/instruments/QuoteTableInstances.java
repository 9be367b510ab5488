/*
 * Builds the one default column layout for the quote table model and attaches it to
 * QuoteTableType.INSTANCE. A TableModelInstance with id 1820 and French and English labels is
 * filled with thirteen QuoteTableType fields, then handed to TableModelInstanceType and
 * TableModelInstanceUtils. The method is called from the post-init callback that QuoteTableType
 * registers, after that class has declared the fields read here.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class QuoteTableInstances {

	public static void registerAllInitialInstances() {

		TableModelInstance defaultModelInstances = new TableModelInstance(1820, "Défaut Instruments Cotations",
				"Default Prices");

		// Columns are added one by one in this order; ID, the key field of QuoteTableType, is not
		// among them.
		defaultModelInstances.add((Field) QuoteTableType.CURRENCY_ID);
		defaultModelInstances.add((Field) QuoteTableType.CLOSING_PRICE);
		defaultModelInstances.add((Field) QuoteTableType.ACCRUED_INTEREST);
		defaultModelInstances.add((Field) QuoteTableType.ACCRUED_INTEREST_DATE);
		defaultModelInstances.add((Field) QuoteTableType.INSTR_YIELD);
		defaultModelInstances.add((Field) QuoteTableType.OPENING_PRICE);
		defaultModelInstances.add((Field) QuoteTableType.ASK_PRICE_QTY);
		defaultModelInstances.add((Field) QuoteTableType.BID_PRICE_QTY);
		defaultModelInstances.add((Field) QuoteTableType.LOWEST_PRICE_QTY);
		defaultModelInstances.add((Field) QuoteTableType.HIGHEST_PRICE_QTY);
		defaultModelInstances.add((Field) QuoteTableType.CLEARINGHOUSE_QTY);
		defaultModelInstances.add((Field) QuoteTableType.MARKET_ID);
		defaultModelInstances.add((Field) QuoteTableType.REVALUATION_STATUS_ID);

		// The same instance object is passed to both registrations, first as an instance of the
		// table type and then as its static default model.
		TableModelInstanceType.addInstance(defaultModelInstances, QuoteTableType.INSTANCE);

		TableModelInstanceUtils.registerStaticDefaultModel(defaultModelInstances, QuoteTableType.INSTANCE);
	}

}
