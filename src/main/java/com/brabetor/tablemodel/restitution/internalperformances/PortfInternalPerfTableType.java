/*
 * Declares the fields of a table object type that is marked as not stored in the database, and
 * binds each field to a field of PortfolioInternalPerfType, which is registered as the underlying
 * type. All fields are created through FieldFactory on one shared static builder, so Java's
 * textual static initialization order matters: the builder comes first, then INSTANCE, then the
 * field constants, then the static block that sets ID as key and registers the column bindings.
 * The static block ends by giving the builder a post-init callback that hands control to
 * PortfInternalPerfTableInstances, which assembles the default column layout from these fields.
 */
package com.brabetor.tablemodel.restitution.internalperformances;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;

/**
 * Has only static members; the first use of any of them triggers the class initialization that
 * builds and registers the whole type.
 */
public class PortfInternalPerfTableType {

	/**
	 * Must stay declared above all the field constants, because each of their initializers passes
	 * this builder to FieldFactory.init during static initialization; the type is marked
	 * not-in-database and given its table name before any field is added.
	 */
	private static final ObjectTypeBuilder builder =
			new ObjectTypeBuilder("PortfInternalPerfTable").setNotInDatabase().setTableName("PORTFOLIO_INTERNAL_PERF_TABLE");

	/**
	 * Read from the builder before any field is declared; the fields and the key are added to the
	 * same builder afterwards.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/* #############################################################################
	 * RAW FIELDS
	 * ###########################################################################*/
	public static final IntegerField ID                          = FieldFactory.init(builder, "id", "ID").asInteger();
	/**
	 * Link fields point at another type's INSTANCE. In every init call the first string is a
	 * camelCase name and the second an upper-case one, which need not match the constant: here
	 * PORTF_ID pairs with ATPTF_ID.
	 */
	public static final LinkField    PORTF_ID                    = FieldFactory.init(builder, "portfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField    INSTR_ID                    = FieldFactory.init(builder, "instrId", "ATINS_ID").asLink(InstrumentType.INSTANCE);
	/**
	 * BEGIN_DATE and END_DATE are the only fields declared non-nullable; apart from
	 * HEDGING_ASSET_TYPE, the other fields set no null rule.
	 */
	public static final DateField    BEGIN_DATE                  = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField    END_DATE                    = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
	public static final LinkField    HOLD_TYPE_ID                = FieldFactory.init(builder,"holdTypeId","HOLD_TYPE_ID").asLink(THoldingTypeType.INSTANCE);
	/**
	 * Fields built with DoubleFormat.PERCENT (weights, PTF_PERF, INSTR_PERF and several returns
	 * and contributions) differ at declaration only by that argument from plain asDouble() fields
	 * such as the transaction amounts and market values.
	 */
	public static final DoubleField  PTF_WEIGHT                  = FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  BEGIN_WEIGHT                = FieldFactory.init(builder,"beginWeight","BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  END_WEIGHT                  = FieldFactory.init(builder,"endWeight","END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  PTF_PERF                    = FieldFactory.init(builder, "ptfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  INSTR_PERF                  = FieldFactory.init(builder, "InstrPerf", "INSTR_PERF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  PTF_CONTRIB                 = FieldFactory.init(builder, "ptfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
	/**
	 * The transaction fields come in PTF_ and INSTR_ pairs (purchase, transfer, income, sell,
	 * other), and the static block binds them to underlying fields with other names, e.g.
	 * PTF_PURCHASE_TRANSACTIONS to PURCHASE_TRANSACTIONS and INSTR_PURCHASE_TRANSACTIONS to
	 * PURCHASE_INSTR.
	 */
	public static final DoubleField  PTF_PURCHASE_TRANSACTIONS   = FieldFactory.init(builder, "ptfPurchaseTrans", "PTF_PURCHASE_TRANSACTIONS").asDouble();
	public static final DoubleField  INSTR_PURCHASE_TRANSACTIONS = FieldFactory.init(builder, "instrPurchaseTrans", "INSTR_PURCHASE_TRANSACTIONS").asDouble();
	/**
	 * The constants and their strings use the TRANSFERT spelling, while the underlying fields they
	 * are bound to are TRANSFER_TRANSACTIONS and TRANSFER_INSTR.
	 */
	public static final DoubleField  PTF_TRANSFERT_TRANSACTIONS  = FieldFactory.init(builder, "ptfTransfertTransactions", "PTF_TRANSFERT_TRANSACTIONS").asDouble();
	public static final DoubleField  INSTR_TRANSFERT_TRANSACTIONS = FieldFactory.init(builder, "instrTransfertTransactions", "INSTR_TRANSFERT_TRANSACTIONS").asDouble();
	public static final DoubleField  PTF_INCOME_TRANSACTIONS     = FieldFactory.init(builder, "ptfIncomeTransactions", "PTF_INCOME_TRANSACTIONS").asDouble();
	public static final DoubleField  INSTR_INCOME_TRANSACTIONS   = FieldFactory.init(builder, "instrIncomeTransactions", "INSTR_INCOME_TRANSACTIONS").asDouble();
	public static final DoubleField  PTF_SELL_TRANSACTIONS       = FieldFactory.init(builder, "ptfSellTransactions", "PTF_SELL_TRANSACTIONS").asDouble();
	public static final DoubleField  INSTR_SELL_TRANSACTIONS     = FieldFactory.init(builder, "instrSellTransactions", "INSTR_SELL_TRANSACTIONS").asDouble();
	public static final DoubleField  INSTR_PROFIT_AND_LOSS       = FieldFactory.init(builder, "instrProfitAndLoss", "INSTR_PROFIT_AND_LOSS").asDouble();
	public static final DoubleField  PTF_OTHER_TRANSACTIONS      = FieldFactory.init(builder, "ptfOtherTransactions", "PTF_OTHER_TRANSACTIONS").asDouble();
	public static final DoubleField  PROFIT_AND_LOSS             = FieldFactory.init(builder, "profitAndLoss", "PROFIT_AND_LOSS").asDouble();
	public static final DoubleField  INSTR_OTHER_TRANSACTIONS    = FieldFactory.init(builder, "instrOtherTransactions", "INSTR_OTHER_TRANSACTIONS").asDouble();
	public static final DoubleField  PTF_BMV                     = FieldFactory.init(builder, "ptfBmv", "PTF_BMV").asDouble();
	public static final DoubleField  PTF_EMV                     = FieldFactory.init(builder, "ptfEmv", "PTF_EMV").asDouble();
	public static final DoubleField  PTF_ABMV                    = FieldFactory.init(builder, "ptfAbmv", "PTF_ABMV").asDouble();
	public static final DoubleField  INSTR_ABMV                  = FieldFactory.init(builder, "instrAbmv", "INSTR_ABMV").asDouble();
	public static final DoubleField  INSTR_CONTRIB               = FieldFactory.init(builder, "instrContrib", "INSTR_CONTRIB").asDouble(DoubleFormat.PERCENT);
	/**
	 * Created with asInteger() rather than as a link, even though its column string ends in _ID,
	 * so it holds a plain number bound to PortfolioInternalPerfType.XTREM_CASE.
	 */
	public static final IntegerField XTREM_CASE                  = FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").asInteger();
  public static final DoubleField  INSTR_BMV                   = FieldFactory.init(builder, "instrBmv", "INSTR_BMV").asDouble();
  public static final DoubleField  INSTR_EMV                   = FieldFactory.init(builder, "instrEmv", "INSTR_EMV").asDouble();
	/**
	 * PERF_CURRENCY through EXPECTED_HEDGED_RETURN are plain doubles with no PERCENT format, while
	 * INCOME_RETURN and CAPITAL_RETURN further down do use it.
	 */
	public static final DoubleField  PERF_CURRENCY               = FieldFactory.init(builder, "perfCurrency", "PERF_CURRENCY").asDouble();
  public static final DoubleField  SPOT_RETURN                 = FieldFactory.init(builder, "spotReturn", "SPOT_RETURN").asDouble();
	public static final DoubleField  FORWARD_PREMIUM             = FieldFactory.init(builder, "forwardPremium", "FORWARD_PREMIUM").asDouble();
  public static final DoubleField  CURRENCY_SURPRISE           = FieldFactory.init(builder, "currencySurprise", "CURRENCY_SURPRISE").asDouble();
  public static final DoubleField  RESIDUAL_CURRENCY_RETURN    = FieldFactory.init(builder, "residualCurrencyReturn", "RESIDUAL_CURRENCY_RETURN").asDouble();
	public static final DoubleField  EXPECTED_HEDGED_RETURN      = FieldFactory.init(builder, "expectedHedgedReturn", "EXPECTED_HEDGED_RETURN").asDouble();
  public static final DoubleField  BUY_HOLD_PERF_PTF           = FieldFactory.init(builder,"buyHoldPerfPtf","BUY_HOLD_PERF_PTF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  BUY_HOLD_PERF_INSTR         = FieldFactory.init(builder,"buyHoldPerfInstr","BUY_HOLD_PERF_INSTR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  INCOME_RETURN               = FieldFactory.init(builder, "incomeReturn", "INCOME_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  INCOME_CONTRIB              = FieldFactory.init(builder, "incomeContrib", "INCOME_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  CAPITAL_RETURN              = FieldFactory.init(builder, "capitalReturn", "CAPITAL_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  CAPITAL_CONTRIB             = FieldFactory.init(builder, "capitalContrib", "CAPITAL_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField  MUTUAL_FUND_FEES            = FieldFactory.init(builder,"mutualFundFees","MUTUAL_FUND_FEES").asDouble(DoubleFormat.PERCENT);
	/**
	 * The only field that calls setNullAllowed(true) and the only one built with asSoftLink;
	 * PORTF_ID, INSTR_ID and HOLD_TYPE_ID use asLink.
	 */
	public static final LinkField    HEDGING_ASSET_TYPE          = FieldFactory.init(builder,"hedgingAssetType","HEDGING_ASSET_TYPE").setNullAllowed(true).asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);
	/**
	 * Its upper-case string CCY_CONTRIB is shorter than the constant's name, as are
	 * HEDGED_CCY_CONTRIB and HEDGED_REL_WEIGHT below, so search by the constant rather than by
	 * that string.
	 */
	public static final DoubleField  CURRENCY_CONTRIB            = FieldFactory.init(builder, "currencyContrib", "CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
  /**
   * The four currency-effect contributions that follow, and EXPECTED_HEDGED_CONTRIB, are plain
   * doubles, while CURRENCY_CONTRIB above and HEDGED_CURRENCY_CONTRIB below are percent-formatted.
   */
  public static final DoubleField  SPOT_CONTRIB            		   = FieldFactory.init(builder, "spotContrib", "SPOT_CONTRIB").asDouble();
  public static final DoubleField  FORWARD_PREMIUM_CONTRIB     = FieldFactory.init(builder, "forwardPremiumContrib", "FORWARD_PREMIUM_CONTRIB").asDouble();
  public static final DoubleField  CURRENCY_SURPRISE_CONTRIB   = FieldFactory.init(builder, "currencySurpriseContrib", "CURRENCY_SURPRISE_CONTRIB").asDouble();
  public static final DoubleField  RESIDUAL_CURRENCY_CONTRIB   = FieldFactory.init(builder, "residualCurrencyContrib", "RESIDUAL_CURRENCY_CONTRIB").asDouble();
	public static final DoubleField  EXPECTED_HEDGED_CONTRIB     = FieldFactory.init(builder, "expectedHedgedContrib", "EXPECTED_HEDGED_CONTRIB").asDouble();
	public static final DoubleField  HEDGED_CURRENCY_CONTRIB     = FieldFactory.init(builder,"hedgedCurrencyContrib","HEDGED_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField HEDGED_REL_WEIGHT_IN_CCY_SECTOR = FieldFactory.init(builder,"hedgedRelWeightInCcySector","HEDGED_REL_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * A plain integer rather than a link to another type.
	 */
	public static final IntegerField USER_ID                      = FieldFactory.init(builder, "userId", "USER_ID").asInteger();
  /**
   * Declared as a DateField but built with asDateTime(), unlike BEGIN_DATE and END_DATE, which use
   * asDate().
   */
  public static final DateField    RUNNING_DATE                = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	/* #############################################################################
	 * LOAD AUTOMATIC TABLE FACTORS & FIELDS BINDING
	 * ###########################################################################*/

	static {
		// ID is the only key set on the builder, and it is the one field left out of the
		// registerColumn bindings below.
		builder.addKey(ID);
		// Names PortfolioInternalPerfType as the type this table is built on; every registerColumn
		// call after it pairs a field of this table (first argument) with a field of that type
		// (second argument).
		TableModels.registerUnderlyingType(INSTANCE, PortfolioInternalPerfType.INSTANCE);

		// Each field declared above except ID is bound exactly once in this block, 55 bindings in
		// all; a field added above gets no binding unless a line is added here too.
		TableModels.registerColumn(PORTF_ID, PortfolioInternalPerfType.PORTF_ID);
		TableModels.registerColumn(INSTR_ID, PortfolioInternalPerfType.INSTR_ID);
		TableModels.registerColumn(BEGIN_DATE, PortfolioInternalPerfType.BEGIN_DATE);
		TableModels.registerColumn(END_DATE, PortfolioInternalPerfType.END_DATE);

		// The trailing comments mark the unprefixed underlying fields (WEIGHT, PERF, ABMV) as
		// portfolio-level values; the instrument-level ones the INSTR_ fields bind to carry an
		// _INSTR suffix instead, e.g. INSTR_PERF to PERF_INSTR.
		TableModels.registerColumn(PTF_WEIGHT, PortfolioInternalPerfType.WEIGHT); // Ptf weight
		TableModels.registerColumn(BEGIN_WEIGHT, PortfolioInternalPerfType.BEGIN_WEIGHT);
    TableModels.registerColumn(END_WEIGHT, PortfolioInternalPerfType.END_WEIGHT);
		TableModels.registerColumn(PTF_PERF, PortfolioInternalPerfType.PERF); // Ptf perf
		TableModels.registerColumn(PTF_ABMV, PortfolioInternalPerfType.ABMV); // Ptf ABMV
		TableModels.registerColumn(PTF_BMV, PortfolioInternalPerfType.BMV);
    TableModels.registerColumn(PTF_EMV, PortfolioInternalPerfType.EMV);
		TableModels.registerColumn(INSTR_PERF, PortfolioInternalPerfType.PERF_INSTR);
    TableModels.registerColumn(INSTR_ABMV, PortfolioInternalPerfType.ABMV_INSTR);
		// HOLD_TYPE_ID is bound here even though the default instance does not include it; binding
		// and default layout are kept separately.
		TableModels.registerColumn(HOLD_TYPE_ID, PortfolioInternalPerfType.HOLD_TYPE_ID);
    TableModels.registerColumn(PTF_PURCHASE_TRANSACTIONS, PortfolioInternalPerfType.PURCHASE_TRANSACTIONS);
    TableModels.registerColumn(PTF_SELL_TRANSACTIONS, PortfolioInternalPerfType.SELL_TRANSACTIONS);
    TableModels.registerColumn(PTF_INCOME_TRANSACTIONS, PortfolioInternalPerfType.INCOME_TRANSACTIONS);
    TableModels.registerColumn(PTF_TRANSFERT_TRANSACTIONS, PortfolioInternalPerfType.TRANSFER_TRANSACTIONS);
    TableModels.registerColumn(PTF_OTHER_TRANSACTIONS, PortfolioInternalPerfType.OTHER_TRANSACTIONS);
		TableModels.registerColumn(PROFIT_AND_LOSS, PortfolioInternalPerfType.PROFIT_AND_LOSS);
    TableModels.registerColumn(INSTR_PROFIT_AND_LOSS, PortfolioInternalPerfType.PROFIT_AND_LOSS_INSTR);
    TableModels.registerColumn(INSTR_PURCHASE_TRANSACTIONS, PortfolioInternalPerfType.PURCHASE_INSTR);
    TableModels.registerColumn(INSTR_SELL_TRANSACTIONS, PortfolioInternalPerfType.SELL_INSTR);
		TableModels.registerColumn(INSTR_INCOME_TRANSACTIONS, PortfolioInternalPerfType.INCOME_INSTR);
    TableModels.registerColumn(INSTR_TRANSFERT_TRANSACTIONS, PortfolioInternalPerfType.TRANSFER_INSTR);
    TableModels.registerColumn(INSTR_OTHER_TRANSACTIONS, PortfolioInternalPerfType.OTHER_INSTR);
    TableModels.registerColumn(PTF_CONTRIB, PortfolioInternalPerfType.CONTRIB);
		TableModels.registerColumn(INSTR_CONTRIB, PortfolioInternalPerfType.CONTRIB_INSTR);
    TableModels.registerColumn(XTREM_CASE, PortfolioInternalPerfType.XTREM_CASE);
    TableModels.registerColumn(INSTR_BMV, PortfolioInternalPerfType.BMV_INSTR);
    TableModels.registerColumn(INSTR_EMV, PortfolioInternalPerfType.EMV_INSTR);
		TableModels.registerColumn(PERF_CURRENCY, PortfolioInternalPerfType.PERF_CURRENCY);
    TableModels.registerColumn(SPOT_RETURN, PortfolioInternalPerfType.SPOT_RETURN);
    TableModels.registerColumn(FORWARD_PREMIUM, PortfolioInternalPerfType.FORWARD_PREMIUM);
    TableModels.registerColumn(CURRENCY_SURPRISE, PortfolioInternalPerfType.CURRENCY_SURPRISE);
    TableModels.registerColumn(RESIDUAL_CURRENCY_RETURN, PortfolioInternalPerfType.RESIDUAL_CURRENCY_RETURN);
		TableModels.registerColumn(EXPECTED_HEDGED_RETURN,PortfolioInternalPerfType.EXPECTED_HEDGED_RETURN);
    TableModels.registerColumn(BUY_HOLD_PERF_INSTR, PortfolioInternalPerfType.BUY_HOLD_PERF_INSTR);
		TableModels.registerColumn(BUY_HOLD_PERF_PTF, PortfolioInternalPerfType.BUY_HOLD_PERF_PTF);
		TableModels.registerColumn(INCOME_RETURN, PortfolioInternalPerfType.INCOME_RETURN);
		TableModels.registerColumn(INCOME_CONTRIB, PortfolioInternalPerfType.INCOME_CONTRIB);
		TableModels.registerColumn(CAPITAL_RETURN, PortfolioInternalPerfType.CAPITAL_RETURN);
		TableModels.registerColumn(CAPITAL_CONTRIB, PortfolioInternalPerfType.CAPITAL_CONTRIB);
		TableModels.registerColumn(MUTUAL_FUND_FEES, PortfolioInternalPerfType.MUTUAL_FUND_FEES);
		// The soft-link field binds to an underlying field with the same constant name.
		TableModels.registerColumn(HEDGING_ASSET_TYPE, PortfolioInternalPerfType.HEDGING_ASSET_TYPE);
		TableModels.registerColumn(CURRENCY_CONTRIB, PortfolioInternalPerfType.CURRENCY_CONTRIB);
    TableModels.registerColumn(SPOT_CONTRIB, PortfolioInternalPerfType.SPOT_CONTRIB);
    TableModels.registerColumn(FORWARD_PREMIUM_CONTRIB, PortfolioInternalPerfType.FORWARD_PREMIUM_CONTRIB);
    TableModels.registerColumn(CURRENCY_SURPRISE_CONTRIB, PortfolioInternalPerfType.CURRENCY_SURPRISE_CONTRIB);
    TableModels.registerColumn(RESIDUAL_CURRENCY_CONTRIB, PortfolioInternalPerfType.RESIDUAL_CURRENCY_CONTRIB);
		TableModels.registerColumn(EXPECTED_HEDGED_CONTRIB, PortfolioInternalPerfType.EXPECTED_HEDGED_CONTRIB);
		TableModels.registerColumn(HEDGED_CURRENCY_CONTRIB, PortfolioInternalPerfType.HEDGED_CURRENCY_CONTRIB);
		// The constant's long name matches the underlying field's, while its column string is the
		// shorter HEDGED_REL_WEIGHT.
		TableModels.registerColumn(HEDGED_REL_WEIGHT_IN_CCY_SECTOR, PortfolioInternalPerfType.HEDGED_REL_WEIGHT_IN_CCY_SECTOR);
    TableModels.registerColumn(USER_ID, PortfolioInternalPerfType.USER_ID);
    // The last binding; the post-init callback below is registered only after every binding above.
    TableModels.registerColumn(RUNNING_DATE, PortfolioInternalPerfType.RUNNING_DATE);

		// Building the default instance is left to a CompleteInit callback instead of being called
		// directly; whenever the builder invokes complete(), the fields that
		// PortfInternalPerfTableInstances adds are already assigned, because this block runs after
		// every field initializer above.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
      public void complete() {
        // Builds the fifteen-field default instance and registers it against INSTANCE, both as an
        // instance and as the static default model.
        PortfInternalPerfTableInstances.registerAllInitialInstances();
			}
		});
	}
}
