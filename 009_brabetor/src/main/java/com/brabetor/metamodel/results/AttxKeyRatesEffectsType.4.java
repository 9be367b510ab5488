package com.brabetor.metamodel.results;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * Metamodel for the ATTX_KEY_RATES_EFFECTS result table, registered as documentable under
 * DocCategory.RESULTS. It holds no state beyond the static field handles built once when the class
 * loads.
 */
public class AttxKeyRatesEffectsType {
    /**
     * This initializer sits above the static block, so Java runs it first and builder is never
     * null when FieldFactory.init is called. Moving the static block above this declaration would
     * pass a null builder to every init.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesEffects")
            .setTableName("ATTX_KEY_RATES_EFFECTS").asDocumentable(DocCategory.RESULTS);
    /**
     * The fields are static final but assigned in the static block. Java requires each to be
     * assigned exactly once there, so adding a declaration without a matching init line fails to
     * compile.
     */
    public static final DoubleField PTF_ALLOCATION_SPOT_CCY_RETURN;
    public static final DoubleField PTF_COST_OF_CARRY;
    public static final DoubleField PTF_OVERALL_COST_OF_CARRY;
    public static final DoubleField PTF_ALLOCATION_COST_OF_CARRY;
    public static final DoubleField PTF_FX_HEDGE_ASSET;
    public static final DoubleField PTF_OVERALL_FX_HEDGE_ASSET;
    public static final DoubleField PTF_ALLOCATION_FX_HEDGE_ASSET;
    public static final DoubleField PTF_CROSS_EFFECT;
    /**
     * The duration key-rate ladder has 17 tenors, from 1W through 50Y. The curve ladder below uses
     * the same 17 tenors in the same order, so a tenor added to one ladder should be added to the
     * other.
     */
    public static final DoubleField PTF_DURATION_KR_1W;
    public static final DoubleField PTF_DURATION_KR_1M;
    public static final DoubleField PTF_DURATION_KR_2M;
    public static final DoubleField PTF_DURATION_KR_3M;
    public static final DoubleField PTF_DURATION_KR_6M;
    public static final DoubleField PTF_DURATION_KR_9M;
    public static final DoubleField PTF_DURATION_KR_1Y;
    public static final DoubleField PTF_DURATION_KR_2Y;
    public static final DoubleField PTF_DURATION_KR_3Y;
    public static final DoubleField PTF_DURATION_KR_4Y;
    public static final DoubleField PTF_DURATION_KR_5Y;
    public static final DoubleField PTF_DURATION_KR_7Y;
    public static final DoubleField PTF_DURATION_KR_10Y;
    public static final DoubleField PTF_DURATION_KR_15Y;
    public static final DoubleField PTF_DURATION_KR_20Y;
    public static final DoubleField PTF_DURATION_KR_25Y;
    public static final DoubleField PTF_DURATION_KR_30Y;
    public static final DoubleField PTF_DURATION_KR_40Y;
    public static final DoubleField PTF_DURATION_KR_50Y;
    public static final DoubleField PTF_CURVE_KR_1W;
    public static final DoubleField PTF_CURVE_KR_1M;
    public static final DoubleField PTF_CURVE_KR_2M;
    public static final DoubleField PTF_CURVE_KR_3M;
    public static final DoubleField PTF_CURVE_KR_6M;
    public static final DoubleField PTF_CURVE_KR_9M;
    public static final DoubleField PTF_CURVE_KR_1Y;
    public static final DoubleField PTF_CURVE_KR_2Y;
    public static final DoubleField PTF_CURVE_KR_3Y;
    public static final DoubleField PTF_CURVE_KR_4Y;
    public static final DoubleField PTF_CURVE_KR_5Y;
    public static final DoubleField PTF_CURVE_KR_7Y;
    public static final DoubleField PTF_CURVE_KR_10Y;
    public static final DoubleField PTF_CURVE_KR_15Y;
    public static final DoubleField PTF_CURVE_KR_20Y;
    public static final DoubleField PTF_CURVE_KR_25Y;
    public static final DoubleField PTF_CURVE_KR_30Y;
    public static final DoubleField PTF_CURVE_KR_40Y;
    public static final DoubleField PTF_CURVE_KR_50Y;
    /**
     * Begin/end analytics come in matched pairs for three scopes: ABS, PTF and BMK. Each scope has
     * OAD, OASD, OAC and LOAC, which gives 8 fields per scope and 24 in all.
     */
    public static final DoubleField ABS_BEGIN_OAD;
    public static final DoubleField ABS_END_OAD;
    public static final DoubleField ABS_BEGIN_OASD;
    public static final DoubleField ABS_END_OASD;
    public static final DoubleField ABS_BEGIN_OAC;
    public static final DoubleField ABS_END_OAC;
    public static final DoubleField ABS_BEGIN_LOAC;
    public static final DoubleField ABS_END_LOAC;
    public static final DoubleField PTF_BEGIN_OAD;
    public static final DoubleField PTF_END_OAD;
    public static final DoubleField PTF_BEGIN_OASD;
    public static final DoubleField PTF_END_OASD;
    public static final DoubleField PTF_BEGIN_OAC;
    public static final DoubleField PTF_END_OAC;
    public static final DoubleField PTF_BEGIN_LOAC;
    public static final DoubleField PTF_END_LOAC;
    public static final DoubleField BMK_BEGIN_OAD;
    public static final DoubleField BMK_END_OAD;
    public static final DoubleField BMK_BEGIN_OASD;
    public static final DoubleField BMK_END_OASD;
    public static final DoubleField BMK_BEGIN_OAC;
    public static final DoubleField BMK_END_OAC;
    public static final DoubleField BMK_BEGIN_LOAC;
    public static final DoubleField BMK_END_LOAC;
    /**
     * The remaining yield and spread fields list ABS and PTF values only, with no BMK counterpart.
     */
    public static final DoubleField PTF_SHIFT;
    public static final DoubleField ABS_BEGIN_YIELD_TO_WORST;
    public static final DoubleField PTF_BEGIN_YIELD_TO_WORST;
    public static final DoubleField ABS_END_YIELD_TO_WORST;
    public static final DoubleField PTF_END_YIELD_TO_WORST;
    public static final DoubleField ABS_BEGIN_OAS;
    public static final DoubleField PTF_BEGIN_OAS;
    public static final DoubleField ABS_END_OAS;
    public static final DoubleField PTF_END_OAS;
    public static final DoubleField ABS_BEGIN_LOAS;
    public static final DoubleField PTF_BEGIN_LOAS;
    public static final DoubleField ABS_END_LOAS;
    public static final DoubleField PTF_END_LOAS;
    public static final DoubleField ABS_BEGIN_SECTOR_SPREAD;
    public static final DoubleField PTF_BEGIN_SECTOR_SPREAD;
    public static final DoubleField ABS_END_SECTOR_SPREAD;

