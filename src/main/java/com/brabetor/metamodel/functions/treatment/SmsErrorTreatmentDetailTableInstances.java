/*
 * Registers the static default table model for SmsErrorTreatmentDetailTable: its columns in chain
 * order, with the four transaction columns placed after a Transactions group, then completes it
 * under a numeric id with two labels.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

class SmsErrorTreatmentDetailTableInstances {

	/**
	 * The class is package-private, so only code in this package can call this method.
	 */
	public static void registerAllInitialInstances() {
		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(SmsErrorTreatmentDetailTableType.INSTANCE)
				.setStaticDefaultModel();

		modelInstanceBuilder.addColumn(SmsErrorTreatmentDetailTableType.INSTRUMENT_CODE)
				.addColumn(SmsErrorTreatmentDetailTableType.INSTRUMENT_ID)
				.addColumn(SmsErrorTreatmentDetailTableType.INSTRUMENT_TYPE_ID)
				.addColumn(SmsErrorTreatmentDetailTableType.BEGIN_DATE)
				.addColumn(SmsErrorTreatmentDetailTableType.END_DATE)
				.addColumn(SmsErrorTreatmentDetailTableType.BEGIN_STOCK)
				.addColumn(SmsErrorTreatmentDetailTableType.MOVEMENT_ACCRUED)
				.addColumn(SmsErrorTreatmentDetailTableType.END_STOCK)
				.addColumn(SmsErrorTreatmentDetailTableType.VARIATION)
				.addColumn(SmsErrorTreatmentDetailTableType.WEIGHT)
				.addGroup("Transactions", "Transactions")
				.addColumn(SmsErrorTreatmentDetailTableType.TRANSACTION_PURCHASE)
				.addColumn(SmsErrorTreatmentDetailTableType.TRANSACTION_SALE)
				.addColumn(SmsErrorTreatmentDetailTableType.TRANSACTION_TRANSFER)
				.addColumn(SmsErrorTreatmentDetailTableType.TRANSACTION_FEES);
		// Finishes the chain-built model, passing the id 300131 and the labels Défaut and Default.
		modelInstanceBuilder.complete(300131, "Défaut", "Default");

	}

}
