/*
 * Declares the metamodel object type for key-rate attribution audit rows by chaining each field's
 * name, label, nullability and number format onto one static builder. Class initialisation runs
 * the field initialisers top to bottom and then the static block, which registers a currency
 * stringifier and attaches a Result adapter to INSTANCE. Code holding only INSTANCE can fetch that
 * adapter through the AuditAttrResult.ID key and reach the fields through its accessors.
 */
package com.brabetor.metamodel.results.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import static com.brabetor.core.metamodel.builders.DoubleFormat.BP;
import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.DoubleFormat.SIMPLE;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.FieldStringifiers.registerStringifier;

/**
 * Audit result type for key-rate attribution, with the setNotInDatabase flag. Each field's first
 * string is its name, the second its column label.
 */
public class AttxKeyRatesAuditType {

    /**
     * Every field below is initialised against this builder in declaration order, so it must stay
     * first, and INSTANCE must come after it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesAuditType")
            .setNotInDatabase();
    /**
     * The static block later attaches the Result adapter to this same object, so it is the handle
     * through which the audit field mapping is looked up.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * The only field besides the flags and data-provider links that rejects null.
     */
    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * A plain integer rather than a link, and nullable unlike ID; Result returns it as the
     * instrument id.
     */
    public static final IntegerField ATINS_ID = init(builder, "instrId", "ATINS_ID").asInteger();
    /**
     * Links into the currency typology; the static block gives this link an ISO-code rendering.
     */
    public static final LinkField ATINS_CURRENCY_ID = init(builder, "instrCurrencyId", "ATINS_CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);
    /**
     * Links to the same currency type as the instrument currency and is returned by
     * getPortfCurrencyField.
     */
    public static final LinkField PTF_CURRENCY_ID = init(builder, "ptfCurrencyId", "PTF_CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);
    /**
     * Cross-currency rates use SIMPLE format, while the return, spread and duration figures use BP
     * or PERCENT.
     */
    public static final DoubleField BEGIN_CROSS_CURRENCY =
            init(builder, "beginCrossCurrency", "BEGIN_CROSS_CURRENCY").asDouble(SIMPLE);
    /**
     * Paired with BEGIN_CROSS_CURRENCY; both are exposed through Result.
     */
    public static final DoubleField END_CROSS_CURRENCY =
            init(builder, "endCrossCurrency", "END_CROSS_CURRENCY").asDouble(SIMPLE);

    /**
     * The constant is INSTRUMENT but the field name is "name" and the label NAME; Result returns
     * it as the instrument name.
     */
    public static final StringField INSTRUMENT = init(builder, "name", "NAME").asString();
    /**
     * Nullable, unlike the three flags declared further down that reject null and default to
     * FALSE.
     */
    public static final BooleanField IS_PROXY = init(builder, "isProxy", "IS_PROXY").asBoolean();
    /**
     * Returned by Result alongside IS_PROXY.
     */
    public static final StringField PROXY_NAME = init(builder, "proxyName", "PROXY_NAME").asString();
    /**
     * Result returns this and END_DATE as the period bounds of a row.
     */
    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
    /**
     * Exposed through Result, as is CALL_DATE.
     */
    public static final DateField MATURITY_DATE = init(builder, "maturityDate", "MATURITY_DATE").asDate();
    public static final DateField CALL_DATE = init(builder, "callDate", "CALL_DATE").asDate();
    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();
    /**
     * The three curves are kept as name strings, not links, and Result has no accessor for any of
     * them.
     */
    public static final StringField PAR_RATE_CURVE = init(builder, "parRateCurveName", "PAR_RATE_CURVE").asString();
    public static final StringField SWAP_RATE_CURVE = init(builder, "swapRateCurveName", "SWAP_RATE_CURVE").asString();
    public static final StringField CREDIT_CURVE = init(builder, "creditCurveName", "CREDIT_CURVE").asString();
    /**
     * Accrual through currency return are all formatted in BP.
     */
    public static final DoubleField ACCRUAL = init(builder, "accrual", "ACCRUAL").asDouble(BP);
    public static final DoubleField TERM_STRUCTURE = init(builder, "termStructure", "TERM_STRUCTURE").asDouble(BP);
    public static final DoubleField GOV_SPREAD = init(builder, "govSpread", "GOV_SPREAD").asDouble(BP);
    public static final DoubleField CORP_SPREAD = init(builder, "corpSpread", "CORP_SPREAD").asDouble(BP);
    public static final DoubleField CURRENCY_RETURN = init(builder, "currencyReturn", "CURRENCY_RETURN").asDouble(BP);
    /**
     * The shift figures and the portfolio buy-and-hold return are formatted as PERCENT.
     */
    public static final DoubleField SHIFT = init(builder, "shift", "SHIFT").asDouble(PERCENT);
    /**
     * Returned by getPtfBuyAndHoldReturnField; note it is PERCENT while the benchmark total
     * currency return below is BP.
     */
    public static final DoubleField PTF_BH_RETURN = init(builder, "ptfBHReturn", "PTF_BH_RETURN").asDouble(PERCENT);
    public static final DoubleField AVERAGE_SHIFT = init(builder, "averageShift", "AVERAGE_SHIFT").asDouble(PERCENT);
    /**
     * Returned by getBmkTotalCcyReturnField, formatted in BP.
     */
    public static final DoubleField BMK_TOTAL_CCY_RETURN =
            init(builder, "bmkTotalCcyReturn", "BMK_TOTAL_CCY_RETURN").asDouble(BP);
    /**
     * The constant name differs from its field name and column label, currencyPerfDelta and
     * CURRENCY_PERF_DELTA; the audit contract exposes it as getExcessCurrencyReturnField.
     */
    public static final DoubleField EXCESS_CURRENCY_RETURN =
            init(builder, "currencyPerfDelta", "CURRENCY_PERF_DELTA").asDouble(BP);
    public static final DoubleField TOTAL_DURATION = init(builder, "totalDuration", "TOTAL_DURATION").asDouble(BP);

    /**
     * The instrument and portfolio risk-free rates are both SIMPLE and nullable, and both have
     * accessors in Result.
     */
    public static final DoubleField INSTR_RISK_FREE_RATE =
            init(builder, "instrRiskFreeRate", "INSTR_RISK_FREE_RATE").asDouble(SIMPLE);
    public static final DoubleField PORTF_RISK_FREE_RATE =
            init(builder, "portfRiskFreeRate", "PORTF_RISK_FREE_RATE").asDouble(SIMPLE);
    /**
     * Formatted in BP and not exposed through Result.
     */
    public static final DoubleField SECTOR_SPREAD = init(builder, "sectorSpread", "SECTOR_SPREAD").asDouble(BP);

    /**
     * Non-null with default FALSE, so code reading this flag never sees null; IS_BUY_AND_HOLD_MODE
     * and IS_REFERENCE_PRICE follow the same rule.
     */
    public static final BooleanField IS_CASH_CARRY = init(builder, "isCashCarry", "IS_CASH_CARRY")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * The field name is "buyAndHoldMode" and the label BUY_AND_HOLD_MODE, without the IS prefix
     * the constant carries.
     */
    public static final BooleanField IS_BUY_AND_HOLD_MODE = init(builder, "buyAndHoldMode", "BUY_AND_HOLD_MODE")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * Returned by getIsReferencePriceField.
     */
    public static final BooleanField IS_REFERENCE_PRICE = init(builder, "isReferencePrice", "IS_REFERENCE_PRICE")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * All four data-provider links are mandatory: each begin and end value must name its provider
     * and the source entity type.
     */
    public static final LinkField BEGIN_DATA_PROVIDER = init(builder, "beginDataProvider", "BEGIN_DATA_PROVIDER")
            .setNullAllowed(false).asLink(TDataProviderType.INSTANCE);
    /**
     * The source links point at the entity-type typology, while the provider links point at the
     * data-provider typology.
     */
    public static final LinkField BEGIN_DATA_PROVIDER_SOURCE = init(builder, "beginDataProviderSource", "BEGIN_DATA_PROVIDER_SOURCE")
            .setNullAllowed(false).asLink(TEntityTypeType.INSTANCE);
    public static final LinkField END_DATA_PROVIDER = init(builder, "endDataProvider", "END_DATA_PROVIDER")
            .setNullAllowed(false).asLink(TDataProviderType.INSTANCE);
    /**
     * Closes the end-side pair with END_DATA_PROVIDER.
     */
    public static final LinkField END_DATA_PROVIDER_SOURCE = init(builder, "endDataProviderSource", "END_DATA_PROVIDER_SOURCE")
            .setNullAllowed(false).asLink(TEntityTypeType.INSTANCE);
    /**
     * Clean prices and accrued interest, kept for portfolio, benchmark and reference at both begin
     * and end dates. None of these has a getter in Result.
     */
    public static final DoubleField PTF_BEGIN_CLEAN_PRICE = init(builder, "ptfBeginCleanPrice", "PTF_BEGIN_CLEAN_PRICE").asDouble(SIMPLE);
    public static final DoubleField PTF_END_CLEAN_PRICE = init(builder, "ptfEndCleanPrice", "PTF_END_CLEAN_PRICE").asDouble(SIMPLE);
    public static final DoubleField PTF_BEGIN_ACCRUED_INTEREST = init(builder, "ptfBeginAccruedInterest", "PTF_BEGIN_ACCRUED_INTEREST").asDouble(SIMPLE);
    public static final DoubleField PTF_END_ACCRUED_INTEREST = init(builder, "ptfEndAccruedInterest", "PTF_END_ACCRUED_INTEREST").asDouble(SIMPLE);
    public static final DoubleField BENCH_BEGIN_CLEAN_PRICE = init(builder, "benchBeginCleanPrice", "BENCH_BEGIN_CLEAN_PRICE").asDouble(SIMPLE);
    public static final DoubleField BENCH_END_CLEAN_PRICE = init(builder, "benchEndCleanPrice", "BENCH_END_CLEAN_PRICE").asDouble(SIMPLE);
    public static final DoubleField BENCH_BEGIN_ACCRUED_INTEREST = init(builder, "benchBeginAccruedInterest", "BENCH_BEGIN_ACCRUED_INTEREST").asDouble(SIMPLE);
    public static final DoubleField BENCH_END_ACCRUED_INTEREST = init(builder, "benchEndAccruedInterest", "BENCH_END_ACCRUED_INTEREST").asDouble(SIMPLE);

    /**
     * Reference begin and end prices and accrued interest, all SIMPLE like the portfolio and
     * benchmark sets above.
     */
    public static final DoubleField REFERENCE_BEGIN_CLEAN_PRICE = init(builder, "referenceBeginCleanPrice", "REFERENCE_BEGIN_CLEAN_PRICE").asDouble(SIMPLE);
    public static final DoubleField REFERENCE_END_CLEAN_PRICE = init(builder, "referenceEndCleanPrice", "REFERENCE_END_CLEAN_PRICE").asDouble(SIMPLE);
    public static final DoubleField REFERENCE_BEGIN_ACCRUED_INTEREST = init(builder, "referenceBeginAccruedInterest", "REFERENCE_BEGIN_ACCRUED_INTEREST").asDouble(SIMPLE);
    public static final DoubleField REFERENCE_END_ACCRUED_INTEREST = init(builder, "referenceEndAccruedInterest", "REFERENCE_END_ACCRUED_INTEREST").asDouble(SIMPLE);

    static {
        // Renders the instrument currency link through the currency ISO code stringifier.
        // PTF_CURRENCY_ID gets no such registration here.
        registerStringifier(ATINS_CURRENCY_ID, new MoLinkStringifier(ATINS_CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Lets generic audit code find this type's field mapping through the AuditAttrResult.ID
        // key.
        INSTANCE.registerAdditionalData(AuditAttrResult.ID, new Result());
    }

    /**
     * Maps the generic audit accessors to this type's fields. Only a subset is exposed; the
     * curves, spreads, shift, duration and price fields have no accessor here.
     */
    private static class Result implements AuditAttrResult {

        /**
         * A single Result is created in the static block; each accessor just hands back one static
         * constant of the outer class.
         */
        @Override
        public IntegerField getIdField() {
            // Qualified because Result inherits AuditAttrResult.ID, which a bare ID would resolve
            // to instead of the outer field.
            return AttxKeyRatesAuditType.ID;
        }

        @Override
        public DateField getBeginDateField() {
            return BEGIN_DATE;
        }

        @Override
        public DateField getEndDateField() {
            return END_DATE;
        }

        /**
         * Gives the integer id, not a link, so callers get no currency-style rendering for it.
         */
        @Override
        public IntegerField getInstrIdField() {
            return ATINS_ID;
        }

        @Override
        public StringField getInstrNameField() {
            return INSTRUMENT;
        }

        @Override
        public DateField getMaturityDateField() {
            return MATURITY_DATE;
        }

        @Override
        public DateField getCallDateField() {
            return CALL_DATE;
        }

        /**
         * Returns the field that has the ISO-code stringifier registered.
         */
        @Override
        public LinkField getInstrCurrencyField() {
            return ATINS_CURRENCY_ID;
        }

        @Override
        public LinkField getPortfCurrencyField() {
            return PTF_CURRENCY_ID;
        }

        /**
         * This and the end cross-currency accessor both return SIMPLE-format fields.
         */
        @Override
        public DoubleField getBeginCrossCurrencyField() {
            return BEGIN_CROSS_CURRENCY;
        }

        @Override
        public DoubleField getEndCrossCurrencyField() {
            return END_CROSS_CURRENCY;
        }

        /**
         * Can return null values for a row, since IS_PROXY allows null.
         */
        @Override
        public BooleanField getIsProxyField() {
            return IS_PROXY;
        }

        @Override
        public StringField getProxyNameField() {
            return PROXY_NAME;
        }

        @Override
        public DoubleField getPtfBuyAndHoldReturnField() {
            return PTF_BH_RETURN;
        }

        @Override
        public DoubleField getBmkTotalCcyReturnField() {
            return BMK_TOTAL_CCY_RETURN;
        }

        /**
         * Maps to the currencyPerfDelta field.
         */
        @Override
        public DoubleField getExcessCurrencyReturnField() {
            return EXCESS_CURRENCY_RETURN;
        }

        @Override
        public DoubleField getInstrRiskFreeRateField() {
            return INSTR_RISK_FREE_RATE;
        }

        @Override
        public DoubleField getPortfRiskFreeRateField() {
            return PORTF_RISK_FREE_RATE;
        }

        /**
         * The three boolean flag accessors from here down return fields that reject null and
         * default to FALSE.
         */
        @Override
        public BooleanField getIsCashCarryField() {
            return IS_CASH_CARRY;
        }

        @Override
        public BooleanField getIsBuyAndHoldField() {
            return IS_BUY_AND_HOLD_MODE;
        }

        /**
         * Last accessor; fields not listed in Result cannot be reached through the AuditAttrResult
         * mapping.
         */
        @Override
        public BooleanField getIsReferencePriceField() {
            return IS_REFERENCE_PRICE;
        }
    }

}
