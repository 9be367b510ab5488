/*
 * Describes the PERF_INT_PTF table as a metamodel object type, in which each row holds one
 * instrument's performance in one portfolio over one period, in both base and instrument currency.
 * A static initializer binds every public field constant to a column and builds the
 * contribution-to-return map. It then declares the key and indexes and attaches a Result that
 * tells generic code which column plays which role. Last, it registers the fields with the
 * chaining helpers and the currency-conversion helpers. The order of these steps is needed because
 * the map and the register methods read the field constants, which are only set as the initializer
 * runs.
 */
package com.brabetor.metamodel.functions.perf;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.ChainingFormulaUtils;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members: the type and its fields are built once, when the class is
 * initialized, and are shared by all callers.
 */
public class PortfolioInternalPerfType {
	/**
	 * Used only inside the static initializer, where each init call adds one column to the type
	 * through this builder.
	 */
	private static final ObjectTypeBuilder builder;
	/**
	 * Taken from the builder before any field is added; the later init calls add their columns to
	 * this same object type through the builder.
	 */
	public static final ObjectType INSTANCE;
	
	/**
	 * Identifiant technique de la performance.
	 */
	public static final LongField ID;
	/**
	 * Identifiant de l'entité.
	 */
	public static final LinkField PORTF_ID;
	/** Date de début de la performance */
	public static final DateField BEGIN_DATE;
	/** Date de fin de la performance */
	public static final DateField END_DATE;
	/** Identifiant de l'instrument sur la période */
	public static final LinkField INSTR_ID;
	/** Type de détention de l'instrument */
	public static final LinkField HOLD_TYPE_ID;
	/** Statut pour calcul du détenu */
	public static final LinkField STATUS_CROSS_HOLD_ID;
	/** Statut pour calcul des transactions */
	public static final LinkField STATUS_CROSS_TRANS_ID;
	/** Poids de l'instrument pour le détenu */
	public static final DoubleField WEIGHT;
	/** Poids de l'instrument en début de période pour le détenu */
	public static final DoubleField BEGIN_WEIGHT;
	/** Poids de l'instrument en fin de période pour le détenu */
	public static final DoubleField END_WEIGHT;
	/** Performance en devise de base */
	public static final DoubleField PERF;
	/** Performance en devise instrument */
	public static final DoubleField PERF_INSTR;
	/** Contribution en devise de base */
	public static final DoubleField CONTRIB;
	/** Contribution en devise instrument */
	public static final DoubleField CONTRIB_INSTR;
	/** La part de performance liée à l'effet de change */
	public static final DoubleField PERF_CURRENCY;
	/** La spot return */
	public static final DoubleField SPOT_RETURN;
	/** Forward premium */
	public static final DoubleField FORWARD_PREMIUM;
	/** La surprise de change */
	public static final DoubleField CURRENCY_SURPRISE;
	/** La partie résiduelle non attribuée liée au change */
	public static final DoubleField RESIDUAL_CURRENCY_RETURN;
	/** Le hedged attendu */
	public static final DoubleField EXPECTED_HEDGED_RETURN;
	/** Des transactions d'achat en devise de base */
	public static final DoubleField PURCHASE_TRANSACTIONS;
	/** Des transactions d'achat en devise de l'instrument */
	public static final DoubleField PURCHASE_INSTR;
	/** Des transactions de transfert en devise de base */
	public static final DoubleField TRANSFER_TRANSACTIONS;
	/** Des transactions de transfert en devise de l'instrument */
	public static final DoubleField TRANSFER_INSTR;
	/** Des transactions de revenu en devise de base */
	public static final DoubleField INCOME_TRANSACTIONS;
	/** Des transactions de revenu en devise de l'instrument */
	public static final DoubleField INCOME_INSTR;
	/** Des transactions de vente en devise de base */
	public static final DoubleField SELL_TRANSACTIONS;
	/** Des transactions de vente en devise de l'instrument*/
	public static final DoubleField SELL_INSTR;
	/** Des transactions autres en devise de base */
	public static final DoubleField OTHER_TRANSACTIONS;
	/** Des transactions autres en devise de l'instrument*/
	public static final DoubleField OTHER_INSTR;
	/** Montant de la BMV détenue dans la devise de base */
	public static final DoubleField BMV;
	/** Montant de la BMV en devise de l'instrument */
	public static final DoubleField BMV_INSTR;
	/** Montant de l'EMV en devise de base */
	public static final DoubleField EMV;
	/** Montant de l'EMV en devise de l'instrument */
	public static final DoubleField EMV_INSTR;
	/** Montant de l'ABMV en devise de base */
	public static final DoubleField ABMV;
	/** Montant de l'ABMV en devise de l'instrument */
	public static final DoubleField ABMV_INSTR;
	/** Profit and Loss en devise de base */
	public static final DoubleField PROFIT_AND_LOSS;
	/** Profit and Loss en devise de l'instrument */
	public static final DoubleField PROFIT_AND_LOSS_INSTR;
	/** Le cas d'extrême */
	public static final LinkField XTREM_CASE;
	/** La période doit être recalculée */
	public static final IntegerField CALCUL_AGAIN;
	/** La période sur laquelle a été calculée la ligne est-elle fermante ?*/
	public static final BooleanField IS_FULL_PERIOD;
	/** Le buy and hold en base portefeuille */
	public static final DoubleField BUY_HOLD_PERF_PTF;
	/** Le buy and hold en base instrument */
	public static final DoubleField BUY_HOLD_PERF_INSTR;
	/** Le résiduel fif */
	public static final DoubleField FIF_RESIDUAL;
	/** Le résiduel fif en local */
	public static final DoubleField FIF_RESIDUAL_INSTR;
	/** Le return du revenu en base portefeuille */
	public static final DoubleField INCOME_RETURN;
	/** La contribution du revenu en base portefeuille */
	public static final DoubleField INCOME_CONTRIB;
	/** Le return du capital en base portefeuille */
	public static final DoubleField CAPITAL_RETURN;
	/** La contribution du capital en base portefeuille */
	public static final DoubleField CAPITAL_CONTRIB;
	/** Frais appliqués au fond en base portefeuille */
	public static final DoubleField MUTUAL_FUND_FEES;
	/** Le type d'actif de couverture */
	public static final LinkField HEDGING_ASSET_TYPE;
	
