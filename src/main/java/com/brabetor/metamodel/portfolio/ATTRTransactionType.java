/*
 * Defines the metamodel for the ATTR_TRANSACTION table. Each static field registers one column on
 * the shared builder, giving a field name and a column name, then a type: integer, double, date,
 * string, or a link to another type. Java runs static initializers in textual order, so the static
 * block runs after every field exists; it adds the key, the indexes, the extra metadata and the
 * stringifiers. It ends by building one placeholder MoTransac, whose constructor adds itself to
 * the builder.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TSettlementModeType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Date;

public class ATTRTransactionType {

    /**
     * Shared by every FieldFactory.init call below; being private, only this class can add fields,
     * keys, indexes or objects to the type.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "ATTRTransaction").setTableName("ATTR_TRANSACTION").asDocumentable(DocCategory.PORTFOLIO);
    /**
     * Taken from the builder before any field is declared, so it is already non-null when
     * ORIGINAL_TRADE_ID and TRANSACTION_DERIVATIVE_ID link to it and when MoTransac calls
     * super(INSTANCE).
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared not nullable and made the type's key by builder.addKey(ID) in the static block; the
     * placeholder transaction uses -1.
     */
    public static final IntegerField ID = FieldFactory
            .init(builder, "id", "ATTRD_ID").setNullAllowed(false)
            .asInteger();

    /**
     * Portfolio and instrument links do not call setNullAllowed, so they keep the factory default,
     * unlike most links below that set it explicitly; PORTFOLIO_ID is the leading column of
     * TRANSACTION_IDX1.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder,
            "portfolioId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder,
            "instrumentId", "ATINS_ID").asLink(InstrumentType.INSTANCE);
    /**
     * Uses asSoftLink rather than asLink, as do ORIGINAL_TRADE_ID, ALIVE_FLAG, WEIGHTING_RULE_ID
     * and TRANSACTION_DERIVATIVE_ID.
     */
    public static final LinkField CASH_INSTRUMENT_ID =
            FieldFactory.init(
                    builder, "cashInstrumentId", "CASH_INSTRUMENT_ID")
                    .setNullAllowed(true).asSoftLink(InstrumentType.INSTANCE);

    /**
     * Second column of TRANSACTION_IDX1; the placeholder transaction stores the same Date in both
     * DATE and SETTLEMENT_DATE.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date",
            "ATTRD_DATE").asDate();
    public static final DateField SETTLEMENT_DATE = FieldFactory.init(builder,
            "stltDate", "ATTRD_STLT_DATE").asDate();
    public static final DateField VALUE_DATE = FieldFactory.init(builder,
            "valueDate", "ATTRD_VALUE_DATE").asDate();
    public static final DateField STOCK_CONTRIB_DATE = FieldFactory.init(
            builder, "stockContributDate", "ATTRD_STOCK_CONTRIBUT_DATE")
            .asDate();

    /**
     * The double amounts from here on never call setNullAllowed, so their null handling is
     * whatever the factory applies by default.
     */
    public static final DoubleField QUANTITY = FieldFactory.init(builder,
            "quantity", "ATTRD_QUANTITY").asDouble();
    public static final DoubleField NET_VALUE_PORTF_CUR = FieldFactory.init(
            builder, "netPortfCur", "ATTRD_NET_PORTF_CUR").asDouble();
    public static final DoubleField NET_VALUE_INSTR_CUR = FieldFactory.init(
            builder, "netInstrCur", "ATTRD_NET_IN_INSTR_CUR").asDouble();
    public static final DoubleField NET_VALUE_SETTL_CUR = FieldFactory.init(
            builder, "netStltCur", "ATTRD_NET_STLT_CUR").asDouble();
    public static final DoubleField EXPO_VALUE_PORTF_CUR = FieldFactory.init(
            builder, "expPortfCur", "ATTRD_EXP_PORTF_CUR").asDouble();
    public static final DoubleField EXPO_VALUE_INSTR_CUR = FieldFactory.init(
            builder, "expInstrCur", "ATTRD_EXP_INSTR_CUR").asDouble();
    public static final DoubleField ACCRUED_INT_AMOUNT = FieldFactory.init(
            builder, "accruedIntAmount", "ATTRD_ACCRUED_INT_AMOUNT").asDouble();
    /**
     * Unlike its neighbours, this column name has no ATTRD_ prefix, so a search by prefix misses
     * it.
     */
    public static final DoubleField ACCRUED_INT_AMOUNT_INSTR_CUR = FieldFactory
            .init(builder, "accruedIntAmountInstrCur",
                    "ACCRUED_INT_AMOUNT_INSTR_CUR").asDouble();
    public static final DoubleField GROSS_VALUE_PORTF_CUR = FieldFactory.init(
            builder, "grossPortfCur", "ATTRD_GROSS_PORTF_CUR").asDouble();
    public static final DoubleField GROSS_VALUE_INSTR_CUR = FieldFactory.init(
            builder, "grossInstrCur", "ATTRD_GROSS_INSTR_CUR").asDouble();
    public static final DoubleField GROSS_VALUE_SETTL_CUR = FieldFactory.init(
            builder, "grossStltCur", "ATTRD_GROSS_STLT_CUR").asDouble();
    public static final DoubleField CURRENCY_CROSS = FieldFactory.init(builder,
            "crossCurrency", "ATTRD_CROSS_CURRENCY").asDouble();
    public static final DoubleField SETTL_CURRENCY_CROSS = FieldFactory.init(
            builder, "stltCrossCur", "ATTRD_STLT_CROSS_CUR").asDouble();

    /**
     * Each of the five currency links (this one, PORTF_CURRENCY_ID, SETTL_CURRENCY_ID,
     * REPORT_CURRENCY_ID, FEES_CURRENCY_ID) gets its own MoLinkStringifier wrapping a
     * CurrencyIsoCodeStringifier in the static block; a new currency link needs the same
     * registration to be rendered the same way.
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder,
            "currencyId", "CURRENCY_ID")
            .setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    public static final LinkField PORTF_CURRENCY_ID = FieldFactory.init(
            builder, "portfCurId", "PORTF_CUR_ID").setNullAllowed(true)
            .asLink(TCurrencyType.INSTANCE);
    public static final LinkField SETTL_CURRENCY_ID = FieldFactory.init(
            builder, "settlCurId", "SETTL_CUR_ID").setNullAllowed(true)
            .asLink(TCurrencyType.INSTANCE);

    /**
     * Last column of TRANSACTION_IDX1; the placeholder transaction sets it to
     * TTransactionTypeType.MO_UNDEFINED.
     */
    public static final LinkField TRANSACTION_TYPE_ID = FieldFactory.init(
            builder, "transactionTypeId", "TRANSACTION_TYPE_ID").setNullAllowed(true)
            .asLink(TTransactionTypeType.INSTANCE);

    public static final DoubleField PRICE = FieldFactory.init(builder, "price",
            "ATTRD_PRICE").asDouble();
    public static final DoubleField ACCRUED_INT_RATE = FieldFactory.init(
            builder, "accruedIntRate", "ATTRD_ACCRUED_INT_RATE").asDouble();

    /**
     * The only string field given two length arguments, both 1, while the other strings pass a
     * single length.
     */
    public static final StringField SIGN = FieldFactory.init(builder, "sign",
            "ATTRD_SIGN").asString(1, 1);
    /**
     * Backed by its own single-column index IDX_ATTR_TRAN_CODE.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code",
            "ATTRD_CODE").asString(40);

    /**
     * Nullable here, but the placeholder transaction always sets it to TAttrStatutType.ENABLED.
     */
    public static final LinkField STATUT_ID = FieldFactory.init(builder,
            "statutId", "AT_STATUT_ID")
            .setNullAllowed(true).asLink(TAttrStatutType.INSTANCE);

    /**
     * One of the few fields declared not nullable, alongside ID.
     */
    public static final LinkField REVALUATION_STATUS_ID = FieldFactory.init(
            builder, "revaluationStatusId", "REV_STATUS_ID").setNullAllowed(false)
            .asLink(TRevaluationStatusType.INSTANCE);

    // trade id
    public static final LinkField ORIGINAL_TRADE_ID = FieldFactory.init(
            builder, "originalTradeId", "ORIGINAL_TRADE_ID").setNullAllowed(true).asSoftLink
            (INSTANCE);

    // bookingDate
    public static final DateField ORIGINAL_BOOKING_DATE = FieldFactory.init(
            builder, "originalBookingDate", "ORIGINAL_BOOKING_DATE").asDate();

    /**
     * Defaults to the ALIVE_MO id and is the third column of TRANSACTION_IDX1, so alive-state
     * filters can use that index after portfolio and date.
     */
    public static final LinkField ALIVE_FLAG = FieldFactory.init(builder,
            "aliveFlag", "ATTRD_ALIVE_FLAG")
            .setNullAllowed(true).setDefaultValue(TAliveType.ALIVE_MO.getId())
            .asSoftLink(TAliveType.INSTANCE);

    /**
     * Cancelling and order codes share the 40-character limit of CODE but have no index.
     */
    public static final StringField CANCELLING_CODE = FieldFactory.init(builder,
            "cancellingCode", "ATTRD_CANCELLING_CODE").asString(40);
    public static final StringField ORDER_CODE = FieldFactory.init(builder,
            "orderCode", "ATTRD_ORDER_CODE").asString(40);

    /**
     * The placeholder transaction fills it with THoldingTypeType.DEFAULT_TYPE_ID.
     */
    public static final LinkField HOLD_TYPE_ID = FieldFactory.init(builder,
            "holdTypeId", "HOLD_TYPE_ID")
            .setNullAllowed(true).asLink(THoldingTypeType.INSTANCE);
    public static final LinkField SETTLEMENT_MODE_ID = FieldFactory.init(
            builder, "settlementModeId", "SETTLEMENT_MODE_ID").setNullAllowed(true)
            .asLink(TSettlementModeType.INSTANCE);
    public static final LinkField ACTOR_ID = FieldFactory.init(builder,
            "actorId", "ACTOR_ID")
            .setNullAllowed(true).asLink(ActorsType.INSTANCE);
    /**
     * Custodian, counterparty and broker all link to ThirdPartyType, each through a separate
     * column.
     */
    public static final LinkField CUSTODIAN_ID =
            FieldFactory.init(builder, "custodianId", "CUSTODIAN_T_ID")
                    .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final LinkField REPORT_CURRENCY_ID = FieldFactory.init(
            builder, "reportingCurId", "REPORTING_CUR_ID").setNullAllowed(true)
            .asLink(TCurrencyType.INSTANCE);
    public static final LinkField MARKET_LOCATION_ID =
            FieldFactory.init(builder, "marketLocationId", "MARKET_ID")
                    .setNullAllowed(true).asLink(TMarketLocationType.INSTANCE);
    public static final LinkField COUNTER_PART_ID =
            FieldFactory.init(builder, "counterPartId", "COUNTERPART_T_ID")
                    .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
    public static final LinkField CORP_ACTION_ID = FieldFactory.init(builder,
            "corpActionId", "ATCOR_ID").setNullAllowed(true)
            .asLink(ATTRCorpActionType.INSTANCE);

    public static final DoubleField COMMISSION = FieldFactory.init(builder,
            "commission", "ATTRD_COMMISSION").asDouble();
    /**
     * The field name reads vatMat while the column is ATTRD_VAT_AMT; code reaches it by the
     * constant VAT_MAT.
     */
    public static final DoubleField VAT_MAT = FieldFactory.init(builder,
            "vatMat", "ATTRD_VAT_AMT").asDouble();
    public static final DoubleField NET_VALUE_REPORT_CUR = FieldFactory.init(
            builder, "netReportCur", "ATTRD_NET_IN_REPORT_CUR").asDouble();

    public static final DoubleField PREMIUM_PORTF_CUR = FieldFactory.init(
            builder, "premiumPortfCur", "ATTRD_PREMIUM_PORTF_CUR").asDouble();
    public static final DoubleField PREMIUM_INSTR_CUR = FieldFactory.init(
            builder, "premiumInstrCur", "ATTRD_PREMIUM_INSTR_CUR").asDouble();
    public static final DoubleField UNIT_COST_PORTF_CUR = FieldFactory.init(
            builder, "unitCostPortfCur", "ATTRD_UNIT_COST_PORTF_CUR").asDouble();
    public static final DoubleField UNIT_COST_INSTR_CUR = FieldFactory.init(
            builder, "unitCostInstrCur", "ATTRD_UNIT_COST_INSTR_CUR").asDouble();
    public static final DoubleField PNL_PORTF_CUR = FieldFactory.init(builder,
            "profitLossPortfCur", "ATTRD_PROFIT_LOSS_PORTF_CUR").asDouble();
    public static final DoubleField PNL_INSTR_CUR = FieldFactory.init(builder,
            "profitLossInstrCur", "ATTRD_PROFIT_LOSS_INSTR_CUR").asDouble();
    public static final LinkField FEES_CURRENCY_ID =
            FieldFactory.init(builder, "feesCurId", "FEES_CUR_ID")
                    .setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    public static final DoubleField GLOBAL_FEES = FieldFactory.init(builder,
            "globalFees", "ATTRD_GLOBAL_FEES").asDouble();
    public static final DoubleField OTHER_FEES_QTY = FieldFactory.init(builder,
            "otherFeesQty", "ATTRD_OTHER_FEES_QTY").asDouble();
    public static final DoubleField FEES_AMOUNT_SETTL_CUR = FieldFactory.init(
            builder, "feesAmntStltCur", "ATTRD_FEES_AMNT_STLT_CUR").asDouble();
    public static final LinkField BROKER_ID = FieldFactory.init(builder,
            "brokerId", "BROKER_T_ID").setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);
    public static final DoubleField BROKER_FEE = FieldFactory.init(builder,
            "brokerFee", "ATTRD_BROKER_FEE").asDouble();
    public static final DoubleField BROKER_FEES_RATE = FieldFactory.init(
            builder, "brokerFeesRate", "ATTRD_BROKER_FEES_RATE").asDouble();

    /**
     * Four 160-character strings, three doubles and three dates with generic names and no fixed
     * meaning in this type.
     */
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder,
            "freeCarac1", "FREE_CARAC_1").asString(160);
    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder,
            "freeCarac2", "FREE_CARAC_2").asString(160);
    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder,
            "freeCarac3", "FREE_CARAC_3").asString(160);
    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder,
            "freeCarac4", "FREE_CARAC_4").asString(160);

    public static final DoubleField FREE_VALUE_1 = FieldFactory.init(builder,
            "freeValue1", "FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = FieldFactory.init(builder,
            "freeValue2", "FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = FieldFactory.init(builder,
            "freeValue3", "FREE_VALUE_3").asDouble();

    public static final DateField FREE_DATE_1 = FieldFactory.init(builder,
            "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = FieldFactory.init(builder,
            "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = FieldFactory.init(builder,
            "freeDate3", "FREE_DATE_3").asDate();

    /**
     * Sets the default to null explicitly and allows null, so an unset rule stays empty.
     */
    public static final LinkField WEIGHTING_RULE_ID = FieldFactory.init(
            builder, "weightingRuleId", "WEIGHTING_RULE_ID").setDefaultValue(null)
            .setNullAllowed(true).asSoftLink(TTransactionWeightingRuleType.INSTANCE);

    /**
     * Registered in the static block as the object type's creation-user field under
     * TechUserType.CREATION_USER_FIELD_KEY.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder,
            "userId", "TECH_GUID").asLink(TechUserType.INSTANCE);
    /**
     * Built with asCreationDate and asModificationDate instead of asDate, marking these two
     * columns as record-creation and record-modification stamps.
     */
    public static final DateField CREATION_DATE = FieldFactory.init(
            builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField REC_MODIF_DATE = FieldFactory.init(
            builder, "recModifDate", "REC_MODIF_DATE").asModificationDate();

    /**
     * Soft link from a transaction to another row of this same type, as ORIGINAL_TRADE_ID is.
     */
    public static final LinkField TRANSACTION_DERIVATIVE_ID = FieldFactory.init(
            builder, "transactionDerivativeId", "TRANSACTION_DERIVATIVE_ID")
            .setNullAllowed(true).setDefaultValue(null).asSoftLink(INSTANCE);

    static {

        builder.addKey(ID);

        // The primary-key index can only be derived once addKey(ID) has run, so these two calls
        // keep this order.
        builder.createIndexFromPk();

        builder.createIndex("IDX_ATTR_TRAN_CODE").add(CODE);

        // Column order matters: queries filtering on portfolio, or portfolio and date, can use the
        // leading part of this index, while a filter on transaction type alone cannot.
        builder.createIndex("TRANSACTION_IDX1").add(PORTFOLIO_ID).add(DATE).add(ALIVE_FLAG).add(TRANSACTION_TYPE_ID);

        // Attaches USER_ID and a default audit info object to INSTANCE, looked up later under
        // these keys.
        INSTANCE.registerAdditionalData(
                TechUserType.CREATION_USER_FIELD_KEY, USER_ID);

        INSTANCE.registerAdditionalData(AuditInfo.ID,
                new AuditType.DefaultAuditInfo());

        // The whole-object stringifier is built with ID as its only field argument.
        TypeStringifiers.registerStringifier(INSTANCE,
                new MoStringifierWithoutNamingField(ID));
        // Wraps the link so that, through CurrencyIsoCodeStringifier, a currency id renders via
        // the linked currency's ISO code; the next four lines repeat this for the other currency
        // links.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(PORTF_CURRENCY_ID, new MoLinkStringifier(PORTF_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(SETTL_CURRENCY_ID, new MoLinkStringifier(SETTL_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(REPORT_CURRENCY_ID, new MoLinkStringifier(REPORT_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        FieldStringifiers.registerStringifier(FEES_CURRENCY_ID, new MoLinkStringifier(FEES_CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Built only for its side effect: the constructor adds the object to the builder, so no
        // reference is kept. It holds id -1, the all-portfolios and all-instruments ids, the epoch
        // Date(0), the undefined transaction type and the undefined currency.
        new MoTransac(-1, PortfolioType.ALL_PORTFOLIOS_ID,
                InstrumentType.ALL_INSTRUMENTS_ID, new Date(0),
                TTransactionTypeType.MO_UNDEFINED.getId(),
                TCurrencyType.UNDEFINED_CURRENCY);

    }

    /**
     * Static transaction that adds itself to the type's builder on creation.
     */
    /* default */static class MoTransac extends WritableManagedObject {
        /* default */MoTransac(int id, Integer ptfId, Integer instrId,
                                Date date, Integer transactionTypeId, Integer currencyId) {
            // Binds the object to this type; relies on INSTANCE having been assigned earlier in
            // static initialization.
            super(INSTANCE);
            this.set(ID, id);
            this.set(PORTFOLIO_ID, ptfId);
            this.set(INSTRUMENT_ID, instrId);
            this.set(DATE, date);
            // Settlement date is given the same Date as the trade date, since the constructor
            // takes only one.
            this.set(SETTLEMENT_DATE, date);
            this.set(TRANSACTION_TYPE_ID, transactionTypeId);
            this.set(CURRENCY_ID, currencyId);
            this.set(STATUT_ID, TAttrStatutType.ENABLED);
            // Set explicitly even though ALIVE_FLAG already defaults to the same id.
            this.set(ALIVE_FLAG, TAliveType.ALIVE_MO.getId());
            this.set(HOLD_TYPE_ID, THoldingTypeType.DEFAULT_TYPE_ID);
            // Runs after every set call, so the builder receives the object with all these values
            // already in place.
            builder.add(this);
        }
    }
}
