/*
 * Builds the default column layout for the portfolio internal performance table: a single
 * TableModelInstance holding fifteen of the fields declared in PortfInternalPerfTableType,
 * registered both as an instance of that type and as its static default model.
 */
package com.brabetor.tablemodel.restitution.internalperformances;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class PortfInternalPerfTableInstances {

	/**
	 * Called from the post-init callback set up in PortfInternalPerfTableType's static block, so
	 * every field it adds has already been assigned.
	 */
	public static void registerAllInitialInstances() {

		// The first constructor argument is 5; the two strings are French and English forms of the
		// same label.
		TableModelInstance defaultInstance = new TableModelInstance(5, "Défaut", "Default");

		// Fields are added in this fixed sequence; the list leaves out ID, PORTF_ID, the weight
		// split fields and the instrument-level transaction fields.
		defaultInstance.add(PortfInternalPerfTableType.INSTR_ID);
		defaultInstance.add(PortfInternalPerfTableType.BEGIN_DATE);
		defaultInstance.add(PortfInternalPerfTableType.END_DATE);
    defaultInstance.add(PortfInternalPerfTableType.PTF_WEIGHT);
		defaultInstance.add(PortfInternalPerfTableType.PTF_PERF);
    defaultInstance.add(PortfInternalPerfTableType.PTF_CONTRIB);
		defaultInstance.add(PortfInternalPerfTableType.INSTR_PERF);
    defaultInstance.add(PortfInternalPerfTableType.PERF_CURRENCY);
		defaultInstance.add(PortfInternalPerfTableType.PTF_ABMV);
		defaultInstance.add(PortfInternalPerfTableType.PTF_BMV);
    defaultInstance.add(PortfInternalPerfTableType.PTF_PURCHASE_TRANSACTIONS);
    defaultInstance.add(PortfInternalPerfTableType.PTF_SELL_TRANSACTIONS);
    defaultInstance.add(PortfInternalPerfTableType.PTF_INCOME_TRANSACTIONS);
    defaultInstance.add(PortfInternalPerfTableType.PTF_OTHER_TRANSACTIONS);
		defaultInstance.add(PortfInternalPerfTableType.PTF_EMV);

		// The same instance is first added to the type's instances and then registered as its
		// static default model.
		TableModelInstanceType.addInstance(defaultInstance, PortfInternalPerfTableType.INSTANCE);
		TableModelInstanceUtils.registerStaticDefaultModel(defaultInstance, PortfInternalPerfTableType.INSTANCE);
	}
}
