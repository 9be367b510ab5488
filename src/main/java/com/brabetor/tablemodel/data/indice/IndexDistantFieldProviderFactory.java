/*
 * Maps columns of the index weighting table model to the instrument attributes they take their
 * values from, so a caller holding a model column can find the matching instrument field. The
 * static block fills the map once, when the class loads, through register. getDistantField then
 * looks entries up. Both go through the field's name rather than the Field object itself.
 */
package com.brabetor.tablemodel.data.indice;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.HashMap;
import java.util.Map;

public class IndexDistantFieldProviderFactory {

	/**
	 * Keyed by the model field's name, so two model fields sharing a name would share one entry,
	 * with the later register call replacing the earlier one.
	 */
	public static final Map<String, Field> tableFieldByModelField = new HashMap<String, Field>();

	static {
		// mapping entre les champs de la table modele et les champs
		// de l'instrument associe a l'indice
		register(IndexWeightingTableType.INSTR_CODE, ATTRInstrumentType.CODE);
		register(IndexWeightingTableType.INSTR_NAME, ATTRInstrumentType.NAME);
		register(IndexWeightingTableType.MATURITY_DATE,
				ATTRInstrumentType.MATURITY_DATE);
		register(IndexWeightingTableType.INSTR_TYPE_ID,
				ATTRInstrumentType.INSTR_TYPE_ID);
		register(IndexWeightingTableType.CURRENCY_ID,
				ATTRInstrumentType.CURRENCY_ID);
		register(IndexWeightingTableType.COUNTRY_ID,
				ATTRInstrumentType.COUNTRY_ID);
		register(IndexWeightingTableType.QUOTE_TYPE_ID,
				ATTRInstrumentType.QUOTE_TYPE_ID);
		register(IndexWeightingTableType.MARKET_ID,
				ATTRInstrumentType.MARKET_ID);
		register(IndexWeightingTableType.THIRD_PARTY_ID,
				ATTRInstrumentType.THIRD_PARTY_ID);
		register(IndexWeightingTableType.CREATION_DATE,
				ATTRInstrumentType.EFFECT_DATE);
		register(IndexWeightingTableType.FIXED_INCOME_CATEGORY_ID,
				ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
		register(IndexWeightingTableType.EMBEDDED_OPTION_ID,
				ATTRInstrumentType.EMBEDDED_OPTION_ID);
	}

	private static void register(Field modelTableField,
			Field instrumentTableField) {
		tableFieldByModelField
				.put(modelTableField.getName(), instrumentTableField);
	}

	public static Field getDistantField(Field modelTableField) {
		// Returns null for any model column not registered above, such as INSTR_WEIGHT or PRICE.
		return tableFieldByModelField.get(modelTableField.getName());
	}

}
