package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import java.util.List;

public class AttxKeyRatesEffectsType {

	/**
	 * Every field below registers itself on this builder during static initialisation, so the
	 * builder must be declared first; Java runs static initialisers in source order, and moving it
	 * lower would leave it null when the first FieldFactory.init call runs.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesEffects")
			.setTableName("ATTX_KEY_RATES_EFFECTS")
			.asDocumentable(DocCategory.RESULTS);

	/**
	 * The object type is taken from the builder before any field is declared, so the fields added
	 * below reach it only through the shared builder. Reading INSTANCE from another class triggers
	 * this class's initialisation, which registers all fields before that other class continues.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The second argument is the column name, and it differs from the Java name here: the column
	 * is spelled SREAD while the field is ptfEndSectorSpread. Code that queries the table directly
	 * must use the column spelling, and changing the string changes the column this field maps to.
	 */
	public static final DoubleField PTF_END_SECTOR_SPREAD = FieldFactory.init(builder, "ptfEndSectorSpread", "PTF_END_SECTOR_SREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_SHIFT = FieldFactory.init(builder, "bmkShift", "BMK_SHIFT")
			.asDouble(DoubleFormat.BP);

	/**
	 * Yield-to-worst and the Brinson figures use the PERCENT format while the spread, OAS and
	 * DIFF_ figures use BP, so the two groups of values are displayed on different scales.
	 */
	public static final DoubleField BMK_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "bmkBeginYieldToWorst", "BMK_BEGIN_YIELD_TO_WORST")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_END_YIELD_TO_WORST = FieldFactory.init(builder, "bmkEndYieldToWorst", "BMK_END_YIELD_TO_WORST")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_BEGIN_OAS = FieldFactory.init(builder, "bmkBeginOas", "BMK_BEGIN_OAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_END_OAS = FieldFactory.init(builder, "bmkEndOas", "BMK_END_OAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_BEGIN_LOAS = FieldFactory.init(builder, "bmkBeginLoas", "BMK_BEGIN_LOAS")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_END_LOAS = FieldFactory.init(builder, "bmkEndLoas", "BMK_END_LOAS")
			.asDouble(DoubleFormat.BP);

	/**
	 * The column spelling SREAD applies here and to BMK_END_SECTOR_SPREAD as well, so only the
	 * Java names use "Spread".
	 */
	public static final DoubleField BMK_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "bmkBeginSectorSpread", "BMK_BEGIN_SECTOR_SREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_END_SECTOR_SPREAD = FieldFactory.init(builder, "bmkEndSectorSpread", "BMK_END_SECTOR_SREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField OVERALL_SRPUSD = FieldFactory.init(builder, "overallSrpusd", "OVERALL_SRPUSD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField SECTOR_SRPUSD = FieldFactory.init(builder, "sectorSrpusd", "SECTOR_SRPUSD")
			.asDouble(DoubleFormat.BP);

	/**
	 * The Brinson fields keep the portfolio and benchmark returns and weights next to the
	 * allocation, selection, interaction and leverage effects, so one row holds the effects along
	 * with the inputs shown beside them.
	 */
	public static final DoubleField BRINSON_ALLOCATION = FieldFactory.init(builder, "brinsonAllocation", "BRINSON_ALLOCATION")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_SELECTION = FieldFactory.init(builder, "brinsonSelection", "BRINSON_SELECTION")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_INTERACTION = FieldFactory.init(builder, "brinsonInteraction", "BRINSON_INTERACTION")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_LEVERAGE = FieldFactory.init(builder, "brinsonLeverage", "BRINSON_LEVERAGE")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_EXCESS_RETURN = FieldFactory.init(builder, "brinsonExcessReturn", "BRINSON_EXCESS_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_PTF_RETURN = FieldFactory.init(builder, "brinsonPtfReturn", "BRINSON_PTF_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_BMK_RETURN = FieldFactory.init(builder, "brinsonBmkReturn", "BRINSON_BMK_RETURN")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_PTF_WEIGHT = FieldFactory.init(builder, "brinsonPtfWeight", "BRINSON_PTF_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BRINSON_BMK_WEIGHT = FieldFactory.init(builder, "brinsonBmkWeight", "BRINSON_BMK_WEIGHT")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Each DIFF_ field is a BP-formatted double with no setNullAllowed call, while the boolean and
	 * link fields below set it to true explicitly, so the DIFF_ columns keep the builder's default
	 * null rule.
	 */
	public static final DoubleField DIFF_CONVEXITY = FieldFactory.init(builder, "diffConvexity", "DIFF_CONVEXITY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_COST_OF_CARRY = FieldFactory.init(builder, "diffCostOfCarry", "DIFF_COST_OF_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "diffAllocationCostOfCarry",
			"DIFF_ALLOCATION_COST_OF_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CREDIT_CARRY = FieldFactory.init(builder, "diffCreditCarry", "DIFF_CREDIT_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "diffAllocationCreditCarry",
			"DIFF_ALLOCATION_CREDIT_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "diffSelectionCreditCarry",
			"DIFF_SELECTION_CREDIT_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CROSS_EFFECT = FieldFactory.init(builder, "diffCrossEffect", "DIFF_CROSS_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CCY_TRADING_EFFECT = FieldFactory.init(builder, "diffCcyTradingEffect", "DIFF_CCY_TRADING_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_INSTR_DECOMP_CONTRIB = FieldFactory.init(builder, "diffInstrDecompContrib",
			"DIFF_INSTR_DECOMP_CONTRIB")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "diffExpCountryReturn", "DIFF_EXP_COUNTRY_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_GOV_CARRY = FieldFactory.init(builder, "diffGovCarry", "DIFF_GOV_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffFxHedgeAsset", "DIFF_FX_HEDGE_ASSET")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffAllocationFxHedgeAsset",
			"DIFF_ALLOCATION_FX_HEDGE_ASSET")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "diffEmdIdiosyncReturn", "DIFF_EMD_IDIOSYNC_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_INFLATION_CARRY = FieldFactory.init(builder, "diffInflationCarry", "DIFF_INFLATION_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "diffExpInflationChange",
			"DIFF_EXP_INFLATION_CHANGE")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_LOCAL_TRADING_EFFECT = FieldFactory.init(builder, "diffLocalTradingEffect",
			"DIFF_LOCAL_TRADING_EFFECT")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "diffMarketDurationEffect",
			"DIFF_MARKET_DURATION_EFFECT")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_MBS_SPREAD = FieldFactory.init(builder, "diffMBSSpread", "DIFF_MBS_SPREAD")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_MODEL_RESIDUAL = FieldFactory.init(builder, "diffModelResidual", "DIFF_MODEL_RESIDUAL")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "diffOverallCostOfCarry",
			"DIFF_OVERALL_COST_OF_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "diffOverallCreditCarry",
			"DIFF_OVERALL_CREDIT_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_DURATION_EFFECT = FieldFactory.init(builder, "diffDurationEffect", "DIFF_DURATION_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffOverallFxHedgeAsset",
			"DIFF_OVERALL_FX_HEDGE_ASSET")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffOverallSpotCcyReturn",
			"DIFF_OVERALL_SPOT_CCY_RETURN")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "diffOverallSpreadChange",
			"DIFF_OVERALL_SPREAD_CHANGE")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "diffOverallSwapCarry", "DIFF_OVERALL_SWAP_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_PAYDOWN_RETURN = FieldFactory.init(builder, "diffPaydownReturn", "DIFF_PAYDOWN_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_RETURN = FieldFactory.init(builder, "diffReturn", "DIFF_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_PREPAYMENT_RISK = FieldFactory.init(builder, "diffPrepaymentRisk", "DIFF_PREPAYMENT_RISK")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_PUBLISHED_VALO_EFFECT = FieldFactory.init(builder, "diffPublishedValoEffect",
			"DIFF_PUBLISHED_VALO_EFFECT")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CURVE_EFFECT = FieldFactory.init(builder, "diffCurveEffect", "DIFF_CURVE_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffSpotCcyReturn", "DIFF_SPOT_CCY_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOC_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffAllocSpotCcyReturn",
			"DIFF_ALLOC_SPOT_CCY_RETURN")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SECT_QUAL_RETURN = FieldFactory.init(builder, "diffSectQualReturn", "DIFF_SECT_QUAL_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_IDIOSYNC_RETURN = FieldFactory.init(builder, "diffIdiosyncReturn", "DIFF_IDIOSYNC_RETURN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSpreadRolldown", "DIFF_SPREAD_ROLLDOWN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SWAP_CARRY = FieldFactory.init(builder, "diffSwapCarry", "DIFF_SWAP_CARRY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "diffAllocationSwapCarry",
			"DIFF_ALLOCATION_SWAP_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "diffSelectionSwapCarry",
			"DIFF_SELECTION_SWAP_CARRY")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "diffSwapSpreadChange",
			"DIFF_SWAP_SPREAD_CHANGE")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSwapSpreadRolldown",
			"DIFF_SWAP_SPREAD_ROLLDOWN")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_TRADING_EFFECT = FieldFactory.init(builder, "diffTradingEffect", "DIFF_TRADING_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_TREASURY_ROLLDOWN = FieldFactory.init(builder, "diffTreasuryRolldown", "DIFF_TREASURY_ROLLDOWN")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_VALUATION_EFFECT = FieldFactory.init(builder, "diffValuationEffect", "DIFF_VALUATION_EFFECT")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_VOLATILITY = FieldFactory.init(builder, "diffVolatility", "DIFF_VOLATILITY")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_TOTAL_DECOMP_CONTRIB = FieldFactory.init(builder, "diffTotalDecompContrib",
			"DIFF_TOTAL_DECOMP_CONTRIB")
					.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CONTRIB = FieldFactory.init(builder, "diffContrib", "DIFF_CONTRIB")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_INCOME_CONTRIB = FieldFactory.init(builder, "diffIncomeContrib", "DIFF_INCOME_CONTRIB")
			.asDouble(DoubleFormat.BP);

	public static final DoubleField DIFF_CAPITAL_CONTRIB = FieldFactory.init(builder, "diffCapitalContrib", "DIFF_CAPITAL_CONTRIB")
			.asDouble(DoubleFormat.BP);

	/**
	 * The Java name and the column keep the spelling "Overrided", and the column must match the
	 * stored table. Null is allowed, so readers must handle three states and cannot treat a
	 * missing value as false.
	 */
	public static final BooleanField IS_EFFECT_OVERRIDED =
			FieldFactory.init(builder, "isEffectOverrided", "IS_EFFECT_OVERRIDED")
					.setNullAllowed(true).asBoolean();

	/**
	 * This field is a soft link, unlike USER_ID, which uses asLink, so the two references are
	 * declared in different ways. Both accept null, so a row may exist with no case and no user.
	 */
	public static final LinkField XTREM_CASE =
			FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true)
					.asSoftLink(TXtremCaseType.INSTANCE);

	/**
	 * Null is allowed here, so a row may be stored without a user.
	 */
	public static final LinkField USER_ID =
			FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true)
					.asLink(TechUserType.INSTANCE);

	/**
	 * This is the only date field, and it does not call setNullAllowed, unlike the link and
	 * boolean fields above. It is declared with asDateTime, so it holds a time of day as well as a
	 * date.
	 */
	public static final DateField RUNNING_DATE =
			FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

	/**
	 * This key is private and gets no value anywhere in this class. Its declared type pairs the
	 * key with a list of DoubleFields, so whatever is stored under it must be DoubleFields such as
	 * the effect fields above.
	 */
	private static final KeyInfo<List<DoubleField>> SUB_EFFECTS_KEY = TypeKeyInfoGenerator.createKey();
}
