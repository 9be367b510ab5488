/*
 * Describes the "AttrHoldingTable" table model: a shared builder collects typed columns, and most
 * of them are then mapped to a field of the attribution holding type or reached through its
 * instrument link. Static initializers run in textual order, so every field is created on the
 * builder before the static block runs. That block sets the key, registers the underlying type,
 * any extended joined type, a free-field provider and the columns. It then hands extended-column
 * and initial-instance registration to a post-init callback on the same builder. Typogen fields
 * are looked up from that builder too.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.tablemodel.TableModelWithInstrumentTypogensTypeBuilder;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

public class AttrHoldingTableType {

	/**
	 * Must stay declared before every field, because static initializers run top to bottom and
	 * each FieldFactory.init call reads this builder; moved below them, it would still be null and
	 * the class would fail to initialize. Instrument typogens are initialized before any column is
	 * added.
	 */
	private static final TableModelWithInstrumentTypogensTypeBuilder builder = new TableModelWithInstrumentTypogensTypeBuilder(
			"AttrHoldingTable").initInstrumentTypogen();

	/**
	 * Taken from the builder before any field is declared; the static block uses it to register
	 * the underlying type, the joined extended type and the free-field provider.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Becomes the table key in the static block; addKey can only run there because ID must already
	 * be initialized.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

	/**
	 * Registered without a holding source field, unlike most columns; it is the link that the
	 * external-code columns and the free-field provider go through.
	 */
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
	public static final StringField INSTR_NAME = FieldFactory.init(builder, "instrName", "INSTR_NAME").asString();
	public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString();

	/**
	 * Limited to 80 characters. Each of the three columns is filled from the instrument's matching
	 * external code through the holding's instrument link, and gets a header stringifier given its
	 * index 1, 2 or 3.
	 */
	public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

	/**
	 * Registered against the holding's portfolio id rather than a name field.
	 */
	public static final StringField PORTFOLIO_NAME = FieldFactory.init(builder, "ptfName", "PORTFOLIO_NAME").asString();
	/**
	 * The only column here explicitly marked non-null; it is fed by the holding's DATE field.
	 */
	public static final DateField VALUATION_DATE = FieldFactory.init(builder, "valuationDate", "VALUATION_DATE").setNullAllowed(false).asDate();

	/**
	 * Uses the default double format, as do FACE_VALUE and the free values, while the amounts
	 * below ask for DoubleFormat.SIMPLE.
	 */
	public static final DoubleField QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();
	public static final DoubleField VALUE_IN_INSTR_CUR = FieldFactory.init(builder, "valueInInstrCur", "VALUE_IN_INSTR_CUR")
			.asDouble(DoubleFormat.SIMPLE);
	/**
	 * Maps to EXP_IN_INSTR_CUR on the holding; the interest column likewise maps to
	 * INT_AMOUNT_INSTR_CUR, so table and source names differ.
	 */
	public static final DoubleField EXPO_IN_INSTR_CUR = FieldFactory.init(builder, "expoInInstrCur", "EXPO_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField INTEREST_IN_INSTR_CUR = FieldFactory.init(builder, "interestInInstrCur", "INTEREST_IN_INSTR_CUR")
			.asDouble(DoubleFormat.SIMPLE);

	public static final DoubleField VALUE_IN_PORTF_CUR = FieldFactory.init(builder, "valueInPortfCur", "VALUE_IN_PORTF_CUR")
			.asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField EXPO_IN_PORTF_CUR = FieldFactory.init(builder, "expoInPortfCur", "EXPO_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField INTEREST_IN_PORTF_CUR = FieldFactory.init(builder, "interestInPortfCur", "INTEREST_IN_PORTF_CUR")
			.asDouble(DoubleFormat.SIMPLE);
	/**
	 * The only column formatted as PERCENT, and it is registered with no holding source field,
	 * unlike the other portfolio-currency amounts.
	 */
	public static final DoubleField WEIGHT_IN_PORTF_CUR = FieldFactory.init(builder, "weightInPortfCur", "WEIGHT_IN_PORTF_CUR")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Quote, price and cost columns map one to one onto the holding, where several use shortened
	 * names such as ACCRUED_INT_RATE, AVRG_COST_INSTR_CUR and PNL_INSTR_CUR.
	 */
	public static final DateField QUOTE_OFFICIAL_DATE = FieldFactory.init(builder, "quoteOfficialDate", "QUOTE_OFFICIAL_DATE").asDate();
	public static final DoubleField PRICE = FieldFactory.init(builder, "price", "PRICE").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField ACCRUED_INTEREST_RATE = FieldFactory.init(builder, "accruedInterestRate", "ACCRUED_INTEREST_RATE")
			.asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField CROSS_CUR = FieldFactory.init(builder, "crossCur", "CROSS_CUR").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField AVERAGE_COST_IN_INSTR_CUR = FieldFactory
			.init(builder, "averageCostInInstrCur", "AVERAGE_COST_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField AVERAGE_COST_IN_PORTF_CUR = FieldFactory
			.init(builder, "averageCostInPortfCur", "AVERAGE_COST_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField PNL_IN_INSTR_CUR = FieldFactory.init(builder, "pnlInInstrCur", "PNL_IN_INSTR_CUR").asDouble(DoubleFormat.SIMPLE);
	public static final DoubleField PNL_IN_PORTF_CUR = FieldFactory.init(builder, "pnlInPortfCur", "PNL_IN_PORTF_CUR").asDouble(DoubleFormat.SIMPLE);

	/**
	 * Registered without a holding source field, like the currency, country, quote type and market
	 * links below.
	 */
	public static final LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
	/**
	 * Its database column name carries an ATHOL_ prefix that the field name lacks; SIMULATION_DATE
	 * and HEDGED_SHARE_ID follow the same pattern.
	 */
	public static final DoubleField INSTR_YTM = FieldFactory.init(builder, "instrYtm", "ATHOL_INSTR_YTM").asDouble(DoubleFormat.SIMPLE);
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
	public static final LinkField QUOTE_TYPE_ID = FieldFactory.init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
	public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
	/**
	 * The only soft link in this table; every other typology link uses asLink.
	 */
	public static final LinkField HOLD_TYPE_ID = FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID").asSoftLink(THoldingTypeType.INSTANCE);

	/**
	 * Explicitly nullable with a null default, so a holding row may have no third party.
	 */
	public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID")
			.setNullAllowed(true)
			.setDefaultValue(null)
			.asLink(ThirdPartyType.INSTANCE);
	/**
	 * Database column CREATION_DATE, separate from the record's own creation date below, which
	 * uses REC_CREATION_DATE; both are built as creation dates.
	 */
	public static final DateField INSTRUMENT_CREATION_DATE = FieldFactory.init(builder, "instrumentCreationDate", "CREATION_DATE").asCreationDate();
	/**
	 * Fixed-income category and embedded option links are registered without a holding source
	 * field.
	 */
	public static final LinkField FIXED_INCOME_CATEGORY_ID = FieldFactory
			.init(builder, "fixedIncomeCategoryId", "FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);
	public static final LinkField EMBEDDED_OPTION_ID = FieldFactory.init(builder, "embeddedOptionId", "EMBEDDED_OPTION_ID")
			.asLink(TEmbeddedOptionType.INSTANCE);
	/**
	 * Field name instrFaceValue and column INSTR_FACE_VALUE, while the constant is FACE_VALUE; it
	 * has no holding source field at registration.
	 */
	public static final DoubleField FACE_VALUE = FieldFactory.init(builder, "instrFaceValue", "INSTR_FACE_VALUE").asDouble();

	/**
	 * Defaults to null, unlike the other dates here, which keep the factory's default.
	 */
	public static final DateField SIMULATION_DATE = FieldFactory
			.init(builder, "simulationDate", "ATHOL_SIMULATION_DATE").setDefaultValue(null).asDate();

	/**
	 * Five free dates, five free values and five free strings; each is mapped to the holding field
	 * with the same kind and number.
	 */
	public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
	public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
	public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
	public static final DateField FREE_DATE_4 = FieldFactory.init(builder, "freeDate4", "FREE_DATE_4").asDate();
	public static final DateField FREE_DATE_5 = FieldFactory.init(builder, "freeDate5", "FREE_DATE_5").asDate();
	public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
	public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
	public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
	public static final DoubleField FREE_VALUE_4 = FieldFactory.init(builder, "freeValue4", "FREE_VALUE_4").asDouble();
	public static final DoubleField FREE_VALUE_5 = FieldFactory.init(builder, "freeValue5", "FREE_VALUE_5").asDouble();
	public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
	public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
	public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
	public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
	public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString();

	/**
	 * Record timestamps, built as creation and modification dates and fed by the holding's own
	 * timestamps.
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
	/**
	 * Nullable link to a portfolio share class, mapped to the holding's HEDGED_SHARE_ID.
	 */
	public static final LinkField HEDGED_SHARE_ID = FieldFactory.init(builder, "hedgedShareId", "ATHOL_HEDGED_SHARE")
			.setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);

	static {

		// Runs after all field initializers because the static block follows them in the class
		// body.
		builder.addKey(ID);

		// The extended type may be null; only when it exists is the holding registered as a joined
		// type with it.
		TableModels.registerUnderlyingType(INSTANCE, ATTRHoldingType.INSTANCE);
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType != null) {
			TableModels.registerUnderlyingJoinedType(INSTANCE, ATTRHoldingType.INSTANCE, extendedType);
		}

		// Per description handler and container, the factory builds an
		// InstrHoldingStringifierProvider from the holding's instrument link and its
		// portfolio-currency value.
		TableModels.registerFreeFieldProvider(INSTANCE,
				new HoldingDistantFieldProviderFactory(
						(MoDescriptionHandler descriptionHandler, Container container) -> new InstrHoldingStringifierProvider(
								ATTRHoldingType.INSTR_ID, ATTRHoldingType.VALUE_IN_PORTF_CUR, descriptionHandler, container)));

		// A column registered with only its table field gets no holding source field; those with a
		// second argument are fed from that field.
		TableModels.registerColumn(INSTR_ID);
		TableModels.registerColumn(INSTR_NAME);
		TableModels.registerColumn(INSTR_CODE);
		// The three-argument form goes through the holding's INSTR_ID link to the instrument's
		// EXTERNAL_CODE_1; codes 2 and 3 follow the same route.
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_1, ATTRHoldingType.INSTR_ID, InstrumentType.EXTERNAL_CODE_1)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_2, ATTRHoldingType.INSTR_ID, InstrumentType.EXTERNAL_CODE_2)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_3, ATTRHoldingType.INSTR_ID, InstrumentType.EXTERNAL_CODE_3)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));

		TableModels.registerColumn(PORTFOLIO_NAME, ATTRHoldingType.PORTFOLIO_ID);
		// The table's VALUATION_DATE is fed from the holding's DATE field.
		TableModels.registerColumn(VALUATION_DATE, ATTRHoldingType.DATE);

		TableModels.registerColumn(QUANTITY, ATTRHoldingType.QUANTITY);
		TableModels.registerColumn(VALUE_IN_INSTR_CUR, ATTRHoldingType.VALUE_IN_INSTR_CUR);
		TableModels.registerColumn(EXPO_IN_INSTR_CUR, ATTRHoldingType.EXP_IN_INSTR_CUR);
		TableModels.registerColumn(INTEREST_IN_INSTR_CUR, ATTRHoldingType.INT_AMOUNT_INSTR_CUR);

		TableModels.registerColumn(VALUE_IN_PORTF_CUR, ATTRHoldingType.VALUE_IN_PORTF_CUR);
		TableModels.registerColumn(EXPO_IN_PORTF_CUR, ATTRHoldingType.EXP_IN_PORTF_CUR);
		TableModels.registerColumn(INTEREST_IN_PORTF_CUR, ATTRHoldingType.INT_AMOUNT_PORTF_CUR);
		// No source field is given, so the weight is not read from any holding field here.
		TableModels.registerColumn(WEIGHT_IN_PORTF_CUR);

		TableModels.registerColumn(QUOTE_OFFICIAL_DATE, ATTRHoldingType.QUOTE_OFFICIAL_DATE);
		TableModels.registerColumn(PRICE, ATTRHoldingType.PRICE);
		TableModels.registerColumn(ACCRUED_INTEREST_RATE, ATTRHoldingType.ACCRUED_INT_RATE);
		TableModels.registerColumn(CROSS_CUR, ATTRHoldingType.CROSS_CUR);
		TableModels.registerColumn(AVERAGE_COST_IN_INSTR_CUR, ATTRHoldingType.AVRG_COST_INSTR_CUR);
		TableModels.registerColumn(AVERAGE_COST_IN_PORTF_CUR, ATTRHoldingType.AVRG_COST_PORTF_CUR);
		TableModels.registerColumn(PNL_IN_INSTR_CUR, ATTRHoldingType.PNL_INSTR_CUR);
		TableModels.registerColumn(PNL_IN_PORTF_CUR, ATTRHoldingType.PNL_PORTF_CUR);

		// Soft-link column, fed by the holding's HOLD_TYPE_ID.
		TableModels.registerColumn(HOLD_TYPE_ID, ATTRHoldingType.HOLD_TYPE_ID);
		TableModels.registerColumn(INSTR_TYPE_ID);
		TableModels.registerColumn(INSTR_YTM, ATTRHoldingType.INSTR_YTM);
		TableModels.registerColumn(CURRENCY_ID);
		TableModels.registerColumn(COUNTRY_ID);
		TableModels.registerColumn(QUOTE_TYPE_ID);
		TableModels.registerColumn(MARKET_ID);
		// Registered without a source field, like the other links added in this run.
		TableModels.registerColumn(THIRD_PARTY_ID);
		TableModels.registerColumn(INSTRUMENT_CREATION_DATE);
		TableModels.registerColumn(CREATION_DATE, ATTRHoldingType.CREATION_DATE);
		TableModels.registerColumn(MODIF_DATE, ATTRHoldingType.MODIF_DATE);
		TableModels.registerColumn(FIXED_INCOME_CATEGORY_ID);
		TableModels.registerColumn(EMBEDDED_OPTION_ID);
		TableModels.registerColumn(FACE_VALUE);
		// Free strings, dates and values are each bound to the same-numbered holding field.
		TableModels.registerColumn(FREE_CARAC_1, ATTRHoldingType.FREE_CARAC_1);
		TableModels.registerColumn(FREE_CARAC_2, ATTRHoldingType.FREE_CARAC_2);
		TableModels.registerColumn(FREE_CARAC_3, ATTRHoldingType.FREE_CARAC_3);
		TableModels.registerColumn(FREE_CARAC_4, ATTRHoldingType.FREE_CARAC_4);
		TableModels.registerColumn(FREE_CARAC_5, ATTRHoldingType.FREE_CARAC_5);
		TableModels.registerColumn(FREE_DATE_1, ATTRHoldingType.FREE_DATE_1);
		TableModels.registerColumn(FREE_DATE_2, ATTRHoldingType.FREE_DATE_2);
		TableModels.registerColumn(FREE_DATE_3, ATTRHoldingType.FREE_DATE_3);
		TableModels.registerColumn(FREE_DATE_4, ATTRHoldingType.FREE_DATE_4);
		TableModels.registerColumn(FREE_DATE_5, ATTRHoldingType.FREE_DATE_5);
		TableModels.registerColumn(FREE_VALUE_1, ATTRHoldingType.FREE_VALUE_1);
		TableModels.registerColumn(FREE_VALUE_2, ATTRHoldingType.FREE_VALUE_2);
		TableModels.registerColumn(FREE_VALUE_3, ATTRHoldingType.FREE_VALUE_3);
		TableModels.registerColumn(FREE_VALUE_4, ATTRHoldingType.FREE_VALUE_4);
		TableModels.registerColumn(FREE_VALUE_5, ATTRHoldingType.FREE_VALUE_5);
		// Simulation date and hedged share are the last explicit columns, fed from their holding
		// counterparts.
		TableModels.registerColumn(SIMULATION_DATE, ATTRHoldingType.SIMULATION_DATE);
		TableModels.registerColumn(HEDGED_SHARE_ID, ATTRHoldingType.HEDGED_SHARE_ID);

		// Typogen columns are added only after every explicit column is registered.
		builder.registerTypogensColums();

		// Deferred to the builder's post-init step; the extended type is looked up again inside
		// the callback rather than reusing the earlier local.
		builder.postInit(() -> {
			ObjectType extendedType1 = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
			if (extendedType1 != null) {
				// Extended-type columns join this table only when an extended type exists.
				TableModels.registerExtendedColumnsInTableType(extendedType1, builder);
			}

			// Initial instances are registered after any extended columns, so they come after the
			// full column set.
			AttrHoldingTableInstances.registerAllInitialInstances();

		});
	}

	/**
	 * Delegates to the shared builder and returns the integer typogen field it holds for the given
	 * typology type.
	 */
	public static IntegerField getTypogenField(MoTTypoType moTTypogenTypeType) {
		return builder.getTypogenField(moTTypogenTypeType);
	}
}
