/*
 * Defines the metadata for one flat table that shows transactions with stock, instrument and cash
 * columns side by side, and binds each column to a transaction model field or to a path through
 * linked types. A single builder is created first and is passed to every field as it is declared.
 * The static block then works over the finished fields: it sets the key, ties the table to
 * TransactionType, registers a provider for instrument-derived values and binds each column to its
 * model field. Columns are tagged as stock, instrument or cash so they can be grouped. Work that
 * depends on an extended transaction type, and the registration of the initial instances, is
 * handed to the builder as a post-init callback.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TInstrMarketTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TSettlementModeType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.tablemodel.TableModelWithInstrumentTypogensTypeBuilder;
import com.brabetor.tablemodel.data.InstrumentStringifierProvider;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import static com.brabetor.core.mo.utils.TableModels.registerColumn;

/**
 * Holds only static state, and all metadata is built during class initialization, so first use of
 * any public constant or of getTypogenField runs the whole build, including the static block.
 */
public class CashStockTransactionTableType {
    /**
     * Declared before every other field because Java runs static initializers in textual order and
     * each field below passes this builder to FieldFactory.init. initInstrumentTypogen() is
     * applied at creation, so the instrument typogen setup exists before any field is built
     * against the builder and before registerTypogensColums runs in the static block.
     */
    private static final TableModelWithInstrumentTypogensTypeBuilder builder =
        new TableModelWithInstrumentTypogensTypeBuilder("CashStockTransactionTable").initInstrumentTypogen();
    /**
     * Read from the builder right after it is created, so INSTANCE is already set when the static
     * block passes it to the table-level registrations.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // Transaction
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
    /**
     * Each declaration passes a camel-case name and an upper-case column name. This field,
     * INSTR_ID, REVALUATION_STATUS_ID and INSTR_NAME are the only fields marked
     * setNullAllowed(false). ID, declared just above, is made the key with addKey and is never
     * paired with a model field.
     */
    public static final IntegerField TRANSACTION_ID =
        FieldFactory.init(builder, "transactionId", "TRANS_ID").setNullAllowed(false).asInteger();
    /**
     * The size argument 20 is shared by CODE, CANCELLING_CODE, INSTR_CODE and LINKED_TRANSATION.
     * Fields built with plain asString() carry no size argument.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").asString(20);
    public static final LinkField STATUT_ID =
        FieldFactory.init(builder, "statutId", "AT_STATUT_ID").setNullAllowed(true).asLink(TAttrStatutType.INSTANCE);
    public static final BooleanField IS_CASH = FieldFactory.init(builder, "isCash", "IS_CASH").asBoolean();
    public static final LinkField PORTFOLIO_ID =
        FieldFactory.init(builder, "portfolioId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField TRANSACTION_TYPE_ID =
        FieldFactory.init(builder, "transactionTypeId", "TRANSACTION_TYPE_ID").setNullAllowed(true)
            .asLink(TTransactionTypeType.INSTANCE);
    /**
     * A string column with no transaction field of its own. The static block binds it through
     * TRANSACTION_TYPE_ID and then EXT_CODE on TTransactionTypeType, so its value follows the type
     * the transaction points to.
     */
    public static final StringField TRANSACTION_TYPE_CODE =
        FieldFactory.init(builder, "transactionTypeCode", "TRANSACTION_TYPE_CODE").setNullAllowed(true).asString();
    public static final LinkField CATEGORY_TYPE_ID =
        FieldFactory.init(builder, "categoryTypeId", "CATEGORY_TYPE_ID").asLink(TTransactionCategoryType.INSTANCE);
    /**
     * Declared as a plain integer, not a link. It is still the table-side field handed to
     * InstrumentStringifierProvider together with the model's INSTRUMENT_ID, and the three
     * external-code columns are reached through that same INSTRUMENT_ID.
     */
    public static final IntegerField INSTR_ID =
        FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false).asInteger();
    public static final LinkField CASH_INSTRUMENT_ID =
        FieldFactory.init(builder, "cashInstrumentId", "CASH_INSTRUMENT_ID").asLink(InstrumentType.INSTANCE);
    public static final DateField TRANS_DATE = FieldFactory.init(builder, "transDate", "TRANS_DATE").asDate();
    public static final DateField TRANS_SETTLEMENT_DATE =
        FieldFactory.init(builder, "transSettlementDate", "TRANS_SETTLEMENT_DATE").asDate();
    public static final StringField CANCELLING_CODE =
        FieldFactory.init(builder, "cancellingCode", "CANCELLING_CODE").asString(20);
    public static final DateField ORIGINAL_BOOKING_DATE =
        FieldFactory.init(builder, "originalBookingDate", "ORIGINAL_BOOKING_DATE").asDate();
    /**
     * Nullable link. Other currency links, such as INSTR_CURRENCY_ID and ST_SETTL_CURRENCY_ID,
     * make no setNullAllowed call and keep the factory's own setting.
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
        .setNullAllowed(true)
        .asLink(TCurrencyType.INSTANCE);
    /**
     * One of two soft links in this table, the other being WEIGHTING_RULE_ID. It is nullable and
     * also gets the id of TAliveType.ALIVE_MO as its default value.
     */
    public static final LinkField ALIVE_FLAG = FieldFactory.init(builder, "aliveFlag", "ALIVE_FLAG")
        .setNullAllowed(true)
        .setDefaultValue(TAliveType.ALIVE_MO.getId())
        .asSoftLink(TAliveType.INSTANCE);
    public static final DoubleField QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();
    /**
     * The only link field marked setNullAllowed(false); every other link is either marked nullable
     * or left unset. Its camel name revaluationStatusId does not match the column name
     * REV_STATUS_ID.
     */
    public static final LinkField REVALUATION_STATUS_ID =
        FieldFactory.init(builder, "revaluationStatusId", "REV_STATUS_ID")
            .setNullAllowed(false)
            .asLink(TRevaluationStatusType.INSTANCE);
    public static final LinkField HOLD_TYPE_ID =
        FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID").setNullAllowed(true).asLink(THoldingTypeType.INSTANCE);
    /**
     * A soft link like ALIVE_FLAG, but with no null setting and no default value.
     */
    public static final LinkField WEIGHTING_RULE_ID =
        FieldFactory.init(builder, "weightingRuleId", "WEIGHTING_RULE_ID").asSoftLink(TTransactionWeightingRuleType.INSTANCE);
    public static final LinkField CORP_ACTION_ID =
        FieldFactory.init(builder, "corpActionId", "ATCOR_ID").setNullAllowed(true).asLink(ATTRCorpActionType.INSTANCE);
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
    /**
     * Registered under the camel name reportingCurId and nullable, like the ST_ portfolio and fees
     * currency links further down.
     */
    public static final LinkField REPORT_CURRENCY_ID = FieldFactory.init(builder, "reportingCurId", "REPORT_CURRENCY_ID").setNullAllowed(true)
        .asLink(TCurrencyType.INSTANCE);
    public static final DoubleField VALO_LOCAL = FieldFactory.init(builder, "valoLoc", "VALO_LOCAL").asDouble();
    public static final DoubleField VALO_BASE = FieldFactory.init(builder, "valoBase", "VALO_BASE").asDouble();
    public static final DoubleField EXPO_LOCAL = FieldFactory.init(builder, "expLoc", "EXPO_LOCAL").asDouble();
    public static final DoubleField EXPO_BASE = FieldFactory.init(builder, "expBase", "EXPO_BASE").asDouble();
    /**
     * asCreationDate and asModificationDate mark the two audit dates of the row.
     * INSTR_CREATION_DATE is the only other creation date, and it is registered as an instrument
     * column with no model path.
     */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE").asCreationDate();
    public static final DateField REC_MODIF_DATE = FieldFactory.init(builder, "recModifDate", "REC_MODIF_DATE").asModificationDate();
    /**
     * From here the ST_ fields form the stock-side columns, each tagged Tag.STOCK_TRANSACTION in
     * the static block. The exception is ST_NET_VALUE_REPORT_CUR, which is bound untagged in the
     * first group.
     */
    public static final IntegerField ST_ORIGINAL_TRADE_ID =
        FieldFactory.init(builder, "originalTradeId", "ORIGINAL_TRADE_ID").setNullAllowed(true).asInteger();
    public static final LinkField ST_PORTF_CURRENCY_ID =
        FieldFactory.init(builder, "portfCurId", "ST_PORTF_CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    public static final DateField ST_VALUE_DATE = FieldFactory.init(builder, "stValueDate", "ST_VALUE_DATE").asDate();
    public static final DateField ST_STOCK_CONTRIB_DATE =
        FieldFactory.init(builder, "stStockContributDate", "ST_STOCK_CONTRIB_DATE").asDate();
    public static final DoubleField ST_NET_VALUE_SETTLMENT_CUR =
        FieldFactory.init(builder, "stNetSettlmentCur", "ST_NET_VALUE_SETTLMENT_CUR").asDouble();
    public static final DoubleField ST_ACCRUED_INT_AMOUNT =
        FieldFactory.init(builder, "stAccruedIntAmount", "ST_ACCRUED_INT_AMOUNT").asDouble();
    public static final DoubleField ST_ACCRUED_INT_AMOUNT_INSTR_CUR =
        FieldFactory.init(builder, "stAccruedIntAmountInstrCur", "ST_ACCRUED_INT_AMOUNT_INSTR_CUR").asDouble();
    public static final DoubleField ST_ACCRUED_INT_RATE =
        FieldFactory.init(builder, "stAccruedIntRate", "ST_ACCRUED_INT_RATE").asDouble();
    /**
     * Built with asString(1, 1), the only string field given two bounds, both equal to 1.
     */
    public static final StringField ST_SIGN = FieldFactory.init(builder, "stSign", "ST_SIGN").asString(1, 1);
    public static final LinkField ST_SETTLEMENT_MODE_ID =
        FieldFactory.init(builder, "stSettlementModeId", "ST_SETTLEMENT_MODE_ID").setNullAllowed(true)
            .asLink(TSettlementModeType.INSTANCE);
    public static final LinkField ST_ACTOR_ID =
        FieldFactory.init(builder, "stActorId", "ST_ACTOR_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE);
    public static final LinkField ST_CUSTODIAN_ID =
        FieldFactory.init(builder, "stCustodianId", "ST_CUSTODIAN_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final LinkField ST_MARKET_LOCATION_ID =
        FieldFactory.init(builder, "stMarketLocationId", "ST_MARKET_ID").setNullAllowed(true)
            .asLink(TMarketLocationType.INSTANCE);
    public static final LinkField ST_COUNTER_PART_ID =
        FieldFactory.init(builder, "stCounterPartId", "ST_COUNTERPART_T_ID").setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);
    public static final DoubleField ST_COMMISSION =
        FieldFactory.init(builder, "stCommission", "ST_COMMISSION").asDouble();
    public static final DoubleField ST_VAT_MAT =
        FieldFactory.init(builder, "stVatMat", "ST_VAT_AMT").asDouble();
    public static final DoubleField ST_NET_VALUE_REPORT_CUR =
        FieldFactory.init(builder, "stNetReportCur", "ST_NET_VALUE_REPORT_CUR").asDouble();
    public static final DoubleField ST_PREMIUM_PORTF_CUR =
        FieldFactory.init(builder, "stPremiumPortfCur", "ST_PREMIUM_PORTF_CUR").asDouble();
    public static final DoubleField ST_PREMIUM_INSTR_CUR =
        FieldFactory.init(builder, "stPremiumInstrCur", "ST_PREMIUM_INSTR_CUR").asDouble();
    public static final DoubleField ST_UNIT_COST_PORTF_CUR =
        FieldFactory.init(builder, "stUnitCostPortfCur", "ST_UNIT_COST_PORTF_CUR").asDouble();
    public static final DoubleField ST_UNIT_COST_INSTR_CUR =
        FieldFactory.init(builder, "stUnitCostInstrCur", "ST_UNIT_COST_INSTR_CUR").asDouble();
    public static final LinkField ST_FEES_CURRENCY_ID = FieldFactory.init(builder, "stFeesCurId", "ST_FEES_CURRENCY_ID").setNullAllowed(true)
        .asLink(TCurrencyType.INSTANCE);
    public static final DoubleField ST_OTHER_FEES_QTY =
        FieldFactory.init(builder, "stOtherFeesQty", "ST_OTHER_FEES_QTY").asDouble();
    public static final DoubleField ST_FEES_AMOUNT_SETTL_CUR =
        FieldFactory.init(builder, "stFeesAmntStltCur", "ST_FEES_AMOUNT_SETTL_CUR").asDouble();
    public static final LinkField ST_BROKER_ID =
        FieldFactory.init(builder, "stBrokerId", "ST_BROKER_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final DoubleField ST_BROKER_FEE = FieldFactory.init(builder, "stBrokerFee", "ST_BROKER_FEE").asDouble();
    public static final DoubleField ST_BROKER_FEES_RATE =
        FieldFactory.init(builder, "stBrokerFeesRate", "ST_BROKER_FEES_RATE").asDouble();
    public static final DoubleField ST_PRICE = FieldFactory.init(builder, "stPrice", "ST_PRICE").asDouble();
    public static final DoubleField ST_CURRENCY_CROSS =
        FieldFactory.init(builder, "stCrossQuote", "ST_CURRENCY_CROSS").asDouble();
    /**
     * The name passed here, settlementCross, does not follow the constant's wording, and neither
     * do grossIns, grossPtf, pnlInstr and pnlPortf below. Go by the strings, not the constant
     * names.
     */
    public static final DoubleField ST_SETTL_CURRENCY_CROSS =
        FieldFactory.init(builder, "settlementCross", "ST_SETTLEMENT_CROSS").asDouble();
    public static final DoubleField ST_GROSS_VALUE_INSTR_CUR =
        FieldFactory.init(builder, "grossIns", "ST_GROSS_VALUE_INSTR_CUR").asDouble();
    public static final DoubleField ST_GROSS_VALUE_PORTF_CUR =
        FieldFactory.init(builder, "grossPtf", "ST_GROSS_VALUE_PORTF_CUR").asDouble();
    public static final DoubleField ST_GROSS_VALUE_SETTL_CUR =
        FieldFactory.init(builder, "grossStl", "ST_GROSS_VALUE_SETTL_CUR").asDouble();
    public static final DoubleField ST_GLOBAL_FEES = FieldFactory.init(builder, "stTransTradeGlobalFees", "ST_GLOBAL_FEES").asDouble();
    public static final DoubleField ST_PNL_INSTR_CUR = FieldFactory.init(builder, "pnlInstr", "ST_PNL_INSTR_CUR").asDouble();
    public static final DoubleField ST_PNL_PORTF_CUR = FieldFactory.init(builder, "pnlPortf", "ST_PNL_PORTF_CUR").asDouble();
    public static final StringField ST_ORDER_CODE = FieldFactory.init(builder, "stTransOrderCode", "ST_ORDER_CODE").asString();
    /**
     * Has no setNullAllowed call, unlike ST_PORTF_CURRENCY_ID and ST_FEES_CURRENCY_ID, the other
     * currency links in the ST_ group, which are both marked nullable.
     */
    public static final LinkField ST_SETTL_CURRENCY_ID = FieldFactory.init(builder, "stSettlementCurrencyId", "ST_SETTL_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    /**
     * Nullable, with its default set explicitly to null. ALIVE_FLAG is the other field given a
     * default value, and its default is a real id.
     */
    public static final IntegerField ST_TRANSACTION_DERIVATIVE_ID = FieldFactory.init(builder, "stTransactionDerivativeId", "ST_TRANSACTION_DERIVATIVE_ID")
        .setNullAllowed(true)
        .setDefaultValue(null)
        .asInteger();
    // Instrument
    public static final LinkField INSTR_QUOTE_TYPE_ID =
        FieldFactory.init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
    /**
     * The instrument fields are registered in the static block with only the table field, so they
     * have no model path. The exceptions are the three external codes, which get a path through
     * INSTRUMENT_ID. All of them are tagged Tag.TRANSACTION_INSTR.
     */
    public static final LinkField INSTR_CURRENCY_ID =
        FieldFactory.init(builder, "instrCurrencyId", "INSTR_CUR_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField INSTR_TYPE = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
    public static final StringField INSTR_CODE =
        FieldFactory.init(builder, "internalCode", "INSTR_INTERNAL_CODE").asString(20);
    /**
     * Size 80, like the other two external codes and INSTR_NAME. Each external code later gets its
     * own ExternalCodeHeaderStringifier with its index 1, 2 or 3.
     */
    public static final StringField INSTR_EXTERNAL_CODE_1 =
        FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_2 =
        FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_3 =
        FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);
    /**
     * The only field in the instrument group marked not-null.
     */
    public static final StringField INSTR_NAME = FieldFactory.init(builder, "name", "INSTR_NAME").setNullAllowed(false).asString(80);
    public static final DateField INSTR_CREATION_DATE =
        FieldFactory.init(builder, "instrCreationDate", "INSTR_CREATION_DATE").asCreationDate();
    public static final LinkField INSTR_ISSUER_ID =
        FieldFactory.init(builder, "instrIssuerId", "INSTR_ISSUER_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final LinkField INSTR_COUNTRY_ID =
        FieldFactory.init(builder, "instrCountryId", "INSTR_COUNTRY_ID").asLink(TCountryType.INSTANCE);
    public static final LinkField INSTR_MARKET_ID =
        FieldFactory.init(builder, "instrMarketId", "INSTR_MARKET_ID").asLink(TInstrMarketTypeType.INSTANCE);
    public static final LinkField FIXED_INCOME_CATEGORY_ID =
        FieldFactory.init(builder, "fixedIncomeCategoryId", "FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);
    public static final LinkField EMBEDDED_OPTION_ID =
        FieldFactory.init(builder, "embeddedOptionId", "EMBEDDED_OPTION_ID").asLink(TEmbeddedOptionType.INSTANCE);

    // Cash
    public static final StringField LINKED_TRANSATION =
        FieldFactory.init(builder, "linkedTransaction", "LINKED_TRANSACTION").asString(20);
    /**
     * The cash-side fields, from LINKED_TRANSATION down to CASH_REPORT_CURRENCY_CROSS, are bound
     * to TransactionType fields and tagged Tag.CASH_TRANSACTION in the static block. This one is
     * registered under the camel name transBnkAmt.
     */
    public static final StringField CASH_BANK_ACCOUNT =
        FieldFactory.init(builder, "transBnkAmt", "CASH_BANK_ACCOUNT").setNullAllowed(true).asString();
    public static final LinkField CASH_THIRD_PARTY_ID =
        FieldFactory.init(builder, "thirPartyId", "CASH_THIRD_PARTY_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final DoubleField CASH_GROSS_QTY = FieldFactory.init(builder, "grossQty", "CASH_GROSS_QTY").asDouble();
    public static final DoubleField CASH_REPORT_CURRENCY_CROSS =
        FieldFactory.init(builder, "repCross", "CASH_REPORT_CURRENCY_CROSS").asDouble();

    static {
        // Object declaration
        builder.addKey(ID);
        // Java runs static initializers in textual order, so the static block runs only after
        // every field initializer above and every constant it reads is already built. With ID set
        // as the key just above, this call ties the table to TransactionType. Most registerColumn
        // calls below bind to fields of that type.
        TableModels.registerUnderlyingType(INSTANCE, TransactionType.INSTANCE);
        // Is there an extended type on TRANSACTION for this client
        ObjectType extendedType = ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);
        // A null result means there is no extended transaction type, and the joined registration
        // is skipped. Otherwise the extended type is joined to TransactionType on TRANSACTION_ID.
        if (extendedType != null) {
            TableModels.registerUnderlyingJoinedType(INSTANCE, TransactionType.INSTANCE, extendedType, TransactionType.TRANSACTION_ID);
        }

        // Registers a free-field provider factory for this table. For each description handler and
        // table-field map the factory receives, the lambda builds an InstrumentStringifierProvider
        // that pairs the model's INSTRUMENT_ID with this table's INSTR_ID.
        TableModels.registerFreeFieldProvider(
            INSTANCE, new TransactionDistantFieldProviderFactory(
                (descriptionHandler, tableFieldByModelField) -> new InstrumentStringifierProvider(
                    descriptionHandler, tableFieldByModelField,
                    TransactionType.INSTRUMENT_ID, INSTR_ID
                )))
        ;

        // Each call pairs a table field with the TransactionType field it mirrors, and a third
        // argument extends the path to a field on the linked type. No call in this first group
        // adds a tag.
        registerColumn(TRANSACTION_ID, TransactionType.TRANSACTION_ID);
        registerColumn(IS_CASH, TransactionType.IS_CASH);
        registerColumn(CODE, TransactionType.CODE);
        registerColumn(STATUT_ID, TransactionType.STATUT_ID);
        registerColumn(CORP_ACTION_ID, TransactionType.CORP_ACTION_ID);
        registerColumn(TRANSACTION_TYPE_ID, TransactionType.TRANSACTION_TYPE_ID);
        // For a transaction whose type link points to a given TTransactionTypeType row, this
        // column reads EXT_CODE from that row, not from a column of the transaction itself.
        registerColumn(TRANSACTION_TYPE_CODE, TransactionType.TRANSACTION_TYPE_ID, TTransactionTypeType.EXT_CODE);
        registerColumn(CATEGORY_TYPE_ID, TransactionType.CATEGORY_TYPE_ID);
        registerColumn(PORTFOLIO_ID, TransactionType.PORTFOLIO_ID);
        registerColumn(INSTR_ID, TransactionType.INSTRUMENT_ID);
        registerColumn(CASH_INSTRUMENT_ID, TransactionType.CASH_INSTRUMENT_ID);
        registerColumn(TRANS_DATE, TransactionType.DATE);
        registerColumn(TRANS_SETTLEMENT_DATE, TransactionType.SETTLEMENT_DATE);
        registerColumn(CANCELLING_CODE, TransactionType.CANCELLING_CODE);
        registerColumn(ORIGINAL_BOOKING_DATE, TransactionType.ORIGINAL_BOOKING_DATE);
        registerColumn(CURRENCY_ID, TransactionType.CURRENCY_ID);
        registerColumn(ALIVE_FLAG, TransactionType.ALIVE_FLAG);
        registerColumn(QUANTITY, TransactionType.QUANTITY);
        registerColumn(REVALUATION_STATUS_ID, TransactionType.REVALUATION_STATUS_ID);
        registerColumn(HOLD_TYPE_ID, TransactionType.HOLD_TYPE_ID);
        registerColumn(WEIGHTING_RULE_ID, TransactionType.WEIGHTING_RULE_ID);
        registerColumn(FREE_CARAC_1, TransactionType.FREE_CARAC_1);
        registerColumn(FREE_CARAC_2, TransactionType.FREE_CARAC_2);
        registerColumn(FREE_CARAC_3, TransactionType.FREE_CARAC_3);
        registerColumn(FREE_CARAC_4, TransactionType.FREE_CARAC_4);
        registerColumn(FREE_VALUE_1, TransactionType.FREE_VALUE_1);
        registerColumn(FREE_VALUE_2, TransactionType.FREE_VALUE_2);
        registerColumn(FREE_VALUE_3, TransactionType.FREE_VALUE_3);
        registerColumn(FREE_DATE_1, TransactionType.FREE_DATE_1);
        registerColumn(FREE_DATE_2, TransactionType.FREE_DATE_2);
        registerColumn(FREE_DATE_3, TransactionType.FREE_DATE_3);
        registerColumn(REPORT_CURRENCY_ID, TransactionType.REPORT_CURRENCY_ID);
        registerColumn(VALO_LOCAL, TransactionType.VALO_LOCAL);
        registerColumn(VALO_BASE, TransactionType.VALO_BASE);
        registerColumn(EXPO_LOCAL, TransactionType.EXPO_LOCAL);
        registerColumn(EXPO_BASE, TransactionType.EXPO_BASE);
        // Despite its ST_ prefix, this column is bound here, without a tag, to
        // NET_VALUE_REPORT_CUR, and not in the stock group below.
        registerColumn(ST_NET_VALUE_REPORT_CUR, TransactionType.NET_VALUE_REPORT_CUR);
        registerColumn(CREATION_DATE, TransactionType.CREATION_DATE);
        registerColumn(REC_MODIF_DATE, TransactionType.REC_MODIF_DATE);

        // Properties from ST_TRANSACTION table
        registerColumn(ST_PORTF_CURRENCY_ID, TransactionType.ST_PORTF_CURRENCY_ID).addTag(Tag.STOCK_TRANSACTION);
        // registerColumn returns a registration object, so addTag can be chained on it. Every call
        // in this group adds Tag.STOCK_TRANSACTION.
        registerColumn(ST_ORIGINAL_TRADE_ID, TransactionType.ST_ORIGINAL_TRADE_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_VALUE_DATE, TransactionType.ST_VALUE_DATE).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_STOCK_CONTRIB_DATE, TransactionType.ST_STOCK_CONTRIB_DATE).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_NET_VALUE_SETTLMENT_CUR, TransactionType.ST_NET_VALUE_SETTLT_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_ACCRUED_INT_AMOUNT, TransactionType.ST_ACCRUED_INT_AMOUNT).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_ACCRUED_INT_AMOUNT_INSTR_CUR, TransactionType.ST_ACCRUED_INT_AMOUNT_INSTR_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_ACCRUED_INT_RATE, TransactionType.ST_ACCRUED_INT_RATE).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_SIGN, TransactionType.ST_SIGN).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_SETTLEMENT_MODE_ID, TransactionType.ST_SETTLEMENT_MODE_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_ACTOR_ID, TransactionType.ST_ACTOR_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_CUSTODIAN_ID, TransactionType.ST_CUSTODIAN_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_MARKET_LOCATION_ID, TransactionType.ST_MARKET_LOCATION_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_COUNTER_PART_ID, TransactionType.ST_COUNTER_PART_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_COMMISSION, TransactionType.ST_COMMISSION).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_VAT_MAT, TransactionType.ST_VAT_MAT).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_PREMIUM_PORTF_CUR, TransactionType.ST_PREMIUM_PORTF_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_PREMIUM_INSTR_CUR, TransactionType.ST_PREMIUM_INSTR_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_UNIT_COST_PORTF_CUR, TransactionType.ST_UNIT_COST_PORTF_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_UNIT_COST_INSTR_CUR, TransactionType.ST_UNIT_COST_INSTR_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_FEES_CURRENCY_ID, TransactionType.ST_FEES_CURRENCY_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_OTHER_FEES_QTY, TransactionType.ST_OTHER_FEES_QTY).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_FEES_AMOUNT_SETTL_CUR, TransactionType.ST_FEES_AMOUNT_SETTL_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_BROKER_ID, TransactionType.ST_BROKER_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_BROKER_FEE, TransactionType.ST_BROKER_FEE).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_BROKER_FEES_RATE, TransactionType.ST_BROKER_FEES_RATE).addTag(Tag.STOCK_TRANSACTION);
        // Bound to TransactionType.PRICE, the only target in this group without the ST_ prefix on
        // the model side, yet still tagged as stock.
        registerColumn(ST_PRICE, TransactionType.PRICE).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_CURRENCY_CROSS, TransactionType.ST_CURRENCY_CROSS).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_SETTL_CURRENCY_CROSS, TransactionType.ST_SETTL_CURRENCY_CROSS).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_GROSS_VALUE_INSTR_CUR, TransactionType.ST_GROSS_VALUE_INSTR_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_GROSS_VALUE_PORTF_CUR, TransactionType.ST_GROSS_VALUE_PORTF_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_GROSS_VALUE_SETTL_CUR, TransactionType.ST_GROSS_VALUE_SETTL_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_GLOBAL_FEES, TransactionType.ST_GLOBAL_FEES).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_PNL_INSTR_CUR, TransactionType.ST_PNL_INSTR_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_PNL_PORTF_CUR, TransactionType.ST_PNL_PORTF_CUR).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_ORDER_CODE, TransactionType.ST_ORDER_CODE).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_SETTL_CURRENCY_ID, TransactionType.ST_SETTL_CURRENCY_ID).addTag(Tag.STOCK_TRANSACTION);
        registerColumn(ST_TRANSACTION_DERIVATIVE_ID, TransactionType.ST_TRANSACTION_DERIVATIVE_ID).addTag(Tag.STOCK_TRANSACTION);

        // Properties from INSTRUMENT table
        registerColumn(INSTR_CURRENCY_ID).addTag(Tag.TRANSACTION_INSTR);
        // Single-argument registrations give these instrument columns no model path; they are only
        // tagged. The builder's typogen columns join the same tag at the end of the block.
        registerColumn(INSTR_TYPE).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_CODE).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_NAME).addTag(Tag.TRANSACTION_INSTR);
        // The external codes are read through INSTRUMENT_ID and then EXTERNAL_CODE_n on
        // ATTRInstrRefType. Each one gets a header stringifier built from its own field and its
        // index, here 1.
        registerColumn(INSTR_EXTERNAL_CODE_1, TransactionType.INSTRUMENT_ID, ATTRInstrRefType.EXTERNAL_CODE_1)
            .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1))
            .addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_EXTERNAL_CODE_2, TransactionType.INSTRUMENT_ID, ATTRInstrRefType.EXTERNAL_CODE_2)
            .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2))
            .addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_EXTERNAL_CODE_3, TransactionType.INSTRUMENT_ID, ATTRInstrRefType.EXTERNAL_CODE_3)
            .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3))
            .addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_CREATION_DATE).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_ISSUER_ID).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_COUNTRY_ID).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(INSTR_MARKET_ID).addTag(Tag.TRANSACTION_INSTR);

        // Properties from CASH_TRANSACTION table
        registerColumn(LINKED_TRANSATION, TransactionType.LINKED_TRANSACTION).addTag(Tag.CASH_TRANSACTION);
        registerColumn(CASH_BANK_ACCOUNT, TransactionType.CASH_BANK_ACCOUNT).addTag(Tag.CASH_TRANSACTION);
        registerColumn(CASH_THIRD_PARTY_ID, TransactionType.CASH_THIRD_PARTY_ID).addTag(Tag.CASH_TRANSACTION);
        registerColumn(CASH_GROSS_QTY, TransactionType.CASH_GROSS_QTY).addTag(Tag.CASH_TRANSACTION);
        registerColumn(CASH_REPORT_CURRENCY_CROSS, TransactionType.CASH_REPORT_CURRENCY_CROSS).addTag(Tag.CASH_TRANSACTION);
        // These three instrument columns are registered after the cash group but carry
        // Tag.TRANSACTION_INSTR, the same tag as the other instrument columns.
        registerColumn(INSTR_QUOTE_TYPE_ID).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(FIXED_INCOME_CATEGORY_ID).addTag(Tag.TRANSACTION_INSTR);
        registerColumn(EMBEDDED_OPTION_ID).addTag(Tag.TRANSACTION_INSTR);

        // Runs after every instrument column is tagged, so the typogen columns prepared by
        // initInstrumentTypogen join the same Tag.TRANSACTION_INSTR group. getTypogenField later
        // reads them from this same builder.
        builder.registerTypogensColums(Tag.TRANSACTION_INSTR);

        // The callback is stored on the builder, not run here. It repeats the extended-type
        // lookup, adds that type's columns when one exists, and registers the initial instances
        // last, so those instances are registered after any extended columns.
        builder.postInit(() -> {
            ObjectType extendedType1 = ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);
            // A null result means there is no extended type, so only the instance registration
            // runs.
            if (extendedType1 != null) {
                // Passes the builder itself, so the extended columns are added to this same table
                // definition.
                TableModels.registerExtendedColumnsInTableType(extendedType1, builder);
            }

            CashStockTransactionTableInstances.registerAllInitialInstances();
        });
    }

    /**
     * Returns the builder's typogen field for the given typogen type. Calling this static method
     * first initializes the class, so the static block, including registerTypogensColums, has
     * already run before the builder is asked.
     */
    public static IntegerField getTypogenField(MoTTypoType moTTypogenTypeType) {
        return builder.getTypogenField(moTTypogenTypeType);
    }
}
