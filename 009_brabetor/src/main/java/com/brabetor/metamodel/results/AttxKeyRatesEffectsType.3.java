package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * Result type holding the key-rate return-decomposition effects, with one double field per effect.
 * Benchmark effects come first: carry, FX-hedge carry, cross effect, then duration and curve
 * key-rate contributions for each tenor from 1W to 50Y. Portfolio effects follow. Every field is a
 * public static constant registered on the shared builder below. Each constant passes a property
 * name and a column name, and the constant name does not always match them. Code that reads
 * results by property or column must use the strings passed to FieldFactory.init, not the constant
 * name.
 */
public class AttxKeyRatesEffectsType
{
    /**
     * Static initializers run in textual order, and every field constant below passes this builder
     * to FieldFactory.init. The builder must therefore stay declared above all field constants;
     * moving it lower would hand those calls a builder that is still null. It sets the type name
     * "AttxKeyRatesEffects", the table ATTX_KEY_RATES_EFFECTS and the RESULTS documentation
     * category for all fields registered on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesEffects").setTableName("ATTX_KEY_RATES_EFFECTS")
            .asDocumentable(DocCategory.RESULTS);

    // ======= Attx fields ============

    ///// Benchmark Effects

    /** Benchmark cost of carry */
    public static final DoubleField BMK_COST_OF_CARRY
            = FieldFactory.init(builder, "bmkCostOfCarry", "BMK_COST_OF_CARRY").asDouble(DoubleFormat.BP);

