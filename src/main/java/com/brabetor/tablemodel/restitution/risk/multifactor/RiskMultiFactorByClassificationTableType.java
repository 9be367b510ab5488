/*
 * Defines the object type of the multi-factor risk table broken down by classification, with an
 * integer key, instrument characteristic columns, four percent result columns and user and run
 * stamps. Each column constant is created through the shared builder. The static block then ties
 * columns to RiskMultiFactorResultType fields, tags them MAIN, CHARAC or RESULTS, and sets up a
 * free field provider that uses InstrumentDistantFields. Result columns are marked with KeyInfo
 * data when registered, and getAllFields and getFieldsForSecurity read those marks back by
 * scanning the type's fields.
 */
package com.brabetor.tablemodel.restitution.risk.multifactor;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.TableModelColumnBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.tablemodel.TableModelWithInstrumentTypogensTypeBuilder;
import com.brabetor.tablemodel.data.InstrumentStringifierProvider;

import java.util.ArrayList;
import java.util.List;

public class RiskMultiFactorByClassificationTableType {
	/**
	 * Must be declared before every field constant, because static initializers run in textual
	 * order and each init call below uses this builder.
	 */
	private static final TableModelWithInstrumentTypogensTypeBuilder builder = new TableModelWithInstrumentTypogensTypeBuilder("RiskMultiFactorByClassificationTable").initInstrumentTypogen();
	/**
	 * Taken from the builder before any column is defined; the static block and getFields both
	 * work through it.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").asInteger();
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asSoftLink(ATTRInstrRefType.INSTANCE);
	public static final StringField INSTR_CODE = init(builder, "instrCode", "INSTR_CODE").asString();
	public static final IntegerField INSTRUMENT_RELEASE_NUMBER = init(builder, "instrumentReleaseNumber", "INSTRUMENT_RELEASE_NUMBER").asInteger();
	public static final LinkField INSTR_TYPE_ID = init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
	public static final LinkField INSTR_CATEGORY_TYPE_ID = init(builder, "instrCategoryTypeId", "INSTR_CATEGORY_TYPE_ID").asLink(TInstrCategoryTypeType.INSTANCE);
	public static final LinkField CURRENCY_ID = init(builder, "instrCurrencyId", "INSTR_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField COUNTRY_ID = init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
	public static final LinkField QUOTE_TYPE_ID = init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
	public static final LinkField MARKET_ID = init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
	/**
	 * Among the characteristic columns, only this one is explicitly made nullable, with null as
	 * its default value.
	 */
	public static final LinkField THIRD_PARTY_ID = init(builder, "thirdPartyId", "THIRD_PARTY_ID").setNullAllowed(true).setDefaultValue(null).asLink(ThirdPartyType.INSTANCE);
	public static final DateField FIRST_EFFECT_DATE = init(builder, "firstEffectDate", "ATINS_FIRST_EFFECT_DATE").asCreationDate();
	public static final LinkField FIXED_INCOME_CATEGORY_ID = init(builder, "fixedIncomeCategoryId", "FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);
	public static final LinkField EMBEDDED_OPTION_ID = init(builder, "embeddedOptionId", "EMBEDDED_OPTION_ID").asLink(TEmbeddedOptionType.INSTANCE);

	public static final DoubleField TOTAL_TE = init(builder, "totalTe", "TOTAL_TE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ANNUALISED_TE = init(builder, "annualisedTe", "ANNUALISED_TE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RISK_STRUCTURE = init(builder, "riskStructure", "RISK_STRUCTURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField CONTRIB_TE = init(builder, "contribTe", "CONTRIB_TE").asDouble(DoubleFormat.PERCENT);

	public static final LinkField USER_ID = init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	/**
	 * Marker keys: the value stored under them is the column itself, so getFields can return a
	 * column just by reading its mark.
	 */
	private static final KeyInfo<DoubleField> ALL_FIELDS = TypeKeyInfoGenerator.<DoubleField>createKey();
	private static final KeyInfo<DoubleField> SECURITY_FIELD = TypeKeyInfoGenerator.<DoubleField>createKey();

	static {
		// ID is the key field, and getFields scans fields without key fields, so ID never appears
		// in either list.
		builder.addKey(ID);
		TableModels.registerUnderlyingType(INSTANCE, RiskMultiFactorResultType.INSTANCE);
		// Each call of the lambda builds a new InstrumentStringifierProvider for the given
		// descriptionHandler, passing the shared name-to-instrument-field map and the INSTR_ID
		// fields of the result type and of this table.
		TableModels.registerFreeFieldProvider(INSTANCE, descriptionHandler -> new InstrumentStringifierProvider(descriptionHandler, InstrumentDistantFields.tableFieldByModelField, RiskMultiFactorResultType.INSTR_ID, INSTR_ID));

		TableModels.registerColumn(USER_ID, RiskMultiFactorResultType.USER_ID).addTag(Tag.MAIN);
		TableModels.registerColumn(RUNNING_DATE, RiskMultiFactorResultType.RUNNING_DATE).addTag(Tag.MAIN);
		
		// These characteristic columns are registered without a source result field, unlike
		// INSTRUMENT_RELEASE_NUMBER, which is tied to ATINS_RELEASE_NUMBER.
		TableModels.registerColumn(INSTR_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(INSTRUMENT_RELEASE_NUMBER, RiskMultiFactorResultType.ATINS_RELEASE_NUMBER).addTag(Tag.CHARAC);
		TableModels.registerColumn(INSTR_CODE).addTag(Tag.CHARAC);		
		TableModels.registerColumn(INSTR_TYPE_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(INSTR_CATEGORY_TYPE_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(CURRENCY_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(COUNTRY_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(QUOTE_TYPE_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(MARKET_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(THIRD_PARTY_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(FIRST_EFFECT_DATE).addTag(Tag.CHARAC);
		TableModels.registerColumn(FIXED_INCOME_CATEGORY_ID).addTag(Tag.CHARAC);
		TableModels.registerColumn(EMBEDDED_OPTION_ID).addTag(Tag.CHARAC);
		
		// TOTAL_TE and ANNUALISED_TE go through registerForSecurity and so appear in both lists,
		// while RISK_STRUCTURE and CONTRIB_TE appear only in getAllFields.
		registerForSecurity(TOTAL_TE, RiskMultiFactorResultType.TOTAL_TE).addTag(Tag.RESULTS);
		registerForSecurity(ANNUALISED_TE, RiskMultiFactorResultType.ANNUALISED_TE).addTag(Tag.RESULTS);
		register(RISK_STRUCTURE, RiskMultiFactorResultType.RISK_STRUCTURE).addTag(Tag.RESULTS);
		register(CONTRIB_TE, RiskMultiFactorResultType.CONTRIB_TE).addTag(Tag.RESULTS);
		
		// Registers the typogen columns set up by initInstrumentTypogen with the CHARAC tag, after
		// all the explicit columns.
		builder.registerTypogensColums(Tag.CHARAC);
		// Passes the breakdown-instance registration from RiskMultiFactorTableInstances to the
		// builder's postInit rather than calling it here.
		builder.postInit(RiskMultiFactorTableInstances::registerBreakdownInstance);
	}

	/**
	 * Delegates to the builder, which holds one typogen column per typology type.
	 */
	public static IntegerField getTypogenField(MoTTypoType instrumentMaturityClassType) {
		return builder.getTypogenField(instrumentMaturityClassType);
	}

	public static List<DoubleField> getAllFields() {
		return getFields(ALL_FIELDS);
	}

	public static List<DoubleField> getFieldsForSecurity() {
		return getFields(SECURITY_FIELD);
	}

	private static TableModelColumnBuilder register(DoubleField tableModelField, DoubleField originalField) {
		// ORIGINAL_MODEL_FIELD records which RiskMultiFactorResultType field feeds this column,
		// and the ALL_FIELDS mark makes the column visible to getAllFields.
		tableModelField.registerAdditionalData(RiskMultiFactorTableInstances.ORIGINAL_MODEL_FIELD, originalField);
		tableModelField.registerAdditionalData(ALL_FIELDS, tableModelField);
		return TableModels.registerColumn(tableModelField, originalField);
	}


	private static TableModelColumnBuilder registerForSecurity(DoubleField tableModelField, DoubleField originalField) {
		tableModelField.registerAdditionalData(RiskMultiFactorTableInstances.ORIGINAL_MODEL_FIELD, originalField);
		tableModelField.registerAdditionalData(ALL_FIELDS, tableModelField);
		// The SECURITY_FIELD mark is the only difference from register.
		tableModelField.registerAdditionalData(SECURITY_FIELD, tableModelField);
		return TableModels.registerColumn(tableModelField, originalField);
	}

	@SuppressWarnings("unchecked")
	private static List<DoubleField> getFields(KeyInfo<DoubleField> keyInfo) {
		ArrayList<DoubleField> fields = new ArrayList<DoubleField>();
		// Keeps each non-key field that has data under keyInfo and adds that data, which is the
		// field itself. For SECURITY_FIELD this yields TOTAL_TE and ANNUALISED_TE, in the order
		// the type returns them.
		for (Field field : INSTANCE.getFieldsWithoutKeyFields()) {
			if (null != keyInfo.getAdditionalData(field)) {
				fields.add(keyInfo.getAdditionalData(field));
			}
		}
		// A new ArrayList is built on every call, so changes to it do not reach the type.
		return fields;
	}

}
