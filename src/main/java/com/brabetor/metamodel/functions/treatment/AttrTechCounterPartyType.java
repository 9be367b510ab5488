/*
 * Declares the metamodel of a TechnicalCounterparty object stored in table ATTR_TECH_COUNTERPARTY,
 * made of four links to the instrument reference, instrument type, treatment and currency types.
 * Static initialisers run top to bottom, so the builder exists before INSTANCE and before each
 * field built from it, and the key block runs last.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TTreatmentType;

public class AttrTechCounterPartyType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechnicalCounterparty").setTableName(
			"ATTR_TECH_COUNTERPARTY");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID").asLink(ATTRInstrRefType.INSTANCE);
	public static final LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(
			TInstrumentTypeType.INSTANCE);
	/**
	 * Only the treatment link is marked not nullable; the other three links set no nullability
	 * here.
	 */
	public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(false)
			.asLink(TTreatmentType.INSTANCE);
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(
			TCurrencyType.INSTANCE);

	static {
		// The primary key is all four links together, added in this order, and createIndexFromPk
		// then builds an index from that key; both steps need the fields above to be initialised
		// already.
		builder.addKey(ATINS_ID).addKey(INSTR_TYPE_ID).addKey(TREATMENT_ID).addKey(CURRENCY_ID);
		builder.createIndexFromPk();
	}

}
