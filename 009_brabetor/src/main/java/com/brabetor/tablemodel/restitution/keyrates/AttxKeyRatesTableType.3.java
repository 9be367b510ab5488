package com.brabetor.tablemodel.restitution.keyrates;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

public class AttxKeyRatesTableType {

    /**
     * This builder must stay declared above every field, because static initializers run in text
     * order. If it were moved below them, each FieldFactory.init call would receive a null builder
     * while the class loads. The builder carries a table name but is marked as not in the
     * database, so the fields below describe rows of this restitution table only. They do not
     * describe persisted columns.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable")
            .setTableName("TABLE_RESTITUTION_KEY_RATES")
            .setNotInDatabase();

    // Benchmark key rates
    public static final DoubleField BMK_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "bmkOverallCreditCarry", "BMK_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "bmkAllocationCreditCarry", "BMK_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "bmkSelectionCreditCarry", "BMK_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SWAP_CARRY = FieldFactory.init(builder, "bmkSwapCarry", "BMK_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "bmkOverallSwapCarry", "BMK_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "bmkAllocationSwapCarry", "BMK_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "bmkSelectionSwapCarry", "BMK_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_INFLATION_CARRY = FieldFactory.init(builder, "bmkInflationCarry", "BMK_INFLATION_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_PRICE_EFFECT = FieldFactory.init(builder, "bmkPriceEffect", "BMK_PRICE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_GLOBAL_CURVE_EFFECT = FieldFactory.init(builder, "bmkGlobalCurveEffect", "BMK_GLOBAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CURVE_CARRY_EFFECT = FieldFactory.init(builder, "bmkCurveCarryEffect", "BMK_CURVE_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The column key here is abbreviated to BMK_DUR_EFFECT rather than following the constant
     * name. Anything that looks this field up by column must use the short form.
     */
    public static final DoubleField BMK_DURATION_EFFECT = FieldFactory.init(builder, "bmkDurationEffect", "BMK_DUR_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The market and overall duration effect keys are spelled out in full, unlike the plain
     * duration effect above them.
     */
    public static final DoubleField BMK_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "bmkMarketDurationEffect", "BMK_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_DURATION_EFFECT = FieldFactory.init(builder, "bmkOverallDurationEffect", "BMK_OVERALL_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CURVE_EFFECT = FieldFactory.init(builder, "bmkCurveEffect", "BMK_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CONVEXITY = FieldFactory.init(builder, "bmkConvexity", "BMK_CONVEXITY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_TREASURY_ROLLDOWN = FieldFactory.init(builder, "bmkTreasuryRolldown", "BMK_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_VOLATILITY = FieldFactory.init(builder, "bmkVolatility", "BMK_VOLATILITY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SPREAD_EFFECT = FieldFactory.init(builder, "bmkSpreadEffect", "BMK_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_GOV_SPREAD_EFFECT = FieldFactory.init(builder, "bmkGovSpreadEffect", "BMK_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "bmkExpCountryReturn", "BMK_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkEmdIdiosyncReturn", "BMK_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_NONGOV_SPREAD_EFFECT = FieldFactory.init(builder, "bmkNongovSpreadEffect", "BMK_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SWAP_SPREAD_EFFECT = FieldFactory.init(builder, "bmkSwapSpreadEffect", "BMK_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "bmkSwapSpreadRolldown", "BMK_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "bmkSwapSpreadChange", "BMK_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_LOAS_SPREAD_EFFECT = FieldFactory.init(builder, "bmkLoasSpreadEffect", "BMK_LOAS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SPREAD_ROLLDOWN = FieldFactory.init(builder, "bmkSpreadRolldown", "BMK_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "bmkOverallSpreadChange", "BMK_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SECT_QUAL_RETURN = FieldFactory.init(builder, "bmkSectQualReturn", "BMK_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkIdiosyncReturn", "BMK_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_PREPAYMENT_RISK = FieldFactory.init(builder, "bmkPrepaymentRisk", "BMK_PREPAYMENT_RISK").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_MBS_SPREAD = FieldFactory.init(builder, "bmkMbsSpread", "BMK_MBS_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "bmkExpInflationChange", "BMK_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
    /**
     * The constant name says CONTRIB, but both of its registered keys say Return: bmkPaydownReturn
     * and BMK_PAYDOWN_RETURN. Lookups by name or column must use the Return spelling.
     */
    public static final DoubleField BMK_PAYDOWN_CONTRIB = FieldFactory.init(builder, "bmkPaydownReturn", "BMK_PAYDOWN_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_MODEL_RESIDUAL = FieldFactory.init(builder, "bmkModelResidual", "BMK_MODEL_RESIDUAL").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CURRENCY_RETURN = FieldFactory.init(builder, "bmkCurrencyReturn", "BMK_CURRENCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkSpotCcyReturn", "BMK_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkOverallSpotCcyReturn", "BMK_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_SPOT_CCY_RETURN = FieldFactory.init(builder, "bmkAllocationSpotCcyReturn", "BMK_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_COST_OF_CARRY = FieldFactory.init(builder, "bmkCostOfCarry", "BMK_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "bmkOverallCostOfCarry", "BMK_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "bmkAllocationCostOfCarry", "BMK_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_FX_HEDGE_ASSET = FieldFactory.init(builder, "bmkFxHedgeAsset", "BMK_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "bmkOverallFxHedgeAsset", "BMK_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "bmkAllocationFxHedgeAsset", "BMK_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CROSS_EFFECT = FieldFactory.init(builder, "bmkCrossEffect", "BMK_CROSS_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_VALUATION_EFFECT = FieldFactory.init(builder, "bmkValuationEffect", "BMK_VALUATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SHIFT = FieldFactory.init(builder, "bmkShift", "BMK_SHIFT").asDouble(DoubleFormat.BP);
    /**
     * This field carries a REL prefix rather than BMK but is registered in the same way and uses
     * the same BP format as the benchmark fields.
     */
    public static final DoubleField REL_CURRENCY_ALLOC = FieldFactory.init(builder, "relCurrencyAlloc", "REL_CURRENCY_ALLOC").asDouble(DoubleFormat.BP);

    // Difference key rates
    public static final DoubleField DIFF_WEIGHT = FieldFactory.init(builder, "diffWeight", "DIFF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * The weight, return, total contribution and total decomposition fields in this group use the
     * PERCENT format. The income, capital and instrument decomposition contributions and every
     * effect or carry field use BP. Copying a neighbouring line when adding a field can silently
     * pick up the wrong format.
     */
    public static final DoubleField DIFF_BEGIN_WEIGHT = FieldFactory.init(builder, "diffBeginWeight", "DIFF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DIFF_END_WEIGHT = FieldFactory.init(builder, "diffEndWeight", "DIFF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DIFF_RETURN = FieldFactory.init(builder, "diffReturn", "DIFF_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DIFF_CONTRIB = FieldFactory.init(builder, "diffContrib", "DIFF_CONTRIB").asDouble(DoubleFormat.PERCENT);
    /**
     * The income and capital contributions use BP while the overall contribution above uses
     * PERCENT, so the same figure displays on a different scale in each.
     */
    public static final DoubleField DIFF_INCOME_CONTRIB = FieldFactory.init(builder, "diffIncomeContrib", "DIFF_INCOME_CONTRIB").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CAPITAL_CONTRIB = FieldFactory.init(builder, "diffCapitalContrib", "DIFF_CAPITAL_CONTRIB").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_TOTAL_DECOMP_CONTRIB = FieldFactory.init(builder, "diffTotalDecompContrib", "DIFF_TOTAL_DECOMP_CONTRIB").asDouble(DoubleFormat.PERCENT);
    /**
     * The instrument decomposition contribution uses BP even though the total decomposition
     * contribution directly above it uses PERCENT.
     */
    public static final DoubleField DIFF_INSTR_DECOMP_CONTRIB = FieldFactory.init(builder, "diffInstrDecompContrib", "DIFF_INSTR_DECOMP_CONTRIB").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_MARKET_MANAGER_RETURN = FieldFactory.init(builder, "diffMarketManagerReturn", "DIFF_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CARRY_EFFECT = FieldFactory.init(builder, "diffCarryEffect", "DIFF_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_GOV_CARRY = FieldFactory.init(builder, "diffGovCarry", "DIFF_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CREDIT_CARRY = FieldFactory.init(builder, "diffCreditCarry", "DIFF_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "diffOverallCreditCarry", "DIFF_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "diffAllocationCreditCarry", "DIFF_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "diffSelectionCreditCarry", "DIFF_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SWAP_CARRY = FieldFactory.init(builder, "diffSwapCarry", "DIFF_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "diffOverallSwapCarry", "DIFF_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "diffAllocationSwapCarry", "DIFF_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "diffSelectionSwapCarry", "DIFF_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_INFLATION_CARRY = FieldFactory.init(builder, "diffInflationCarry", "DIFF_INFLATION_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_PRICE_EFFECT = FieldFactory.init(builder, "diffPriceEffect", "DIFF_PRICE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_GLOBAL_CURVE_EFFECT = FieldFactory.init(builder, "diffGlobalCurveEffect", "DIFF_GLOBAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CURVE_CARRY_EFFECT = FieldFactory.init(builder, "diffCurveCarryEffect", "DIFF_CURVE_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The difference duration field is named TOTAL_DURATION_EFFECT and keyed
     * DIFF_TOTAL_DURATION_EFFECT. It has no counterpart with the abbreviated DUR key used by the
     * benchmark duration effect, so the two sections cannot be paired by string substitution of
     * the prefix.
     */
    public static final DoubleField DIFF_TOTAL_DURATION_EFFECT = FieldFactory.init(builder, "diffTotalDurationEffect", "DIFF_TOTAL_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "diffMarketDurationEffect", "DIFF_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP);

}
