/*
 * Maps columns of the holding table to instrument fields and delegates building the stringifier
 * provider to an injected factory. The mapping lives in one static Container, filled once at class
 * initialization and shared by all instances. create passes it along with the caller's description
 * handler, and the static getters read it. LoadDistantFieldUtils uses getAttrInstrumentFields to
 * work out which object types a holding table must load.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.List;

public class HoldingDistantFieldProviderFactory implements TableModels.FieldStringifierProviderFactory {

	/**
	 * Shared across instances; only the static block below writes to it, with twelve name mappings
	 * plus the id and weight fields.
	 */
	private static final Container container;
	static {
		container = new Container();
		container.register(AttrHoldingTableType.INSTR_NAME, ATTRInstrumentType.NAME);
		container.register(AttrHoldingTableType.INSTR_CODE, ATTRInstrumentType.CODE);
		container.register(AttrHoldingTableType.INSTR_TYPE_ID, ATTRInstrumentType.INSTR_TYPE_ID);
		container.register(AttrHoldingTableType.CURRENCY_ID, ATTRInstrumentType.CURRENCY_ID);
		container.register(AttrHoldingTableType.COUNTRY_ID, ATTRInstrumentType.COUNTRY_ID);
		container.register(AttrHoldingTableType.QUOTE_TYPE_ID, ATTRInstrumentType.QUOTE_TYPE_ID);
		container.register(AttrHoldingTableType.MARKET_ID, ATTRInstrumentType.MARKET_ID);
		container.register(AttrHoldingTableType.THIRD_PARTY_ID, ATTRInstrumentType.THIRD_PARTY_ID);
		container.register(AttrHoldingTableType.INSTRUMENT_CREATION_DATE, ATTRInstrumentType.CREATION_DATE);
		container.register(AttrHoldingTableType.FIXED_INCOME_CATEGORY_ID, ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
		container.register(AttrHoldingTableType.EMBEDDED_OPTION_ID, ATTRInstrumentType.EMBEDDED_OPTION_ID);
		container.register(AttrHoldingTableType.FACE_VALUE, ATTRInstrumentType.FACE_VALUE);

		// Set after the mappings; the provider compares column names against these to pick the
		// instrument-ID stringifier and the weight operation.
		container.setInstrumentIdField(AttrHoldingTableType.INSTR_ID);
		container.setWeightInPortfCurrencyField(AttrHoldingTableType.WEIGHT_IN_PORTF_CUR);
	}
	
	public static interface StringifierProviderFactory {
		InstrHoldingStringifierProvider createStringifierProvider(
				MoDescriptionHandler descriptionHandler, Container container);
	}
	
	private final StringifierProviderFactory stringifierProviderFactory;
	
	public HoldingDistantFieldProviderFactory(StringifierProviderFactory stringifierProviderFactory) {
		this.stringifierProviderFactory = stringifierProviderFactory;
	}
	
	@Override
	public TableModels.FieldStringifierProvider create(
			MoDescriptionHandler descriptionHandler) {
		return stringifierProviderFactory.createStringifierProvider(descriptionHandler, container);
	}

	public static List<Field> getAttrInstrumentFields() {
		return container.getAttrInstrumentFields();
	}
	
	/**
	 * Public here, so code outside the package can resolve a holding column to its instrument
	 * field; it yields null when the column is not mapped.
	 */
	public static Field getDistantField(Field tableModelField) {
		return container.getDistantField(tableModelField);
	}
}
