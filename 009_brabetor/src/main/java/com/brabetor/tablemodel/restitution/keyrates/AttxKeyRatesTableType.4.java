package com.brabetor.tablemodel.restitution.keyrates;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

/**
 * Static metamodel for the key rates restitution table: each constant is a DoubleField created
 * once, at class load, from the builder below.
 */
public class AttxKeyRatesTableType {

    /**
     * Holds the only ObjectTypeBuilder for this type; every static field below registers itself on
     * it, so the builder must be declared first or those initializers would see it null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable")
            .setTableName("TABLE_RESTITUTION_KEY_RATES")
            .setNotInDatabase();

    //Attribution diff fields
    public static final DoubleField DIFF_DURATION_EFFECT = FieldFactory.init(builder, "diffDurationEffect", "DIFF_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Each field passes a Java-style property name and an upper-case column name; the column name
     * always repeats the constant's own name, so keep both in step when renaming.
     */
    public static final DoubleField DIFF_CURVE_EFFECT = FieldFactory.init(builder, "diffCurveEffect", "DIFF_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CONVEXITY = FieldFactory.init(builder, "diffConvexity", "DIFF_CONVEXITY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_TREASURY_ROLLDOWN = FieldFactory.init(builder, "diffTreasuryRolldown", "DIFF_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_VOLATILITY = FieldFactory.init(builder, "diffVolatility", "DIFF_VOLATILITY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SPREAD_EFFECT = FieldFactory.init(builder, "diffSpreadEffect", "DIFF_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_GOV_SPREAD_EFFECT = FieldFactory.init(builder, "diffGovSpreadEffect", "DIFF_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * All diff fields use the BP format, like every other field in this class, so a new field
     * should take the same format unless it is meant to be shown differently.
     */
    public static final DoubleField DIFF_EXP_COUNTRY_RETURN= FieldFactory.init(builder, "diffExpCountryReturn", "DIFF_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_EMD_IDIOSYNC_RETURN= FieldFactory.init(builder, "diffEmdIdiosyncReturn", "DIFF_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_NONGOV_SPREAD_EFFECT = FieldFactory.init(builder, "diffNongovSpreadEffect", "DIFF_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SWAP_SPREAD_EFFECT = FieldFactory.init(builder, "diffSwapSpreadEffect", "DIFF_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSwapSpreadRolldown", "DIFF_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "diffSwapSpreadChange", "DIFF_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_LOAS_SPREAD_EFFECT = FieldFactory.init(builder, "diffLoasSpreadEffect", "DIFF_LOAS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSpreadRolldown", "DIFF_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "diffOverallSpreadChange", "DIFF_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SECT_QUAL_RETURN= FieldFactory.init(builder, "diffSectQualReturn", "DIFF_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_IDIOSYNC_RETURN= FieldFactory.init(builder, "diffIdiosyncReturn", "DIFF_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_PREPAYMENT_RISK = FieldFactory.init(builder, "diffPrepaymentRisk", "DIFF_PREPAYMENT_RISK").asDouble(DoubleFormat.BP);
    /**
     * The property name uses an upper-case "MBS" inside "diffMBSSpread", unlike the camel case of
     * its neighbours, so anything looking the field up by name has to match that spelling.
     */
    public static final DoubleField DIFF_MBS_SPREAD= FieldFactory.init(builder, "diffMBSSpread", "DIFF_MBS_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "diffExpInflationChange", "DIFF_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_PAYDOWN_RETURN = FieldFactory.init(builder, "diffPaydownReturn", "DIFF_PAYDOWN_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_MODEL_RESIDUAL = FieldFactory.init(builder, "diffModelResidual", "DIFF_MODEL_RESIDUAL").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CURRENCY_RETURN = FieldFactory.init(builder, "diffCurrencyReturn", "DIFF_CURRENCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffSpotCcyReturn", "DIFF_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffOverallSpotCcyReturn", "DIFF_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOC_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffAllocSpotCcyReturn", "DIFF_ALLOC_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_COST_OF_CARRY = FieldFactory.init(builder, "diffCostOfCarry", "DIFF_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "diffOverallCostOfCarry", "DIFF_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "diffAllocationCostOfCarry", "DIFF_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffFxHedgeAsset", "DIFF_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffOverallFxHedgeAsset", "DIFF_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffAllocationFxHedgeAsset", "DIFF_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CROSS_EFFECT = FieldFactory.init(builder, "diffCrossEffect", "DIFF_CROSS_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_VALUATION_EFFECT = FieldFactory.init(builder, "diffValuationEffect", "DIFF_VALUATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_TRADING_EFFECT = FieldFactory.init(builder, "diffTradingEffect", "DIFF_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_LOCAL_TRADING_EFFECT = FieldFactory.init(builder, "diffLocalTradingEffect", "DIFF_LOCAL_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CCY_TRADING_EFFECT = FieldFactory.init(builder, "diffCcyTradingEffect", "DIFF_CCY_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_PUBLISHED_VALO_EFFECT= FieldFactory.init(builder, "diffPublishedValoEffect", "DIFF_PUBLISHED_VALO_EFFECT").asDouble(DoubleFormat.BP);


    //Absolute duration fields
    public static final DoubleField ABS_DURATION_KR_1W = FieldFactory.init(builder, "durationKr1w", "ABS_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_1M = FieldFactory.init(builder, "durationKr1m", "ABS_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_2M = FieldFactory.init(builder, "durationKr2m", "ABS_DURATION_KR_2M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_3M = FieldFactory.init(builder, "durationKr3m", "ABS_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_6M = FieldFactory.init(builder, "durationKr6m", "ABS_DURATION_KR_6M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_9M = FieldFactory.init(builder, "durationKr9m", "ABS_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_1Y = FieldFactory.init(builder, "durationKr1y", "ABS_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_2Y = FieldFactory.init(builder, "durationKr2y", "ABS_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_3Y = FieldFactory.init(builder, "durationKr3y", "ABS_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_4Y = FieldFactory.init(builder, "durationKr4y", "ABS_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_5Y = FieldFactory.init(builder, "durationKr5y", "ABS_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_7Y = FieldFactory.init(builder, "durationKr7y", "ABS_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_10Y = FieldFactory.init(builder, "durationKr10y", "ABS_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_15Y = FieldFactory.init(builder, "durationKr15y", "ABS_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_20Y = FieldFactory.init(builder, "durationKr20y", "ABS_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_25Y = FieldFactory.init(builder, "durationKr25y", "ABS_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_30Y = FieldFactory.init(builder, "durationKr30y", "ABS_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_40Y = FieldFactory.init(builder, "durationKr40y", "ABS_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_DURATION_KR_50Y = FieldFactory.init(builder, "durationKr50y", "ABS_DURATION_KR_50Y").asDouble(DoubleFormat.BP);

    //Absolute curve fields
    public static final DoubleField ABS_CURVE_KR_1W = FieldFactory.init(builder, "curveKr1w", "ABS_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_1M = FieldFactory.init(builder, "curveKr1m", "ABS_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_2M = FieldFactory.init(builder, "curveKr2m", "ABS_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_3M = FieldFactory.init(builder, "curveKr3m", "ABS_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_6M = FieldFactory.init(builder, "curveKr6m", "ABS_CURVE_KR_6M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_9M = FieldFactory.init(builder, "curveKr9m", "ABS_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_1Y = FieldFactory.init(builder, "curveKr1y", "ABS_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_2Y = FieldFactory.init(builder, "curveKr2y", "ABS_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_3Y = FieldFactory.init(builder, "curveKr3y", "ABS_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_4Y = FieldFactory.init(builder, "curveKr4y", "ABS_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_5Y = FieldFactory.init(builder, "curveKr5y", "ABS_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_7Y = FieldFactory.init(builder, "curveKr7y", "ABS_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_10Y = FieldFactory.init(builder, "curveKr10y", "ABS_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_15Y = FieldFactory.init(builder, "curveKr15y", "ABS_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_20Y = FieldFactory.init(builder, "curveKr20y", "ABS_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_25Y = FieldFactory.init(builder, "curveKr25y", "ABS_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_30Y = FieldFactory.init(builder, "curveKr30y", "ABS_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_40Y = FieldFactory.init(builder, "curveKr40y", "ABS_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_CURVE_KR_50Y = FieldFactory.init(builder, "curveKr50y", "ABS_CURVE_KR_50Y").asDouble(DoubleFormat.BP);

    //Portfolio duration fields
    public static final DoubleField PTF_DURATION_KR_1W = FieldFactory.init(builder, "ptfDurationKr1w", "PTF_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_DURATION_KR_1M = FieldFactory.init(builder, "ptfDurationKr1m", "PTF_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_DURATION_KR_2M = FieldFactory.init(builder, "ptfDurationKr2m", "PTF_DURATION_KR_2M").asDouble(DoubleFormat.BP);

}
