/*
 * Describes the PERF_INT_BENCH table as a metamodel object type: per-instrument benchmark
 * performance rows. Each row holds benchmark and instrument links, a begin/end period, weights,
 * returns, contributions and market values in benchmark and local currency. Every static field
 * registers itself on the shared builder as it is initialized. The static block then sets the key
 * and indexes and attaches a Result adapter that exposes these fields through InternalPerfResult.
 * It also tells ChainingFormulaUtils and CurrencyConversionUtils how each field is chained across
 * periods and converted between currencies.
 */
package com.brabetor.metamodel.functions.perf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.results.ChainingFormulaUtils;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * perf par instrument
 */
public class BenchmarkInternalPerfType
{

    /**
     * Shared builder for the whole type; every FieldFactory.init call below adds its column to
     * this builder, so it must be initialized first.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkInternalPerf").setTableName("PERF_INT_BENCH");

    /**
     * Taken from the builder before any field is declared; the static block uses it to register
     * the Result adapter.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null primary key column, turned into the key and pk index in the static block.
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "BINP_ID").setNullAllowed(false).asLong();

    /**
     * id du benchmark
     */
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);

    /**
     * date de debut
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

    /**
     * date de fin
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();

    /**
     * Id de l'instrument.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "ATINS_ID").asLink(InstrumentType.INSTANCE);

    /**
     * Explicitly nullable link to the status typology.
     */
    public static final LinkField STATUS_CROSS_HOLD_ID = FieldFactory.init(builder, "statusCrossHoldId", "STATUS_CROSS_HOLD_ID")
            .setNullAllowed(true).asLink(TStatusType.INSTANCE);

    /**
     * Unlike the hold status, this is stored as a plain integer, not a link; chaining copies the
     * last value found.
     */
    public static final IntegerField STATUS_CROSS_TRANS_ID = FieldFactory.init(builder, "statusCrossTransId", "STATUS_CROSS_TRANS_ID")
            .asInteger();

    /**
     * poids
     */
    public static final DoubleField WEIGHT = FieldFactory.init(builder, "weight", "BINP_WEIGHT").asDouble();

    /**
     * Weight at the start of the period, registered as a begin-date value for chaining.
     */
    public static final DoubleField BEGIN_WEIGHT = FieldFactory.init(builder, "beginWeight", "BEGIN_WEIGHT").asDouble();

    /**
     * Weight at the end of the period, registered as an end-date value for chaining.
     */
    public static final DoubleField END_WEIGHT = FieldFactory.init(builder, "endWeight", "END_WEIGHT").asDouble();

    /**
     * Perf dans la devise de valorisation du benchmark
     */
    public static final DoubleField PERF = FieldFactory.init(builder, "perf", "BINP_PERF_BENCH").asDouble();

    /**
     * Perf dans la devise locale de l'instrument
     */
    public static final DoubleField PERF_INSTR = FieldFactory.init(builder, "perfInstr", "BINP_PERF_INSTR").asDouble();

    /**
     * contribution dans la devise du benchmark
     */
    public static final DoubleField CONTRIB = FieldFactory.init(builder, "contrib", "BINP_CONTRIB_BENCH").asDouble();

    /**
     * contribution dans la devise locale de l'instrument
     */
    public static final DoubleField CONTRIB_INSTR = FieldFactory.init(builder, "contribInstr", "BINP_CONTRIB_INSTR").asDouble();

    /**
     * Currency return: chained as a return, converted between begin and end dates, and marked as
     * base currency, but it has no contribution partner in INDEX_RETURN_FIELDS.
     */
    public static final DoubleField PERF_CURRENCY = FieldFactory.init(builder, "perfCurrency", "BINP_PERF_CURRENCY").asDouble();

    /**
     * This return and the currency returns below each pair with a matching *_CONTRIB field in
     * INDEX_RETURN_FIELDS.
     */
    public static final DoubleField SPOT_RETURN = FieldFactory.init(builder, "spotReturn", "SPOT_RETURN").asDouble();

    public static final DoubleField FORWARD_PREMIUM = FieldFactory.init(builder, "forwardPremium", "FORWARD_PREMIUM").asDouble();

    public static final DoubleField CURRENCY_SURPRISE = FieldFactory.init(builder, "currencySurprise", "CURRENCY_SURPRISE").asDouble();

    public static final DoubleField RESIDUAL_CURRENCY_RETURN = FieldFactory.init(builder, "residualCurrencyReturn", "RESIDUAL_CURRENCY_RETURN")
            .asDouble();

    public static final DoubleField EXPECTED_HEDGED_RETURN = FieldFactory.init(builder, "expectedHedgedReturn", "EXPECTED_HEDGED_RETURN")
            .asDouble();

    /**
     * Begin market value in benchmark currency; BMV_INSTR is its local-currency twin. Both are
     * valued at BEGIN_DATE.
     */
    public static final DoubleField BMV = FieldFactory.init(builder, "bmv", "BINP_BMV_BENCH").asDouble();

    public static final DoubleField BMV_INSTR = FieldFactory.init(builder, "bmvInstr", "BINP_BMV_INSTR").asDouble();

    /**
     * End market value in benchmark currency, valued at END_DATE; EMV_INSTR is the local twin.
     */
    public static final DoubleField EMV = FieldFactory.init(builder, "emv", "BINP_EMV_BENCH").asDouble();

    public static final DoubleField EMV_INSTR = FieldFactory.init(builder, "emvInstr", "BINP_EMV_INSTR").asDouble();

    /**
     * ABMV and ABMV_INSTR are chained as average weights and converted at BEGIN_DATE.
     */
    public static final DoubleField ABMV = FieldFactory.init(builder, "abmv", "BINP_ABMV_BENCH").asDouble();

    public static final DoubleField ABMV_INSTR = FieldFactory.init(builder, "abmvInstr", "BINP_ABMV_INSTR").asDouble();

    /**
     * Integer flag copied from the last row found when periods are chained.
     */
    public static final IntegerField CALCUL_AGAIN = FieldFactory.init(builder, "calculAgain", "CALCUL_AGAIN").asInteger();

    /**
     * Non-null and defaults to TRUE; chaining combines it with a logical AND, so a chained span is
     * full only if every sub-period is.
     */
    public static final BooleanField IS_FULL_PERIOD = FieldFactory.init(builder, "isFullPeriod", "IS_FULL_PERIOD").setNullAllowed(false)
            .setDefaultValue(Boolean.TRUE).asBoolean();

    /**
     * Plain integer exposed as the compo entity field by Result.
     */
    public static final IntegerField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asInteger();

    /**
     * Nullable soft link to the hedged-asset status typology; copied from the last row found when
     * chaining.
     */
    public static final LinkField HEDGING_ASSET_TYPE = FieldFactory.init(builder, "hedgingAssetType", "HEDGING_ASSET_TYPE").setNullAllowed(true)
            .asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);

    /**
     * This field and the contribution fields below are formatted as percentages.
     */
    public static final DoubleField CURRENCY_CONTRIB = FieldFactory.init(builder, "currencyContrib", "CCY_CONTRIB").asDouble(
            DoubleFormat.PERCENT);

    public static final DoubleField SPOT_CONTRIB = FieldFactory.init(builder, "spotContrib", "SPOT_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField FORWARD_PREMIUM_CONTRIB = FieldFactory.init(builder, "forwardPremiumContrib", "FORWARD_PREMIUM_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField CURRENCY_SURPRISE_CONTRIB = FieldFactory
            .init(builder, "currencySurpriseContrib", "CURRENCY_SURPRISE_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField RESIDUAL_CURRENCY_CONTRIB = FieldFactory.init(builder, "residualCurrencyContrib",
            "RESIDUAL_CURRENCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField EXPECTED_HEDGED_CONTRIB = FieldFactory.init(builder, "expectedHedgedContrib", "EXPECTED_HEDGED_CONTRIB")
            .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField HEDGED_CURRENCY_CONTRIB = FieldFactory.init(builder, "hedgedCurrencyContrib", "HEDGED_CCY_CONTRIB").asDouble(
            DoubleFormat.PERCENT);

    /**
     * Registered with the begin-date fields in chaining, so it follows BEGIN_WEIGHT and BMV.
     */
    public static final DoubleField HEDGED_REL_WEIGHT_IN_CCY_SECTOR = FieldFactory
            .init(builder, "hedgedRelWeightInCcySector", "HEDGED_REL_WEIGHT").asDouble(DoubleFormat.PERCENT);

    /**
     * Income and capital returns are marked as base currency; their contributions appear in
     * neither the base nor the local currency list.
     */
    public static final DoubleField INCOME_RETURN = FieldFactory.init(builder, "incomeReturn", "INCOME_RETURN").asDouble();

    public static final DoubleField INCOME_CONTRIB = FieldFactory.init(builder, "incomeContrib", "INCOME_CONTRIB").asDouble();

    public static final DoubleField CAPITAL_RETURN = FieldFactory.init(builder, "capitalReturn", "CAPITAL_RETURN").asDouble();

    public static final DoubleField CAPITAL_CONTRIB = FieldFactory.init(builder, "capitalContrib", "CAPITAL_CONTRIB").asDouble();

    /**
     * Must be declared after every field it lists: static initializers run in textual order, and
     * an earlier declaration would fill the list with nulls.
     */
    public static final List<DoubleField> CONTRIB_FIELDS = getContribFields();

    /**
     * Nine return fields keyed to their contribution fields. A HashMap gives no iteration order.
     */
    public static final Map<DoubleField, DoubleField> INDEX_RETURN_FIELDS = getIndexReturnFields();

    /**
     * Runs after all the field initializers above, so every field and both collections already
     * exist.
     */
    static
    {
        builder.addKey(ID);
        // Index over the primary key declared just above; it needs addKey to have run first.
        builder.createIndexFromPk();
        // Lookup by benchmark and period bounds.
        builder.createIndex("PERF_INT_BENCH_IDX1").add(BENCH_ID).add(BEGIN_DATE).add(END_DATE);
        // Lookup by benchmark, period end and instrument.
        builder.createIndex("PERF_INT_BENCH_IDX2").add(BENCH_ID).add(END_DATE).add(INSTR_ID);
        // Attaches the adapter under InternalPerfResult.ID so generic perf code can find this
        // type's fields.
        INSTANCE.registerAdditionalData(InternalPerfResult.ID, new Result());

        // Chaining rules are registered before currency-conversion rules.
        chainingRegisters();
        currencyConversionRegisters();
    }

    /**
     * Builds a new list of eleven contribution fields on each call. CURRENCY_CONTRIB and
     * HEDGED_CURRENCY_CONTRIB are included even though they have no return partner in
     * INDEX_RETURN_FIELDS.
     */
    private static List<DoubleField> getContribFields()
    {
        List<DoubleField> contribFields = new ArrayList<DoubleField>();
        contribFields.add(CONTRIB);
        contribFields.add(CONTRIB_INSTR);
        contribFields.add(CURRENCY_CONTRIB);

        contribFields.add(HEDGED_CURRENCY_CONTRIB);
        contribFields.add(SPOT_CONTRIB);
        contribFields.add(FORWARD_PREMIUM_CONTRIB);
        contribFields.add(CURRENCY_SURPRISE_CONTRIB);
        contribFields.add(RESIDUAL_CURRENCY_CONTRIB);
        contribFields.add(EXPECTED_HEDGED_CONTRIB);

        contribFields.add(CAPITAL_CONTRIB);
        contribFields.add(INCOME_CONTRIB);
        return contribFields;
    }

    /**
     * Pairs each return with the contribution derived from it. For example, PERF maps to CONTRIB
     * in benchmark currency and PERF_INSTR to CONTRIB_INSTR in local currency.
     */
    private static Map<DoubleField, DoubleField> getIndexReturnFields()
    {
        Map<DoubleField, DoubleField> indexReturnFields = new HashMap<DoubleField, DoubleField>();
        indexReturnFields.put(PERF, CONTRIB);
        indexReturnFields.put(PERF_INSTR, CONTRIB_INSTR);
        indexReturnFields.put(INCOME_RETURN, INCOME_CONTRIB);
        indexReturnFields.put(CAPITAL_RETURN, CAPITAL_CONTRIB);
        indexReturnFields.put(SPOT_RETURN, SPOT_CONTRIB);
        indexReturnFields.put(FORWARD_PREMIUM, FORWARD_PREMIUM_CONTRIB);
        indexReturnFields.put(CURRENCY_SURPRISE, CURRENCY_SURPRISE_CONTRIB);
        indexReturnFields.put(RESIDUAL_CURRENCY_RETURN, RESIDUAL_CURRENCY_CONTRIB);
        indexReturnFields.put(EXPECTED_HEDGED_RETURN, EXPECTED_HEDGED_CONTRIB);
        return indexReturnFields;
    }

    /**
     * Returns are registered against both dates, because they span the period. A valuation is
     * registered against the single date its value belongs to.
     */
    private static void currencyConversionRegisters()
    {
        CurrencyConversionUtils.registerReturn(new DoubleField[] { PERF, PERF_INSTR, PERF_CURRENCY, SPOT_RETURN, FORWARD_PREMIUM, CURRENCY_SURPRISE,
                RESIDUAL_CURRENCY_RETURN, EXPECTED_HEDGED_RETURN, INCOME_RETURN, CAPITAL_RETURN }, BEGIN_DATE, END_DATE);
        // Begin-of-period values convert at BEGIN_DATE.
        CurrencyConversionUtils.registerValuation(new DoubleField[] { ABMV, ABMV_INSTR, BMV, BMV_INSTR }, BEGIN_DATE);
        // End-of-period values convert at END_DATE.
        CurrencyConversionUtils.registerValuation(new DoubleField[] { EMV, EMV_INSTR }, END_DATE);
        // Iterates a fresh list, not CONTRIB_FIELDS. Each contribution is registered with both
        // dates and WEIGHT.
        for (DoubleField contribField : getContribFields())
        {
            CurrencyConversionUtils.registerContrib(contribField, BEGIN_DATE, END_DATE, WEIGHT);
        }
        // Fields expressed in the benchmark's valuation currency.
        CurrencyConversionUtils.registerBaseCurrency(new DoubleField[] { PERF, ABMV, BMV, EMV, CONTRIB, PERF_CURRENCY, INCOME_RETURN, CAPITAL_RETURN });
        // Fields expressed in the instrument's local currency, the _INSTR twins of the
        // base-currency fields.
        CurrencyConversionUtils.registerLocalCurrency(new DoubleField[] { PERF_INSTR, ABMV_INSTR, BMV_INSTR, EMV_INSTR, CONTRIB_INSTR });
    }

    /**
     * Tells the chaining utility, field by field, how to combine several consecutive period rows
     * into one.
     */
    private static void chainingRegisters()
    {
        // Only the ABMV values are chained as average weights.
        ChainingFormulaUtils.registerAverageWeight(new DoubleField[] { ABMV, ABMV_INSTR });
        // Same ten return fields as the currency-conversion return list, chained with the return
        // rule.
        ChainingFormulaUtils.registerReturn(new DoubleField[] { PERF, PERF_INSTR, PERF_CURRENCY, SPOT_RETURN, FORWARD_PREMIUM, CURRENCY_SURPRISE,
                RESIDUAL_CURRENCY_RETURN, EXPECTED_HEDGED_RETURN, INCOME_RETURN, CAPITAL_RETURN });
        // Benchmark-currency contributions; CONTRIB_INSTR is registered on its own with the local
        // variant below.
        ChainingFormulaUtils.registerAbsContribBenchmark(new DoubleField[] { CONTRIB, INCOME_CONTRIB, CAPITAL_CONTRIB, HEDGED_CURRENCY_CONTRIB, CURRENCY_CONTRIB,
                SPOT_CONTRIB, FORWARD_PREMIUM_CONTRIB, CURRENCY_SURPRISE_CONTRIB, RESIDUAL_CURRENCY_CONTRIB, EXPECTED_HEDGED_CONTRIB });
        ChainingFormulaUtils.registerAbsContribBenchmarkLocal(new DoubleField[] { CONTRIB_INSTR });
        // Begin values chained with the at-begin rule.
        ChainingFormulaUtils.registerAtBegin(new Field[] { WEIGHT, BMV, BMV_INSTR, BEGIN_WEIGHT, HEDGED_REL_WEIGHT_IN_CCY_SECTOR });
        // End values chained with the at-end rule.
        ChainingFormulaUtils.registerAtEnd(new Field[] { EMV, EMV_INSTR, END_WEIGHT });
        // Identifying and status fields are chained by copying the last value found rather than
        // being computed.
        ChainingFormulaUtils.registerCopyLastFound(BENCH_ID, INSTR_ID, STATUS_CROSS_HOLD_ID, STATUS_CROSS_TRANS_ID, CALCUL_AGAIN, INDEX_ID,
                HEDGING_ASSET_TYPE);
        // IS_FULL_PERIOD is the only field combined with logical AND.
        ChainingFormulaUtils.registerLogicalAnd(new BooleanField[] { IS_FULL_PERIOD });
    }

    /**
     * Adapter mapping the generic InternalPerfResult roles onto this type's static fields; it
     * holds no state of its own.
     */
    private static class Result implements InternalPerfResult
    {
        @Override
        public int getEntityTypeId()
        {
            return 2;
        }

        @Override
        public LinkField getEntityField()
        {
            return BENCH_ID;
        }

        @Override
        public Field getCompoEntityField()
        {
            // The compo entity is INDEX_ID, an integer field, which is why the return type is
            // Field rather than LinkField.
            return INDEX_ID;
        }

        @Override
        public LinkField getInstrumentField()
        {
            return INSTR_ID;
        }

        @Override
        public DateField getBeginDateField()
        {
            return BEGIN_DATE;
        }

        @Override
        public DateField getEndDateField()
        {
            return END_DATE;
        }

        @Override
        public DoubleField getWeightField()
        {
            return WEIGHT;
        }

        @Override
        public DoubleField getBeginWeightField()
        {
            return BEGIN_WEIGHT;
        }

        @Override
        public DoubleField getEndWeightField()
        {
            return END_WEIGHT;
        }

        @Override
        public DoubleField getBaseReturnField()
        {
            return PERF;
        }

        @Override
        public DoubleField getBaseContribField()
        {
            return CONTRIB;
        }

        @Override
        public DoubleField getLocalReturnField()
        {
            return PERF_INSTR;
        }

        @Override
        public DoubleField getLocalContribField()
        {
            return CONTRIB_INSTR;
        }

        @Override
        public DoubleField getCurrencyReturnField()
        {
            return PERF_CURRENCY;
        }

        @Override
        public DoubleField getAbmvField()
        {
            return ABMV;
        }

        @Override
        public DoubleField getBmvField()
        {
            return BMV;
        }

        @Override
        public DoubleField getEmvField()
        {
            return EMV;
        }

        @Override
        public DoubleField getBuyAndHoldLocalReturnField()
        {
            // This type defines no buy-and-hold local return field, so callers get null and must
            // handle it.
            return null;
        }

        @Override
        public BooleanField getIsFullPeriodField()
        {
            return IS_FULL_PERIOD;
        }

        @Override
        public Collection<DoubleField> getContribFields()
        {
            // Returns the shared list built once at class initialization, not a copy, so every
            // caller sees the same instance.
            return CONTRIB_FIELDS;
        }

    }

}
