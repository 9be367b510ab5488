/*
 * Builds the initial column layout for FUA results tables and registers it.
 * registerAllInitialInstances creates one TableModelInstance with id 25 and labels in French and
 * English. It adds FUAResultsType fields in a fixed order, then hands the same object both to
 * TableModelInstanceType and to TableModelInstanceUtils as the static default model for
 * FUAResultsType.
 */
package com.brabetor.metamodel.fua;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class FUAResultsTableInstances {

	public static void registerAllInitialInstances() {

		TableModelInstance tableModelInstance;

		// Id 25 with a French and an English label for the default layout.
		tableModelInstance = new TableModelInstance(25, "Défaut", "Default");
		// Columns go in add order: holding and reference identifiers, then dates, period,
		// frequency and currency, then market values, then periodic returns before their
		// annualised counterparts.
		tableModelInstance.add(FUAResultsType.SOURCE_HOLDING_ID);
		tableModelInstance.add(FUAResultsType.REFERENCE_TYPE_ID);
		tableModelInstance.add(FUAResultsType.REFERENCE_ID);
		tableModelInstance.add(FUAResultsType.BEGIN_DATE);
		tableModelInstance.add(FUAResultsType.END_DATE);
		tableModelInstance.add(FUAResultsType.CALCUL_DATE);
		tableModelInstance.add(FUAResultsType.PERIOD_ID);
		tableModelInstance.add(FUAResultsType.FREQUENCY_ID);
		tableModelInstance.add(FUAResultsType.CURRENCY_ID);
		tableModelInstance.add(FUAResultsType.BEGIN_MARKET_VALUE);
		tableModelInstance.add(FUAResultsType.END_MARKET_VALUE);
		tableModelInstance.add(FUAResultsType.AVG_MARKET_VALUE);
		tableModelInstance.add(FUAResultsType.PPERF_NET);
		tableModelInstance.add(FUAResultsType.PPERF_GROSS);
		tableModelInstance.add(FUAResultsType.REF_PERF);
		tableModelInstance.add(FUAResultsType.EXCESS_RETURN_NET);
		tableModelInstance.add(FUAResultsType.EXCESS_RETURN_GROSS);
		tableModelInstance.add(FUAResultsType.PPERF_ANNUAL_NET);
		tableModelInstance.add(FUAResultsType.PPERF_ANNUAL_GROSS);
		tableModelInstance.add(FUAResultsType.REF_PERF_ANNUAL);
		tableModelInstance.add(FUAResultsType.EXCESS_RETURN_ANNUAL_NET);
		tableModelInstance.add(FUAResultsType.EXCESS_RETURN_ANNUAL_GROSS);

		// The same instance is first added as a table model for FUAResultsType and then set as
		// that type's static default.
		TableModelInstanceType.addInstance(tableModelInstance, FUAResultsType.INSTANCE);
		TableModelInstanceUtils.registerStaticDefaultModel(tableModelInstance, FUAResultsType.INSTANCE);
	}

}
