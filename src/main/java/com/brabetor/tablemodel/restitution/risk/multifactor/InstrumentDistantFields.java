/*
 * Maps instrument-characteristic columns of RiskMultiFactorByClassificationTableType to the
 * matching ATTRInstrumentType fields, keyed by column name. The static block fills the shared map
 * with ten pairs when the class loads, and getDistantField reads from it.
 * RiskMultiFactorByClassificationTableType also passes the map itself to
 * InstrumentStringifierProvider.
 */
package com.brabetor.tablemodel.restitution.risk.multifactor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.HashMap;
import java.util.Map;

class InstrumentDistantFields {
	/**
	 * The key is the model field's getName() rather than the Field object, so any Field with the
	 * same name finds the same instrument field; registering a name a second time replaces the
	 * earlier entry.
	 */
	static final Map<String, Field> tableFieldByModelField = new HashMap<>();
	
	static {
		// ID, INSTR_ID, INSTRUMENT_RELEASE_NUMBER, FIRST_EFFECT_DATE, the result columns and the
		// user and date stamps get no entry here.
		register(RiskMultiFactorByClassificationTableType.INSTR_CODE, ATTRInstrumentType.CODE);
		register(RiskMultiFactorByClassificationTableType.INSTR_TYPE_ID, ATTRInstrumentType.INSTR_TYPE_ID);
		register(RiskMultiFactorByClassificationTableType.INSTR_CATEGORY_TYPE_ID, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID);
		register(RiskMultiFactorByClassificationTableType.CURRENCY_ID, ATTRInstrumentType.CURRENCY_ID);
		register(RiskMultiFactorByClassificationTableType.COUNTRY_ID, ATTRInstrumentType.COUNTRY_ID);
		register(RiskMultiFactorByClassificationTableType.QUOTE_TYPE_ID, ATTRInstrumentType.QUOTE_TYPE_ID);
		register(RiskMultiFactorByClassificationTableType.MARKET_ID, ATTRInstrumentType.MARKET_ID);
		register(RiskMultiFactorByClassificationTableType.THIRD_PARTY_ID, ATTRInstrumentType.THIRD_PARTY_ID);
		register(RiskMultiFactorByClassificationTableType.FIXED_INCOME_CATEGORY_ID, ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
		register(RiskMultiFactorByClassificationTableType.EMBEDDED_OPTION_ID, ATTRInstrumentType.EMBEDDED_OPTION_ID);
	}

	private static void register(Field modelField, Field instrField) {
		tableFieldByModelField.put(modelField.getName(), instrField);
	}
	
	/**
	 * Returns null for a name that has no entry, such as TOTAL_TE; a null modelField throws
	 * NullPointerException because getName is called on it.
	 */
	public static Field getDistantField(Field modelField) {
		return tableFieldByModelField.get(modelField.getName());
	}
	
	
}