    static {
        // The attribution effects and both key-rate ladders are formatted as basis points through
        // DoubleFormat.BP.
        PTF_ALLOCATION_SPOT_CCY_RETURN = FieldFactory.init(builder, "ptfAllocationSpotCcyReturn", "PTF_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
        PTF_COST_OF_CARRY = FieldFactory.init(builder, "ptfCostOfCarry", "PTF_COST_OF_CARRY").asDouble(DoubleFormat.BP);
        PTF_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "ptfOverallCostOfCarry", "PTF_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
        PTF_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "ptfAllocationCostOfCarry", "PTF_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);
        PTF_FX_HEDGE_ASSET = FieldFactory.init(builder, "ptfFxHedgeAsset", "PTF_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
        PTF_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "ptfOverallFxHedgeAsset", "PTF_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
        PTF_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "ptfAllocationFxHedgeAsset", "PTF_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
        PTF_CROSS_EFFECT = FieldFactory.init(builder, "ptfCrossEffect", "PTF_CROSS_EFFECT").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_1W = FieldFactory.init(builder, "ptfDurationKr1w", "PTF_DURATION_KR_1W").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_1M = FieldFactory.init(builder, "ptfDurationKr1m", "PTF_DURATION_KR_1M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_2M = FieldFactory.init(builder, "ptfDurationKr2m", "PTF_DURATION_KR_2M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_3M = FieldFactory.init(builder, "ptfDurationKr3m", "PTF_DURATION_KR_3M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_6M = FieldFactory.init(builder, "ptfDurationKr6m", "PTF_DURATION_KR_6M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_9M = FieldFactory.init(builder, "ptfDurationKr9m", "PTF_DURATION_KR_9M").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_1Y = FieldFactory.init(builder, "ptfDurationKr1y", "PTF_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_2Y = FieldFactory.init(builder, "ptfDurationKr2y", "PTF_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_3Y = FieldFactory.init(builder, "ptfDurationKr3y", "PTF_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_4Y = FieldFactory.init(builder, "ptfDurationKr4y", "PTF_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_5Y = FieldFactory.init(builder, "ptfDurationKr5y", "PTF_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_7Y = FieldFactory.init(builder, "ptfDurationKr7y", "PTF_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_10Y = FieldFactory.init(builder, "ptfDurationKr10y", "PTF_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_15Y = FieldFactory.init(builder, "ptfDurationKr15y", "PTF_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_20Y = FieldFactory.init(builder, "ptfDurationKr20y", "PTF_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_25Y = FieldFactory.init(builder, "ptfDurationKr25y", "PTF_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_30Y = FieldFactory.init(builder, "ptfDurationKr30y", "PTF_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_40Y = FieldFactory.init(builder, "ptfDurationKr40y", "PTF_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
        PTF_DURATION_KR_50Y = FieldFactory.init(builder, "ptfDurationKr50y", "PTF_DURATION_KR_50Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_1W = FieldFactory.init(builder, "ptfCurveKr1w", "PTF_CURVE_KR_1W").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_1M = FieldFactory.init(builder, "ptfCurveKr1m", "PTF_CURVE_KR_1M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_2M = FieldFactory.init(builder, "ptfCurveKr2m", "PTF_CURVE_KR_2M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_3M = FieldFactory.init(builder, "ptfCurveKr3m", "PTF_CURVE_KR_3M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_6M = FieldFactory.init(builder, "ptfCurveKr6m", "PTF_CURVE_KR_6M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_9M = FieldFactory.init(builder, "ptfCurveKr9m", "PTF_CURVE_KR_9M").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_1Y = FieldFactory.init(builder, "ptfCurveKr1y", "PTF_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_2Y = FieldFactory.init(builder, "ptfCurveKr2y", "PTF_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_3Y = FieldFactory.init(builder, "ptfCurveKr3y", "PTF_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_4Y = FieldFactory.init(builder, "ptfCurveKr4y", "PTF_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_5Y = FieldFactory.init(builder, "ptfCurveKr5y", "PTF_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_7Y = FieldFactory.init(builder, "ptfCurveKr7y", "PTF_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_10Y = FieldFactory.init(builder, "ptfCurveKr10y", "PTF_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_15Y = FieldFactory.init(builder, "ptfCurveKr15y", "PTF_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_20Y = FieldFactory.init(builder, "ptfCurveKr20y", "PTF_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_25Y = FieldFactory.init(builder, "ptfCurveKr25y", "PTF_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_30Y = FieldFactory.init(builder, "ptfCurveKr30y", "PTF_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_40Y = FieldFactory.init(builder, "ptfCurveKr40y", "PTF_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
        PTF_CURVE_KR_50Y = FieldFactory.init(builder, "ptfCurveKr50y", "PTF_CURVE_KR_50Y").asDouble(DoubleFormat.BP);
        // The OAD, OASD, OAC and LOAC pairs call asDouble() with no format argument, unlike the
        // effect fields above. Giving them a format changes how they are displayed.
        ABS_BEGIN_OAD = FieldFactory.init(builder, "absBeginOad", "ABS_BEGIN_OAD").asDouble();
        ABS_END_OAD = FieldFactory.init(builder, "absEndOad", "ABS_END_OAD").asDouble();
        ABS_BEGIN_OASD = FieldFactory.init(builder, "absBeginOasd", "ABS_BEGIN_OASD").asDouble();
        ABS_END_OASD = FieldFactory.init(builder, "absEndOasd", "ABS_END_OASD").asDouble();
        ABS_BEGIN_OAC = FieldFactory.init(builder, "absBeginOac", "ABS_BEGIN_OAC").asDouble();
        ABS_END_OAC = FieldFactory.init(builder, "absEndOac", "ABS_END_OAC").asDouble();
        ABS_BEGIN_LOAC = FieldFactory.init(builder, "absBeginLoac", "ABS_BEGIN_LOAC").asDouble();
        ABS_END_LOAC = FieldFactory.init(builder, "absEndLoac", "ABS_END_LOAC").asDouble();
        PTF_BEGIN_OAD = FieldFactory.init(builder, "ptfBeginOad", "PTF_BEGIN_OAD").asDouble();
        PTF_END_OAD = FieldFactory.init(builder, "ptfEndOad", "PTF_END_OAD").asDouble();
        PTF_BEGIN_OASD = FieldFactory.init(builder, "ptfBeginOasd", "PTF_BEGIN_OASD").asDouble();
        PTF_END_OASD = FieldFactory.init(builder, "ptfEndOasd", "PTF_END_OASD").asDouble();
        PTF_BEGIN_OAC = FieldFactory.init(builder, "ptfBeginOac", "PTF_BEGIN_OAC").asDouble();
        PTF_END_OAC = FieldFactory.init(builder, "ptfEndOac", "PTF_END_OAC").asDouble();
        PTF_BEGIN_LOAC = FieldFactory.init(builder, "ptfBeginLoac", "PTF_BEGIN_LOAC").asDouble();
        PTF_END_LOAC = FieldFactory.init(builder, "ptfEndLoac", "PTF_END_LOAC").asDouble();
        BMK_BEGIN_OAD = FieldFactory.init(builder, "bmkBeginOad", "BMK_BEGIN_OAD").asDouble();
        BMK_END_OAD = FieldFactory.init(builder, "bmkEndOad", "BMK_END_OAD").asDouble();
        BMK_BEGIN_OASD = FieldFactory.init(builder, "bmkBeginOasd", "BMK_BEGIN_OASD").asDouble();
        BMK_END_OASD = FieldFactory.init(builder, "bmkEndOasd", "BMK_END_OASD").asDouble();
        BMK_BEGIN_OAC = FieldFactory.init(builder, "bmkBeginOac", "BMK_BEGIN_OAC").asDouble();
        BMK_END_OAC = FieldFactory.init(builder, "bmkEndOac", "BMK_END_OAC").asDouble();
        BMK_BEGIN_LOAC = FieldFactory.init(builder, "bmkBeginLoac", "BMK_BEGIN_LOAC").asDouble();
        BMK_END_LOAC = FieldFactory.init(builder, "bmkEndLoac", "BMK_END_LOAC").asDouble();
        // PTF_SHIFT is formatted in basis points like the key-rate effects, although it is
        // declared among the begin/end analytics.
        PTF_SHIFT = FieldFactory.init(builder, "ptfShift", "PTF_SHIFT").asDouble(DoubleFormat.BP);
        // Yield-to-worst values use DoubleFormat.PERCENT, while the OAS, LOAS and sector-spread
        // fields that follow use DoubleFormat.BP. Keep each new field's format consistent with its
        // group.
        ABS_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "absBeginYieldToWorst", "ABS_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
        PTF_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "ptfBeginYieldToWorst", "PTF_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
        ABS_END_YIELD_TO_WORST = FieldFactory.init(builder, "absEndYieldToWorst", "ABS_END_YIELD").asDouble(DoubleFormat.PERCENT);
        PTF_END_YIELD_TO_WORST = FieldFactory.init(builder, "ptfEndYieldToWorst", "PTF_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
        // OAS and LOAS are declared in begin/end order, alternating ABS then PTF.
        ABS_BEGIN_OAS = FieldFactory.init(builder, "absBeginOas", "ABS_BEGIN_OAS").asDouble(DoubleFormat.BP);
        PTF_BEGIN_OAS = FieldFactory.init(builder, "ptfBeginOas", "PTF_BEGIN_OAS").asDouble(DoubleFormat.BP);
        ABS_END_OAS = FieldFactory.init(builder, "absEndOas", "ABS_END_OAS").asDouble(DoubleFormat.BP);
        PTF_END_OAS = FieldFactory.init(builder, "ptfEndOas", "PTF_END_OAS").asDouble(DoubleFormat.BP);
        ABS_BEGIN_LOAS = FieldFactory.init(builder, "absBeginLoas", "ABS_BEGIN_LOAS").asDouble(DoubleFormat.BP);
        PTF_BEGIN_LOAS = FieldFactory.init(builder, "ptfBeginLoas", "PTF_BEGIN_LOAS").asDouble(DoubleFormat.BP);
        ABS_END_LOAS = FieldFactory.init(builder, "absEndLoas", "ABS_END_LOAS").asDouble(DoubleFormat.BP);
        PTF_END_LOAS = FieldFactory.init(builder, "ptfEndLoas", "PTF_END_LOAS").asDouble(DoubleFormat.BP);
        // The sector-spread group contains ABS begin, PTF begin and ABS end only.
        ABS_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "absBeginSectorSpread", "ABS_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
        PTF_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "ptfBeginSectorSpread", "PTF_BEGIN_SECTOR_SREAD").asDouble(DoubleFormat.BP);
        ABS_END_SECTOR_SPREAD = FieldFactory.init(builder, "absEndSectorSpread", "ABS_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    }
}
