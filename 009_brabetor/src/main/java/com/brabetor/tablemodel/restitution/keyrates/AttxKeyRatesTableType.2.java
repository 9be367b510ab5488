package com.brabetor.tablemodel.restitution.keyrates;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

/**
 * Metamodel of the key rates restitution table: the table builder and double-valued
 * attribution fields (allocation, carry, duration, spread, currency and residual effects)
 * mapped to their columns.
 */
public class AttxKeyRatesTableType {

  /**
   * setNotInDatabase marks this type as not persisted, so the table name given here labels the
   * restitution columns rather than a stored table. Every field below registers itself on this
   * shared builder, so the builder must be initialised before any field; Java runs static
   * initialisers in textual order, which is why this declaration has to stay first.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable") //$NON-NLS-1$
      .setTableName("TABLE_RESTITUTION_KEY_RATES").setNotInDatabase(); //$NON-NLS-1$

  /**
   * The fields prefixed ABS have attribute names without a prefix, whereas the PTF and BMK fields
   * carry "ptf" and "bmk" in their attribute names. Within each prefix group, a base effect often
   * comes with "overall" and "allocation" variants, and sometimes a "selection" variant as well;
   * each variant gets its own field and column.
   */
  public static final DoubleField ABS_ALLOCATION_SPOT_CCY_RETURN
      = FieldFactory.init(builder, "allocationSpotCcyReturn", "ABS_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_COST_OF_CARRY
      = FieldFactory.init(builder, "costOfCarry", "ABS_COST_OF_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_OVERALL_COST_OF_CARRY
      = FieldFactory.init(builder, "overallCostOfCarry", "ABS_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_ALLOCATION_COST_OF_CARRY
      = FieldFactory.init(builder, "allocationCostOfCarry", "ABS_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_FX_HEDGE_ASSET
      = FieldFactory.init(builder, "fxHedgeAsset", "ABS_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_OVERALL_FX_HEDGE_ASSET
      = FieldFactory.init(builder, "overallFxHedgeAsset", "ABS_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_ALLOCATION_FX_HEDGE_ASSET
      = FieldFactory.init(builder, "allocationFxHedgeAsset", "ABS_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_CROSS_EFFECT
      = FieldFactory.init(builder, "crossEffect", "ABS_CROSS_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_CAPITAL_LOCAL_RETURN
      = FieldFactory.init(builder, "capitalLocalReturn", "ABS_CAPITAL_LOCAL_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField ABS_INCOME_LOCAL_RETURN
      = FieldFactory.init(builder, "incomeLocalReturn", "ABS_INCOME_LOCAL_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * This total contribution is formatted as PERCENT, while the other portfolio fields here use BP.
   * Changing the format changes how the stored double is scaled and displayed, so the two kinds of
   * values must not be mixed up.
   */
  public static final DoubleField PTF_TOTAL_DECOMP_CONTRIB
      = FieldFactory.init(builder, "ptfTotalDecompContrib", "PTF_TOTAL_DECOMP_CONTRIB").asDouble(DoubleFormat.PERCENT); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The instrument-level decomposition contribution uses BP, unlike the total contribution above
   * it, which uses PERCENT.
   */
  public static final DoubleField PTF_INSTR_DECOMP_CONTRIB
      = FieldFactory.init(builder, "ptfInstrDecompContrib", "PTF_INSTR_DECOMP_CONTRIB").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_MARKET_MANAGER_RETURN
      = FieldFactory.init(builder, "ptfMarketManagerReturn", "PTF_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CARRY_EFFECT
      = FieldFactory.init(builder, "ptfCarryEffect", "PTF_CARRY_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_GOV_CARRY
      = FieldFactory.init(builder, "ptfGovCarry", "PTF_GOV_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CREDIT_CARRY
      = FieldFactory.init(builder, "ptfCreditCarry", "PTF_CREDIT_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_CREDIT_CARRY
      = FieldFactory.init(builder, "ptfOverallCreditCarry", "PTF_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_ALLOCATION_CREDIT_CARRY
      = FieldFactory.init(builder, "ptfAllocationCreditCarry", "PTF_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SELECTION_CREDIT_CARRY
      = FieldFactory.init(builder, "ptfSelectionCreditCarry", "PTF_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SWAP_CARRY
      = FieldFactory.init(builder, "ptfSwapCarry", "PTF_SWAP_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_SWAP_CARRY
      = FieldFactory.init(builder, "ptfOverallSwapCarry", "PTF_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_ALLOCATION_SWAP_CARRY
      = FieldFactory.init(builder, "ptfAllocationSwapCarry", "PTF_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SELECTION_SWAP_CARRY
      = FieldFactory.init(builder, "ptfSelectionSwapCarry", "PTF_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_INFLATION_CARRY
      = FieldFactory.init(builder, "ptfInflationCarry", "PTF_INFLATION_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_PRICE_EFFECT
      = FieldFactory.init(builder, "ptfPriceEffect", "PTF_PRICE_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_GLOBAL_CURVE_EFFECT
      = FieldFactory.init(builder, "ptfGlobalCurveEffect", "PTF_GLOBAL_CURVE_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CURVE_CARRY_EFFECT
      = FieldFactory.init(builder, "ptfCurveCarryEffect", "PTF_CURVE_CARRY_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The column name is abbreviated to PTF_DUR_EFFECT, while the constant and attribute use the
   * full "duration" spelling. The column string is what binds the data, so it must not be expanded
   * to match the constant.
   */
  public static final DoubleField PTF_DURATION_EFFECT
      = FieldFactory.init(builder, "ptfDurationEffect", "PTF_DUR_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_MARKET_DURATION_EFFECT
      = FieldFactory.init(builder, "ptfMarketDurationEffect", "PTF_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_DURATION_EFFECT
      = FieldFactory.init(builder, "ptfOverallDurationEffect", "PTF_OVERALL_DURATION_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CURVE_EFFECT
      = FieldFactory.init(builder, "ptfCurveEffect", "PTF_CURVE_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CONVEXITY
      = FieldFactory.init(builder, "ptfConvexity", "PTF_CONVEXITY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_TREASURY_ROLLDOWN
      = FieldFactory.init(builder, "ptfTreasuryRolldown", "PTF_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_VOLATILITY
      = FieldFactory.init(builder, "ptfVolatility", "PTF_VOLATILITY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfSpreadEffect", "PTF_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_GOV_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfGovSpreadEffect", "PTF_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_EXP_COUNTRY_RETURN
      = FieldFactory.init(builder, "ptfExpCountryReturn", "PTF_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_EMD_IDIOSYNC_RETURN
      = FieldFactory.init(builder, "ptfEmdIdiosyncReturn", "PTF_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_NONGOV_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfNongovSpreadEffect", "PTF_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SWAP_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfSwapSpreadEffect", "PTF_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SWAP_SPREAD_ROLLDOWN
      = FieldFactory.init(builder, "ptfSwapSpreadRolldown", "PTF_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SWAP_SPREAD_CHANGE
      = FieldFactory.init(builder, "ptfSwapSpreadChange", "PTF_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_LOAS_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfLoasSpreadEffect", "PTF_LOAS_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SPREAD_ROLLDOWN
      = FieldFactory.init(builder, "ptfSpreadRolldown", "PTF_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_SPREAD_CHANGE
      = FieldFactory.init(builder, "ptfOverallSpreadChange", "PTF_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SECT_QUAL_RETURN
      = FieldFactory.init(builder, "ptfSectQualReturn", "PTF_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_IDIOSYNC_RETURN
      = FieldFactory.init(builder, "ptfIdiosyncReturn", "PTF_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_PREPAYMENT_RISK
      = FieldFactory.init(builder, "ptfPrepaymentRisk", "PTF_PREPAYMENT_RISK").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_MBS_SPREAD
      = FieldFactory.init(builder, "ptfMbsSpread", "PTF_MBS_SPREAD").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_EXP_INFLATION_CHANGE
      = FieldFactory.init(builder, "ptfExpInflationChange", "PTF_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The constant says CONTRIB while the attribute and column say paydown return. Lookups go by the
   * strings, so keep those in line with the data source rather than with the constant name.
   */
  public static final DoubleField PTF_PAYDOWN_CONTRIB
      = FieldFactory.init(builder, "ptfPaydownReturn", "PTF_PAYDOWN_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_MODEL_RESIDUAL
      = FieldFactory.init(builder, "ptfModelResidual", "PTF_MODEL_RESIDUAL").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CURRENCY_RETURN
      = FieldFactory.init(builder, "ptfCurrencyReturn", "PTF_CURRENCY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SPOT_CCY_RETURN
      = FieldFactory.init(builder, "ptfSpotCcyReturn", "PTF_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_SPOT_CCY_RETURN
      = FieldFactory.init(builder, "ptfOverallSpotCcyReturn", "PTF_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_ALLOCATION_SPOT_CCY_RETURN
      = FieldFactory.init(builder, "ptfAllocationSpotCcyReturn", "PTF_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_COST_OF_CARRY
      = FieldFactory.init(builder, "ptfCostOfCarry", "PTF_COST_OF_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_COST_OF_CARRY
      = FieldFactory.init(builder, "ptfOverallCostOfCarry", "PTF_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_ALLOCATION_COST_OF_CARRY
      = FieldFactory.init(builder, "ptfAllocationCostOfCarry", "PTF_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_FX_HEDGE_ASSET
      = FieldFactory.init(builder, "ptfFxHedgeAsset", "PTF_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_FX_HEDGE_ASSET
      = FieldFactory.init(builder, "ptfOverallFxHedgeAsset", "PTF_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_ALLOCATION_FX_HEDGE_ASSET
      = FieldFactory.init(builder, "ptfAllocationFxHedgeAsset", "PTF_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CROSS_EFFECT
      = FieldFactory.init(builder, "ptfCrossEffect", "PTF_CROSS_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_VALUATION_EFFECT
      = FieldFactory.init(builder, "ptfValuationEffect", "PTF_VALUATION_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The constant name and the attribute name differ here: the field is exposed as
   * PTF_TRADING_EFFECT but is bound to the "ptfIntraDayReturn" attribute and the
   * PTF_INTRA_DAY_RETURN column. Renaming either string changes what gets read and displayed, even
   * if the constant keeps its name.
   */
  public static final DoubleField PTF_TRADING_EFFECT
      = FieldFactory.init(builder, "ptfIntraDayReturn", "PTF_INTRA_DAY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Like the trading effect above, this constant is bound to the intra-day return attribute and
   * column, in local terms, rather than to a name matching the constant.
   */
  public static final DoubleField PTF_LOCAL_TRADING_EFFECT
      = FieldFactory.init(builder, "ptfLocalIntraDayReturn", "PTF_LOCAL_INTRA_DAY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CCY_TRADING_EFFECT
      = FieldFactory.init(builder, "ptfCcyTradingEffect", "PTF_CCY_TRADING_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_FIF_RESIDUAL
      = FieldFactory.init(builder, "ptfFifResidual", "PTF_FIF_RESIDUAL").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_LOCAL_FIF_RESIDUAL
      = FieldFactory.init(builder, "ptfLocalFifResidual", "PTF_LOCAL_FIF_RESIDUAL").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * This is the last portfolio field; the benchmark fields that follow repeat the same naming
   * pattern with the "bmk" prefix.
   */
  public static final DoubleField PTF_SHIFT
      = FieldFactory.init(builder, "ptfShift", "PTF_SHIFT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The benchmark total contribution uses PERCENT in the same way as its portfolio counterpart;
   * the benchmark instrument-level fields that follow use BP.
   */
  public static final DoubleField BMK_TOTAL_DECOMP_CONTRIB
      = FieldFactory.init(builder, "bmkTotalDecompContrib", "BMK_TOTAL_DECOMP_CONTRIB").asDouble(DoubleFormat.PERCENT); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_INSTR_DECOMP_CONTRIB
      = FieldFactory.init(builder, "bmkInstrDecompContrib", "BMK_INSTR_DECOMP_CONTRIB").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_MARKET_MANAGER_RETURN
      = FieldFactory.init(builder, "bmkMarketManagerReturn", "BMK_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_CARRY_EFFECT
      = FieldFactory.init(builder, "bmkCarryEffect", "BMK_CARRY_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_GOV_CARRY
      = FieldFactory.init(builder, "bmkGovCarry", "BMK_GOV_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_CREDIT_CARRY
      = FieldFactory.init(builder, "bmkCreditCarry", "BMK_CREDIT_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$

}
