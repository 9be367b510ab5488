package com.brabetor.metamodel.results;

import static com.brabetor.core.metamodel.builders.DoubleFormat.BP;
import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

// Metamodel object type for key rate effects results. Declares the shared object type builder
// and double fields for the absolute and benchmark contribution values.
public class AttxKeyRatesEffectsType {

    /**
     * Every field below registers itself on this single builder while the class is being
     * initialized, so the object type is complete only after all static initializers have run.
     * Keep the builder declared first: a field placed above it would see a null builder and fail
     * during class initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesEffects").setTableName("ATTX_KEY_RATES_EFFECTS").asDocumentable(DocCategory.RESULTS);

    /**
     * Each field takes two names: a property name and a column name in ATTX_KEY_RATES_EFFECTS. The
     * ABS_ fields register the property without the "abs" prefix but keep it in the column, for
     * example "overallCostOfCarry" and ABS_OVERALL_COST_OF_CARRY. Renaming either string changes
     * what the field maps to, while renaming the Java constant does not.
     */
    public static final DoubleField ABS_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "overallCostOfCarry", "ABS_OVERALL_COST_OF_CARRY").asDouble(BP);

    public static final DoubleField ABS_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "allocationCostOfCarry", "ABS_ALLOCATION_COST_OF_CARRY").asDouble(BP);

    public static final DoubleField ABS_FX_HEDGE_ASSET = FieldFactory.init(builder, "fxHedgeAsset", "ABS_FX_HEDGE_ASSET").asDouble(BP);

    public static final DoubleField ABS_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "overallFxHedgeAsset", "ABS_OVERALL_FX_HEDGE_ASSET").asDouble(BP);

    public static final DoubleField ABS_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "allocationFxHedgeAsset", "ABS_ALLOCATION_FX_HEDGE_ASSET").asDouble(BP);

    public static final DoubleField ABS_CROSS_EFFECT = FieldFactory.init(builder, "crossEffect", "ABS_CROSS_EFFECT").asDouble(BP);

    public static final DoubleField ABS_CAPITAL_LOCAL_RETURN = FieldFactory.init(builder, "capitalLocalReturn", "ABS_CAPITAL_LOCAL_RETURN").asDouble(BP);

    public static final DoubleField ABS_INCOME_LOCAL_RETURN = FieldFactory.init(builder, "incomeLocalReturn", "ABS_INCOME_LOCAL_RETURN").asDouble(BP);

    /**
     * The duration key rate fields run from 1W to 50Y: 1W, 1M, 2M, 3M, 6M, 9M, 1Y, 2Y, 3Y, 4Y, 5Y,
     * 7Y, 10Y, 15Y, 20Y, 25Y, 30Y, 40Y and 50Y, which is 19 tenors. The curve key rate block below
     * uses the same 19 tenors in the same order. Adding or removing a tenor in one block without
     * the other leaves the two sets unmatched.
     */
    public static final DoubleField ABS_DURATION_KR_1W = FieldFactory.init(builder, "durationKr1w", "ABS_DURATION_KR_1W").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_1M = FieldFactory.init(builder, "durationKr1m", "ABS_DURATION_KR_1M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_2M = FieldFactory.init(builder, "durationKr2m", "ABS_DURATION_KR_2M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_3M = FieldFactory.init(builder, "durationKr3m", "ABS_DURATION_KR_3M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_6M = FieldFactory.init(builder, "durationKr6m", "ABS_DURATION_KR_6M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_9M = FieldFactory.init(builder, "durationKr9m", "ABS_DURATION_KR_9M").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_1Y = FieldFactory.init(builder, "durationKr1y", "ABS_DURATION_KR_1Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_2Y = FieldFactory.init(builder, "durationKr2y", "ABS_DURATION_KR_2Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_3Y = FieldFactory.init(builder, "durationKr3y", "ABS_DURATION_KR_3Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_4Y = FieldFactory.init(builder, "durationKr4y", "ABS_DURATION_KR_4Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_5Y = FieldFactory.init(builder, "durationKr5y", "ABS_DURATION_KR_5Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_7Y = FieldFactory.init(builder, "durationKr7y", "ABS_DURATION_KR_7Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_10Y = FieldFactory.init(builder, "durationKr10y", "ABS_DURATION_KR_10Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_15Y = FieldFactory.init(builder, "durationKr15y", "ABS_DURATION_KR_15Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_20Y = FieldFactory.init(builder, "durationKr20y", "ABS_DURATION_KR_20Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_25Y = FieldFactory.init(builder, "durationKr25y", "ABS_DURATION_KR_25Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_30Y = FieldFactory.init(builder, "durationKr30y", "ABS_DURATION_KR_30Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_40Y = FieldFactory.init(builder, "durationKr40y", "ABS_DURATION_KR_40Y").asDouble(BP);

    public static final DoubleField ABS_DURATION_KR_50Y = FieldFactory.init(builder, "durationKr50y", "ABS_DURATION_KR_50Y").asDouble(BP);

    /**
     * The curve key rate fields mirror the duration block tenor for tenor. The property names
     * follow the pattern "curveKr" plus the tenor, and the columns follow ABS_CURVE_KR_ plus the
     * tenor.
     */
    public static final DoubleField ABS_CURVE_KR_1W = FieldFactory.init(builder, "curveKr1w", "ABS_CURVE_KR_1W").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_1M = FieldFactory.init(builder, "curveKr1m", "ABS_CURVE_KR_1M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_2M = FieldFactory.init(builder, "curveKr2m", "ABS_CURVE_KR_2M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_3M = FieldFactory.init(builder, "curveKr3m", "ABS_CURVE_KR_3M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_6M = FieldFactory.init(builder, "curveKr6m", "ABS_CURVE_KR_6M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_9M = FieldFactory.init(builder, "curveKr9m", "ABS_CURVE_KR_9M").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_1Y = FieldFactory.init(builder, "curveKr1y", "ABS_CURVE_KR_1Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_2Y = FieldFactory.init(builder, "curveKr2y", "ABS_CURVE_KR_2Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_3Y = FieldFactory.init(builder, "curveKr3y", "ABS_CURVE_KR_3Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_4Y = FieldFactory.init(builder, "curveKr4y", "ABS_CURVE_KR_4Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_5Y = FieldFactory.init(builder, "curveKr5y", "ABS_CURVE_KR_5Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_7Y = FieldFactory.init(builder, "curveKr7y", "ABS_CURVE_KR_7Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_10Y = FieldFactory.init(builder, "curveKr10y", "ABS_CURVE_KR_10Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_15Y = FieldFactory.init(builder, "curveKr15y", "ABS_CURVE_KR_15Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_20Y = FieldFactory.init(builder, "curveKr20y", "ABS_CURVE_KR_20Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_25Y = FieldFactory.init(builder, "curveKr25y", "ABS_CURVE_KR_25Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_30Y = FieldFactory.init(builder, "curveKr30y", "ABS_CURVE_KR_30Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_40Y = FieldFactory.init(builder, "curveKr40y", "ABS_CURVE_KR_40Y").asDouble(BP);

    public static final DoubleField ABS_CURVE_KR_50Y = FieldFactory.init(builder, "curveKr50y", "ABS_CURVE_KR_50Y").asDouble(BP);

    /**
     * From here on, the benchmark fields keep the "bmk" prefix in the property name as well as the
     * BMK_ prefix in the column. This is unlike the ABS_ fields above, which drop the prefix from
     * the property.
     */
    public static final DoubleField BMK_INSTR_DECOMP_CONTRIB = FieldFactory.init(builder, "bmkInstrDecompContrib", "BMK_INSTR_DECOMP_CONTRIB").asDouble(BP);

    /**
     * This is the only field formatted as PERCENT. Every other value on this type uses BP, so a
     * shared formatter must not assume a single unit across the type.
     */
    public static final DoubleField BMK_TOTAL_DECOMP_CONTRIB = FieldFactory.init(builder, "bmkTotalDecompContrib", "BMK_TOTAL_DECOMP_CONTRIB").asDouble(PERCENT);

    public static final DoubleField BMK_GOV_CARRY = FieldFactory.init(builder, "bmkGovCarry", "BMK_GOV_CARRY").asDouble(BP);

    public static final DoubleField BMK_CREDIT_CARRY = FieldFactory.init(builder, "bmkCreditCarry", "BMK_CREDIT_CARRY").asDouble(BP);

    /**
     * The credit and swap carry groups each declare a base value followed by overall, allocation
     * and selection parts. New parts should keep this naming pattern so that related fields stay
     * grouped by name.
     */
    public static final DoubleField BMK_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "bmkOverallCreditCarry", "BMK_OVERALL_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "bmkAllocationCreditCarry", "BMK_ALLOCATION_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "bmkSelectionCreditCarry", "BMK_SELECTION_CREDIT_CARRY").asDouble(BP);

    public static final DoubleField BMK_SWAP_CARRY = FieldFactory.init(builder, "bmkSwapCarry", "BMK_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "bmkOverallSwapCarry", "BMK_OVERALL_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "bmkAllocationSwapCarry", "BMK_ALLOCATION_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "bmkSelectionSwapCarry", "BMK_SELECTION_SWAP_CARRY").asDouble(BP);

    public static final DoubleField BMK_DURATION_EFFECT = FieldFactory.init(builder, "bmkDurationEffect", "BMK_DURATION_EFFECT").asDouble(BP);

    public static final DoubleField BMK_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "bmkMarketDurationEffect", "BMK_MARKET_DURATION_EFFECT").asDouble(BP);

    public static final DoubleField BMK_CURVE_EFFECT = FieldFactory.init(builder, "bmkCurveEffect", "BMK_CURVE_EFFECT").asDouble(BP);

    public static final DoubleField BMK_CONVEXITY = FieldFactory.init(builder, "bmkConvexity", "BMK_CONVEXITY").asDouble(BP);

    public static final DoubleField BMK_TREASURY_ROLLDOWN = FieldFactory.init(builder, "bmkTreasuryRolldown", "BMK_TREASURY_ROLLDOWN").asDouble(BP);

    public static final DoubleField BMK_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "bmkExpCountryReturn", "BMK_EXP_COUNTRY_RETURN").asDouble(BP);

    public static final DoubleField BMK_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkEmdIdiosyncReturn", "BMK_EMD_IDIOSYNC_RETURN").asDouble(BP);

    public static final DoubleField BMK_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "bmkSwapSpreadRolldown", "BMK_SWAP_SPREAD_ROLLDOWN").asDouble(BP);

    public static final DoubleField BMK_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "bmkSwapSpreadChange", "BMK_SWAP_SPREAD_CHANGE").asDouble(BP);

    public static final DoubleField BMK_SPREAD_ROLLDOWN = FieldFactory.init(builder, "bmkSpreadRolldown", "BMK_SPREAD_ROLLDOWN").asDouble(BP);

    public static final DoubleField BMK_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "bmkOverallSpreadChange", "BMK_OVERALL_SPREAD_CHANGE").asDouble(BP);

    public static final DoubleField BMK_SECT_QUAL_RETURN = FieldFactory.init(builder, "bmkSectQualReturn", "BMK_SECT_QUAL_RETURN").asDouble(BP);

    public static final DoubleField BMK_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkIdiosyncReturn", "BMK_IDIOSYNC_RETURN").asDouble(BP);

    public static final DoubleField BMK_PREPAYMENT_RISK = FieldFactory.init(builder, "bmkPrepaymentRisk", "BMK_PREPAYMENT_RISK").asDouble(BP);

    public static final DoubleField BMK_MBS_SPREAD = FieldFactory.init(builder, "bmkMbsSpread", "BMK_MBS_SPREAD").asDouble(BP);

    public static final DoubleField BMK_VOLATILITY = FieldFactory.init(builder, "bmkVolatility", "BMK_VOLATILITY").asDouble(BP);

    public static final DoubleField BMK_INFLATION_CARRY = FieldFactory.init(builder, "bmkInflationCarry", "BMK_INFLATION_CARRY").asDouble(BP);

    public static final DoubleField BMK_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "bmkExpInflationChange", "BMK_EXP_INFLATION_CHANGE").asDouble(BP);

    /**
     * Here the Java constant name differs from the names it registers. The property is
     * "bmkPaydownReturn" and the column is "BMK_PAYDOWN_RETURN", while the constant is
     * BMK_PAYDOWN_CONTRIB. Code that finds fields by name must use the registered strings, not the
     * constant name.
     */
    public static final DoubleField BMK_PAYDOWN_CONTRIB = FieldFactory.init(builder, "bmkPaydownReturn", "BMK_PAYDOWN_RETURN").asDouble(BP);

    public static final DoubleField BMK_MODEL_RESIDUAL = FieldFactory.init(builder, "bmkModelResidual", "BMK_MODEL_RESIDUAL").asDouble(BP);

    /**
     * Spot currency return comes as a total plus overall and allocation splits, following the same
     * naming pattern as the carry groups above.
     */
    public static final DoubleField BMK_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkSpotCcyReturn", "BMK_SPOT_CCY_RETURN").asDouble(BP);

    public static final DoubleField BMK_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkOverallSpotCcyReturn", "BMK_OVERALL_SPOT_CCY_RETURN").asDouble(BP);

    public static final DoubleField BMK_ALLOCATION_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkAllocationSpotCcyReturn", "BMK_ALLOCATION_SPOT_CCY_RETURN").asDouble(BP);

}
