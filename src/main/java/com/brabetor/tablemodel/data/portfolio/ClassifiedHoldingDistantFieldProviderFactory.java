/*
 * Maps columns of the aggregated holding table to instrument fields and hands that mapping to
 * whatever builds the stringifier providers. A single static Container is filled once when the
 * class initializes and is shared by every instance and by the static lookups. Each create call
 * passes it, with the caller's description handler, to the injected StringifierProviderFactory, so
 * this class builds no provider itself.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.List;

public class ClassifiedHoldingDistantFieldProviderFactory implements TableModels.FieldStringifierProviderFactory {

	/**
	 * Filled only in the static block below; register keys by the table field's name, so
	 * registering a second field with the same name replaces the earlier mapping.
	 */
	private static final Container container;
	static {
		container = new Container();
		container.register(AggregatedHoldingTableType.INSTR_NAME, ATTRInstrumentType.NAME);
		container.register(AggregatedHoldingTableType.INSTR_CODE, ATTRInstrumentType.CODE);
		container.register(AggregatedHoldingTableType.INSTR_TYPE_ID, ATTRInstrumentType.INSTR_TYPE_ID);
		container.register(AggregatedHoldingTableType.CURRENCY_ID, ATTRInstrumentType.CURRENCY_ID);
		container.register(AggregatedHoldingTableType.COUNTRY_ID, ATTRInstrumentType.COUNTRY_ID);
		container.register(AggregatedHoldingTableType.QUOTE_TYPE_ID, ATTRInstrumentType.QUOTE_TYPE_ID);
		container.register(AggregatedHoldingTableType.MARKET_ID, ATTRInstrumentType.MARKET_ID);
		container.register(AggregatedHoldingTableType.THIRD_PARTY_ID, ATTRInstrumentType.THIRD_PARTY_ID);
		container.register(AggregatedHoldingTableType.INSTRUMENT_CREATION_DATE, ATTRInstrumentType.CREATION_DATE);
		container.register(AggregatedHoldingTableType.FIXED_INCOME_CATEGORY_ID, ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
		container.register(AggregatedHoldingTableType.EMBEDDED_OPTION_ID, ATTRInstrumentType.EMBEDDED_OPTION_ID);
		container.register(AggregatedHoldingTableType.FACE_VALUE, ATTRInstrumentType.FACE_VALUE);
		
		// The id and weight columns are kept apart from the name map: the provider compares column
		// names against them to print the instrument ID and to choose the one column that gets a
		// computed operation.
		container.setInstrumentIdField(AggregatedHoldingTableType.INSTR_ID);
		container.setWeightInPortfCurrencyField(AggregatedHoldingTableType.PTF_WEIGHT);
	}
	
	/**
	 * Implementations receive the shared static container, not one built per call.
	 */
	public static interface StringifierProviderFactory {
		InstrHoldingStringifierProvider createStringifierProvider(
				MoDescriptionHandler descriptionHandler, Container container);
	}
	
	private final StringifierProviderFactory stringifierProviderFactory;
	
	public ClassifiedHoldingDistantFieldProviderFactory(StringifierProviderFactory stringifierProviderFactory) {
		this.stringifierProviderFactory = stringifierProviderFactory;
	}
	
	@Override
	public TableModels.FieldStringifierProvider create(
			MoDescriptionHandler descriptionHandler) {
		return stringifierProviderFactory.createStringifierProvider(descriptionHandler, container);
	}

	/**
	 * Returns a fresh list of the mapped instrument fields in hash map order, one entry per
	 * distinct table field name.
	 */
	public static List<Field> getAttrInstrumentFields() {
		return container.getAttrInstrumentFields();
	}
	
	/**
	 * Returns null for a table field with no registered mapping.
	 */
	static Field getDistantField(Field tableModelField) {
		return container.getDistantField(tableModelField);
	}

}
