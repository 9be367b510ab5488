package com.brabetor.interfaces.datamgt.types.model.util;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.instrument.ATTRInstrumentCommentType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the lookup from instrument field to its column position in the historized data container.
 */
public class InstrumentUtils {

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve historized data.
	 * 
	 * @return the index of each registered field
	 */
	public static Map<Field, Integer> register() {

		// Indexes are dense and follow call order: NAME gets 0, CODE gets 1, then the bond fields
		// from 2 onward.
		Map<Field, Integer> fieldInstrContainerByName = new HashMap<Field, Integer>();

		register(ATTRInstrumentType.NAME, fieldInstrContainerByName);

		register(ATTRInstrumentType.CODE, fieldInstrContainerByName);

		// The order of these group calls fixes every later index; reordering them or inserting a
		// field shifts all positions after it, so readers of the container must change in step.
		registerBondFields(fieldInstrContainerByName);

		registerRateFields(fieldInstrContainerByName);

		registerTechnicalInstrumentFields(fieldInstrContainerByName);

		registerTechnicalFields(fieldInstrContainerByName);

		registerVersioningFields(fieldInstrContainerByName);

		registerAdditionalCharacFields(fieldInstrContainerByName);

		return fieldInstrContainerByName;

	}

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve Additional Characteristics data.
	 */
	private static void registerAdditionalCharacFields(Map<Field, Integer> fieldInstrContainerByName) {

		// The first field here takes the index equal to the number of fields registered before
		// this group.
		register(ATTRInstrumentType.FACE_VALUE_CUR_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.FACE_VALUE, fieldInstrContainerByName);

		register(ATTRInstrumentType.INSTR_TYPE_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.CURRENCY_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.COUNTRY_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.QUOTE_TYPE_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.THIRD_PARTY_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.MARKET_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.STRIKE_PRICE, fieldInstrContainerByName);

		register(ATTRInstrumentType.OPTION_TYPE, fieldInstrContainerByName);

		register(ATTRInstrumentType.ISSUE_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.GUARANTOR_T_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.LOWER_PART_BASIS, fieldInstrContainerByName);

		register(ATTRInstrumentType.UPPER_PART_BASIS, fieldInstrContainerByName);

		register(ATTRInstrumentType.REDEMPTION_TYPE_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.SWAP_LEG_REF, fieldInstrContainerByName);

		register(ATTRInstrumentType.INFLATION_LINK_MODEL, fieldInstrContainerByName);

		register(ATTRInstrumentType.EMBEDDED_OPTION_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.HEAD_STOCK_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.MARGIN, fieldInstrContainerByName);

		register(ATTRInstrumentType.CASH_FLOW_FLAG, fieldInstrContainerByName);

		register(ATTRInstrumentType.FIRST_INTEREST_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.BENCH_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.INDEX_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.EXCLUDED_SECURITY_CHECK, fieldInstrContainerByName);

		register(ATTRInstrumentType.VINTAGE_YEAR, fieldInstrContainerByName);

		register(ATTRInstrumentType.FACTSET_CODE, fieldInstrContainerByName);

		register(ATTRInstrumentType.FACTSET_REGIONAL_CODE, fieldInstrContainerByName);

	}

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve technical Instrument data.
	 */
	private static void registerTechnicalInstrumentFields(Map<Field, Integer> fieldInstrContainerByName) {

		register(ATTRInstrumentType.UNDER_INSTR, fieldInstrContainerByName);

		register(ATTRInstrumentType.UNDER_TYPE, fieldInstrContainerByName);

		register(ATTRInstrumentType.INSTRUMENT_OFFSET_ID, fieldInstrContainerByName);

	}

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve rate data.
	 */
	private static void registerRateFields(Map<Field, Integer> fieldInstrContainerByName) {

		register(ATTRInstrumentType.RATE_ADD_FACTOR, fieldInstrContainerByName);

		register(ATTRInstrumentType.RATE_MAX, fieldInstrContainerByName);

		register(ATTRInstrumentType.RATE_MIN, fieldInstrContainerByName);

		register(ATTRInstrumentType.RATE_MULT_FACTOR, fieldInstrContainerByName);

		register(ATTRInstrumentType.RATE_TYPE_ID, fieldInstrContainerByName);

	}

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve bond data.
	 */
	private static void registerBondFields(Map<Field, Integer> fieldInstrContainerByName) {

		register(ATTRInstrumentType.BOND_ISSUE_GUAR, fieldInstrContainerByName);

		register(ATTRInstrumentType.BOND_TYPE_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.BOND_WH_TAX_RATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.COUPON_CONV_TYPE, fieldInstrContainerByName);

		register(ATTRInstrumentType.MATURITY_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.SETTLEMENT_DATE, fieldInstrContainerByName);

	}

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve technical data (who & when).
	 */
	private static void registerTechnicalFields(Map<Field, Integer> fieldInstrContainerByName) {

		register(ATTRInstrumentType.CREATION_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.CREATION_USER_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.MODIF_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.MODIF_USER_ID, fieldInstrContainerByName);

		// Comment fields come from a different metamodel type but share the same index sequence.
		register(ATTRInstrumentCommentType.NOTE, fieldInstrContainerByName);

		register(ATTRInstrumentCommentType.MODIFICATION_NOTE, fieldInstrContainerByName);

	}

	/**
	 * Used for register instrument fields indexes that will be used in the getter to
	 * retrieve versioning fields (dates)
	 */
	private static void registerVersioningFields(Map<Field, Integer> fieldInstrContainerByName) {

		register(ATTRInstrumentType.RELEASE_NUMBER, fieldInstrContainerByName);

		register(ATTRInstrumentType.EFFECT_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.END_VALID_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.FIRST_EFFECT_DATE, fieldInstrContainerByName);

		register(ATTRInstrumentType.AT_STATUT_ID, fieldInstrContainerByName);

		register(ATTRInstrumentType.ATIR_INTEG_DATE, fieldInstrContainerByName);

	}

	/**
	 * Registers the field with the next free index (the current map size).
	 * 
	 * @param field
	 * @param fieldInstrContainerByName
	 */
	private static void register(Field field, Map<Field, Integer> fieldInstrContainerByName) {

		// The index is the map size before insertion. Registering a field twice overwrites its
		// index with a larger one and leaves a gap, since the size does not grow.
		fieldInstrContainerByName.put(field, fieldInstrContainerByName.size());
	}

}
