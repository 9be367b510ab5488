/*
 * Defines the metadata for an aggregated holding record: one line of a portfolio on a date, with
 * its instrument, grouping, quantity, values in instrument and portfolio currency, and head-stock
 * details. Each field is created through one shared builder, in declaration order. The static
 * block then sets the key, links the instrument field for table-column lookups, registers a
 * translation mapping to ATTRHoldingType and installs a display stringifier. Unlike the other
 * types in this package, this builder is marked as not in the database and sets no table name.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.TranslationMapping;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableColumnsProvider;

public class AggregatedHoldingType {

	/**
	 * Every field below registers itself on this builder. It must be declared first because Java
	 * runs static initializers in textual order, so the fields would otherwise see a null builder.
	 */
	private static final ObjectTypeBuilder  builder                 = new ObjectTypeBuilder("AggregatedHolding").setNotInDatabase();
	/**
	 * Taken from the builder before any field is added. PARENT_ID and the static block refer to
	 * this same object, so it must stay above them.
	 */
	public static final ObjectType          INSTANCE                = builder.getObjectType();

	/**
	 * ID cannot be null, which suits its later role as the sole key.
	 */
	public static final IntegerField        ID                      = FieldFactory.init(builder, "id", "ID") //
																			.setNullAllowed(false).asInteger();

	/**
	 * This field links back to this same type, so aggregated holdings can point to a parent
	 * aggregated holding. It depends on INSTANCE already being set a few lines above.
	 */
	public static final LinkField           PARENT_ID               = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true)
																			.asLink(INSTANCE);

	/**
	 * No setNullAllowed call here, so nullability is whatever the builder uses by default.
	 */
	public static final LinkField           PTF_ID                  = FieldFactory.init(builder, "portfolioId", "PTF_ID") //
																			.asLink(PortfolioType.INSTANCE);

	public static final DateField           DATE                    = FieldFactory.init(builder, "date", "DATE") //
																			.setNullAllowed(false).asDate();

	/**
	 * Null is allowed, so a holding can exist without an instrument. This is the field the static
	 * block registers for instrument table-column lookups.
	 */
	public static final LinkField           INSTR_ID                = FieldFactory.init(builder, "instrId", "INSTR_ID") //
																			.setNullAllowed(true).asLink(InstrumentType.INSTANCE);

	public static final LinkField           HOLD_TYPE_ID            = FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID") //
																			.setNullAllowed(true).asLink(THoldingTypeType.INSTANCE);

	public static final LinkField           GROUP_ID                = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(UdGroupType.INSTANCE);

	public static final StringField         GROUP_CODE              = FieldFactory.init(builder, "groupCode", "GROUP_CODE").asString();

	public static final StringField         INSTR_CODE              = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString();

	/**
	 * The three external instrument codes are capped at 80 characters. The plain asString() fields
	 * use the builder's default length instead.
	 */
	public static final StringField         INSTR_EXTERNAL_CODE_1   = FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1")
																			.asString(80);
	public static final StringField         INSTR_EXTERNAL_CODE_2   = FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2")
																			.asString(80);
	public static final StringField         INSTR_EXTERNAL_CODE_3   = FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3")
																			.asString(80);

	public static final StringField         INSTR_NAME              = FieldFactory.init(builder, "instrName", "INSTR_NAME") //
																			.setNullAllowed(true).asString(255);

	/**
	 * The first argument is the property name, and the second is the column label, which here
	 * carries a prefix the property name lacks.
	 */
	public static final DoubleField         INSTR_YTM               = FieldFactory.init(builder, "instrYtm", "ATHOL_INSTR_YTM") //
																			.asDouble();

	public static final StringField         GROUP_NAME              = FieldFactory.init(builder, "groupName", "GROUP_NAME") //
																			.setNullAllowed(true).asString(255);

	public static final IntegerField        GROUP_ORDER             = FieldFactory.init(builder, "groupOrder", "GROUP_ORDER") //
																			.setNullAllowed(true).asInteger();

	public static final DoubleField         QUANTITY                = FieldFactory.init(builder, "quantity", "QUANTITY") //
																			.asDouble();

	public static final DoubleField         CROSS_CUR               = FieldFactory.init(builder, "crossCur", "CROSS_CUR") //
																			.asDouble();

	public static final DoubleField         VALUE_IN_INSTR_CUR      = FieldFactory.init(builder, "valuInInstrCur", "VALUE_IN_INSTR_CUR") //
																			.asDouble();

	public static final DoubleField         VALUE_IN_PORTF_CUR      = FieldFactory.init(builder, "valuInPortfCur", "VALUE_IN_PORTF_CUR") //
																			.asDouble();

	public static final DoubleField         EXPO_IN_INSTR_CUR       = FieldFactory.init(builder, "expInInstrCur", "EXPO_IN_INSTR_CUR") //
																			.asDouble();

	public static final DoubleField         EXPO_IN_PORTF_CUR       = FieldFactory.init(builder, "expInPortfCur", "EXPO_IN_PORTF_CUR") //
																			.asDouble();

	public static final DoubleField         INT_AMOUNT_INSTR_CUR    = FieldFactory.init(builder, "intAmountInstrCur", "INT_AMOUNT_INSTR_CUR") //
																			.asDouble();

	public static final DoubleField         INT_AMOUNT_PORTF_CUR    = FieldFactory.init(builder, "intAmountPortfCur", "INT_AMOUNT_PORTF_CUR") //
																			.asDouble();

	public static final DoubleField         PNL_INSTR_CUR           = FieldFactory.init(builder, "pnlInstrCur", "PNL_INSTR_CUR") //
																			.asDouble();

	public static final DoubleField         PNL_PORTF_CUR           = FieldFactory.init(builder, "pnlPortfCur", "PNL_PORTF_CUR") //
																			.asDouble();

	public static final DoubleField         AVRG_COST_INSTR_CUR     = FieldFactory.init(builder, "avrgCostInstrCur", "AVRG_COST_INSTR_CUR") //
																			.asDouble();

	public static final DoubleField         AVRG_COST_PORTF_CUR     = FieldFactory.init(builder, "avrgCostPortfCur", "AVRG_COST_PORTF_CUR") //
																			.asDouble();

	public static final DoubleField         PRICE                   = FieldFactory.init(builder, "price", "PRICE") //
																			.asDouble();
	public static final DoubleField         ACCRUED_INT_RATE        = FieldFactory.init(builder, "accruedIntRate", "ACCRUED_INT_RATE") //
																			.asDouble();

	/**
	 * Only the two weight fields use the PERCENT format. Every other amount in this type is a
	 * plain double.
	 */
	public static final DoubleField         WEIGHT_IN_PORTF_CUR     = FieldFactory.init(builder, "weightInPortfCur", "WEIGHT_IN_PORTF_CUR") //
																			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField         BMK_WEIGHT              = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT") //
																			.asDouble(DoubleFormat.PERCENT);

	public static final DateField           QUOTE_OFFICIAL_DATE     = FieldFactory.init(builder, "quoteOfficialDate", "QUOTE_OFFICIAL_DATE").asDate();

	/**
	 * Five numbered generic slots each for dates, values and text follow. This type gives them no
	 * fixed meaning.
	 */
	public static final DateField           FREE_DATE_1             = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
	public static final DateField           FREE_DATE_2             = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
	public static final DateField           FREE_DATE_3             = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
	public static final DateField           FREE_DATE_4             = FieldFactory.init(builder, "freeDate4", "FREE_DATE_4").asDate();
	public static final DateField           FREE_DATE_5             = FieldFactory.init(builder, "freeDate5", "FREE_DATE_5").asDate();

	public static final DoubleField         FREE_VALUE_1            = FieldFactory.init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
	public static final DoubleField         FREE_VALUE_2            = FieldFactory.init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
	public static final DoubleField         FREE_VALUE_3            = FieldFactory.init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
	public static final DoubleField         FREE_VALUE_4            = FieldFactory.init(builder, "freeValue4", "FREE_VALUE_4").asDouble();
	public static final DoubleField         FREE_VALUE_5            = FieldFactory.init(builder, "freeValue5", "FREE_VALUE_5").asDouble();

	public static final StringField         FREE_CARAC_1            = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
	public static final StringField         FREE_CARAC_2            = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
	public static final StringField         FREE_CARAC_3            = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
	public static final StringField         FREE_CARAC_4            = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
	public static final StringField         FREE_CARAC_5            = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();

	/**
	 * The unit-cost columns are prefixed like INSTR_YTM, while the average-cost fields above are
	 * not.
	 */
	public static final DoubleField         UNIT_COST_PORTF_CUR     = FieldFactory.init(builder, "unitCostPortfCur", "ATHOL_UNIT_COST_PORTF_CUR") //
																			.asDouble();
	public static final DoubleField         UNIST_COST_INSTR_CUR    = FieldFactory.init(builder, "unistCostInstrCur", "ATHOL_UNIT_COST_INSTR_CUR") //
																			.asDouble();
	/**
	 * The head stock links to ATTRInstrRefType, not InstrumentType like INSTR_ID. Its name and
	 * code are nullable copies carried alongside it.
	 */
	public static final LinkField           HEAD_STOCK_ID           = FieldFactory.init(builder, "headStockId", "HEAD_STOCK_ID").setNullAllowed(true)
																			.asLink(ATTRInstrRefType.INSTANCE);

	public static final StringField         HEAD_STOCK_NAME         = FieldFactory.init(builder, "headStockName", "HEAD_STOCK_NAME").setNullAllowed(true)
																			.asString(255);
	public static final StringField         HEAD_STOCK_CODE         = FieldFactory.init(builder, "headStockCode", "HEAD_STOCK_CODE").setNullAllowed(true)
																			.asString();

	public static final BooleanField        IS_HEAD_STOCK           = FieldFactory.init(builder, "isHeadStock", "IS_HEAD_STOCK").asBoolean();

	/**
	 * Creation and modification timestamps use the builder's dedicated date kinds rather than
	 * asDate(). This type maps them to REC_ prefixed columns.
	 */
	public static final DateField            CREATION_DATE         = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE") //
																			.asCreationDate();

	public static final DateField            MODIF_DATE            = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE") //
																			.asModificationDate();

	/**
	 * The default is set to null explicitly before asDate(), so a new record starts with no
	 * simulation date.
	 */
	public static final DateField            SIMULATION_DATE       = FieldFactory.init(builder, "simulationDate", "ATHOL_SIMULATION_DATE") //
																			.setDefaultValue(null) //
																			.asDate();
	/**
	 * Links to a portfolio share class and may be null.
	 */
	public static final LinkField			HEDGED_SHARE_ID        	= FieldFactory.init(builder, "hedgedShareId", "ATHOL_HEDGED_SHARE") //
																			.setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);
	static {
		// Runs after every field above exists, so ID is the only key column.
		builder.addKey(ID);
		// Attaches INSTR_ID under the instrument-typology key on the finished type. Code that asks
		// this type for that key gets the instrument link field.
		INSTANCE.registerAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_ID_FIELD, INSTR_ID);

		// Ties this type to ATTRHoldingType through the translation registry.
		TranslationMapping.registerTranslationMapping(INSTANCE, ATTRHoldingType.INSTANCE);
		
		TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
			// Builds the display text by string concatenation, so a null value prints as the word
			// null. For example, group name "Equities" with a portfolio value printing as 42
			// yields "Equities-42", and a missing group name yields "null-42".
			return mo.get(GROUP_NAME) + "-" + mo.get(PTF_ID);
		});
	}
}