    /** Benchmark bond cost of carry originating from portfolio allocation */
    public static final DoubleField BMK_OVERALL_COST_OF_CARRY 
            = FieldFactory.init(builder, "bmkOverallCostOfCarry", "BMK_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    
    /** Benchmark bond cost of carry originating from allocation effect */
    public static final DoubleField BMK_ALLOCATION_COST_OF_CARRY
            = FieldFactory.init(builder, "bmkAllocationCostOfCarry", "BMK_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);

    /** Benchmark FX Hedging Cost of Carry */
    public static final DoubleField BMK_FX_HEDGE_ASSET
            = FieldFactory.init(builder, "bmkFxHedgeAsset", "BMK_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);

    /** Benchmark Asset FX Hedging Cost of Carry originating from portfolio allocation */
    public static final DoubleField BMK_OVERALL_FX_HEDGE_ASSET 
            = FieldFactory.init(builder, "bmkOverallFxHedgeAsset", "BMK_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    
    /** Asset FX hedging carry contribution originating from the allocation effect */
    public static final DoubleField BMK_ALLOCATION_FX_HEDGE_ASSET = 
            FieldFactory.init(builder, "bmkAllocationFxHedgeAsset", "BMK_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    
    /** Benchmark cross effect */
    public static final DoubleField BMK_CROSS_EFFECT
            = FieldFactory.init(builder, "bmkCrossEffect", "BMK_CROSS_EFFECT").asDouble(DoubleFormat.BP);
    
    /** <br><b>Return Decomposition - Momentum Effects</b> */
    /** Benchmark 1W duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_1W
            = FieldFactory.init(builder, "bmkDurationKr1w", "BMK_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_1M
            = FieldFactory.init(builder, "bmkDurationKr1m", "BMK_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_2M
            = FieldFactory.init(builder, "bmkDurationKr2m", "BMK_DURATION_KR_2M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_3M
            = FieldFactory.init(builder, "bmkDurationKr3m", "BMK_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 6M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_6M
            = FieldFactory.init(builder, "bmkDurationKr6m", "BMK_DURATION_KR_6M").asDouble(DoubleFormat.BP);

    /** Benchmark 9M duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_9M
            = FieldFactory.init(builder, "bmkDurationKr9m", "BMK_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_1Y
            = FieldFactory.init(builder, "bmkDurationKr1y", "BMK_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_2Y
            = FieldFactory.init(builder, "bmkDurationKr2y", "BMK_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_3Y
            = FieldFactory.init(builder, "bmkDurationKr3y", "BMK_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 4Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_4Y
            = FieldFactory.init(builder, "bmkDurationKr4y", "BMK_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 5Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_5Y
            = FieldFactory.init(builder, "bmkDurationKr5y", "BMK_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 7Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_7Y
            = FieldFactory.init(builder, "bmkDurationKr7y", "BMK_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 10Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_10Y
            = FieldFactory.init(builder, "bmkDurationKr10y", "BMK_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 15Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_15Y
            = FieldFactory.init(builder, "bmkDurationKr15y", "BMK_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 20Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_20Y
            = FieldFactory.init(builder, "bmkDurationKr20y", "BMK_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 25Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_25Y
            = FieldFactory.init(builder, "bmkDurationKr25y", "BMK_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 30Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_30Y
            = FieldFactory.init(builder, "bmkDurationKr30y", "BMK_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 40Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_40Y
            = FieldFactory.init(builder, "bmkDurationKr40y", "BMK_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 50Y duration key rate contribution */
    public static final DoubleField BMK_DURATION_KR_50Y
            = FieldFactory.init(builder, "bmkDurationKr50y", "BMK_DURATION_KR_50Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1W curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_1W
            = FieldFactory.init(builder, "bmkCurveKr1w", "BMK_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_1M
            = FieldFactory.init(builder, "bmkCurveKr1m", "BMK_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_2M
            = FieldFactory.init(builder, "bmkCurveKr2m", "BMK_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_3M
            = FieldFactory.init(builder, "bmkCurveKr3m", "BMK_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 6M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_6M
            = FieldFactory.init(builder, "bmkCurveKr6m", "BMK_CURVE_KR_6M").asDouble(DoubleFormat.BP);

    /** Benchmark 9M curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_9M
            = FieldFactory.init(builder, "bmkCurveKr9m", "BMK_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    
    /** Benchmark 1Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_1Y
            = FieldFactory.init(builder, "bmkCurveKr1y", "BMK_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 2Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_2Y
            = FieldFactory.init(builder, "bmkCurveKr2y", "BMK_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 3Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_3Y
            = FieldFactory.init(builder, "bmkCurveKr3y", "BMK_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 4Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_4Y
            = FieldFactory.init(builder, "bmkCurveKr4y", "BMK_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 5Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_5Y
            = FieldFactory.init(builder, "bmkCurveKr5y", "BMK_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 7Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_7Y
            = FieldFactory.init(builder, "bmkCurveKr7y", "BMK_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 10Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_10Y
            = FieldFactory.init(builder, "bmkCurveKr10y", "BMK_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 15Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_15Y
            = FieldFactory.init(builder, "bmkCurveKr15y", "BMK_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 20Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_20Y
            = FieldFactory.init(builder, "bmkCurveKr20y", "BMK_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 25Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_25Y
            = FieldFactory.init(builder, "bmkCurveKr25y", "BMK_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 30Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_30Y
            = FieldFactory.init(builder, "bmkCurveKr30y", "BMK_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 40Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_40Y
            = FieldFactory.init(builder, "bmkCurveKr40y", "BMK_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    
    /** Benchmark 50Y curve key rate contribution */
    public static final DoubleField BMK_CURVE_KR_50Y
            = FieldFactory.init(builder, "bmkCurveKr50y", "BMK_CURVE_KR_50Y").asDouble(DoubleFormat.BP);
    
    // Portfolio Effects
    
    /**
     *  bpContribution calculated from security return decomposition to be compared with effect population of portfolio 
     *  This value should coincide with the sum of portfolio contributions to total return. 
     */
    public static final DoubleField PTF_INSTR_DECOMP_CONTRIB
            = FieldFactory.init(builder, "ptfInstrDecompContrib", "PTF_INSTR_DECOMP_CONTRIB").asDouble(DoubleFormat.BP);
    
    /**
     * Unlike every other field here, this one is formatted with DoubleFormat.PERCENT rather than
     * DoubleFormat.BP, so its values are displayed on a different scale from the basis-point
     * contributions around it. When comparing it with PTF_INSTR_DECOMP_CONTRIB or summing it with
     * other effects, account for this difference in format.
     */
    public static final DoubleField PTF_TOTAL_DECOMP_CONTRIB
            = FieldFactory.init(builder, "ptfTotalDecompContrib", "PTF_TOTAL_DECOMP_CONTRIB").asDouble(DoubleFormat.PERCENT);
    
    /** Portfolio government carry */
    public static final DoubleField PTF_GOV_CARRY
            = FieldFactory.init(builder, "ptfGovCarry", "PTF_GOV_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio credit carry */
    public static final DoubleField PTF_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfCreditCarry", "PTF_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio credit carry originating from allocation */
    public static final DoubleField PTF_OVERALL_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfOverallCreditCarry", "PTF_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio allocation effect on credit carry */
    public static final DoubleField PTF_ALLOCATION_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfAllocationCreditCarry", "PTF_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio selection effect on credit carry */
    public static final DoubleField PTF_SELECTION_CREDIT_CARRY
            = FieldFactory.init(builder, "ptfSelectionCreditCarry", "PTF_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio swap carry */
    public static final DoubleField PTF_SWAP_CARRY
            = FieldFactory.init(builder, "ptfSwapCarry", "PTF_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio swap carry originating from allocation */
    public static final DoubleField PTF_OVERALL_SWAP_CARRY
            = FieldFactory.init(builder, "ptfOverallSwapCarry", "PTF_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio allocation effect on swap carry */
    public static final DoubleField PTF_ALLOCATION_SWAP_CARRY
            = FieldFactory.init(builder, "ptfAllocationSwapCarry", "PTF_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Portfolio selection effect on swap carry */
    public static final DoubleField PTF_SELECTION_SWAP_CARRY
            = FieldFactory.init(builder, "ptfSelectionSwapCarry", "PTF_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    
    /** Market duration effect PTF */
    public static final DoubleField PTF_DURATION_EFFECT
            = FieldFactory.init(builder, "ptfDurationEffect", "PTF_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    
    /** 
     * Portfolio contribution originating from benchmark duration, but corrected 
     * for the allocation effect on portfolio duration 
     */
    public static final DoubleField PTF_MARKET_DURATION_EFFECT
            = FieldFactory.init(builder, "ptfMarketDurationEffect", "PTF_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    
    /** Market curve effect PTF */
    public static final DoubleField PTF_CURVE_EFFECT
            = FieldFactory.init(builder, "ptfCurveEffect", "PTF_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    
    /** Bond convexity contribution to total return */
    public static final DoubleField PTF_CONVEXITY
            = FieldFactory.init(builder, "ptfConvexity", "PTF_CONVEXITY").asDouble(DoubleFormat.BP);
    
    /** Change in government yield with time. Contribution to total return in bp. */
    public static final DoubleField PTF_TREASURY_ROLLDOWN
            = FieldFactory.init(builder, "ptfTreasuryRolldown", "PTF_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP);
    
    /** Contribution of expected ccy return (R_EXP_CCY) to country return */
    public static final DoubleField PTF_EXP_COUNTRY_RETURN
            = FieldFactory.init(builder, "ptfExpCountryReturn", "PTF_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
    
    /** Contribution of emerging markets idiosyncratic return to country return */
    public static final DoubleField PTF_EMD_IDIOSYNC_RETURN
            = FieldFactory.init(builder, "ptfEmdIdiosyncReturn", "PTF_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);

    /** Contribution of swap spread roll to portfolio duration */
    public static final DoubleField PTF_SWAP_SPREAD_ROLLDOWN
            = FieldFactory.init(builder, "ptfSwapSpreadRolldown", "PTF_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    
    /** Contribution of swap spread change to portfolio duration */
    public static final DoubleField PTF_SWAP_SPREAD_CHANGE
            = FieldFactory.init(builder, "ptfSwapSpreadChange", "PTF_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    
    /** Contribution of swap spread roll to portfolio total duration */
    public static final DoubleField PTF_SPREAD_ROLLDOWN
            = FieldFactory.init(builder, "ptfSpreadRolldown", "PTF_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);        
    
    /** Contribution of industry spread changes to portfolio duration */
    public static final DoubleField PTF_OVERALL_SPREAD_CHANGE
            = FieldFactory.init(builder, "ptfOverallSpreadChange", "PTF_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP);

    /** Contribution of sector-quality returns to overall spread contribution */
    public static final DoubleField PTF_SECT_QUAL_RETURN
            = FieldFactory.init(builder, "ptfSectQualReturn", "PTF_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP);
    
    /** Contribution of idiosyncratic returns to overall spread contribution (issue name)*/
    public static final DoubleField PTF_IDIOSYNC_RETURN
            = FieldFactory.init(builder, "ptfIdiosyncReturn", "PTF_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    
    /** Prepayment risk at e.g. -25 bp rate shift scenario or refinancing rate changes */
    public static final DoubleField PTF_PREPAYMENT_RISK
            = FieldFactory.init(builder, "ptfPrepaymentRisk", "PTF_PREPAYMENT_RISK").asDouble(DoubleFormat.BP);
    
    /** Change of average spread of MBS cohorts */
    public static final DoubleField PTF_MBS_SPREAD
            = FieldFactory.init(builder, "ptfMbsSpread", "PTF_MBS_SPREAD").asDouble(DoubleFormat.BP);
    
    /** Change in implied volatilities observed with cap/floor/options/swaptions */
    public static final DoubleField PTF_VOLATILITY
            = FieldFactory.init(builder, "ptfVolatility", "PTF_VOLATILITY").asDouble(DoubleFormat.BP);
    
    /** Contribution of time roll to inflation-linked returns */
    public static final DoubleField PTF_INFLATION_CARRY
            = FieldFactory.init(builder, "ptfInflationCarry", "PTF_INFLATION_CARRY").asDouble(DoubleFormat.BP);
    
    /** Contribution of expected inflation changes to inflation-linked returns */
    public static final DoubleField PTF_EXP_INFLATION_CHANGE
            = FieldFactory.init(builder, "ptfExpInflationChange", "PTF_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
    
    /** Contribution of paydowns of abs securities to portfolio total return */
    public static final DoubleField PTF_PAYDOWN_CONTRIB
            = FieldFactory.init(builder, "ptfPaydownReturn", "PTF_PAYDOWN_RETURN").asDouble(DoubleFormat.BP);
    
    /** 
     * The residual TR between PTF_BP_CONTRIBUTION and the re-aggregated 
     * residuals of all other contributions.
     */
    public static final DoubleField PTF_MODEL_RESIDUAL
            = FieldFactory.init(builder, "ptfModelResidual", "PTF_MODEL_RESIDUAL").asDouble(DoubleFormat.BP);
    
    /** Units = 10e6*bp; Absolute contribution */
    public static final DoubleField PTF_SPOT_CCY_RETURN
            = FieldFactory.init(builder, "ptfSpotCcyReturn", "PTF_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    
    /** Units = 10e6*bp; Absolute contribution of effect / relative weights */
    public static final DoubleField PTF_OVERALL_SPOT_CCY_RETURN
            = FieldFactory.init(builder, "ptfOverallSpotCcyReturn", "PTF_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    	
}
