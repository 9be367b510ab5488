package com.brabetor.tablemodel.restitution.keyrates;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;

/**
 * Metamodel description of the key-rates restitution table. Each constant pairs a property name
 * with a column name and a display format, and all of them hang off the single builder above.
 */
public class AttxKeyRatesTableType {

	/**
	 * The builder must stay the first static field. Java runs static initializers in textual
	 * order, so every FieldFactory.init call below would see a null builder if this line moved
	 * under them.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable").setTableName("TABLE_RESTITUTION_KEY_RATES").setNotInDatabase();
	/**
	 * INSTANCE is read from the builder before any field is registered. It only carries the fields
	 * because the fields below are added to this same builder during class initialization, so
	 * touching any field loads the whole type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	/**
	 * CALCUL_DATE is the only field here declared with setNullAllowed(false). Every other field,
	 * including the begin and end dates, keeps the builder's default.
	 */
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	/**
	 * The proxy identifier is a plain integer, not a link to another object type.
	 */
	public static final IntegerField PROXY_ID = FieldFactory.init(builder, "proxyId", "PROXY_ID").asInteger();
	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);

	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);
	/**
	 * The instrument release number is a plain integer kept next to INSTR_ID, not a link.
	 */
	public static final IntegerField INSTRUMENT_RELEASE_NUMBER = FieldFactory.init(builder, "instrumentReleaseNumber", "INSTRUMENT_RELEASE_NUMBER").asInteger();
	/**
	 * This link is built with asSoftLink rather than asLink, unlike the benchmark, instrument and
	 * portfolio links. Changing the kind changes how the metamodel treats the reference to
	 * TCalculatedEffectTypeType.
	 */
	public static final LinkField CALCULATED_EFFECTS_ID = FieldFactory.init(builder, "calculatedEffectsId", "CALCULATED_EFFECTS_ID").asSoftLink(TCalculatedEffectTypeType.INSTANCE);
	/**
	 * All four instrument code columns are declared with asString(80).
	 */
	public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

	// contributions au niveau du portefeuille
	public static final LinkField PTF_ID = FieldFactory.init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * Portfolio weights, returns and contributions are in percent. The income and capital splits
	 * that follow are in basis points.
	 */
	public static final DoubleField PTF_WEIGHT = FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_BEGIN_WEIGHT = FieldFactory.init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_END_WEIGHT = FieldFactory.init(builder, "ptfEndWeight", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_RETURN = FieldFactory.init(builder, "ptfReturn", "PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_CONTRIB = FieldFactory.init(builder, "ptfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_LOCAL_CONTRIB = FieldFactory.init(builder, "ptfLocalContrib", "PTF_LOCAL_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_BH_RETURN = FieldFactory.init(builder, "ptfBHReturn", "PTF_BH_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_LOCAL_BH_RETURN = FieldFactory.init(builder, "ptfLocalBHReturn", "PTF_LOCAL_BH_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * Income and capital contributions use DoubleFormat.BP, while weights, returns and total
	 * contributions use DoubleFormat.PERCENT. Only the display format differs, so keep the same
	 * split when adding sibling fields.
	 */
	public static final DoubleField PTF_INCOME_CONTRIB = FieldFactory.init(builder, "ptfIncomeContrib", "PTF_INCOME_CONTRIB").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_CAPITAL_CONTRIB = FieldFactory.init(builder, "ptfCapitalContrib", "PTF_CAPITAL_CONTRIB").asDouble(DoubleFormat.BP);
	// contributions au niveau du benchmark
	public static final DoubleField BMK_WEIGHT = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The benchmark weights mirror the portfolio weight fields one for one.
	 */
	public static final DoubleField BMK_BEGIN_WEIGHT = FieldFactory.init(builder, "bmkBeginWeight", "BMK_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_END_WEIGHT = FieldFactory.init(builder, "bmkEndWeight", "BMK_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_RETURN = FieldFactory.init(builder, "bmkReturn", "BMK_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The benchmark income and capital contributions are in basis points, like their portfolio
	 * counterparts. BMK_CONTRIB further down stays in percent.
	 */
	public static final DoubleField BMK_INCOME_CONTRIB = FieldFactory.init(builder, "bmkIncomeContrib", "BMK_INCOME_CONTRIB").asDouble(DoubleFormat.BP);
	public static final DoubleField BMK_CAPITAL_CONTRIB = FieldFactory.init(builder, "bmkCapitalContrib", "BMK_CAPITAL_CONTRIB").asDouble(DoubleFormat.BP);
	public static final DoubleField BMK_CONTRIB = FieldFactory.init(builder, "bmkContrib", "BMK_CONTRIB").asDouble(DoubleFormat.PERCENT);

	// Published benchmark data
	public static final DoubleField BMK_PUBLISHED_WEIGHT = FieldFactory.init(builder, "bmkPublishedWeight", "BMK_PUBLISHED_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The published benchmark figures are kept apart from the computed benchmark contributions
	 * above.
	 */
	public static final DoubleField BMK_PUBLISHED_RETURN = FieldFactory.init(builder, "bmkPublishedReturn", "BMK_PUBLISHED_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_PUBLISHED_CONTRIB = FieldFactory.init(builder, "bmkPublishedContrib", "BMK_PUBLISHED_CONTRIB").asDouble(DoubleFormat.PERCENT);
	/**
	 * The published valuation effect is the only published benchmark value shown in basis points.
	 * The other published values use percent.
	 */
	public static final DoubleField BMK_PUBLISHED_VALUATION_EFFECT = FieldFactory.init(builder, "bmkPublishedValuationEffect", "BMK_PUBLISHED_VALUATION_EFFECT").asDouble(DoubleFormat.BP);

	// Total return and decomposition
	public static final DoubleField ABS_TOTAL_DECOMP_RETURN = FieldFactory.init(builder, "totalDecompReturn", "ABS_TOTAL_DECOMP_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The total decomposition return is formatted in percent, while the per-instrument
	 * decomposition return and every effect below it are in basis points.
	 */
	public static final DoubleField ABS_INSTR_DECOMP_RETURN = FieldFactory.init(builder, "instrDecompReturn", "ABS_INSTR_DECOMP_RETURN").asDouble(DoubleFormat.BP);
	// Market / manager value added
	public static final DoubleField ABS_MARKET_MANAGER_RETURN = FieldFactory.init(builder, "absMarketManagerReturn", "ABS_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP);

	// Carry
	public static final DoubleField ABS_CARRY_EFFECT = FieldFactory.init(builder, "absCarryEffect", "ABS_CARRY_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * The property name "govCarry" lacks the ABS prefix that the constant and column carry.
	 * Lookups by property name must use the short form.
	 */
	public static final DoubleField ABS_GOV_CARRY = FieldFactory.init(builder, "govCarry", "ABS_GOV_CARRY").asDouble(DoubleFormat.BP);
	// Credit
	public static final DoubleField ABS_CREDIT_CARRY = FieldFactory.init(builder, "creditCarry", "ABS_CREDIT_CARRY").asDouble(DoubleFormat.BP);
	/**
	 * The overall, allocation and selection credit carry fields are stored side by side as
	 * separate columns. Nothing in this type derives one from another.
	 */
	public static final DoubleField ABS_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "overallCreditCarry", "ABS_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "allocationCreditCarry", "ABS_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "selectionCreditCarry", "ABS_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
	// Swap
	public static final DoubleField ABS_SWAP_CARRY = FieldFactory.init(builder, "swapCarry", "ABS_SWAP_CARRY").asDouble(DoubleFormat.BP);
	/**
	 * The swap carry fields repeat the credit carry layout: one summary column plus overall,
	 * allocation and selection columns.
	 */
	public static final DoubleField ABS_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "overallSwapCarry", "ABS_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "allocationSwapCarry", "ABS_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "selectionSwapCarry", "ABS_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP);
	// Inflation
	public static final DoubleField ABS_INFLATION_CARRY = FieldFactory.init(builder, "inflationCarry", "ABS_INFLATION_CARRY").asDouble(DoubleFormat.BP);

	// Price
	public static final DoubleField ABS_PRICE_EFFECT = FieldFactory.init(builder, "absPriceEffect", "ABS_PRICE_EFFECT").asDouble(DoubleFormat.BP);
	// Global curve
	public static final DoubleField ABS_GLOBAL_CURVE_EFFECT = FieldFactory.init(builder, "absGlobalCurveEffect", "ABS_GLOBAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
	// Curve + carry
	public static final DoubleField ABS_CURVE_CARRY_EFFECT = FieldFactory.init(builder, "absCurveCarryEffect", "ABS_CURVE_CARRY_EFFECT").asDouble(DoubleFormat.BP);
	// Duration
	public static final DoubleField ABS_DURATION_EFFECT = FieldFactory.init(builder, "durationEffect", "ABS_DUR_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * ABS_DURATION_EFFECT maps to the column ABS_DUR_EFFECT, not ABS_DURATION_EFFECT. Its market
	 * and overall variants below spell the column out in full.
	 */
	public static final DoubleField ABS_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "absMarketDurationEffect", "ABS_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_DURATION_EFFECT = FieldFactory.init(builder, "absOverallDurationEffect", "ABS_OVERALL_DURATION_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * The property name "curveEffect" has no abs prefix, whereas the neighbouring curve fields use
	 * "absGlobalCurveEffect" and "absCurveCarryEffect".
	 */
	public static final DoubleField ABS_CURVE_EFFECT = FieldFactory.init(builder, "curveEffect", "ABS_CURVE_EFFECT").asDouble(DoubleFormat.BP);
	// Convexity
	public static final DoubleField ABS_CONVEXITY = FieldFactory.init(builder, "convexity", "ABS_CONVEXITY").asDouble(DoubleFormat.BP);
	// Rolldown
	public static final DoubleField ABS_TREASURY_ROLLDOWN = FieldFactory.init(builder, "treasuryRolldown", "ABS_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP);
	// Volatility
	public static final DoubleField ABS_VOLATILITY = FieldFactory.init(builder, "volatility", "ABS_VOLATILITY").asDouble(DoubleFormat.BP);

	// Spread
	public static final DoubleField ABS_SPREAD_EFFECT = FieldFactory.init(builder, "absSpreadEffect", "ABS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * The spread block mixes property names with and without the abs prefix. Each property name
	 * must match its own declaration, not the constant name.
	 */
	public static final DoubleField ABS_GOV_SPREAD_EFFECT = FieldFactory.init(builder, "absGovSpreadEffect", "ABS_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "expCountryReturn", "ABS_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "emdIdiosyncReturn", "ABS_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
	/**
	 * The Java constant, the property name and the column name do not follow the same pattern
	 * here. Code that maps by column name must use the string exactly as written.
	 */
	public static final DoubleField ABS_NONGOV_SPREAD_EFFECT = FieldFactory.init(builder, "absNongovSpreadEffect", "ABS_ABS_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SWAP_SPREAD_EFFECT = FieldFactory.init(builder, "absSwapSpreadEffect", "ABS_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "swapSpreadRolldown", "ABS_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "swapSpreadChange", "ABS_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
	/**
	 * LOAS is kept as the name stands, in the constant, property and column alike.
	 */
	public static final DoubleField ABS_LOAS_SPREAD_EFFECT = FieldFactory.init(builder, "absLoasSpreadEffect", "ABS_LOAS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPREAD_ROLLDOWN = FieldFactory.init(builder, "spreadRolldown", "ABS_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "overallSpreadChange", "ABS_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
	/**
	 * The sector/quality and idiosyncratic returns end the spread decomposition.
	 */
	public static final DoubleField ABS_SECT_QUAL_RETURN = FieldFactory.init(builder, "sectQualReturn", "ABS_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_IDIOSYNC_RETURN = FieldFactory.init(builder, "idiosyncReturn", "ABS_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);

	/**
	 * These modelling components are in basis points like the other attribution effects.
	 */
	public static final DoubleField ABS_PREPAYMENT_RISK = FieldFactory.init(builder, "prepaymentRisk", "ABS_PREPAYMENT_RISK").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_MBS_SPREAD = FieldFactory.init(builder, "mbsSpread", "ABS_MBS_SPREAD").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "expInflationChange", "ABS_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_PAYDOWN_RETURN_LOCAL = FieldFactory.init(builder, "absPaydownReturnLocal", "ABS_PAYDOWN_RETURN_LOCAL").asDouble(DoubleFormat.BP);
	/**
	 * The model residual is a column of its own in this table.
	 */
	public static final DoubleField ABS_MODEL_RESIDUAL = FieldFactory.init(builder, "modelResidual", "ABS_MODEL_RESIDUAL").asDouble(DoubleFormat.BP);

	// Currency
	public static final DoubleField ABS_CURRENCY_RETURN = FieldFactory.init(builder, "absCurrencyReturn", "ABS_CURRENCY_RETURN").asDouble(DoubleFormat.BP);
	/**
	 * The spot currency return and its overall variant sit beside the summary currency return, all
	 * in basis points.
	 */
	public static final DoubleField ABS_SPOT_CCY_RETURN = FieldFactory.init(builder, "spotCcyReturn", "ABS_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "overallSpotCcyReturn", "ABS_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);

}
