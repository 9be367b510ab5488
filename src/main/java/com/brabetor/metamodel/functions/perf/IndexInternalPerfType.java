/*
 * Defines the IndexInternalPerf object type, marked as not in database, as a set of typed fields
 * built through one ObjectTypeBuilder. A static block then sets the type's key and tells
 * ChainingFormulaUtils how each field combines when consecutive periods are chained. Java runs
 * static initializers in textual order. The builder must therefore come first, because every field
 * initializer passes it to FieldFactory, and the static block runs only after all fields exist.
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
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.results.ChainingFormulaUtils;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;

public class IndexInternalPerfType {

    /**
     * Must stay declared before INSTANCE and every field: if it moved below them, FieldFactory
     * would receive a null builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndexInternalPerf").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null because the static block makes it the key.
     */
    public static final IntegerField PERF_ID = FieldFactory.init(builder, "perfId", "PERF_ID").setNullAllowed(false).asInteger();
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(BenchmarkType.INSTANCE);
    /**
     * The second name is not always the first one in upper case: here it is ATINS_ID, and
     * CCY_CONTRIB, CCY sector and HEDGED_REL_WEIGHT names below differ too.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "ATINS_ID").asLink(ATTRInstrRefType.INSTANCE);

    /**
     * Both dates are non-null; in the static block BEGIN_DATE follows the at-begin rule and
     * END_DATE the at-end rule.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();

    /**
     * WEIGHT is registered as an average weight, while BEGIN_WEIGHT and END_WEIGHT follow their
     * dates' at-begin and at-end rules.
     */
    public static final DoubleField WEIGHT = FieldFactory.init(builder, "weight", "WEIGHT").asDouble();
    public static final DoubleField BEGIN_WEIGHT = FieldFactory.init(builder, "beginWeight", "BEGIN_WEIGHT").asDouble();
    public static final DoubleField END_WEIGHT = FieldFactory.init(builder, "endWeight", "END_WEIGHT").asDouble();

    /**
     * RETURN, RETURN_INSTR, CURRENCY_RETURN, INCOME_RETURN and CAPITAL_RETURN are the five fields
     * handed to registerReturn below.
     */
    public static final DoubleField RETURN = FieldFactory.init(builder, "return", "RETURN").asDouble();
    public static final DoubleField RETURN_INSTR = FieldFactory.init(builder, "returnInstr", "RETURN_INSTR").asDouble();

    /**
     * CONTRIB goes to registerAbsContribBenchmark together with the income and capital
     * contributions, whereas CONTRIB_INSTR is the only field given to
     * registerAbsContribBenchmarkLocal.
     */
    public static final DoubleField CONTRIB = FieldFactory.init(builder, "contrib", "CONTRIB").asDouble();
    public static final DoubleField CONTRIB_INSTR = FieldFactory.init(builder, "contribInstr", "CONTRIB_INSTR").asDouble();

    public static final DoubleField CURRENCY_RETURN = FieldFactory.init(builder, "currencyReturn", "CURRENCY_RETURN").asDouble();
    /**
     * Of this group, only CURRENCY_RETURN receives a chaining registration below.
     */
    public static final DoubleField SPOT_RETURN = FieldFactory.init(builder, "spotReturn", "SPOT_RETURN").asDouble();
    public static final DoubleField FORWARD_PREMIUM = FieldFactory.init(builder, "forwardPremium", "FORWARD_PREMIUM").asDouble();
    public static final DoubleField CURRENCY_SURPRISE = FieldFactory.init(builder, "currencySurprise", "CURRENCY_SURPRISE").asDouble();
    public static final DoubleField RESIDUAL_CURRENCY_RETURN = FieldFactory.init(builder, "residualCurrencyReturn", "RESIDUAL_CURRENCY_RETURN").asDouble();
    public static final DoubleField EXPECTED_HEDGED_RETURN = FieldFactory.init(builder, "expectedHedgedReturn", "EXPECTED_HEDGED_RETURN").asDouble();

    /**
     * Only this group and the two hedged fields use DoubleFormat.PERCENT; the other doubles,
     * including INCOME_CONTRIB and CAPITAL_CONTRIB, use plain asDouble().
     */
    public static final DoubleField CURRENCY_CONTRIB = FieldFactory.init(builder, "currencyContrib", "CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SPOT_CONTRIB = FieldFactory.init(builder, "spotContrib", "SPOT_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FORWARD_PREMIUM_CONTRIB = FieldFactory.init(builder, "forwardPremiumContrib", "FORWARD_PREMIUM_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CURRENCY_SURPRISE_CONTRIB = FieldFactory.init(builder, "currencySurpriseContrib", "CURRENCY_SURPRISE_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField RESIDUAL_CURRENCY_CONTRIB = FieldFactory.init(builder, "residualCurrencyContrib", "RESIDUAL_CURRENCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXPECTED_HEDGED_CONTRIB = FieldFactory.init(builder, "expectedHedgedContrib", "EXPECTED_HEDGED_CONTRIB").asDouble(DoubleFormat.PERCENT);

    /**
     * A soft link, explicitly nullable.
     */
    public static final LinkField HEDGING_ASSET_TYPE = FieldFactory.init(builder, "hedgingAssetType", "HEDGING_ASSET_TYPE").setNullAllowed(true).asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);

    public static final DoubleField HEDGED_CURRENCY_CONTRIB = FieldFactory.init(builder, "hedgedCurrencyContrib", "HEDGED_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField HEDGED_REL_WEIGHT_IN_CCY_SECTOR = FieldFactory.init(builder, "hedgedRelWeightInCcySector", "HEDGED_REL_WEIGHT").asDouble(DoubleFormat.PERCENT);

    /**
     * Non-null with a default of TRUE, and the only field passed to registerLogicalAnd below.
     */
    public static final BooleanField IS_FULL_PERIOD = FieldFactory.init(builder, "isFullPeriod", "IS_FULL_PERIOD").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

    /**
     * The market value and market cap fields are not passed to any ChainingFormulaUtils call in
     * this class.
     */
    public static final DoubleField BMV = FieldFactory.init(builder, "bmv", "BMV").asDouble();
    public static final DoubleField BMV_INSTR = FieldFactory.init(builder, "bmvInstr", "BMV_INSTR").asDouble();
    public static final DoubleField EMV = FieldFactory.init(builder, "emv", "EMV").asDouble();
    public static final DoubleField EMV_INSTR = FieldFactory.init(builder, "emvInstr", "EMV_INSTR").asDouble();

    public static final DoubleField BEGIN_MARKET_CAP = FieldFactory.init(builder, "beginMarketCap", "BEGIN_MARKET_CAP").asDouble();
    public static final DoubleField END_MARKET_CAP = FieldFactory.init(builder, "endMarketCap", "END_MARKET_CAP").asDouble();

    public static final DoubleField INCOME_RETURN = FieldFactory.init(builder, "incomeReturn", "INCOME_RETURN").asDouble();
    public static final DoubleField INCOME_CONTRIB = FieldFactory.init(builder, "incomeContrib", "INCOME_CONTRIB").asDouble();
    public static final DoubleField CAPITAL_RETURN = FieldFactory.init(builder, "capitalReturn", "CAPITAL_RETURN").asDouble();
    public static final DoubleField CAPITAL_CONTRIB = FieldFactory.init(builder, "capitalContrib", "CAPITAL_CONTRIB").asDouble();

    static {
        builder.addKey(PERF_ID);

        // These calls go to ChainingFormulaUtils, not to the similarly named
        // CurrencyConversionUtils methods; this class sets no role or currency tags.
        ChainingFormulaUtils.registerAverageWeight(new DoubleField[] { WEIGHT });

        ChainingFormulaUtils.registerReturn(new DoubleField[] { RETURN, RETURN_INSTR, CURRENCY_RETURN, INCOME_RETURN, CAPITAL_RETURN });

        ChainingFormulaUtils.registerAbsContribBenchmark(new DoubleField[] { CONTRIB, INCOME_CONTRIB, CAPITAL_CONTRIB });
        ChainingFormulaUtils.registerAbsContribBenchmarkLocal(new DoubleField[] { CONTRIB_INSTR });

        ChainingFormulaUtils.registerAtBegin(new Field[] { BEGIN_DATE, BEGIN_WEIGHT });
        ChainingFormulaUtils.registerAtEnd(new Field[] { END_DATE, END_WEIGHT });

        ChainingFormulaUtils.registerCopyLastFound(INDEX_ID, INSTR_ID);

        ChainingFormulaUtils.registerLogicalAnd(new BooleanField[] { IS_FULL_PERIOD });
    }
}