	/**
	 * These contribution fields, unlike CONTRIB and CONTRIB_INSTR, use the percent format; all
	 * except HEDGED_REL_WEIGHT_IN_CCY_SECTOR are keys of RETURN_BY_CONTRIB_FIELDS_MAP.
	 */
	public static final DoubleField CURRENCY_CONTRIB;
	public static final DoubleField SPOT_CONTRIB;
	public static final DoubleField FORWARD_PREMIUM_CONTRIB;
	public static final DoubleField CURRENCY_SURPRISE_CONTRIB;
	public static final DoubleField RESIDUAL_CURRENCY_CONTRIB;
	public static final DoubleField EXPECTED_HEDGED_CONTRIB;
	public static final DoubleField HEDGED_CURRENCY_CONTRIB;
	/**
	 * Not a contribution: it is chained as an average weight, together with WEIGHT and the ABMV
	 * fields.
	 */
	public static final DoubleField HEDGED_REL_WEIGHT_IN_CCY_SECTOR;
	/**
	 * Nullable link to the technical user; when periods are chained, it and RUNNING_DATE take the
	 * last value found.
	 */
	public static final LinkField USER_ID;
	public static final DateField RUNNING_DATE;

	/**
	 * Maps each contribution field to the return field it pairs with, or to null when it has no
	 * paired return. There are 13 keys: 11 in base currency and 2 in instrument currency.
	 */
	public static final Map<DoubleField, DoubleField> RETURN_BY_CONTRIB_FIELDS_MAP;

