/*
 * Builds the static default table model for SmsSharesErrorTreatmentDetailTableType: fifteen of its
 * columns are added in one chain, and the model is then completed with an id and two labels.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

class SmsSharesErrorTreatmentDetailTableInstances {

	public static void registerAllInitialInstances() {
		// setStaticDefaultModel marks the instance under construction as the type's static
		// default.
		final DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(SmsSharesErrorTreatmentDetailTableType.INSTANCE).setStaticDefaultModel();

		// Columns are chained in display order: portfolio and instrument fields, then dates, stock
		// and transaction amounts, variation, and the user last.
		modelInstanceBuilder.addColumn(SmsSharesErrorTreatmentDetailTableType.PORTFOLIO_ID)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.PORTFOLIO_CODE)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.INSTRUMENT_ID)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.INSTRUMENT_CODE)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.INSTRUMENT_CATEGORY_ID)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.INSTRUMENT_TYPE_ID)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.INSTRUMENT_CURRENCY_ID)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.BEGIN_DATE)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.END_DATE)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.BEGIN_STOCK)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.END_STOCK)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.TRANSACTION_SUBSCRIPTION)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.TRANSACTION_REDEMPTION)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.VARIATION)
				.addColumn(SmsSharesErrorTreatmentDetailTableType.USER_ID);

		// complete is called only after every column has been added.
		modelInstanceBuilder.complete(300132, "Défaut", "Default");
	}
}
