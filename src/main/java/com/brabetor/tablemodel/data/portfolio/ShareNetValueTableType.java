/*
 * Defines a metamodel object type named ShareNetValueTable, built with setNotInDatabase, whose
 * public static fields are the columns of a share net value table: dates, share counts, amounts,
 * coefficients, prices, free values and links to currency, source holding and NAV type. Every
 * field is created through one shared builder while the class initializes. The static block then
 * makes ID the key, registers ShareNetValueType as the underlying type (joined with its extended
 * type when the extended model defines one) and maps each column except ID onto a
 * ShareNetValueType field. A postInit callback on the builder adds the extended columns and then
 * registers the default table instances.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

public class ShareNetValueTableType {

	/**
	 * Must stay above every field, because Java runs static initializers in textual order and each
	 * field below passes this builder to FieldFactory.init; moved lower, they would receive null.
	 */
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareNetValueTable").setNotInDatabase();
	static public final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID is the only field with no registerColumn mapping; the static block uses it solely as the
	 * key.
	 */
	static public final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

	/**
	 * Unlike NAV_CURRENCY_ID, which is a plain link to the same currency type, this column is a
	 * soft link with an explicit null default.
	 */
	static public final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
																.setDefaultValue(null).asSoftLink(
																												TCurrencyType.INSTANCE);
	/**
	 * The share net value date is one of only two fields declared not nullable; the other is
	 * CREATION_DATE.
	 */
	static public final DateField SHNV_DATE = FieldFactory.init(builder, "shnvDate", "SHNV_DATE")
																.setNullAllowed(false).asDate();
	/**
	 * Maps onto ShareNetValueType.NET_VALUE, not a field of the same name.
	 */
	static public final DoubleField NET_ASSET_VALUE = FieldFactory.init(builder, "netAssetValue", "NET_ASSET_VALUE")
																				.asDouble();
	/**
	 * The logical name is nav, but the column name carries the SHNV_ prefix.
	 */
	static public final DoubleField NAV = FieldFactory.init(builder, "nav", "SHNV_NAV").asDouble();
	static public final DoubleField SHARE_NUMBER = FieldFactory.init(builder, "shareNumber",
																							"SHNV_SHARE_NUMBER")
																					.asDouble();

	static public final DoubleField NET_VALUE_IN_PORTF_CUR = FieldFactory.init(builder,
																						"netValueInPortfCur",
																						"SHNV_NET_VALUE_IN_PORTF_CUR")
																							.asDouble();

	static public final DoubleField SHNV_PTF_TOTAL_NET_VALUE = FieldFactory.init(builder,
																							"shnvPtfTotalNetValue",
																							"SHNV_PTF_TOTAL_NET_VALUE")
																					.asDouble();
	/**
	 * The logical name is spelled shnvPtfTotalNetNalueNotInPtfCcy and the column name
	 * SHNV_TOTAL_NET_VALUE_NOT_IN_PTF_CCY; both differ from the constant name, so a search must
	 * use each spelling.
	 */
	static public final DoubleField SHNV_PTF_TOTAL_NET_VALUE_NOT_IN_PTF_CCY = FieldFactory.init(builder,
																							"shnvPtfTotalNetNalueNotInPtfCcy",
																							"SHNV_TOTAL_NET_VALUE_NOT_IN_PTF_CCY")
																					.asDouble();																					

	static public final DoubleField FEES_FIX_MANAG_AMOUNT = FieldFactory.init(builder, "fixManagFeesAmount",
																				"SHNV_FIX_MANAG_FEES_AMOUNT")
																		.asDouble();
	static public final DoubleField FEES_VAR_MANAG_AMOUNT = FieldFactory.init(builder, "varManagFeesAmount",
																				"SHNV_VAR_MANAG_FEES_AMOUNT")
																		.asDouble();
	static public final DoubleField PURCH_SHARE_NUMBER = FieldFactory.init(builder, "purchShareNumber",
																				"SHNV_PURCH_SHARE_NUMBER")
																		.asDouble();
	static public final DoubleField SUBSCR_SHARE_NUMBER = FieldFactory.init(builder, "subscrShareNumber",
																					"SHNV_SUBSCR_SHARE_NUMBER")
																	.asDouble();
	static public final DoubleField PURCH_SHARE_AMOUNT = FieldFactory.init(builder, "purchShareAmount",
																					"SHNV_PURCH_SHARE_AMOUNT")
																	.asDouble();
	static public final DoubleField SUBSCR_SHARE_AMOUNT = FieldFactory.init(builder, "subscrShareAmount",
																					"SHNV_SUBSCR_SHARE_AMOUNT")
																	.asDouble();
	static public final DoubleField DIVIDEND_VALUE = FieldFactory.init(builder, "dividendValue",
																					"SHNV_DIVIDEND_VALUE")
																	.asDouble();
	static public final DoubleField OST_COEF = FieldFactory.init(builder, "ostCoef",
																			"SHNV_OST_COEF")
																	.asDouble();
	static public final DoubleField AFTER_TAX_OST_COEF = FieldFactory.init(builder, "afterTaxOstCoef",
																			"AFTER_TAX_OST_COEF")
																	.asDouble();
	static public final DoubleField MIL_RATES_INCOME_ACCRUAL = FieldFactory.init(builder, "milRatesIncomeAccrual",
																			"MIL_RATES_INCOME_ACCRUAL")
																	.asDouble(); 

	// Coef frais techniques
	static public final DoubleField MANAG_FEES_COEF = FieldFactory.init(builder, "managFeesCoef",
																				"SHNV_MANAG_FEES_COEF")
																	.asDouble();

	// Dates de valorisation de marché
	static public final DateField MARKET_VALUATION_DATE = FieldFactory.init(builder, "marketValuationDate",
																			"SHNV_MARKET_VALUATION_DATE")
																	.asDate();

	/**
	 * CUT_OFF_DATE, SETTLEMENT_DATE and MARKET_VALUATION_DATE are plain date fields with no null
	 * constraint.
	 */
	static public final DateField CUT_OFF_DATE = FieldFactory.init(builder, "cutOffDate",
																			"SHNV_CUT_OFF_DATE")
																	.asDate();
	
	/**
	 * Maps onto ShareNetValueType.SETTL_DATE, and its logical name is settlDate.
	 */
	static public final DateField SETTLEMENT_DATE = FieldFactory.init(builder, "settlDate",
																			"SHNV_SETTL_DATE")
																	.asDate();

	static public final DoubleField GROSS_VALUE = FieldFactory.init(builder, "grossValue",
																			"SHNV_GROSS_VALUE")
																	.asDouble();

	static public final DoubleField GAV = FieldFactory.init(builder, "gav",
															"SHNV_GAV")
													.asDouble();

	/**
	 * Formatted with DoubleFormat.PERCENT; FEES_RATIO is the only other field that uses it, and
	 * the rest use the default double format.
	 */
	static public final DoubleField VAR_FEES_GAINED_ON_DAY = FieldFactory.init(builder, "varFeesGainedOnDay",
																				"SHNV_VAR_FEES_GAINED_ON_DAY")
																			.asDouble(DoubleFormat.PERCENT);

	static public final DoubleField VAR_FEES_GAINED_AMOUNT = FieldFactory.init(builder, "varFeesGainedAmount",
																				"SHNV_VAR_FEES_GAINED_AMOUNT")
																			.asDouble();

	static public final DoubleField DIVIDEND_GROSS = FieldFactory.init(builder, "dividendGross",
																				"SHNV_DIVIDEND_GROSS")
																	.asDouble();

	/**
	 * A plain link to the currency type, unlike the soft link used by CURRENCY_ID.
	 */
	static public final LinkField NAV_CURRENCY_ID = FieldFactory.init(builder, "navCurrencyId", "NAV_CUR_ID")
																	.asLink(TCurrencyType.INSTANCE);

	/**
	 * Also a column of the default layout built in ShareNetValueTableInstances.
	 */
	static public final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID")
																	.asLink(TSourceHoldingType.INSTANCE);
	
	// Type de VL
	static public final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navTypeId",
																						"SHNV_NAV_TYPE_ID")
																			.asLink(TNavTypeType.INSTANCE);
	
	// Table afférente à la VLU
	static public final DoubleField BID = FieldFactory.init(builder, "bid", "SHNV_BID").asDouble();
	/**
	 * BID, OFFER and MID each map onto the ShareNetValueType field of the same name.
	 */
	static public final DoubleField OFFER = FieldFactory.init(builder, "offer", "SHNV_OFFER").asDouble();
	static public final DoubleField MID = FieldFactory.init(builder, "mid", "SHNV_MID").asDouble();
	/**
	 * Declared with the price group but registered last among them, just before the two portfolio
	 * total columns.
	 */
	static public final DoubleField REINVESTMENT_PRICE = FieldFactory.init(builder, "reinvestmentPrice", "SHNV_REINVESTMENT_PRICE").asDouble();

	// Prix libres
	static public final DoubleField FREE_PRICE = FieldFactory.init(builder, "freePrice", "SHNV_FREE_PRICE").asDouble();
	/**
	 * FREE_PRICE above maps onto ShareNetValueType.FREE_PRICE_1, while FREE_PRICE_2 to
	 * FREE_PRICE_5 map onto fields of their own names.
	 */
	static public final DoubleField FREE_PRICE_2 = FieldFactory.init(builder, "freePrice2", "SHNV_FREE_PRICE_2").asDouble();
	static public final DoubleField FREE_PRICE_3 = FieldFactory.init(builder, "freePrice3", "SHNV_FREE_PRICE_3").asDouble();
	static public final DoubleField FREE_PRICE_4 = FieldFactory.init(builder, "freePrice4", "SHNV_FREE_PRICE_4").asDouble();
	static public final DoubleField FREE_PRICE_5 = FieldFactory.init(builder, "freePrice5", "SHNV_FREE_PRICE_5").asDouble();
	static public final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "SHNV_FREE_VALUE_1").asDouble();
	static public final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "SHNV_FREE_VALUE_2").asDouble();
	static public final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "SHNV_FREE_VALUE_3").asDouble();
	/**
	 * Shown as a percentage; it is registered between FREE_PRICE_4 and FREE_PRICE_5.
	 */
	static public final DoubleField FEES_RATIO = FieldFactory.init(builder, "feesRatio", "SHNV_FEES_RATIO").asDouble(DoubleFormat.PERCENT);

	/**
	 * Registered last in the static block, after the creation and modification dates.
	 */
	static public final DoubleField CUMULATED_MIL_RATES = FieldFactory.init(builder, "cumulatedMilRates", "CUMULATED_MIL_RATES").asDouble();



	/**
	 * Holds an integer, not a BooleanField, and maps onto ShareNetValueType.ISCOEFMODIFIED.
	 */
	static public final IntegerField ISCOEFMODIFIED = FieldFactory.init(builder, "iscoefmodified", "SHNV_ISCOEFMODIFIED").asInteger();

	// Indique si la VL a été générée automatiquement via le back fill de l'actif
	static public final BooleanField IS_BACKFILLED = FieldFactory.init(builder, "isBackfilled", "IS_BACKFILLED").asBoolean();
	
	/**
	 * Declared as a creation date and not nullable; MODIF_DATE below is declared as a modification
	 * date with no null constraint.
	 */
	static public final DateField CREATION_DATE = FieldFactory.init(builder, "recCreationDate", "REC_CREATION_DATE").setNullAllowed(false).asCreationDate();
	static public final DateField MODIF_DATE  = FieldFactory.init(builder, "recModifDate", "REC_MODIF_DATE").asModificationDate();

	static {

		// Runs after every field initializer, so ID already exists when it is made the key.
		builder.addKey(ID);
		
		// Every registerColumn call below pairs a field of this table with a field of the type
		// registered here.
		TableModels.registerUnderlyingType(INSTANCE, ShareNetValueType.INSTANCE);

		// The extended type may be null; then only the plain underlying type is registered and no
		// join is set up.
		ObjectType extendedShareNetValueType = ExtendedModel.getExtendedType(ShareNetValueType.INSTANCE);
		if (extendedShareNetValueType != null) {
			TableModels.registerUnderlyingJoinedType(INSTANCE, ShareNetValueType.INSTANCE, extendedShareNetValueType);
		}

		// Columns are registered one by one, and the names need not match; for example
		// NET_ASSET_VALUE reads NET_VALUE, SETTLEMENT_DATE reads SETTL_DATE, and FREE_PRICE reads
		// FREE_PRICE_1.
		TableModels.registerColumn(CURRENCY_ID, ShareNetValueType.CURRENCY_ID);
		TableModels.registerColumn(SHNV_DATE, ShareNetValueType.DATE);
		TableModels.registerColumn(NET_ASSET_VALUE, ShareNetValueType.NET_VALUE);
		TableModels.registerColumn(NAV, ShareNetValueType.NAV);
		TableModels.registerColumn(SHARE_NUMBER, ShareNetValueType.SHARE_NUMBER);
		TableModels.registerColumn(NET_VALUE_IN_PORTF_CUR, ShareNetValueType.NET_VALUE_IN_PORTF_CUR);
		TableModels.registerColumn(FEES_FIX_MANAG_AMOUNT, ShareNetValueType.FEES_FIX_MANAG_AMOUNT);
		TableModels.registerColumn(FEES_VAR_MANAG_AMOUNT, ShareNetValueType.FEES_VAR_MANAG_AMOUNT);
		TableModels.registerColumn(PURCH_SHARE_NUMBER, ShareNetValueType.PURCH_SHARE_NUMBER);
		TableModels.registerColumn(SUBSCR_SHARE_NUMBER, ShareNetValueType.SUBSCR_SHARE_NUMBER);
		TableModels.registerColumn(PURCH_SHARE_AMOUNT, ShareNetValueType.PURCH_SHARE_AMOUNT);
		TableModels.registerColumn(SUBSCR_SHARE_AMOUNT, ShareNetValueType.SUBSCR_SHARE_AMOUNT);
		TableModels.registerColumn(DIVIDEND_VALUE, ShareNetValueType.DIVIDEND_VALUE);
		TableModels.registerColumn(OST_COEF, ShareNetValueType.OST_COEF);
		TableModels.registerColumn(AFTER_TAX_OST_COEF, ShareNetValueType.AFTER_TAX_OST_COEF);
		TableModels.registerColumn(MIL_RATES_INCOME_ACCRUAL, ShareNetValueType.MIL_RATES_INCOME_ACCRUAL);
		TableModels.registerColumn(MANAG_FEES_COEF, ShareNetValueType.MANAG_FEES_COEF);
		TableModels.registerColumn(ISCOEFMODIFIED, ShareNetValueType.ISCOEFMODIFIED);

		// Dates de valorisation de marché
		TableModels.registerColumn(MARKET_VALUATION_DATE, ShareNetValueType.MARKET_VALUATION_DATE);
		TableModels.registerColumn(CUT_OFF_DATE, ShareNetValueType.CUT_OFF_DATE);
		TableModels.registerColumn(SETTLEMENT_DATE, ShareNetValueType.SETTL_DATE);
		TableModels.registerColumn(GROSS_VALUE, ShareNetValueType.GROSS_VALUE);
		TableModels.registerColumn(GAV, ShareNetValueType.GAV);
		
		TableModels.registerColumn(VAR_FEES_GAINED_ON_DAY, ShareNetValueType.VAR_FEES_GAINED_ON_DAY);
		TableModels.registerColumn(VAR_FEES_GAINED_AMOUNT, ShareNetValueType.VAR_FEES_GAINED_AMOUNT);
		
		TableModels.registerColumn(DIVIDEND_GROSS, ShareNetValueType.DIVIDEND_GROSS);
		TableModels.registerColumn(NAV_CURRENCY_ID, ShareNetValueType.NAV_CURRENCY_ID);
		TableModels.registerColumn(SOURCE_HOLDING_ID, ShareNetValueType.SOURCE_HOLDING_ID);
		

		// Type de VL
		TableModels.registerColumn(NAV_TYPE_ID, ShareNetValueType.NAV_TYPE_ID);

		TableModels.registerColumn(BID, ShareNetValueType.BID);
		TableModels.registerColumn(OFFER, ShareNetValueType.OFFER);
		TableModels.registerColumn(MID, ShareNetValueType.MID);
		TableModels.registerColumn(FREE_PRICE, ShareNetValueType.FREE_PRICE_1);
		TableModels.registerColumn(FREE_PRICE_2, ShareNetValueType.FREE_PRICE_2);
		TableModels.registerColumn(FREE_PRICE_3, ShareNetValueType.FREE_PRICE_3);
		TableModels.registerColumn(FREE_PRICE_4, ShareNetValueType.FREE_PRICE_4);
		TableModels.registerColumn(FEES_RATIO, ShareNetValueType.FEES_RATIO);
		TableModels.registerColumn(FREE_PRICE_5, ShareNetValueType.FREE_PRICE_5);
		TableModels.registerColumn(FREE_VALUE_1, ShareNetValueType.FREE_VALUE_1);
		TableModels.registerColumn(FREE_VALUE_2, ShareNetValueType.FREE_VALUE_2);
		TableModels.registerColumn(FREE_VALUE_3, ShareNetValueType.FREE_VALUE_3);
		TableModels.registerColumn(REINVESTMENT_PRICE, ShareNetValueType.REINVESTMENT_PRICE);
		// SHNV_PTF_TOTAL_NET_VALUE reads the underlying SHNV_PTF_TOTAL_NET_VALUE_IN_PTF_CCY field,
		// while the next line's NOT_IN_PTF_CCY column reads the underlying
		// SHNV_PTF_TOTAL_NET_VALUE field.
		TableModels.registerColumn(SHNV_PTF_TOTAL_NET_VALUE, ShareNetValueType.SHNV_PTF_TOTAL_NET_VALUE_IN_PTF_CCY);
		TableModels.registerColumn(SHNV_PTF_TOTAL_NET_VALUE_NOT_IN_PTF_CCY, ShareNetValueType.SHNV_PTF_TOTAL_NET_VALUE);		
		
		// IS_BACKFILLED is the only BooleanField in the table.
		TableModels.registerColumn(IS_BACKFILLED, ShareNetValueType.IS_BACKFILLED);
		

		TableModels.registerColumn(CREATION_DATE, ShareNetValueType.CREATION_DATE);
		TableModels.registerColumn(MODIF_DATE, ShareNetValueType.MODIF_DATE);
		
		TableModels.registerColumn(CUMULATED_MIL_RATES, ShareNetValueType.CUMULATED_MIL_RATES);

		// The extended columns and the default instances are deferred to the builder's completion
		// callback instead of being handled directly in this block.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				// The extended type is looked up again because the variable from the earlier check
				// is scoped to the static block; when none exists, no extended columns are added.
				ObjectType extendedShareNetValueType = ExtendedModel.getExtendedType(ShareNetValueType.INSTANCE);
				if (extendedShareNetValueType != null) {
					TableModels.registerExtendedColumnsInTableType(extendedShareNetValueType, builder);
				}
				// Runs after the extended columns are added, so the default layout is registered
				// against the completed table type.
				ShareNetValueTableInstances.registerAllInitialInstances();
			}
		});

	}

}
