package com.brabetor.tablemodel.restitution.keyrates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.LinkPortfolioBenchmark;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;
import com.brabetor.tablemodel.TableModelStringifierUtils;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.util.Locale;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.TableModels.registerColumn;
import static com.brabetor.core.mo.utils.TableModels.registerFreeFieldProvider;
import static com.brabetor.core.mo.utils.TableModels.registerJoinedColumn;
import static com.brabetor.core.mo.utils.TableModels.registerUnderlyingJoinedType;
import static com.brabetor.core.mo.utils.TableModels.registerUnderlyingType;
import static com.brabetor.core.mo.utils.operators.Ops.diff;
import static com.brabetor.core.mo.utils.operators.Ops.ops;
import static com.brabetor.core.mo.utils.operators.Ops.sum;
import static com.brabetor.core.util.DoubleUtils.isNaNOrNull;
import static com.brabetor.core.util.DoubleUtils.substractOrNull;

/**
 * Metamodel of the key-rates restitution table. Every column is declared here and bound either to
 * a field of the key-rates effects type, to a formula over other columns, or to a joined
 * accounting-effects field.
 */
public class AttxKeyRatesTableType {

    /**
     * The type keeps a table name but is marked as not in the database. Its rows come from the
     * registered underlying types rather than from a stored table.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable").setTableName("TABLE_RESTITUTION_KEY_RATES").setNotInDatabase();
        /* main type */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /* main fields*/
    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();
    /**
     * Calculation date is the only main field declared non-nullable. Rows without it are rejected
     * by the metamodel.
     */
    public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
    public static final IntegerField PROXY_ID = init(builder, "proxyId", "PROXY_ID").asInteger();
    public static final LinkField BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
    public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);
    public static final IntegerField INSTRUMENT_RELEASE_NUMBER = init(builder, "instrumentReleaseNumber", "INSTRUMENT_RELEASE_NUMBER").asInteger();
    /**
     * A soft link, unlike the hard links above, to the calculated-effect typology.
     */
    public static final LinkField CALCULATED_EFFECTS_ID = init(builder, "calculatedEffectsId", "CALCULATED_EFFECTS_ID").asSoftLink(TCalculatedEffectTypeType.INSTANCE);
    public static final StringField INSTR_CODE = init(builder, "instrCode", "INSTR_CODE").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_1 = init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_2 = init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_3 = init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

    public static final LinkField PTF_ID = init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
    /**
     * Weight and return fields use the percent format, so a stored 0.05 is shown as a percentage.
     */
    public static final DoubleField PTF_WEIGHT = init(builder, "ptfWeight", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_BEGIN_WEIGHT = init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_END_WEIGHT = init(builder, "ptfEndWeight", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_RETURN = init(builder, "ptfReturn", "PTF_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_CONTRIB = init(builder, "ptfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_LOCAL_CONTRIB = init(builder, "ptfLocalContrib", "PTF_LOCAL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_BH_RETURN = init(builder, "ptfBHReturn", "PTF_BH_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_LOCAL_BH_RETURN = init(builder, "ptfLocalBHReturn", "PTF_LOCAL_BH_RETURN").asDouble(DoubleFormat.PERCENT);

    static {
        // Plain registerColumn calls below read from this underlying effects type.
        registerUnderlyingType(INSTANCE, AttxKeyRatesEffectsType.INSTANCE);

        // Joins accounting effects to key-rates effects on their ID fields. The
        // registerJoinedColumn calls near the end depend on this join.
        registerUnderlyingJoinedType(INSTANCE, AttxKeyRatesEffectsType.ID, AttrAccountingEffectsType.ID);
        // Stringifiers for columns that are not backed by a stored field. The floor and
        // external-precision settings passed in are ignored here.
        registerFreeFieldProvider(INSTANCE, descriptionHandler -> new TableModels.FieldStringifierProviderAdapter() {
            @Override
            public MoStringifier getStringifier(Field modelField, Locale locale, OpStringifierProperties.Floor unused1, OpStringifierProperties.ExternalPrecision unused2) {
                // Approval date and the non-validated flag are derived from the portfolio, and the
                // calculation date for the latter. They need dedicated stringifiers because those
                // columns are registered without a source field.
                if (APPROVAL_DATE.equals(modelField)) {
                    return new TableModelStringifierUtils.ApprovalDateStringifier(AttxKeyRatesEffectsType.PORTF_ID);
                } else if (NON_VALIDATED_RESULT.equals(modelField)) {
                    return new TableModelStringifierUtils.NonValidatedResultStringifier(AttxKeyRatesEffectsType.PORTF_ID, AttxKeyRatesEffectsType.CALCUL_DATE);
                }

                // Every other field uses the default stringifier of the description handler.
                return descriptionHandler.getStringifier(modelField);
            }
        });

        registerColumn(USER_ID, AttxKeyRatesEffectsType.USER_ID).addTag(Tag.OTHER);
        registerColumn(RUNNING_DATE, AttxKeyRatesEffectsType.RUNNING_DATE).addTag(Tag.OTHER);
        registerColumn(BEGIN_DATE, AttxKeyRatesEffectsType.BEGIN_DATE).addTag(Tag.OTHER);
        registerColumn(END_DATE, AttxKeyRatesEffectsType.END_DATE).addTag(Tag.OTHER);
        registerColumn(CALCUL_DATE, AttxKeyRatesEffectsType.CALCUL_DATE).addTag(Tag.OTHER);
        registerColumn(PROXY_ID, AttxKeyRatesEffectsType.PROXY_ID).addTag(Tag.OTHER);
        registerColumn(PTF_ID, AttxKeyRatesEffectsType.PORTF_ID).addTag(Tag.OTHER);
        registerColumn(BENCHMARK_ID, AttxKeyRatesEffectsType.BENCH_ID).addTag(Tag.OTHER);
        registerColumn(INSTR_ID, AttxKeyRatesEffectsType.ATINS_ID).addTag(Tag.OTHER);
        registerColumn(INSTRUMENT_RELEASE_NUMBER, AttxKeyRatesEffectsType.ATINS_RELEASE_NUMBER).addTag(Tag.OTHER);
        // Instrument code is read through the instrument link: ATINS_ID first, then CODE on the
        // linked instrument reference.
        registerColumn(INSTR_CODE, AttxKeyRatesEffectsType.ATINS_ID, ATTRInstrRefType.CODE).addTag(Tag.OTHER);
        // The header stringifier receives the external-code index 1, 2 or 3. Each of the three
        // columns must pass its own index.
        registerColumn(INSTR_EXTERNAL_CODE_1, AttxKeyRatesEffectsType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_1).addTag(Tag.OTHER).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
        registerColumn(INSTR_EXTERNAL_CODE_2, AttxKeyRatesEffectsType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_2).addTag(Tag.OTHER).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
        registerColumn(INSTR_EXTERNAL_CODE_3, AttxKeyRatesEffectsType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_3).addTag(Tag.OTHER).registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));

        // portfolio returns
        registerColumn(PTF_RETURN, AttxKeyRatesEffectsType.PTF_RETURN).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_WEIGHT, AttxKeyRatesEffectsType.PTF_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_BEGIN_WEIGHT, AttxKeyRatesEffectsType.PTF_BEGIN_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_END_WEIGHT, AttxKeyRatesEffectsType.PTF_END_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_CONTRIB, AttxKeyRatesEffectsType.PTF_CONTRIB).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_LOCAL_CONTRIB, AttxKeyRatesEffectsType.PTF_LOCAL_CONTRIB).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_BH_RETURN, AttxKeyRatesEffectsType.PTF_BH_RETURN).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_LOCAL_BH_RETURN, AttxKeyRatesEffectsType.PTF_LOCAL_BH_RETURN).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_INCOME_CONTRIB, AttxKeyRatesEffectsType.PTF_INCOME_CONTRIB).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CAPITAL_CONTRIB, AttxKeyRatesEffectsType.PTF_CAPITAL_CONTRIB).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_VALUATION_EFFECT, AttxKeyRatesEffectsType.PTF_VALUATION_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_LOCAL_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_LOCAL_TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CCY_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_CCY_TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_FIF_RESIDUAL, AttxKeyRatesEffectsType.PTF_FIF_RESIDUAL).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_LOCAL_FIF_RESIDUAL, AttxKeyRatesEffectsType.PTF_LOCAL_FIF_RESIDUAL).addTag(Tag.PTF, Tag.CONTRIB);

        // benchmark returns
        registerColumn(BMK_RETURN, AttxKeyRatesEffectsType.BMK_RETURN).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_WEIGHT, AttxKeyRatesEffectsType.BMK_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_BEGIN_WEIGHT, AttxKeyRatesEffectsType.BMK_BEGIN_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_END_WEIGHT, AttxKeyRatesEffectsType.BMK_END_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_CONTRIB, AttxKeyRatesEffectsType.BMK_CONTRIB).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_VALUATION_EFFECT, AttxKeyRatesEffectsType.BMK_VALUATION_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_PUBLISHED_RETURN, AttxKeyRatesEffectsType.BMK_PUBLISHED_RETURN).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_PUBLISHED_WEIGHT, AttxKeyRatesEffectsType.BMK_PUBLISHED_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_PUBLISHED_CONTRIB, AttxKeyRatesEffectsType.BMK_PUBLISHED_CONTRIB).addTag(Tag.BMK, Tag.PERF);
        registerColumn(BMK_PUBLISHED_VALUATION_EFFECT, AttxKeyRatesEffectsType.BMK_PUBLISHED_VALUATION_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_INCOME_CONTRIB, AttxKeyRatesEffectsType.BMK_INCOME_CONTRIB).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CAPITAL_CONTRIB, AttxKeyRatesEffectsType.BMK_CAPITAL_CONTRIB).addTag(Tag.BMK, Tag.CONTRIB);

        // Calculated-effect id is tagged both EFFECT and OTHER, so it appears in both groups.
        registerColumn(CALCULATED_EFFECTS_ID, AttxKeyRatesEffectsType.CALCULATED_EFFECTS_ID).addTag(Tag.EFFECT, Tag.OTHER);
        // Absolute Effects
        registerColumn(ABS_INSTR_DECOMP_RETURN, AttxKeyRatesEffectsType.ABS_INSTR_DECOMP_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_TOTAL_DECOMP_RETURN, AttxKeyRatesEffectsType.ABS_TOTAL_DECOMP_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_GOV_CARRY, AttxKeyRatesEffectsType.ABS_GOV_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_CREDIT_CARRY, AttxKeyRatesEffectsType.ABS_CREDIT_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_OVERALL_CREDIT_CARRY, AttxKeyRatesEffectsType.ABS_OVERALL_CREDIT_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_ALLOCATION_CREDIT_CARRY, AttxKeyRatesEffectsType.ABS_ALLOCATION_CREDIT_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_SELECTION_CREDIT_CARRY, AttxKeyRatesEffectsType.ABS_SELECTION_CREDIT_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_SWAP_CARRY, AttxKeyRatesEffectsType.ABS_SWAP_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_OVERALL_SWAP_CARRY, AttxKeyRatesEffectsType.ABS_OVERALL_SWAP_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_ALLOCATION_SWAP_CARRY, AttxKeyRatesEffectsType.ABS_ALLOCATION_SWAP_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_SELECTION_SWAP_CARRY, AttxKeyRatesEffectsType.ABS_SELECTION_SWAP_CARRY).addTag(Tag.EFFECT);
        // The column ABS_OVERALL_DURATION_EFFECT reads the source field ABS_DURATION_EFFECT. The
        // table column named ABS_DURATION_EFFECT is instead a sum registered further down, so the
        // two names do not correspond one to one.
        registerColumn(ABS_OVERALL_DURATION_EFFECT, AttxKeyRatesEffectsType.ABS_DURATION_EFFECT).addTag(Tag.EFFECT);
        registerColumn(ABS_MARKET_DURATION_EFFECT, AttxKeyRatesEffectsType.ABS_MARKET_DURATION_EFFECT).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_EFFECT, AttxKeyRatesEffectsType.ABS_CURVE_EFFECT).addTag(Tag.EFFECT);
        registerColumn(ABS_CONVEXITY, AttxKeyRatesEffectsType.ABS_CONVEXITY).addTag(Tag.EFFECT);
        registerColumn(ABS_TREASURY_ROLLDOWN, AttxKeyRatesEffectsType.ABS_TREASURY_ROLLDOWN).addTag(Tag.EFFECT);
        registerColumn(ABS_EXP_COUNTRY_RETURN, AttxKeyRatesEffectsType.ABS_EXP_COUNTRY_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_EMD_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.ABS_EMD_IDIOSYNC_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_SWAP_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.ABS_SWAP_SPREAD_ROLLDOWN).addTag(Tag.EFFECT);
        registerColumn(ABS_SWAP_SPREAD_CHANGE, AttxKeyRatesEffectsType.ABS_SWAP_SPREAD_CHANGE).addTag(Tag.EFFECT);
        registerColumn(ABS_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.ABS_SPREAD_ROLLDOWN).addTag(Tag.EFFECT);
        registerColumn(ABS_OVERALL_SPREAD_CHANGE, AttxKeyRatesEffectsType.ABS_OVERALL_SPREAD_CHANGE).addTag(Tag.EFFECT);
        registerColumn(ABS_SECT_QUAL_RETURN, AttxKeyRatesEffectsType.ABS_SECT_QUAL_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.ABS_IDIOSYNC_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_PREPAYMENT_RISK, AttxKeyRatesEffectsType.ABS_PREPAYMENT_RISK).addTag(Tag.EFFECT);
        registerColumn(ABS_MBS_SPREAD, AttxKeyRatesEffectsType.ABS_MBS_SPREAD).addTag(Tag.EFFECT);
        registerColumn(ABS_VOLATILITY, AttxKeyRatesEffectsType.ABS_VOLATILITY).addTag(Tag.EFFECT);
        registerColumn(ABS_INFLATION_CARRY, AttxKeyRatesEffectsType.ABS_INFLATION_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_PAYDOWN_RETURN_LOCAL, AttxKeyRatesEffectsType.ABS_PAYDOWN_RETURN_LOCAL).addTag(Tag.EFFECT);
        registerColumn(ABS_MODEL_RESIDUAL, AttxKeyRatesEffectsType.ABS_MODEL_RESIDUAL).addTag(Tag.EFFECT);
        registerColumn(ABS_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.ABS_SPOT_CCY_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_OVERALL_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.ABS_OVERALL_SPOT_CCY_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_ALLOCATION_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.ABS_ALLOCATION_SPOT_CCY_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_COST_OF_CARRY,  AttxKeyRatesEffectsType.ABS_COST_OF_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_OVERALL_COST_OF_CARRY,  AttxKeyRatesEffectsType.ABS_OVERALL_COST_OF_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_ALLOCATION_COST_OF_CARRY,  AttxKeyRatesEffectsType.ABS_ALLOCATION_COST_OF_CARRY).addTag(Tag.EFFECT);
        registerColumn(ABS_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.ABS_FX_HEDGE_ASSET).addTag(Tag.EFFECT);
        registerColumn(ABS_OVERALL_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.ABS_OVERALL_FX_HEDGE_ASSET).addTag(Tag.EFFECT);
        registerColumn(ABS_ALLOCATION_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.ABS_ALLOCATION_FX_HEDGE_ASSET).addTag(Tag.EFFECT);
        registerColumn(ABS_CROSS_EFFECT,  AttxKeyRatesEffectsType.ABS_CROSS_EFFECT).addTag(Tag.EFFECT);

        registerColumn(ABS_CAPITAL_LOCAL_RETURN, AttxKeyRatesEffectsType.ABS_CAPITAL_LOCAL_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_INCOME_LOCAL_RETURN, AttxKeyRatesEffectsType.ABS_INCOME_LOCAL_RETURN).addTag(Tag.EFFECT);

        registerColumn(ABS_DURATION_KR_1W, AttxKeyRatesEffectsType.ABS_DURATION_KR_1W).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_1M, AttxKeyRatesEffectsType.ABS_DURATION_KR_1M).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_2M, AttxKeyRatesEffectsType.ABS_DURATION_KR_2M).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_3M, AttxKeyRatesEffectsType.ABS_DURATION_KR_3M).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_6M, AttxKeyRatesEffectsType.ABS_DURATION_KR_6M).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_9M, AttxKeyRatesEffectsType.ABS_DURATION_KR_9M).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_1Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_1Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_2Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_2Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_3Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_3Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_4Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_4Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_5Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_5Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_7Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_7Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_10Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_10Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_15Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_15Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_20Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_20Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_25Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_25Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_30Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_30Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_40Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_40Y).addTag(Tag.EFFECT);
        registerColumn(ABS_DURATION_KR_50Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_50Y).addTag(Tag.EFFECT);

        registerColumn(ABS_CURVE_KR_1W, AttxKeyRatesEffectsType.ABS_CURVE_KR_1W).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_1M, AttxKeyRatesEffectsType.ABS_CURVE_KR_1M).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_2M, AttxKeyRatesEffectsType.ABS_CURVE_KR_2M).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_3M, AttxKeyRatesEffectsType.ABS_CURVE_KR_3M).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_6M, AttxKeyRatesEffectsType.ABS_CURVE_KR_6M).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_9M, AttxKeyRatesEffectsType.ABS_CURVE_KR_9M).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_1Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_1Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_2Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_2Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_3Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_3Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_4Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_4Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_5Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_5Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_7Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_7Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_10Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_10Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_15Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_15Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_20Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_20Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_25Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_25Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_30Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_30Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_40Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_40Y).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_KR_50Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_50Y).addTag(Tag.EFFECT);
        registerColumn(IS_EFFECT_OVERRIDED, AttxKeyRatesEffectsType.IS_EFFECT_OVERRIDED).addTag(Tag.EFFECT);
        registerColumn(XTREM_CASE, AttxKeyRatesEffectsType.XTREM_CASE).addTag(Tag.OTHER);
        // Relative effects
        registerColumn(BMK_INSTR_DECOMP_CONTRIB, AttxKeyRatesEffectsType.BMK_INSTR_DECOMP_CONTRIB).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_TOTAL_DECOMP_CONTRIB, AttxKeyRatesEffectsType.BMK_TOTAL_DECOMP_CONTRIB).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_GOV_CARRY, AttxKeyRatesEffectsType.BMK_GOV_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_CREDIT_CARRY, AttxKeyRatesEffectsType.BMK_CREDIT_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_OVERALL_CREDIT_CARRY, AttxKeyRatesEffectsType.BMK_OVERALL_CREDIT_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_ALLOCATION_CREDIT_CARRY, AttxKeyRatesEffectsType.BMK_ALLOCATION_CREDIT_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SELECTION_CREDIT_CARRY, AttxKeyRatesEffectsType.BMK_SELECTION_CREDIT_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SWAP_CARRY, AttxKeyRatesEffectsType.BMK_SWAP_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_OVERALL_SWAP_CARRY, AttxKeyRatesEffectsType.BMK_OVERALL_SWAP_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_ALLOCATION_SWAP_CARRY, AttxKeyRatesEffectsType.BMK_ALLOCATION_SWAP_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SELECTION_SWAP_CARRY, AttxKeyRatesEffectsType.BMK_SELECTION_SWAP_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        // Same naming shift as for the absolute effects: the overall column reads the source
        // duration-effect field.
        registerColumn(BMK_OVERALL_DURATION_EFFECT, AttxKeyRatesEffectsType.BMK_DURATION_EFFECT).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_MARKET_DURATION_EFFECT, AttxKeyRatesEffectsType.BMK_MARKET_DURATION_EFFECT).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_CURVE_EFFECT, AttxKeyRatesEffectsType.BMK_CURVE_EFFECT).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_CONVEXITY, AttxKeyRatesEffectsType.BMK_CONVEXITY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_TREASURY_ROLLDOWN, AttxKeyRatesEffectsType.BMK_TREASURY_ROLLDOWN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_EXP_COUNTRY_RETURN, AttxKeyRatesEffectsType.BMK_EXP_COUNTRY_RETURN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_EMD_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.BMK_EMD_IDIOSYNC_RETURN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SWAP_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.BMK_SWAP_SPREAD_ROLLDOWN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SWAP_SPREAD_CHANGE, AttxKeyRatesEffectsType.BMK_SWAP_SPREAD_CHANGE).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.BMK_SPREAD_ROLLDOWN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_OVERALL_SPREAD_CHANGE, AttxKeyRatesEffectsType.BMK_OVERALL_SPREAD_CHANGE).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SECT_QUAL_RETURN, AttxKeyRatesEffectsType.BMK_SECT_QUAL_RETURN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.BMK_IDIOSYNC_RETURN).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_PREPAYMENT_RISK, AttxKeyRatesEffectsType.BMK_PREPAYMENT_RISK).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_MBS_SPREAD, AttxKeyRatesEffectsType.BMK_MBS_SPREAD).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_VOLATILITY, AttxKeyRatesEffectsType.BMK_VOLATILITY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_INFLATION_CARRY, AttxKeyRatesEffectsType.BMK_INFLATION_CARRY).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_PAYDOWN_CONTRIB, AttxKeyRatesEffectsType.BMK_PAYDOWN_CONTRIB).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_MODEL_RESIDUAL, AttxKeyRatesEffectsType.BMK_MODEL_RESIDUAL).addTag(Tag.BMK,  Tag.CONTRIB);
        registerColumn(BMK_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.BMK_SPOT_CCY_RETURN).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_OVERALL_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.BMK_OVERALL_SPOT_CCY_RETURN).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_ALLOCATION_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.BMK_ALLOCATION_SPOT_CCY_RETURN).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_COST_OF_CARRY,  AttxKeyRatesEffectsType.BMK_COST_OF_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_OVERALL_COST_OF_CARRY,  AttxKeyRatesEffectsType.BMK_OVERALL_COST_OF_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_ALLOCATION_COST_OF_CARRY,  AttxKeyRatesEffectsType.BMK_ALLOCATION_COST_OF_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.BMK_FX_HEDGE_ASSET).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_OVERALL_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.BMK_OVERALL_FX_HEDGE_ASSET).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_ALLOCATION_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.BMK_ALLOCATION_FX_HEDGE_ASSET).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CROSS_EFFECT,  AttxKeyRatesEffectsType.BMK_CROSS_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);

        registerColumn(BMK_DURATION_KR_1W, AttxKeyRatesEffectsType.BMK_DURATION_KR_1W).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_1M, AttxKeyRatesEffectsType.BMK_DURATION_KR_1M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_2M, AttxKeyRatesEffectsType.BMK_DURATION_KR_2M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_3M, AttxKeyRatesEffectsType.BMK_DURATION_KR_3M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_6M, AttxKeyRatesEffectsType.BMK_DURATION_KR_6M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_9M, AttxKeyRatesEffectsType.BMK_DURATION_KR_9M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_1Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_1Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_2Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_2Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_3Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_3Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_4Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_4Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_5Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_5Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_7Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_7Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_10Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_10Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_15Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_15Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_20Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_20Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_25Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_25Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_30Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_30Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_40Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_40Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_DURATION_KR_50Y, AttxKeyRatesEffectsType.BMK_DURATION_KR_50Y).addTag(Tag.BMK, Tag.CONTRIB);

        registerColumn(BMK_CURVE_KR_1W, AttxKeyRatesEffectsType.BMK_CURVE_KR_1W).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_1M, AttxKeyRatesEffectsType.BMK_CURVE_KR_1M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_2M, AttxKeyRatesEffectsType.BMK_CURVE_KR_2M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_3M, AttxKeyRatesEffectsType.BMK_CURVE_KR_3M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_6M, AttxKeyRatesEffectsType.BMK_CURVE_KR_6M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_9M, AttxKeyRatesEffectsType.BMK_CURVE_KR_9M).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_1Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_1Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_2Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_2Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_3Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_3Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_4Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_4Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_5Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_5Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_7Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_7Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_10Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_10Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_15Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_15Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_20Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_20Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_25Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_25Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_30Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_30Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_40Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_40Y).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_KR_50Y, AttxKeyRatesEffectsType.BMK_CURVE_KR_50Y).addTag(Tag.BMK, Tag.CONTRIB);


        registerColumn(PTF_INSTR_DECOMP_CONTRIB, AttxKeyRatesEffectsType.PTF_INSTR_DECOMP_CONTRIB).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_TOTAL_DECOMP_CONTRIB, AttxKeyRatesEffectsType.PTF_TOTAL_DECOMP_CONTRIB).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_GOV_CARRY, AttxKeyRatesEffectsType.PTF_GOV_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_CREDIT_CARRY, AttxKeyRatesEffectsType.PTF_CREDIT_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_OVERALL_CREDIT_CARRY, AttxKeyRatesEffectsType.PTF_OVERALL_CREDIT_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_ALLOCATION_CREDIT_CARRY, AttxKeyRatesEffectsType.PTF_ALLOCATION_CREDIT_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SELECTION_CREDIT_CARRY, AttxKeyRatesEffectsType.PTF_SELECTION_CREDIT_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SWAP_CARRY, AttxKeyRatesEffectsType.PTF_SWAP_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_OVERALL_SWAP_CARRY, AttxKeyRatesEffectsType.PTF_OVERALL_SWAP_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_ALLOCATION_SWAP_CARRY, AttxKeyRatesEffectsType.PTF_ALLOCATION_SWAP_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SELECTION_SWAP_CARRY, AttxKeyRatesEffectsType.PTF_SELECTION_SWAP_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        // Same naming shift for the portfolio: the overall column reads the source duration-effect
        // field.
        registerColumn(PTF_OVERALL_DURATION_EFFECT, AttxKeyRatesEffectsType.PTF_DURATION_EFFECT).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_MARKET_DURATION_EFFECT, AttxKeyRatesEffectsType.PTF_MARKET_DURATION_EFFECT).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_CURVE_EFFECT, AttxKeyRatesEffectsType.PTF_CURVE_EFFECT).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_CONVEXITY, AttxKeyRatesEffectsType.PTF_CONVEXITY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_TREASURY_ROLLDOWN, AttxKeyRatesEffectsType.PTF_TREASURY_ROLLDOWN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_EXP_COUNTRY_RETURN, AttxKeyRatesEffectsType.PTF_EXP_COUNTRY_RETURN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_EMD_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.PTF_EMD_IDIOSYNC_RETURN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SWAP_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.PTF_SWAP_SPREAD_ROLLDOWN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SWAP_SPREAD_CHANGE, AttxKeyRatesEffectsType.PTF_SWAP_SPREAD_CHANGE).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.PTF_SPREAD_ROLLDOWN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_OVERALL_SPREAD_CHANGE, AttxKeyRatesEffectsType.PTF_OVERALL_SPREAD_CHANGE).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SECT_QUAL_RETURN, AttxKeyRatesEffectsType.PTF_SECT_QUAL_RETURN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.PTF_IDIOSYNC_RETURN).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_PREPAYMENT_RISK, AttxKeyRatesEffectsType.PTF_PREPAYMENT_RISK).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_MBS_SPREAD, AttxKeyRatesEffectsType.PTF_MBS_SPREAD).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_VOLATILITY, AttxKeyRatesEffectsType.PTF_VOLATILITY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_INFLATION_CARRY, AttxKeyRatesEffectsType.PTF_INFLATION_CARRY).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_PAYDOWN_CONTRIB, AttxKeyRatesEffectsType.PTF_PAYDOWN_CONTRIB).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_MODEL_RESIDUAL, AttxKeyRatesEffectsType.PTF_MODEL_RESIDUAL).addTag(Tag.PTF,  Tag.CONTRIB);
        registerColumn(PTF_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.PTF_SPOT_CCY_RETURN).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_OVERALL_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.PTF_OVERALL_SPOT_CCY_RETURN).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_ALLOCATION_SPOT_CCY_RETURN,  AttxKeyRatesEffectsType.PTF_ALLOCATION_SPOT_CCY_RETURN).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_COST_OF_CARRY,  AttxKeyRatesEffectsType.PTF_COST_OF_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_OVERALL_COST_OF_CARRY,  AttxKeyRatesEffectsType.PTF_OVERALL_COST_OF_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_ALLOCATION_COST_OF_CARRY,  AttxKeyRatesEffectsType.PTF_ALLOCATION_COST_OF_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.PTF_FX_HEDGE_ASSET).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_OVERALL_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.PTF_OVERALL_FX_HEDGE_ASSET).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_ALLOCATION_FX_HEDGE_ASSET,  AttxKeyRatesEffectsType.PTF_ALLOCATION_FX_HEDGE_ASSET).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CROSS_EFFECT,  AttxKeyRatesEffectsType.PTF_CROSS_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_1W, AttxKeyRatesEffectsType.PTF_DURATION_KR_1W).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_1M, AttxKeyRatesEffectsType.PTF_DURATION_KR_1M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_2M, AttxKeyRatesEffectsType.PTF_DURATION_KR_2M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_3M, AttxKeyRatesEffectsType.PTF_DURATION_KR_3M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_6M, AttxKeyRatesEffectsType.PTF_DURATION_KR_6M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_9M, AttxKeyRatesEffectsType.PTF_DURATION_KR_9M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_1Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_1Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_2Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_2Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_3Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_3Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_4Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_4Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_5Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_5Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_7Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_7Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_10Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_10Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_15Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_15Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_20Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_20Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_25Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_25Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_30Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_30Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_40Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_40Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_DURATION_KR_50Y, AttxKeyRatesEffectsType.PTF_DURATION_KR_50Y).addTag(Tag.PTF, Tag.CONTRIB);

        registerColumn(PTF_CURVE_KR_1W, AttxKeyRatesEffectsType.PTF_CURVE_KR_1W).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_1M, AttxKeyRatesEffectsType.PTF_CURVE_KR_1M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_2M, AttxKeyRatesEffectsType.PTF_CURVE_KR_2M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_3M, AttxKeyRatesEffectsType.PTF_CURVE_KR_3M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_6M, AttxKeyRatesEffectsType.PTF_CURVE_KR_6M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_9M, AttxKeyRatesEffectsType.PTF_CURVE_KR_9M).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_1Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_1Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_2Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_2Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_3Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_3Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_4Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_4Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_5Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_5Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_7Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_7Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_10Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_10Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_15Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_15Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_20Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_20Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_25Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_25Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_30Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_30Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_40Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_40Y).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CURVE_KR_50Y, AttxKeyRatesEffectsType.PTF_CURVE_KR_50Y).addTag(Tag.PTF, Tag.CONTRIB);

        registerColumn(PTF_SHIFT, AttxKeyRatesEffectsType.PTF_SHIFT).addTag(Tag.PTF, Tag.INDIC);
        registerColumn(BMK_SHIFT, AttxKeyRatesEffectsType.BMK_SHIFT).addTag(Tag.BMK, Tag.INDIC);
        registerColumn(REL_CURRENCY_ALLOC, AttxKeyRatesEffectsType.REL_CURRENCY_ALLOC).addTag(Tag.EFFECT);
        registerColumn(ABS_EXP_INFLATION_CHANGE, AttxKeyRatesEffectsType.ABS_EXP_INFLATION_CHANGE).addTag(Tag.EFFECT);
        registerColumn(PTF_EXP_INFLATION_CHANGE, AttxKeyRatesEffectsType.PTF_EXP_INFLATION_CHANGE).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(BMK_EXP_INFLATION_CHANGE, AttxKeyRatesEffectsType.BMK_EXP_INFLATION_CHANGE).addTag(Tag.BMK, Tag.CONTRIB);

        // Formula columns start here. Each one is a sum of columns already registered above, and
        // some build on sums registered earlier in this same block.
        registerColumn(PTF_CURRENCY_RETURN, sum(ops(PTF_SPOT_CCY_RETURN), ops(PTF_COST_OF_CARRY), ops(PTF_FX_HEDGE_ASSET))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_SWAP_SPREAD_EFFECT, sum(ops(PTF_SWAP_SPREAD_CHANGE), ops(PTF_SWAP_SPREAD_ROLLDOWN))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_LOAS_SPREAD_EFFECT, sum(ops(PTF_SPREAD_ROLLDOWN), ops(PTF_OVERALL_SPREAD_CHANGE), ops(PTF_SECT_QUAL_RETURN), ops(PTF_IDIOSYNC_RETURN))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_GOV_SPREAD_EFFECT, sum(ops(PTF_EXP_COUNTRY_RETURN), ops(PTF_EMD_IDIOSYNC_RETURN))).addTag(Tag.PTF, Tag.CONTRIB);
        // Built from the swap-spread and LOAS-spread sums registered just above, not from raw
        // fields.
        registerColumn(PTF_NONGOV_SPREAD_EFFECT, sum(ops(PTF_SWAP_SPREAD_EFFECT), ops(PTF_LOAS_SPREAD_EFFECT))).addTag(Tag.PTF, Tag.CONTRIB);
        // Duration effect is market plus overall duration. For example, 0.002 + 0.001 gives 0.003,
        // which then feeds the curve-carry effect on the next line.
        registerColumn(PTF_DURATION_EFFECT, sum(ops(PTF_MARKET_DURATION_EFFECT), ops(PTF_OVERALL_DURATION_EFFECT))).addTag(Tag.PTF, Tag.CONTRIB);
        // Curve carry is duration effect plus curve effect plus convexity, so it includes both
        // duration parts.
        registerColumn(PTF_CURVE_CARRY_EFFECT, sum(ops(PTF_DURATION_EFFECT), ops(PTF_CURVE_EFFECT), ops(PTF_CONVEXITY))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_SPREAD_EFFECT, sum(ops(PTF_GOV_SPREAD_EFFECT), ops(PTF_NONGOV_SPREAD_EFFECT), ops(PTF_PREPAYMENT_RISK), ops(PTF_MBS_SPREAD))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_GLOBAL_CURVE_EFFECT, sum(ops(PTF_CURVE_CARRY_EFFECT), ops(PTF_TREASURY_ROLLDOWN))).addTag(Tag.PTF, Tag.CONTRIB);
        // Price effect is global curve plus volatility plus expected inflation change plus total
        // spread. Example: 0.004 + 0.001 + 0.0005 + 0.002 gives 0.0075.
        registerColumn(PTF_PRICE_EFFECT, sum(ops(PTF_GLOBAL_CURVE_EFFECT), ops(PTF_VOLATILITY), ops(PTF_EXP_INFLATION_CHANGE), ops(PTF_SPREAD_EFFECT))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CARRY_EFFECT, sum(ops(PTF_GOV_CARRY), ops(PTF_CREDIT_CARRY), ops(PTF_SWAP_CARRY), ops(PTF_INFLATION_CARRY))).addTag(Tag.PTF, Tag.CONTRIB);
        // Top of the portfolio tree: carry plus price plus model residual. Example: 0.003 + 0.0075
        // - 0.0005 gives 0.01.
        registerColumn(PTF_MARKET_MANAGER_RETURN, sum(ops(PTF_CARRY_EFFECT), ops(PTF_PRICE_EFFECT), ops(PTF_MODEL_RESIDUAL))).addTag(Tag.PTF, Tag.CONTRIB);

        registerColumn(BMK_CURRENCY_RETURN, sum(ops(BMK_SPOT_CCY_RETURN), ops(BMK_COST_OF_CARRY), ops(BMK_FX_HEDGE_ASSET))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_SWAP_SPREAD_EFFECT, sum(ops(BMK_SWAP_SPREAD_CHANGE), ops(BMK_SWAP_SPREAD_ROLLDOWN))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_LOAS_SPREAD_EFFECT, sum(ops(BMK_SPREAD_ROLLDOWN), ops(BMK_OVERALL_SPREAD_CHANGE), ops(BMK_SECT_QUAL_RETURN), ops(BMK_IDIOSYNC_RETURN))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_GOV_SPREAD_EFFECT, sum(ops(BMK_EXP_COUNTRY_RETURN), ops(BMK_EMD_IDIOSYNC_RETURN))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_NONGOV_SPREAD_EFFECT, sum(ops(BMK_SWAP_SPREAD_EFFECT), ops(BMK_LOAS_SPREAD_EFFECT))).addTag(Tag.BMK, Tag.CONTRIB);
        // Same duration sum as on the portfolio side, with the operands listed in the other order.
        registerColumn(BMK_DURATION_EFFECT, sum(ops(BMK_OVERALL_DURATION_EFFECT), ops(BMK_MARKET_DURATION_EFFECT))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CURVE_CARRY_EFFECT, sum(ops(BMK_DURATION_EFFECT), ops(BMK_CURVE_EFFECT), ops(BMK_CONVEXITY))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_SPREAD_EFFECT, sum(ops(BMK_GOV_SPREAD_EFFECT), ops(BMK_NONGOV_SPREAD_EFFECT), ops(BMK_PREPAYMENT_RISK), ops(BMK_MBS_SPREAD))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_GLOBAL_CURVE_EFFECT, sum(ops(BMK_CURVE_CARRY_EFFECT), ops(BMK_TREASURY_ROLLDOWN))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_PRICE_EFFECT, sum(ops(BMK_GLOBAL_CURVE_EFFECT), ops(BMK_VOLATILITY), ops(BMK_EXP_INFLATION_CHANGE), ops(BMK_SPREAD_EFFECT))).addTag(Tag.BMK, Tag.CONTRIB);
        registerColumn(BMK_CARRY_EFFECT, sum(ops(BMK_GOV_CARRY), ops(BMK_CREDIT_CARRY), ops(BMK_SWAP_CARRY), ops(BMK_INFLATION_CARRY))).addTag(Tag.BMK, Tag.CONTRIB);

        // The absolute currency return is registered here, among the benchmark sums, rather than
        // with the other absolute sums below.
        registerColumn(ABS_CURRENCY_RETURN, sum(ops(ABS_SPOT_CCY_RETURN), ops(ABS_COST_OF_CARRY), ops(ABS_FX_HEDGE_ASSET))).addTag(Tag.EFFECT);
        registerColumn(BMK_MARKET_MANAGER_RETURN, sum(ops(BMK_CARRY_EFFECT), ops(BMK_PRICE_EFFECT), ops(BMK_MODEL_RESIDUAL))).addTag(Tag.BMK, Tag.CONTRIB);

        registerColumn(ABS_SWAP_SPREAD_EFFECT, sum(ops(ABS_SWAP_SPREAD_CHANGE), ops(ABS_SWAP_SPREAD_ROLLDOWN))).addTag(Tag.EFFECT);
        registerColumn(ABS_LOAS_SPREAD_EFFECT, sum(ops(ABS_SPREAD_ROLLDOWN), ops(ABS_OVERALL_SPREAD_CHANGE), ops(ABS_SECT_QUAL_RETURN), ops(ABS_IDIOSYNC_RETURN))).addTag(Tag.EFFECT);
        registerColumn(ABS_GOV_SPREAD_EFFECT, sum(ops(ABS_EXP_COUNTRY_RETURN), ops(ABS_EMD_IDIOSYNC_RETURN))).addTag(Tag.EFFECT);
        registerColumn(ABS_NONGOV_SPREAD_EFFECT, sum(ops(ABS_SWAP_SPREAD_EFFECT), ops(ABS_LOAS_SPREAD_EFFECT))).addTag(Tag.EFFECT);
        // This derived ABS_DURATION_EFFECT column sums the overall column, which is itself read
        // from the source field of the same name, and the market duration column.
        registerColumn(ABS_DURATION_EFFECT, sum(ops(ABS_OVERALL_DURATION_EFFECT), ops(ABS_MARKET_DURATION_EFFECT))).addTag(Tag.EFFECT);
        registerColumn(ABS_CURVE_CARRY_EFFECT, sum(ops(ABS_DURATION_EFFECT), ops(ABS_CURVE_EFFECT), ops(ABS_CONVEXITY))).addTag(Tag.EFFECT);
        registerColumn(ABS_SPREAD_EFFECT, sum(ops(ABS_GOV_SPREAD_EFFECT), ops(ABS_NONGOV_SPREAD_EFFECT), ops(ABS_PREPAYMENT_RISK), ops(ABS_MBS_SPREAD))).addTag(Tag.EFFECT);
        registerColumn(ABS_GLOBAL_CURVE_EFFECT, sum(ops(ABS_CURVE_CARRY_EFFECT), ops(ABS_TREASURY_ROLLDOWN))).addTag(Tag.EFFECT);
        registerColumn(ABS_PRICE_EFFECT, sum(ops(ABS_GLOBAL_CURVE_EFFECT), ops(ABS_VOLATILITY), ops(ABS_EXP_INFLATION_CHANGE), ops(ABS_SPREAD_EFFECT))).addTag(Tag.EFFECT);
        registerColumn(ABS_CARRY_EFFECT, sum(ops(ABS_GOV_CARRY), ops(ABS_CREDIT_CARRY), ops(ABS_SWAP_CARRY), ops(ABS_INFLATION_CARRY))).addTag(Tag.EFFECT);
        registerColumn(ABS_MARKET_MANAGER_RETURN, sum(ops(ABS_CARRY_EFFECT), ops(ABS_PRICE_EFFECT), ops(ABS_MODEL_RESIDUAL))).addTag(Tag.EFFECT);

        registerColumn(DIFF_INSTR_DECOMP_CONTRIB, AttxKeyRatesEffectsType.DIFF_INSTR_DECOMP_CONTRIB).addTag(Tag.DIFF);
        registerColumn(DIFF_TOTAL_DECOMP_CONTRIB, AttxKeyRatesEffectsType.DIFF_TOTAL_DECOMP_CONTRIB).addTag(Tag.DIFF);
        registerColumn(DIFF_GOV_CARRY, AttxKeyRatesEffectsType.DIFF_GOV_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_CREDIT_CARRY, AttxKeyRatesEffectsType.DIFF_CREDIT_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_OVERALL_CREDIT_CARRY, AttxKeyRatesEffectsType.DIFF_OVERALL_CREDIT_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_ALLOCATION_CREDIT_CARRY, AttxKeyRatesEffectsType.DIFF_ALLOCATION_CREDIT_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_SELECTION_CREDIT_CARRY, AttxKeyRatesEffectsType.DIFF_SELECTION_CREDIT_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_SWAP_CARRY, AttxKeyRatesEffectsType.DIFF_SWAP_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_OVERALL_SWAP_CARRY, AttxKeyRatesEffectsType.DIFF_OVERALL_SWAP_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_ALLOCATION_SWAP_CARRY, AttxKeyRatesEffectsType.DIFF_ALLOCATION_SWAP_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_SELECTION_SWAP_CARRY, AttxKeyRatesEffectsType.DIFF_SELECTION_SWAP_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_DURATION_EFFECT, AttxKeyRatesEffectsType.DIFF_DURATION_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_MARKET_DURATION_EFFECT, AttxKeyRatesEffectsType.DIFF_MARKET_DURATION_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_CURVE_EFFECT, AttxKeyRatesEffectsType.DIFF_CURVE_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_CONVEXITY, AttxKeyRatesEffectsType.DIFF_CONVEXITY).addTag(Tag.DIFF);
        registerColumn(DIFF_TREASURY_ROLLDOWN, AttxKeyRatesEffectsType.DIFF_TREASURY_ROLLDOWN).addTag(Tag.DIFF);
        registerColumn(DIFF_EXP_COUNTRY_RETURN, AttxKeyRatesEffectsType.DIFF_EXP_COUNTRY_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_EMD_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.DIFF_EMD_IDIOSYNC_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_SWAP_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.DIFF_SWAP_SPREAD_ROLLDOWN).addTag(Tag.DIFF);
        registerColumn(DIFF_SWAP_SPREAD_CHANGE, AttxKeyRatesEffectsType.DIFF_SWAP_SPREAD_CHANGE).addTag(Tag.DIFF);
        registerColumn(DIFF_SPREAD_ROLLDOWN, AttxKeyRatesEffectsType.DIFF_SPREAD_ROLLDOWN).addTag(Tag.DIFF);
        registerColumn(DIFF_OVERALL_SPREAD_CHANGE, AttxKeyRatesEffectsType.DIFF_OVERALL_SPREAD_CHANGE).addTag(Tag.DIFF);
        registerColumn(DIFF_SECT_QUAL_RETURN, AttxKeyRatesEffectsType.DIFF_SECT_QUAL_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_IDIOSYNC_RETURN, AttxKeyRatesEffectsType.DIFF_IDIOSYNC_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_PREPAYMENT_RISK, AttxKeyRatesEffectsType.DIFF_PREPAYMENT_RISK).addTag(Tag.DIFF);
        registerColumn(DIFF_MBS_SPREAD, AttxKeyRatesEffectsType.DIFF_MBS_SPREAD).addTag(Tag.DIFF);
        registerColumn(DIFF_VOLATILITY, AttxKeyRatesEffectsType.DIFF_VOLATILITY).addTag(Tag.DIFF);
        registerColumn(DIFF_INFLATION_CARRY, AttxKeyRatesEffectsType.DIFF_INFLATION_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_PAYDOWN_RETURN, AttxKeyRatesEffectsType.DIFF_PAYDOWN_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_MODEL_RESIDUAL, AttxKeyRatesEffectsType.DIFF_MODEL_RESIDUAL).addTag(Tag.DIFF);
        registerColumn(DIFF_SPOT_CCY_RETURN, AttxKeyRatesEffectsType.DIFF_SPOT_CCY_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_OVERALL_SPOT_CCY_RETURN, AttxKeyRatesEffectsType.DIFF_OVERALL_SPOT_CCY_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_ALLOC_SPOT_CCY_RETURN, AttxKeyRatesEffectsType.DIFF_ALLOC_SPOT_CCY_RETURN).addTag(Tag.DIFF);
        registerColumn(DIFF_COST_OF_CARRY, AttxKeyRatesEffectsType.DIFF_COST_OF_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_OVERALL_COST_OF_CARRY, AttxKeyRatesEffectsType.DIFF_OVERALL_COST_OF_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_ALLOCATION_COST_OF_CARRY, AttxKeyRatesEffectsType.DIFF_ALLOCATION_COST_OF_CARRY).addTag(Tag.DIFF);
        registerColumn(DIFF_FX_HEDGE_ASSET, AttxKeyRatesEffectsType.DIFF_FX_HEDGE_ASSET).addTag(Tag.DIFF);
        registerColumn(DIFF_OVERALL_FX_HEDGE_ASSET, AttxKeyRatesEffectsType.DIFF_OVERALL_FX_HEDGE_ASSET).addTag(Tag.DIFF);
        registerColumn(DIFF_ALLOCATION_FX_HEDGE_ASSET, AttxKeyRatesEffectsType.DIFF_ALLOCATION_FX_HEDGE_ASSET).addTag(Tag.DIFF);
        registerColumn(DIFF_CROSS_EFFECT, AttxKeyRatesEffectsType.DIFF_CROSS_EFFECT).addTag(Tag.DIFF);

        registerColumn(DIFF_CONTRIB, AttxKeyRatesEffectsType.DIFF_CONTRIB).addTag(Tag.DIFF);
        registerColumn(DIFF_INCOME_CONTRIB, AttxKeyRatesEffectsType.DIFF_INCOME_CONTRIB).addTag(Tag.DIFF);
        registerColumn(DIFF_CAPITAL_CONTRIB, AttxKeyRatesEffectsType.DIFF_CAPITAL_CONTRIB).addTag(Tag.DIFF);
        registerColumn(DIFF_RETURN, AttxKeyRatesEffectsType.DIFF_RETURN).addTag(Tag.DIFF);
        // The published weight is passed both as the value to subtract and as the field to check.
        // Whether it is present therefore decides on its own whether the published or the plain
        // benchmark weight is used.
        registerColumn(DIFF_WEIGHT, new DiffPublishedValueOperation(AttxKeyRatesEffectsType.PTF_WEIGHT, AttxKeyRatesEffectsType.BMK_WEIGHT, AttxKeyRatesEffectsType.BMK_PUBLISHED_WEIGHT, AttxKeyRatesEffectsType.BMK_PUBLISHED_WEIGHT)).addTag(Tag.DIFF);
        // Begin-weight difference is portfolio minus benchmark. Example: 0.06 - 0.04 gives 0.02.
        registerColumn(DIFF_BEGIN_WEIGHT, diff(ops(PTF_BEGIN_WEIGHT), ops(BMK_BEGIN_WEIGHT))).addTag(Tag.DIFF);
        registerColumn(DIFF_END_WEIGHT, diff(ops(PTF_END_WEIGHT), ops(BMK_END_WEIGHT))).addTag(Tag.DIFF);
        registerColumn(DIFF_VALUATION_EFFECT, AttxKeyRatesEffectsType.DIFF_VALUATION_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_EXP_INFLATION_CHANGE, AttxKeyRatesEffectsType.DIFF_EXP_INFLATION_CHANGE).addTag(Tag.DIFF);
        registerColumn(DIFF_TRADING_EFFECT, AttxKeyRatesEffectsType.DIFF_TRADING_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_LOCAL_TRADING_EFFECT, AttxKeyRatesEffectsType.DIFF_LOCAL_TRADING_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_CCY_TRADING_EFFECT, AttxKeyRatesEffectsType.DIFF_CCY_TRADING_EFFECT).addTag(Tag.DIFF);
        registerColumn(DIFF_PUBLISHED_VALO_EFFECT, AttxKeyRatesEffectsType.DIFF_PUBLISHED_VALO_EFFECT).addTag(Tag.DIFF);

        // The difference tree uses DIFF_TOTAL_DURATION_EFFECT as its duration node.
        // DIFF_DURATION_EFFECT stays the stored field here and is one of the two operands.
        registerColumn(DIFF_TOTAL_DURATION_EFFECT, sum(ops(DIFF_MARKET_DURATION_EFFECT), ops(DIFF_DURATION_EFFECT))).addTag(Tag.DIFF);
        registerColumn(DIFF_SWAP_SPREAD_EFFECT, sum(ops(DIFF_SWAP_SPREAD_CHANGE), ops(DIFF_SWAP_SPREAD_ROLLDOWN))).addTag(Tag.DIFF);
        registerColumn(DIFF_LOAS_SPREAD_EFFECT, sum(ops(DIFF_SPREAD_ROLLDOWN), ops(DIFF_OVERALL_SPREAD_CHANGE), ops(DIFF_SECT_QUAL_RETURN), ops(DIFF_IDIOSYNC_RETURN))).addTag(Tag.DIFF);
        registerColumn(DIFF_GOV_SPREAD_EFFECT, sum(ops(DIFF_EXP_COUNTRY_RETURN), ops(DIFF_EMD_IDIOSYNC_RETURN))).addTag(Tag.DIFF);
        registerColumn(DIFF_NONGOV_SPREAD_EFFECT, sum(ops(DIFF_SWAP_SPREAD_EFFECT), ops(DIFF_LOAS_SPREAD_EFFECT))).addTag(Tag.DIFF);
        registerColumn(DIFF_CURVE_CARRY_EFFECT, sum(ops(DIFF_TOTAL_DURATION_EFFECT), ops(DIFF_CURVE_EFFECT), ops(DIFF_CONVEXITY))).addTag(Tag.DIFF);
        registerColumn(DIFF_SPREAD_EFFECT, sum(ops(DIFF_GOV_SPREAD_EFFECT), ops(DIFF_NONGOV_SPREAD_EFFECT), ops(DIFF_PREPAYMENT_RISK), ops(DIFF_MBS_SPREAD))).addTag(Tag.DIFF);
        registerColumn(DIFF_GLOBAL_CURVE_EFFECT, sum(ops(DIFF_CURVE_CARRY_EFFECT), ops(DIFF_TREASURY_ROLLDOWN))).addTag(Tag.DIFF);
        registerColumn(DIFF_CURRENCY_RETURN, sum(ops(DIFF_SPOT_CCY_RETURN), ops(DIFF_COST_OF_CARRY), ops(DIFF_FX_HEDGE_ASSET))).addTag(Tag.DIFF);
        registerColumn(DIFF_PRICE_EFFECT, sum(ops(DIFF_GLOBAL_CURVE_EFFECT), ops(DIFF_VOLATILITY), ops(DIFF_EXP_INFLATION_CHANGE), ops(DIFF_SPREAD_EFFECT))).addTag(Tag.DIFF);
        registerColumn(DIFF_CARRY_EFFECT, sum(ops(DIFF_GOV_CARRY), ops(DIFF_CREDIT_CARRY), ops(DIFF_SWAP_CARRY), ops(DIFF_INFLATION_CARRY))).addTag(Tag.DIFF);
        registerColumn(DIFF_MARKET_MANAGER_RETURN, sum(ops(DIFF_CARRY_EFFECT), ops(DIFF_PRICE_EFFECT), ops(DIFF_MODEL_RESIDUAL))).addTag(Tag.DIFF);

        // Indicator columns carry BEGIN_INDIC or END_INDIC so that start-of-period and
        // end-of-period values can be selected as separate groups.
        registerColumn(ABS_BEGIN_OAD, AttxKeyRatesEffectsType.ABS_BEGIN_OAD).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_OAD, AttxKeyRatesEffectsType.ABS_END_OAD).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_OASD, AttxKeyRatesEffectsType.ABS_BEGIN_OASD).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_OASD, AttxKeyRatesEffectsType.ABS_END_OASD).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_OAC, AttxKeyRatesEffectsType.ABS_BEGIN_OAC).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_OAC, AttxKeyRatesEffectsType.ABS_END_OAC).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_LOAC, AttxKeyRatesEffectsType.ABS_BEGIN_LOAC).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_LOAC, AttxKeyRatesEffectsType.ABS_END_LOAC).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_YIELD_TO_WORST, AttxKeyRatesEffectsType.ABS_BEGIN_YIELD_TO_WORST).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_YIELD_TO_WORST, AttxKeyRatesEffectsType.ABS_END_YIELD_TO_WORST).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_OAS, AttxKeyRatesEffectsType.ABS_BEGIN_OAS).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_OAS, AttxKeyRatesEffectsType.ABS_END_OAS).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_LOAS, AttxKeyRatesEffectsType.ABS_BEGIN_LOAS).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_LOAS, AttxKeyRatesEffectsType.ABS_END_LOAS).addTag(Tag.INDIC, Tag.END_INDIC);
        registerColumn(ABS_BEGIN_SECTOR_SPREAD, AttxKeyRatesEffectsType.ABS_BEGIN_SECTOR_SPREAD).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(ABS_END_SECTOR_SPREAD, AttxKeyRatesEffectsType.ABS_END_SECTOR_SPREAD).addTag(Tag.INDIC, Tag.END_INDIC);

        registerColumn(PTF_BEGIN_OAD, AttxKeyRatesEffectsType.PTF_BEGIN_OAD).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_OAD, AttxKeyRatesEffectsType.PTF_END_OAD).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(PTF_BEGIN_OASD, AttxKeyRatesEffectsType.PTF_BEGIN_OASD).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_OASD, AttxKeyRatesEffectsType.PTF_END_OASD).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(PTF_BEGIN_OAC, AttxKeyRatesEffectsType.PTF_BEGIN_OAC).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_OAC, AttxKeyRatesEffectsType.PTF_END_OAC).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(PTF_BEGIN_LOAC, AttxKeyRatesEffectsType.PTF_BEGIN_LOAC).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_LOAC, AttxKeyRatesEffectsType.PTF_END_LOAC).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);

        registerColumn(BMK_BEGIN_OAD, AttxKeyRatesEffectsType.BMK_BEGIN_OAD).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_OAD, AttxKeyRatesEffectsType.BMK_END_OAD).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_OASD, AttxKeyRatesEffectsType.BMK_BEGIN_OASD).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_OASD, AttxKeyRatesEffectsType.BMK_END_OASD).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_OAC, AttxKeyRatesEffectsType.BMK_BEGIN_OAC).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_OAC, AttxKeyRatesEffectsType.BMK_END_OAC).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_LOAC, AttxKeyRatesEffectsType.BMK_BEGIN_LOAC).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_LOAC, AttxKeyRatesEffectsType.BMK_END_LOAC).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);

        registerColumn(PTF_BEGIN_YIELD_TO_WORST, AttxKeyRatesEffectsType.PTF_BEGIN_YIELD_TO_WORST).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_YIELD_TO_WORST, AttxKeyRatesEffectsType.PTF_END_YIELD_TO_WORST).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_YIELD_TO_WORST, AttxKeyRatesEffectsType.BMK_BEGIN_YIELD_TO_WORST).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_YIELD_TO_WORST, AttxKeyRatesEffectsType.BMK_END_YIELD_TO_WORST).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);
        registerColumn(PTF_BEGIN_OAS, AttxKeyRatesEffectsType.PTF_BEGIN_OAS).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_OAS, AttxKeyRatesEffectsType.PTF_END_OAS).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_OAS, AttxKeyRatesEffectsType.BMK_BEGIN_OAS).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_OAS, AttxKeyRatesEffectsType.BMK_END_OAS).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);
        registerColumn(PTF_BEGIN_LOAS, AttxKeyRatesEffectsType.PTF_BEGIN_LOAS).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_LOAS, AttxKeyRatesEffectsType.PTF_END_LOAS).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_LOAS, AttxKeyRatesEffectsType.BMK_BEGIN_LOAS).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_LOAS, AttxKeyRatesEffectsType.BMK_END_LOAS).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);
        registerColumn(PTF_BEGIN_SECTOR_SPREAD, AttxKeyRatesEffectsType.PTF_BEGIN_SECTOR_SPREAD).addTag(Tag.PTF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(PTF_END_SECTOR_SPREAD, AttxKeyRatesEffectsType.PTF_END_SECTOR_SPREAD).addTag(Tag.PTF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(BMK_BEGIN_SECTOR_SPREAD, AttxKeyRatesEffectsType.BMK_BEGIN_SECTOR_SPREAD).addTag(Tag.BMK, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(BMK_END_SECTOR_SPREAD, AttxKeyRatesEffectsType.BMK_END_SECTOR_SPREAD).addTag(Tag.BMK, Tag.INDIC, Tag.END_INDIC);

        // Indicator differences are portfolio minus benchmark, computed per row. Example: OAD 5.2
        // - 4.8 gives 0.4.
        registerColumn(DIFF_BEGIN_OAD, diff(ops(PTF_BEGIN_OAD), ops(BMK_BEGIN_OAD))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_OAD, diff(ops(PTF_END_OAD), ops(BMK_END_OAD))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_OASD, diff(ops(PTF_BEGIN_OASD), ops(BMK_BEGIN_OASD))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_OASD, diff(ops(PTF_END_OASD), ops(BMK_END_OASD))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_OAC, diff(ops(PTF_BEGIN_OAC), ops(BMK_BEGIN_OAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_OAC, diff(ops(PTF_END_OAC), ops(BMK_END_OAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_LOAC, diff(ops(PTF_BEGIN_LOAC), ops(BMK_BEGIN_LOAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_LOAC, diff(ops(PTF_END_LOAC), ops(BMK_END_LOAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_YIELD_TO_WORST, diff(ops(PTF_BEGIN_YIELD_TO_WORST), ops(BMK_BEGIN_YIELD_TO_WORST))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_YIELD_TO_WORST, diff(ops(PTF_END_YIELD_TO_WORST), ops(BMK_END_YIELD_TO_WORST))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_OAS, diff(ops(PTF_BEGIN_OAS), ops(BMK_BEGIN_OAS))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_OAS, diff(ops(PTF_END_OAS), ops(BMK_END_OAS))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_LOAS, diff(ops(PTF_BEGIN_LOAS), ops(BMK_BEGIN_LOAS))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_LOAS, diff(ops(PTF_END_LOAS), ops(BMK_END_LOAS))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_SECTOR_SPREAD, diff(ops(PTF_BEGIN_SECTOR_SPREAD), ops(BMK_BEGIN_SECTOR_SPREAD))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_SECTOR_SPREAD, diff(ops(PTF_END_SECTOR_SPREAD), ops(BMK_END_SECTOR_SPREAD))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);

        // Spread returns Per USD
        registerColumn(OVERALL_SRPUSD, AttxKeyRatesEffectsType.OVERALL_SRPUSD).addTag(Tag.EFFECT);
        registerColumn(SECTOR_SRPUSD, AttxKeyRatesEffectsType.SECTOR_SRPUSD).addTag(Tag.EFFECT);

        // --- Specific sheet BRINSON_EFFECTS
        registerColumn(BRINSON_ALLOCATION, AttxKeyRatesEffectsType.BRINSON_ALLOCATION).addTag(Tag.BRINSON_EFFECTS);
        registerColumn(BRINSON_SELECTION, AttxKeyRatesEffectsType.BRINSON_SELECTION).addTag(Tag.BRINSON_EFFECTS);
        registerColumn(BRINSON_INTERACTION, AttxKeyRatesEffectsType.BRINSON_INTERACTION).addTag(Tag.BRINSON_EFFECTS);
        registerColumn(BRINSON_LEVERAGE, AttxKeyRatesEffectsType.BRINSON_LEVERAGE).addTag(Tag.BRINSON_EFFECTS);
        registerColumn(BRINSON_EXCESS_RETURN, AttxKeyRatesEffectsType.BRINSON_EXCESS_RETURN).addTag(Tag.BRINSON_EFFECTS);
        registerColumn(BRINSON_PTF_RETURN, AttxKeyRatesEffectsType.BRINSON_PTF_RETURN).addTag(Tag.BRINSON_EFFECTS, Tag.PTF);
        registerColumn(BRINSON_BMK_RETURN, AttxKeyRatesEffectsType.BRINSON_BMK_RETURN).addTag(Tag.BRINSON_EFFECTS, Tag.BMK);
        registerColumn(BRINSON_PTF_WEIGHT, AttxKeyRatesEffectsType.BRINSON_PTF_WEIGHT).addTag(Tag.BRINSON_EFFECTS, Tag.PTF);
        registerColumn(BRINSON_BMK_WEIGHT, AttxKeyRatesEffectsType.BRINSON_BMK_WEIGHT).addTag(Tag.BRINSON_EFFECTS, Tag.BMK);
        // --- END Specific sheet BRINSON_EFFECTS


        registerColumn(APPROVAL_DATE).addTag(Tag.SETTINGS_CHARACTERISTICS);
        registerColumn(NON_VALIDATED_RESULT).addTag(Tag.SETTINGS_CHARACTERISTICS);

        registerColumn(PTF_CONFIG_ID,AttxKeyRatesEffectsType.PORTF_CONFIG_ID).addTag(Tag.OTHER);

        // Joined columns read the accounting-effects type through the ID join declared at the top
        // of this block.
        registerJoinedColumn(PTF_NET_TOTAL_RETURN, AttrAccountingEffectsType.PTF_NET_TOTAL_RETURN).addTag(Tag.PTF, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        registerJoinedColumn(PTF_MANAGEMENT_FEES, AttrAccountingEffectsType.PTF_MANAGEMENT_FEES).addTag(Tag.PTF, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        registerJoinedColumn(PTF_GROSS_TOTAL_RETURN, AttrAccountingEffectsType.PTF_GROSS_TOTAL_RETURN).addTag(Tag.PTF, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        registerJoinedColumn(PTF_ACCOUNTING_EFFECT, AttrAccountingEffectsType.PTF_ACCOUNTING_EFFECT).addTag(Tag.PTF, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        registerJoinedColumn(BMK_GROSS_TOTAL_RETURN, AttrAccountingEffectsType.BMK_GROSS_TOTAL_RETURN).addTag(Tag.BMK, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        registerJoinedColumn(BMK_ACCOUNTING_EFFECT, AttrAccountingEffectsType.BMK_ACCOUNTING_EFFECT).addTag(Tag.BMK, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        // The excess columns read the accounting DIFF_ fields under EXCESS_ names.
        registerJoinedColumn(EXCESS_GROSS_TOTAL_RETURN, AttrAccountingEffectsType.DIFF_GROSS_TOTAL_RETURN).addTag(Tag.DIFF, Tag.PERF, Tag.ACCOUNTING_EFECTS);
        registerJoinedColumn(EXCESS_ACCOUNTING_EFFECT, AttrAccountingEffectsType.DIFF_ACCOUNTING_EFFECT).addTag(Tag.DIFF, Tag.PERF, Tag.ACCOUNTING_EFECTS);

        // registrations
        LinkPortfolioBenchmark.register(PTF_WEIGHT, BMK_WEIGHT);
        LinkPortfolioBenchmark.register(PTF_BEGIN_WEIGHT, BMK_BEGIN_WEIGHT);
        LinkPortfolioBenchmark.register(PTF_END_WEIGHT, BMK_END_WEIGHT);

        LinkPortfolioBenchmark.register(PTF_RETURN, BMK_RETURN);
        LinkPortfolioBenchmark.register(PTF_CONTRIB, BMK_CONTRIB);

        LinkPortfolioBenchmark.register(PTF_GOV_CARRY, BMK_GOV_CARRY);
        LinkPortfolioBenchmark.register(PTF_CREDIT_CARRY, BMK_CREDIT_CARRY);
        LinkPortfolioBenchmark.register(PTF_SWAP_CARRY, BMK_SWAP_CARRY);
        LinkPortfolioBenchmark.register(PTF_INFLATION_CARRY, BMK_INFLATION_CARRY);
        LinkPortfolioBenchmark.register(PTF_CURRENCY_RETURN, BMK_CURRENCY_RETURN);

        LinkPortfolioBenchmark.register(PTF_GLOBAL_CURVE_EFFECT, BMK_GLOBAL_CURVE_EFFECT);
        LinkPortfolioBenchmark.register(PTF_DURATION_EFFECT, BMK_DURATION_EFFECT);
        LinkPortfolioBenchmark.register(PTF_CURVE_EFFECT, BMK_CURVE_EFFECT);
        LinkPortfolioBenchmark.register(PTF_GOV_SPREAD_EFFECT, BMK_GOV_SPREAD_EFFECT);
        LinkPortfolioBenchmark.register(PTF_LOAS_SPREAD_EFFECT, BMK_LOAS_SPREAD_EFFECT);
        LinkPortfolioBenchmark.register(PTF_SWAP_SPREAD_EFFECT, BMK_SWAP_SPREAD_EFFECT);
        LinkPortfolioBenchmark.register(PTF_EXP_INFLATION_CHANGE, BMK_EXP_INFLATION_CHANGE);
        LinkPortfolioBenchmark.register(PTF_VALUATION_EFFECT, BMK_VALUATION_EFFECT);

        LinkPortfolioBenchmark.register(PTF_BEGIN_YIELD_TO_WORST, BMK_BEGIN_YIELD_TO_WORST);
        LinkPortfolioBenchmark.register(PTF_BEGIN_OAD, BMK_BEGIN_OAD);
        LinkPortfolioBenchmark.register(PTF_BEGIN_OAC, BMK_BEGIN_OAC);
        LinkPortfolioBenchmark.register(PTF_END_OAC, BMK_END_OAC);
        LinkPortfolioBenchmark.register(PTF_BEGIN_LOAC, BMK_BEGIN_LOAC);
        LinkPortfolioBenchmark.register(PTF_END_LOAC, BMK_END_LOAC);
        LinkPortfolioBenchmark.register(PTF_BEGIN_OASD, BMK_BEGIN_OASD);
        LinkPortfolioBenchmark.register(PTF_END_OASD, BMK_END_OASD);
        LinkPortfolioBenchmark.register(PTF_BEGIN_OAS, BMK_BEGIN_OAS);
        LinkPortfolioBenchmark.register(PTF_BEGIN_LOAS, BMK_BEGIN_LOAS);


        LinkPortfolioBenchmark.register(PTF_END_YIELD_TO_WORST, BMK_END_YIELD_TO_WORST);
        LinkPortfolioBenchmark.register(PTF_END_OAD, BMK_END_OAD);
        LinkPortfolioBenchmark.register(PTF_END_OAS, BMK_END_OAS);
        LinkPortfolioBenchmark.register(PTF_END_LOAS, BMK_END_LOAS);
        LinkPortfolioBenchmark.register(PTF_OVERALL_DURATION_EFFECT, BMK_OVERALL_DURATION_EFFECT);
        LinkPortfolioBenchmark.register(PTF_MODEL_RESIDUAL, BMK_MODEL_RESIDUAL);

        // Initial instances are registered only after the builder has finished initialising, once
        // all the fields and columns above exist.
        builder.postInit(AttxKeyRatesTableInstances::registerAllInitialInstances);
    }

    /**
     * Table column that takes the portfolio value minus the published benchmark value when a
     * published value is available, and minus the plain benchmark value otherwise. The four fields
     * are fixed at construction, and the constructor is private, so instances are only created
     * inside this class.
     */
    public static class DiffPublishedValueOperation implements Operation {
        private final DoubleField ptfField;
        private final DoubleField bmkField;
        private final DoubleField bmkPublishedField;
        private final DoubleField bmkPublishedFieldToCheck;

        private DiffPublishedValueOperation(final DoubleField ptfField, final DoubleField bmkField,
                                            final DoubleField bmkPublishedField, final DoubleField bmkPublishedFieldToCheck) {
            this.ptfField = ptfField;
            this.bmkField = bmkField;
            this.bmkPublishedField = bmkPublishedField;
            this.bmkPublishedFieldToCheck = bmkPublishedFieldToCheck;
        }

        /**
         * Computes the weight difference for one result row. Example: ptf 0.05, bmk 0.03,
         * published 0.04 gives 0.05 - 0.04 = 0.01. With the published value null or NaN, the same
         * row gives 0.05 - 0.03 = 0.02. The subtraction itself is done by substractOrNull.
         */
        public static Double getPublishedDiff(ManagedObject resultMo, DoubleField ptfField,
                                              DoubleField bmkField, DoubleField bmkPublishedField, DoubleField bmkPublishedFieldToCheck) {
            Double ptfValue = resultMo.get(ptfField);
            Double bmkValue = resultMo.get(bmkField);
            Double bmkPublishedValue = resultMo.get(bmkPublishedField);
            Double bmkPublishedValueToCheck = resultMo.get(bmkPublishedFieldToCheck);

            if (ptfValue == null && bmkValue == null && bmkPublishedValue == null && bmkPublishedFieldToCheck == null) {
                return null;
            } else if (!isNaNOrNull(bmkPublishedValueToCheck)) {
                return substractOrNull(ptfValue, bmkPublishedValue);
            } else {
                return substractOrNull(ptfValue, bmkValue);
            }
        }

        @Override
        public Double eval(ManagedObject resultMo, ReadOnlyMoSet moSet) {
            return getPublishedDiff(resultMo, ptfField, bmkField, bmkPublishedField, bmkPublishedFieldToCheck);
        }

        @Override
        public void visit(OperationVisitor visitor) {
            //nothing to do
        }
    }
}