	static {
		// The first argument is the logical type name and the second is the table the columns
		// belong to.
		builder =
			new ObjectTypeBuilder("PortfolioInternalPerf").setTableName("PERF_INT_PTF");
		INSTANCE = builder.getObjectType();

		// In each init call the second argument is the logical property name and the third is the
		// column name. ID may not be null and becomes the primary key further down.
		ID = init(builder, "id", "PINP_ID").setNullAllowed(false).asLong();
		// Link to the portfolio row; it is the entity field reported by Result and the first
		// column of PERF_INT_PTF_IDX1.
		PORTF_ID = init(builder, "portfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

		// Both period bounds are required: the indexes use them, and currency conversion takes its
		// rates at BEGIN_DATE and END_DATE.
		BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
		END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
		INSTR_ID = init(builder, "instrId", "ATINS_ID").asLink(InstrumentType.INSTANCE);
		HOLD_TYPE_ID = init(builder, "holdTypeId", "HOLD_TYPE_ID").asLink(THoldingTypeType.INSTANCE);
		// Both status links are explicitly nullable, so a row may lack a holding or transaction
		// status.
		STATUS_CROSS_HOLD_ID = init(builder, "statusCrossHoldId", "STATUS_CROSS_HOLD_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);
		STATUS_CROSS_TRANS_ID = init(builder, "statusCrossTransId", "STATUS_CROSS_TRANS_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);
		WEIGHT = init(builder, "weight", "PINP_WEIGHT").asDouble();
		BEGIN_WEIGHT = init(builder, "beginWeight", "BEGIN_WEIGHT").asDouble();
		END_WEIGHT = init(builder, "endWeight", "END_WEIGHT").asDouble();
		// Only PERF and PERF_INSTR, among the fields declared so far, are given the percent
		// format; the other amounts use the default double format.
		PERF = init(builder, "perf", "PINP_PERF_PTF").asDouble(DoubleFormat.PERCENT);
		PERF_INSTR = init(builder, "perfInstr", "PINP_PERF_INSTR").asDouble(DoubleFormat.PERCENT);
		CONTRIB = init(builder, "contrib", "PINP_CONTRIB_PTF").asDouble();
		CONTRIB_INSTR = init(builder, "contribInstr", "PINP_CONTRIB_INSTR").asDouble();
		PERF_CURRENCY = init(builder, "perfCurrency", "PINP_PERF_CURRENCY").asDouble();
		SPOT_RETURN = init(builder, "spotReturn", "SPOT_RETURN").asDouble();
		FORWARD_PREMIUM = init(builder, "forwardPremium", "FORWARD_PREMIUM").asDouble();
		CURRENCY_SURPRISE = init(builder, "currencySurprise", "CURRENCY_SURPRISE").asDouble();
		RESIDUAL_CURRENCY_RETURN = init(builder, "residualCurrencyReturn", "RESIDUAL_CURRENCY_RETURN").asDouble();
		EXPECTED_HEDGED_RETURN = init(builder, "expectedHedgedReturn", "EXPECTED_HEDGED_RETURN").asDouble();
		PURCHASE_TRANSACTIONS = init(builder, "purchaseTransactions", "PINP_PURCHASE_PTF").asDouble();
		PURCHASE_INSTR = init(builder, "purchaseInstr", "PINP_PURCHASE_INSTR").asDouble();
		TRANSFER_TRANSACTIONS = init(builder, "transferTransactions", "PINP_TRANSFER_PTF").asDouble();
		TRANSFER_INSTR = init(builder, "transferInstr", "PINP_TRANSFER_INSTR").asDouble();
		INCOME_TRANSACTIONS = init(builder, "incomeTransactions", "PINP_INCOME_PTF").asDouble();
		INCOME_INSTR = init(builder, "incomeInstr", "PINP_INCOME_INSTR").asDouble();
		SELL_TRANSACTIONS = init(builder, "sellTransactions", "PINP_SELL_PTF").asDouble();
		SELL_INSTR = init(builder, "sellInstr", "PINP_SELL_INSTR").asDouble();
		OTHER_TRANSACTIONS = init(builder, "otherTransactions", "PINP_OTHER_PTF").asDouble();
		OTHER_INSTR = init(builder, "otherInstr", "PINP_OTHER_INSTR").asDouble();
		BMV = init(builder, "bmv", "PINP_BMV_PTF").asDouble();
		BMV_INSTR = init(builder, "bmvInstr", "PINP_BMV_INSTR").asDouble();
		EMV = init(builder, "emv", "PINP_EMV_PTF").asDouble();
		EMV_INSTR = init(builder, "emvInstr", "PINP_EMV_INSTR").asDouble();
		ABMV = init(builder, "abmv", "PINP_ABMV_PTF").asDouble();
		ABMV_INSTR = init(builder, "abmvInstr", "PINP_ABMV_INSTR").asDouble();
		PROFIT_AND_LOSS = init(builder, "profitAndLoss", "PINP_PROFIT_AND_LOSS").asDouble();
		PROFIT_AND_LOSS_INSTR = init(builder, "profitAndLossInstr", "PINP_PROFIT_AND_LOSS_INSTR").asDouble();

		// Nullable, and built with asSoftLink instead of asLink, as HEDGING_ASSET_TYPE is.
		XTREM_CASE = init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true).asSoftLink(TXtremCaseType.INSTANCE);
		// When periods are chained, the last value found is kept rather than a combined one.
		CALCUL_AGAIN = init(builder, "calculAgain", "CALCUL_AGAIN").asInteger();
		// Required and true by default. Because it is chained with a logical AND, a chained result
		// is a full period only if every piece is: true, true, false gives false.
		IS_FULL_PERIOD = init(builder, "isFullPeriod", "IS_FULL_PERIOD").setNullAllowed(false).setDefaultValue(true).asBoolean();

		BUY_HOLD_PERF_PTF = init(builder, "buyHoldPerfPtf", "PINP_BUY_HOLD_PERF_PTF").asDouble();
		BUY_HOLD_PERF_INSTR = init(builder, "buyHoldPerfInstr", "PINP_BUY_HOLD_PERF_INSTR").asDouble();
		FIF_RESIDUAL = init(builder, "fifResidual", "FIF_RESIDUAL").asDouble();
		FIF_RESIDUAL_INSTR = init(builder, "fifResidualInstr", "FIF_RESIDUAL_INSTR").asDouble();

		INCOME_RETURN = init(builder, "incomeReturn", "INCOME_RETURN").asDouble();
		INCOME_CONTRIB = init(builder, "incomeContrib", "INCOME_CONTRIB").asDouble();
		CAPITAL_RETURN = init(builder, "capitalReturn", "CAPITAL_RETURN").asDouble();
		CAPITAL_CONTRIB = init(builder, "capitalContrib", "CAPITAL_CONTRIB").asDouble();		

		MUTUAL_FUND_FEES = init(builder, "mutualFundFees", "MUTUAL_FUND_FEES").asDouble();

		// Nullable soft link; it is copied on chaining but is not exposed through Result.
		HEDGING_ASSET_TYPE = init(builder, "hedgingAssetType", "HEDGING_ASSET_TYPE")
			.setNullAllowed(true)
			.asSoftLink(com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType.INSTANCE);
		// Seven currency-effect contribution fields, all percent-formatted and each paired with
		// its return field in the base map.
		CURRENCY_CONTRIB = init(builder, "currencyContrib", "CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
		SPOT_CONTRIB = init(builder, "spotContrib", "SPOT_CONTRIB").asDouble(DoubleFormat.PERCENT);
		FORWARD_PREMIUM_CONTRIB = init(builder, "forwardPremiumContrib", "FORWARD_PREMIUM_CONTRIB").asDouble(DoubleFormat.PERCENT);
		CURRENCY_SURPRISE_CONTRIB = init(builder, "currencySurpriseContrib", "CURRENCY_SURPRISE_CONTRIB").asDouble(DoubleFormat.PERCENT);
		RESIDUAL_CURRENCY_CONTRIB = init(builder, "residualCurrencyContrib", "RESIDUAL_CURRENCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
		EXPECTED_HEDGED_CONTRIB = init(builder, "expectedHedgedContrib", "EXPECTED_HEDGED_CONTRIB").asDouble(DoubleFormat.PERCENT);
		HEDGED_CURRENCY_CONTRIB = init(builder, "hedgedCurrencyContrib", "HEDGED_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
		HEDGED_REL_WEIGHT_IN_CCY_SECTOR = init(builder, "hedgedRelWeightInCcySector", "HEDGED_REL_WEIGHT").asDouble(DoubleFormat.PERCENT);
		USER_ID = init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
		// Built with asDateTime, so it stores a time of day as well as a date.
		RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").setNullAllowed(true).asDateTime();
		
		// Must run after every field assignment above. The helper methods read the static fields,
		// and one not yet assigned would be read as null and enter the map as a null key.
		RETURN_BY_CONTRIB_FIELDS_MAP = getReturnByContribFieldsMap();

		// ID is the only key; createIndexFromPk then indexes it.
		builder.addKey(ID);

		builder.createIndexFromPk();
		// The first index serves lookups by portfolio and period; the second serves lookups by
		// instrument and portfolio, ordered on END_DATE.
		builder.createIndex("PERF_INT_PTF_IDX1").add(PORTF_ID).add(BEGIN_DATE).add(END_DATE);
		builder.createIndex("IDX_PTF_DATE").add(INSTR_ID).add(PORTF_ID).add(END_DATE);

		// Registers the role mapping under InternalPerfResult.ID, so code that only holds INSTANCE
		// can find the entity, instrument, date, weight and return columns.
		INSTANCE.registerAdditionalData(InternalPerfResult.ID, new Result());
		
		// Both register methods read the field constants, so they have to come after all the
		// assignments.
		chainingRegisters();
		currencyConversionRegisters();

	}

	/**
	 * Merges the base and local maps into a new HashMap. Their key sets do not overlap, so no
	 * entry is overwritten and the result has 13 entries. Each call builds new maps.
	 */
	private static Map<DoubleField, DoubleField> getReturnByContribFieldsMap() {
		Map<DoubleField, DoubleField> returnByContribFieldsMap = new HashMap<DoubleField, DoubleField>();
		returnByContribFieldsMap.putAll(getReturnByBaseContribFieldsMap());
		returnByContribFieldsMap.putAll(getReturnByLocalContribFieldsMap());
		return returnByContribFieldsMap;
	}

	/**
	 * Maps each base-currency contribution to the return it belongs to. For example, SPOT_CONTRIB
	 * maps to SPOT_RETURN, while CURRENCY_CONTRIB, HEDGED_CURRENCY_CONTRIB and FIF_RESIDUAL map to
	 * null.
	 */
	private static Map<DoubleField, DoubleField> getReturnByBaseContribFieldsMap() {
		Map<DoubleField, DoubleField> returnByBaseContribFieldsMap = new HashMap<DoubleField, DoubleField>();
		returnByBaseContribFieldsMap.put(CONTRIB, PortfolioInternalPerfType.PERF);
		returnByBaseContribFieldsMap.put(CURRENCY_CONTRIB, null);
		returnByBaseContribFieldsMap.put(HEDGED_CURRENCY_CONTRIB, null);
		returnByBaseContribFieldsMap.put(SPOT_CONTRIB, SPOT_RETURN);
		returnByBaseContribFieldsMap.put(FORWARD_PREMIUM_CONTRIB, FORWARD_PREMIUM);
		returnByBaseContribFieldsMap.put(CURRENCY_SURPRISE_CONTRIB, CURRENCY_SURPRISE);
		returnByBaseContribFieldsMap.put(RESIDUAL_CURRENCY_CONTRIB, RESIDUAL_CURRENCY_RETURN);
		returnByBaseContribFieldsMap.put(EXPECTED_HEDGED_CONTRIB, EXPECTED_HEDGED_RETURN);
		returnByBaseContribFieldsMap.put(CAPITAL_CONTRIB, CAPITAL_RETURN);
		returnByBaseContribFieldsMap.put(INCOME_CONTRIB, INCOME_RETURN);
		returnByBaseContribFieldsMap.put(FIF_RESIDUAL, null);
		return returnByBaseContribFieldsMap;		
	}

	/**
	 * Holds the two instrument-currency contribution keys; neither has a paired return.
	 */
	private static Map<DoubleField, DoubleField> getReturnByLocalContribFieldsMap() {
		Map<DoubleField, DoubleField> returnByLocalContribFieldsMap = new HashMap<DoubleField, DoubleField>();
		returnByLocalContribFieldsMap.put(CONTRIB_INSTR, null);
		returnByLocalContribFieldsMap.put(FIF_RESIDUAL_INSTR, null);
		return returnByLocalContribFieldsMap;		
	}

	/**
	 * Tells the currency-conversion helper how each field is converted. Returns span BEGIN_DATE to
	 * END_DATE, valuations are taken at one date, and contributions also take WEIGHT.
	 */
	private static void currencyConversionRegisters() {

		// Return fields are registered with both period bounds.
		CurrencyConversionUtils.registerReturn(new DoubleField[] {
			PERF,
			BUY_HOLD_PERF_PTF,
			BUY_HOLD_PERF_INSTR,
			PERF_INSTR, 
			PERF_CURRENCY, 
			INCOME_RETURN, 
			CAPITAL_RETURN }, BEGIN_DATE, END_DATE);

		// Amounts at the start of the period are registered with BEGIN_DATE only.
		CurrencyConversionUtils.registerValuation(new DoubleField[] {
			ABMV, 
			ABMV_INSTR,
			BMV,
			BMV_INSTR }, BEGIN_DATE);

		// Goes over all 13 contribution keys. The two FIF residual fields go to registerResidual
		// without a weight, and the other 11 go to registerContrib weighted by WEIGHT. HashMap
		// iteration order is not fixed, so the calls can come in any order.
		for (DoubleField contribField : getReturnByContribFieldsMap().keySet()) {
			if (FIF_RESIDUAL.equals(contribField)) {
				CurrencyConversionUtils.registerResidual(FIF_RESIDUAL, BEGIN_DATE, END_DATE);
			} else if (FIF_RESIDUAL_INSTR.equals(contribField)) {
				CurrencyConversionUtils.registerResidual(FIF_RESIDUAL_INSTR, BEGIN_DATE, END_DATE);
			} else {
				CurrencyConversionUtils.registerContrib(
						contribField, BEGIN_DATE, END_DATE, WEIGHT);				
			}
		}

		// Closing values, transaction flows and profit and loss are registered with END_DATE only.
		CurrencyConversionUtils.registerValuation(new DoubleField[] {
			EMV, 
			EMV_INSTR,
			PURCHASE_INSTR,
			PURCHASE_TRANSACTIONS,
			SELL_INSTR,
			SELL_TRANSACTIONS,
			INCOME_INSTR,
			INCOME_TRANSACTIONS,
			TRANSFER_INSTR,
			TRANSFER_TRANSACTIONS,
			OTHER_INSTR,
			OTHER_TRANSACTIONS,
			PROFIT_AND_LOSS,
			PROFIT_AND_LOSS_INSTR }, END_DATE);

		// Marks the fields expressed in the portfolio's base currency.
		CurrencyConversionUtils.registerBaseCurrency(new DoubleField[] { 
				PERF, 
				BUY_HOLD_PERF_PTF,			
				ABMV,
				BMV,
				EMV,
				CONTRIB,
				FIF_RESIDUAL,
				PURCHASE_TRANSACTIONS,
				SELL_TRANSACTIONS,
				INCOME_TRANSACTIONS,
				TRANSFER_TRANSACTIONS,
				OTHER_TRANSACTIONS,
				PERF_CURRENCY,
				INCOME_RETURN,
				CAPITAL_RETURN,
				CURRENCY_CONTRIB,
				PROFIT_AND_LOSS
		});

		// Marks the fields expressed in the instrument's currency.
		CurrencyConversionUtils.registerLocalCurrency(new DoubleField[] {
				PERF_INSTR,
				BUY_HOLD_PERF_INSTR,
				ABMV_INSTR,
				BMV_INSTR,
				EMV_INSTR,
				CONTRIB_INSTR,
				FIF_RESIDUAL_INSTR,
				PURCHASE_INSTR,
				SELL_INSTR,
				INCOME_INSTR,
				TRANSFER_INSTR,
				OTHER_INSTR,
				PROFIT_AND_LOSS_INSTR
		});

		// Each call pairs an instrument-currency field with its base-currency counterpart,
		// instrument field first.
		CurrencyConversionUtils.registerConvetLocalToBase(PERF_INSTR, PERF);
		CurrencyConversionUtils.registerConvetLocalToBase(BUY_HOLD_PERF_INSTR, BUY_HOLD_PERF_PTF);
		CurrencyConversionUtils.registerConvetLocalToBase(ABMV_INSTR, ABMV);
		CurrencyConversionUtils.registerConvetLocalToBase(BMV_INSTR, BMV);
		CurrencyConversionUtils.registerConvetLocalToBase(EMV_INSTR, EMV);
		CurrencyConversionUtils.registerConvetLocalToBase(CONTRIB_INSTR, CONTRIB);
		CurrencyConversionUtils.registerConvetLocalToBase(PURCHASE_INSTR, PURCHASE_TRANSACTIONS);
		CurrencyConversionUtils.registerConvetLocalToBase(INCOME_INSTR, INCOME_TRANSACTIONS);
		CurrencyConversionUtils.registerConvetLocalToBase(TRANSFER_INSTR, TRANSFER_TRANSACTIONS);
		CurrencyConversionUtils.registerConvetLocalToBase(OTHER_INSTR, OTHER_TRANSACTIONS);
		CurrencyConversionUtils.registerConvetLocalToBase(PROFIT_AND_LOSS_INSTR, PROFIT_AND_LOSS);
	}

	/**
	 * Registers how each field is combined when several consecutive periods are chained into one.
	 */
	private static void chainingRegisters() {
		// Weight-like fields are combined as an average weight.
		ChainingFormulaUtils.registerAverageWeight(new DoubleField[] { 	
				WEIGHT, 
				ABMV, 
				ABMV_INSTR,
				MUTUAL_FUND_FEES,
				HEDGED_REL_WEIGHT_IN_CCY_SECTOR });

		// Return fields are registered with the return-chaining rule, in both currencies and for
		// every currency-effect component.
		ChainingFormulaUtils.registerReturn(new DoubleField[] { 	
				PERF, 
				PERF_INSTR, 
				PERF_CURRENCY, 
				SPOT_RETURN, 
				FORWARD_PREMIUM, 
				CURRENCY_SURPRISE, 
				RESIDUAL_CURRENCY_RETURN, 
				EXPECTED_HEDGED_RETURN, 
				BUY_HOLD_PERF_PTF,
				BUY_HOLD_PERF_INSTR,
				INCOME_RETURN,
				CAPITAL_RETURN });

		// The key sets of fresh maps are turned into arrays. Base contributions and local
		// contributions are registered through separate calls.
		ChainingFormulaUtils.registerAbsContribPortfolio(asArray(getReturnByBaseContribFieldsMap().keySet()));

		ChainingFormulaUtils.registerAbsContribPortfolioLocal(asArray(getReturnByLocalContribFieldsMap().keySet()));

		// Each begin-side value is grouped with BEGIN_DATE, and each end-side value below with
		// END_DATE.
		ChainingFormulaUtils.registerAtBegin(new Field[] {
				BMV, 
				BMV_INSTR,
				BEGIN_DATE,
				BEGIN_WEIGHT });

		ChainingFormulaUtils.registerAtEnd(new Field[] {
				EMV, 
				EMV_INSTR,
				END_DATE,
				END_WEIGHT });

		// Identifying links, status fields and the run metadata keep the last value found instead
		// of being combined; ID is not registered here.
		ChainingFormulaUtils.registerCopyLastFound(
				PORTF_ID, 
				INSTR_ID, 
				HOLD_TYPE_ID, 
				STATUS_CROSS_HOLD_ID, 
				STATUS_CROSS_TRANS_ID, 
				CALCUL_AGAIN, 
				XTREM_CASE, 
				HEDGING_ASSET_TYPE,
				USER_ID, 
				RUNNING_DATE);
		
		// Transaction flows and profit and loss are added up across the chained periods.
		ChainingFormulaUtils.registerSum(new DoubleField[] {
				PURCHASE_INSTR,
				PURCHASE_TRANSACTIONS,
				SELL_INSTR,
				SELL_TRANSACTIONS,
				INCOME_INSTR,
				INCOME_TRANSACTIONS,
				TRANSFER_INSTR,
				TRANSFER_TRANSACTIONS,
				OTHER_INSTR,
				OTHER_TRANSACTIONS,
				PROFIT_AND_LOSS,
				PROFIT_AND_LOSS_INSTR });

		// IS_FULL_PERIOD is the only boolean and is combined with AND.
		ChainingFormulaUtils.registerLogicalAnd(new BooleanField[] {
				IS_FULL_PERIOD
		});
	}

	/**
	 * Gives toArray a presized array; the order of the elements follows the set's iteration order.
	 */
	private static DoubleField[] asArray(Set<DoubleField> doubleFields) {
		return doubleFields.toArray(new DoubleField[doubleFields.size()]);
	}

	/**
	 * Maps the roles defined by InternalPerfResult to this type's columns; one instance is
	 * registered on INSTANCE in the static initializer.
	 */
	private static class Result implements InternalPerfResult {
		@Override
		public int getEntityTypeId() {
			return 1;
		}
		@Override
		public LinkField getEntityField() {
			// For this type both the entity and the compound entity are the portfolio link.
			return PORTF_ID;
		}
		@Override
		public Field getCompoEntityField() {
			return PORTF_ID;
		}
		@Override
		public LinkField getInstrumentField() {
			return INSTR_ID;
		}
		@Override
		public DateField getBeginDateField() {
			return BEGIN_DATE;
		}
		@Override
		public DateField getEndDateField() {
			return END_DATE;
		}
		@Override
		public DoubleField getWeightField() {
			return WEIGHT;
		}
		@Override
		public DoubleField getBeginWeightField() {
			return BEGIN_WEIGHT;
		}
		@Override
		public DoubleField getEndWeightField() {
			return END_WEIGHT;
		}
		/**
		 * Base-currency return and contribution are PERF and CONTRIB, and their
		 * instrument-currency versions are PERF_INSTR and CONTRIB_INSTR; these pairs are also
		 * linked by registerConvetLocalToBase.
		 */
		@Override
		public DoubleField getBaseReturnField() {
			return PERF;
		}
		@Override
		public DoubleField getBaseContribField() {
			return CONTRIB;
		}
		@Override
		public DoubleField getLocalReturnField() {
			return PERF_INSTR;
		}
		@Override
		public DoubleField getLocalContribField() {
			return CONTRIB_INSTR;
		}
		/**
		 * ABMV, BMV and EMV are the base-currency valuations; the instrument-currency ones are not
		 * exposed here.
		 */
		@Override
		public DoubleField getAbmvField() {
			return ABMV;
		}
		@Override
		public DoubleField getBmvField() {
			return BMV;
		}
		@Override
		public DoubleField getEmvField() {
			return EMV;
		}
		
		@Override
		public BooleanField getIsFullPeriodField() {
			return IS_FULL_PERIOD;
		}
		
		@Override
		public DoubleField getCurrencyReturnField() {
			return PERF_CURRENCY;
		}
		/**
		 * Only the instrument-currency buy-and-hold return is exposed; BUY_HOLD_PERF_PTF has no
		 * accessor.
		 */
		@Override
		public DoubleField getBuyAndHoldLocalReturnField() {
			return BUY_HOLD_PERF_INSTR;
		}
		/**
		 * Returns the key set of the shared map, so all 13 contribution fields are included, even
		 * those whose paired return is null, such as FIF_RESIDUAL and CONTRIB_INSTR.
		 */
		@Override
		public Collection<DoubleField> getContribFields() {
			return PortfolioInternalPerfType.RETURN_BY_CONTRIB_FIELDS_MAP.keySet();
		}
		//Pas de HEDGING_ASSET_TYPE
	}
}
