/*
 * Builds the metamodel of an index weighting table: one static builder collects typed fields for
 * the row key, the linked instrument and its codes, the quote dates, weights, prices, returns,
 * bond risk figures and typology links. A static block then makes the id the key and ties the
 * underlying and joined types to the index weightings model. It registers the columns, most of
 * them bound to an attribute of that model, and adds the typogen columns. Extended columns and the
 * initial instances are left to a post-init callback. Other code reads INSTANCE and the field
 * constants, and getTypogenField gives the integer field the same builder holds for a typology
 * type.
 */
package com.brabetor.tablemodel.data.indice;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.tablemodel.TableModelWithInstrumentTypogensTypeBuilder;
import com.brabetor.tablemodel.data.InstrumentStringifierProvider;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

public class IndexWeightingTableType {

	/**
	 * Must stay the first static field: static initializers run in textual order, so every
	 * FieldFactory.init below would receive null if this were moved after them.
	 * initInstrumentTypogen is called on it before any field is added.
	 */
	private static final TableModelWithInstrumentTypogensTypeBuilder builder = new TableModelWithInstrumentTypogensTypeBuilder(
			"IndexWeightingTable").initInstrumentTypogen();
	/**
	 * Taken from the builder before the fields are declared; the fields below are added to the
	 * same builder, and the static block registers against this object type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * Becomes the table key through builder.addKey in the static block.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(
			InstrumentType.INSTANCE);
	public static final StringField INSTR_NAME = FieldFactory.init(builder, "instrName", "INSTR_NAME").asString();
	public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString();
	/**
	 * Capped at 80 characters; its column header comes from an ExternalCodeHeaderStringifier given
	 * the external code number 1, and the next two fields use numbers 2 and 3.
	 */
	public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1",
			"INSTR_EXTERNAL_CODE_1").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2",
			"INSTR_EXTERNAL_CODE_2").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3",
			"INSTR_EXTERNAL_CODE_3").asString(80);
	public static final DateField INST_QUOTE_DATE = FieldFactory.init(builder, "quoteDate", "INST_QUOTE_DATE")
			.asDate();
	public static final DateField IDXW_DATE = FieldFactory.init(builder, "idxwDate", "IDXW_DATE").asDate();
	/**
	 * The only field here made non-nullable, and shown in percent format.
	 */
	public static final DoubleField INSTR_WEIGHT = FieldFactory.init(builder, "instrWeight", "INSTR_WEIGHT")
			.setNullAllowed(false).asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PRICE = FieldFactory.init(builder, "price", "PRICE").asDouble();
	public static final DoubleField ACCRUED_INTEREST = FieldFactory.init(builder, "accruedInterest",
			"ACCRUED_INTEREST").asDouble();
	public static final DoubleField IDXW_FX_RATE = FieldFactory.init(builder, "fxRate",
			"IDXW_FX_RATE").asDouble();
	public static final DoubleField COEF_CE = FieldFactory.init(builder, "coefCE", "COEF_CE").asDouble();
	public static final DoubleField COEF_SPLIT_CE = FieldFactory.init(builder, "coefSplitCE", "COEF_SPLIT_CE").asDouble();
	public static final DoubleField MARKET_CAP = FieldFactory.init(builder, "marketCap", "MARKET_CAP").asDouble();
	public static final DoubleField FLOATING_CAP = FieldFactory.init(builder, "floatingCap", "FLOATING_CAP").asDouble();
	public static final DoubleField SHARE_NUM = FieldFactory.init(builder, "shareNum", "SHARE_NUM").asDouble();
	public static final DoubleField LOCAL_RETURN = FieldFactory.init(builder, "localReturn",
			"LOCAL_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PUBLISHED_BASE_RETURN = FieldFactory.init(builder, "publishedBaseReturn",
			"PUBLISHED_BASE_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField INSTR_PUBLISHED_WEIGHT = FieldFactory.init(builder, "instrPublishedWeight",
			"INSTR_PUBLISHED_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DateField RETURN_BEGIN_DATE = FieldFactory.init(builder, "returnBeginDate",
			"RETURN_BEGIN_DATE").asDate();
	public static final DoubleField YIELD_VALUE = FieldFactory.init(builder, "yieldValue", "YIELD_VALUE")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY").asDouble();
	public static final DoubleField CONVEXITY = FieldFactory.init(builder, "convexity", "CONVEXITY").asDouble();
	public static final DoubleField DURATION = FieldFactory.init(builder, "duration", "DURATION").asDouble();
	public static final DoubleField MODIF_DURATION = FieldFactory.init(builder, "modifDuration", "MODIF_DURATION")
			.asDouble();
	public static final DoubleField DELTA = FieldFactory.init(builder, "delta", "DELTA").asDouble();
	public static final DoubleField PAYDOWN_RETURN = FieldFactory.init(builder, "paydownReturn", "PAYDOWN_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	public static final LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID")
			.asLink(TInstrumentTypeType.INSTANCE);
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
			.asLink(TCurrencyType.INSTANCE);
	public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID")
			.asLink(TCountryType.INSTANCE);
	public static final LinkField QUOTE_TYPE_ID = FieldFactory.init(builder, "quoteTypeId", "QUOTE_TYPE_ID")
			.asLink(TQuoteTypeType.INSTANCE);
	public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID")
			.asLink(TMarketLocationType.INSTANCE);
	/**
	 * Made nullable with an explicit null default, set on the factory before asLink is called.
	 */
	public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID")
			.setNullAllowed(true).setDefaultValue(null).asLink(ThirdPartyType.INSTANCE);
	/**
	 * Built with asCreationDate rather than asDate.
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE").asCreationDate();
	public static final LinkField FIXED_INCOME_CATEGORY_ID = FieldFactory.init(builder, "fixedIncomeCategoryId",
			"FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);

	public static final LinkField EMBEDDED_OPTION_ID = FieldFactory.init(builder, "embeddedOptionId",
			"EMBEDDED_OPTION_ID")
			.asLink(TEmbeddedOptionType.INSTANCE);
	public static final DateField MATURITY_DATE = FieldFactory.init(builder, "maturityDate", "MATURITY_DATE").asDate();
	/**
	 * Private and capped at 10 characters, yet still registered as a column bound to
	 * IndexWeightingsType.FDS_AUDIT.
	 */
	private static final StringField FDS_AUDIT = FieldFactory.init(builder, "fdsAudit", "FDS_AUDIT").asString(10);


	static {
		// Registered before any column, so ID is the key once the columns are added.
		builder.addKey(ID);

		// Declares IndexWeightingsType as the type whose records feed this table.
		TableModels.registerUnderlyingType(INSTANCE, IndexWeightingsType.INSTANCE);
		// Returns null when the index weightings type has no extended type; the check below then
		// skips the joined registration.
		ObjectType itemType = ExtendedModel.getExtendedType(IndexWeightingsType.INSTANCE);
		if (itemType != null) {
			// Joins the extended item type onto the underlying type so its data can be reached
			// from this table.
			TableModels.registerUnderlyingJoinedType(INSTANCE, IndexWeightingsType.INSTANCE, itemType);
		}

		// register instrument stringifier provider
		TableModels.registerFreeFieldProvider(INSTANCE,
				dataHandler -> new InstrumentStringifierProvider(dataHandler,
						IndexDistantFieldProviderFactory.tableFieldByModelField,
						IndexWeightingsType.INSTRUMENT_ID, INSTR_ID));
		// Equity + FixedIncome columns
		TableModels.registerColumn(INSTR_ID);
		// The one-argument form names no IndexWeightingsType attribute, unlike the indice columns
		// further down, which each pass one.
		TableModels.registerColumn(INSTR_CODE);
		// Passes a two-step path: from IndexWeightingsType.INSTRUMENT_ID to the linked instrument,
		// then to its EXTERNAL_CODE_1, so the value is read from the instrument and not from the
		// weighting itself.
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_1, IndexWeightingsType.INSTRUMENT_ID
				, InstrumentType.EXTERNAL_CODE_1)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_2, IndexWeightingsType.INSTRUMENT_ID
				, InstrumentType.EXTERNAL_CODE_2)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_3, IndexWeightingsType.INSTRUMENT_ID
				, InstrumentType.EXTERNAL_CODE_3)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));
		TableModels.registerColumn(INSTR_NAME);
		TableModels.registerColumn(MATURITY_DATE);
		TableModels.registerColumn(INSTR_TYPE_ID);
		TableModels.registerColumn(CURRENCY_ID);
		TableModels.registerColumn(COUNTRY_ID);
		TableModels.registerColumn(QUOTE_TYPE_ID);
		TableModels.registerColumn(MARKET_ID);
		TableModels.registerColumn(THIRD_PARTY_ID);
		TableModels.registerColumn(CREATION_DATE);
		// The only column in this group bound directly to an IndexWeightingsType attribute.
		TableModels.registerColumn(FDS_AUDIT, IndexWeightingsType.FDS_AUDIT);

		// Equity or FixedIncome columns
		TableModels.registerColumn(FIXED_INCOME_CATEGORY_ID);
		// Registered like the column above, with no model attribute.
		TableModels.registerColumn(EMBEDDED_OPTION_ID);

		// Indice columns
		TableModels.registerColumn(INST_QUOTE_DATE, IndexWeightingsType.IDXW_INST_QUOTE_DATE);
		// From here on, each column is bound to the IndexWeightingsType attribute passed as the
		// second argument.
		TableModels.registerColumn(IDXW_DATE, IndexWeightingsType.IDXW_DATE);
		TableModels.registerColumn(INSTR_WEIGHT, IndexWeightingsType.IDXW_INSTR_WEIGHT);
		TableModels.registerColumn(PRICE, IndexWeightingsType.IDXW_PRICE);
		TableModels.registerColumn(ACCRUED_INTEREST, IndexWeightingsType.IDXW_ACCRUED_INTEREST);
		TableModels.registerColumn(COEF_CE, IndexWeightingsType.IDXW_CE);
		TableModels.registerColumn(COEF_SPLIT_CE, IndexWeightingsType.IDXW_SPLIT_CE);
		// Registered after the coefficient columns, although the field is declared before them.
		TableModels.registerColumn(IDXW_FX_RATE, IndexWeightingsType.IDXW_FX_RATE);
		TableModels.registerColumn(MARKET_CAP, IndexWeightingsType.IDXW_MARKET_CAP);
		TableModels.registerColumn(FLOATING_CAP, IndexWeightingsType.IDXW_FLOATING_CAP);
		TableModels.registerColumn(SHARE_NUM, IndexWeightingsType.IDXW_SHARE_NUM);
		// The model attribute's name differs from the column's: LOCAL_RETURN reads IDXW_RETURN.
		TableModels.registerColumn(LOCAL_RETURN, IndexWeightingsType.IDXW_RETURN);
		TableModels.registerColumn(PUBLISHED_BASE_RETURN, IndexWeightingsType.IDXW_PUBLISHED_BASE_RETURN);
		TableModels.registerColumn(INSTR_PUBLISHED_WEIGHT, IndexWeightingsType.IDXW_INSTR_PUBLISHED_WEIGHT);
		TableModels.registerColumn(RETURN_BEGIN_DATE, IndexWeightingsType.IDXW_RETURN_BEGIN_DATE);
		TableModels.registerColumn(YIELD_VALUE, IndexWeightingsType.IDXW_YIELD_VALUE);
		TableModels.registerColumn(MATURITY, IndexWeightingsType.IDXW_MATURITY);
		TableModels.registerColumn(CONVEXITY, IndexWeightingsType.IDXW_CONVEXITY);
		TableModels.registerColumn(DURATION, IndexWeightingsType.IDXW_DURATION);
		TableModels.registerColumn(MODIF_DURATION, IndexWeightingsType.IDXW_MODIF_DURATION);
		TableModels.registerColumn(DELTA, IndexWeightingsType.IDXW_DELTA);
		TableModels.registerColumn(PAYDOWN_RETURN, IndexWeightingsType.IDXW_PAYDOWN_RETURN);
		// Adds the builder's typogen columns after all the explicit columns.
		builder.registerTypogensColums();
		// Hands the builder a callback instead of running it now; the extended columns and the
		// initial instances are registered only when the builder runs it.
		builder.postInit(() -> {
			// Register available extended columns
			ObjectType extendedType = ExtendedModel.getExtendedType(IndexWeightingsType.INSTANCE);
			// With no extended type, no extended columns are added, but the initial instances
			// below are still registered.
			if (extendedType != null) {
				TableModels.registerExtendedColumnsInTableType(extendedType, builder);
			}
			// Runs inside the callback, after the extended columns, so the instances are
			// registered once the extended columns exist.
			IndexWeightingTableInstances.registerAllInitialInstances();
		});

	}

	/**
	 * Delegates to the shared builder, which holds the typogen fields set up by
	 * initInstrumentTypogen and turned into columns by registerTypogensColums.
	 */
	public static IntegerField getTypogenField(MoTTypoType typogenType) {
		return builder.getTypogenField(typogenType);
	}



}
