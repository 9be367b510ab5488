/*
 * Declares the key-rates restitution table as a metamodel type with no database table
 * (setNotInDatabase) and maps its columns onto their sources. Field constants are created in
 * declaration order on one shared builder. The static block after them binds each column to a
 * field of the key-rates effects type, to a sum or difference of other columns, to a field read
 * through the instrument link, or to an accounting-effects field reached through an ID join. The
 * block then pairs portfolio columns with benchmark columns and defers initial instances to the
 * builder's post-init step. DiffPublishedValueOperation supplies the weight difference column.
 */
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
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.LinkPortfolioBenchmark;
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

    /* main fields*/
    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
	/**
	 * The begin, end and calculation dates are plain dates (asDate), while RUNNING_DATE and
	 * APPROVAL_DATE further down use asDateTime. The static block reads each of the three from the
	 * effects field of the same name and tags it OTHER.
	 */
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
	/**
	 * The benchmark, instrument and portfolio ids are hard links (asLink). Their sources in the
	 * effects type carry other names: this one reads BENCH_ID, the instrument reads ATINS_ID and
	 * the portfolio reads PORTF_ID. A new source binding must use those names, not the table
	 * names.
	 */
	public static final LinkField BENCHMARK_ID = FieldFactory.init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);

	/**
	 * The effects field ATINS_ID behind this link is also the first step of the path for the four
	 * instrument code columns. Each of them names ATINS_ID and then a field of the instrument
	 * reference type, so the codes follow whichever instrument the row links to.
	 */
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
	/**
	 * Each external code column reads EXTERNAL_CODE_n of the linked instrument reference, where n
	 * is the number in its own name. Swapping two of them would show one code under another's
	 * header.
	 */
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
	/**
	 * The begin and end weights are stored values, read from the effects fields of the same names.
	 * DIFF_BEGIN_WEIGHT and DIFF_END_WEIGHT are not stored: the static block derives each from the
	 * matching portfolio and benchmark weights by subtraction.
	 */
	public static final DoubleField PTF_BEGIN_WEIGHT = FieldFactory.init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_END_WEIGHT = FieldFactory.init(builder, "ptfEndWeight", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * PTF_RETURN and PTF_CONTRIB are paired with BMK_RETURN and BMK_CONTRIB in the
	 * LinkPortfolioBenchmark calls at the end of the static block. Both are tagged PTF and PERF.
	 */
	public static final DoubleField PTF_RETURN = FieldFactory.init(builder, "ptfReturn", "PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_CONTRIB = FieldFactory.init(builder, "ptfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
	/**
	 * The local contribution and the two BH returns are read straight from their namesakes in the
	 * effects type and tagged PTF and PERF. No sum or difference in this type uses them.
	 */
	public static final DoubleField PTF_LOCAL_CONTRIB = FieldFactory.init(builder, "ptfLocalContrib", "PTF_LOCAL_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_BH_RETURN = FieldFactory.init(builder, "ptfBHReturn", "PTF_BH_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_LOCAL_BH_RETURN = FieldFactory.init(builder, "ptfLocalBHReturn", "PTF_LOCAL_BH_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * Income and capital contributions use DoubleFormat.BP, while weights, returns and total
	 * contributions use DoubleFormat.PERCENT. Only the display format differs, so keep the same
	 * split when adding sibling fields.
	 */
	public static final DoubleField PTF_INCOME_CONTRIB = FieldFactory.init(builder, "ptfIncomeContrib", "PTF_INCOME_CONTRIB").asDouble(DoubleFormat.BP);
	/**
	 * The income and capital contributions are tagged CONTRIB in the static block, whereas the
	 * weight, return and total contribution columns above them are tagged PERF. They therefore
	 * fall into a different column group despite sitting in the same block here.
	 */
	public static final DoubleField PTF_CAPITAL_CONTRIB = FieldFactory.init(builder, "ptfCapitalContrib", "PTF_CAPITAL_CONTRIB").asDouble(DoubleFormat.BP);
	// contributions au niveau du benchmark
	public static final DoubleField BMK_WEIGHT = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The benchmark weights mirror the portfolio weight fields one for one.
	 */
	public static final DoubleField BMK_BEGIN_WEIGHT = FieldFactory.init(builder, "bmkBeginWeight", "BMK_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * DIFF_END_WEIGHT is PTF_END_WEIGHT minus this field. For example, a portfolio end weight of
	 * 0.05 against a benchmark end weight of 0.03 gives 0.02.
	 */
	public static final DoubleField BMK_END_WEIGHT = FieldFactory.init(builder, "bmkEndWeight", "BMK_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_RETURN = FieldFactory.init(builder, "bmkReturn", "BMK_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The benchmark income and capital contributions are in basis points, like their portfolio
	 * counterparts. BMK_CONTRIB further down stays in percent.
	 */
	public static final DoubleField BMK_INCOME_CONTRIB = FieldFactory.init(builder, "bmkIncomeContrib", "BMK_INCOME_CONTRIB").asDouble(DoubleFormat.BP);
	public static final DoubleField BMK_CAPITAL_CONTRIB = FieldFactory.init(builder, "bmkCapitalContrib", "BMK_CAPITAL_CONTRIB").asDouble(DoubleFormat.BP);
	/**
	 * BMK_CONTRIB is tagged BMK and PERF, like the benchmark weights and return, while the
	 * benchmark income and capital contributions just above carry CONTRIB.
	 */
	public static final DoubleField BMK_CONTRIB = FieldFactory.init(builder, "bmkContrib", "BMK_CONTRIB").asDouble(DoubleFormat.PERCENT);

	// Published benchmark data
	public static final DoubleField BMK_PUBLISHED_WEIGHT = FieldFactory.init(builder, "bmkPublishedWeight", "BMK_PUBLISHED_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The published benchmark figures are kept apart from the computed benchmark contributions
	 * above.
	 */
	public static final DoubleField BMK_PUBLISHED_RETURN = FieldFactory.init(builder, "bmkPublishedReturn", "BMK_PUBLISHED_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The published return, weight and contribution are tagged PERF like the computed benchmark
	 * figures, and the published valuation effect is tagged CONTRIB. DIFF_WEIGHT does not read
	 * this table's published weight column: DiffPublishedValueOperation is given the effects field
	 * BMK_PUBLISHED_WEIGHT directly.
	 */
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
	/**
	 * Credit carry and its overall, allocation and selection parts each read the effects field of
	 * the same name. Only ABS_CREDIT_CARRY is an operand of the ABS_CARRY_EFFECT sum. The three
	 * parts are shown on their own and feed no formula here.
	 */
	public static final DoubleField ABS_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "allocationCreditCarry", "ABS_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "selectionCreditCarry", "ABS_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
	// Swap
	public static final DoubleField ABS_SWAP_CARRY = FieldFactory.init(builder, "swapCarry", "ABS_SWAP_CARRY").asDouble(DoubleFormat.BP);
	/**
	 * The swap carry fields repeat the credit carry layout: one summary column plus overall,
	 * allocation and selection columns.
	 */
	public static final DoubleField ABS_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "overallSwapCarry", "ABS_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
	/**
	 * As with credit, only the summary ABS_SWAP_CARRY enters the carry effect sum. The overall,
	 * allocation and selection swap carries are read as stored and displayed without being added
	 * to anything.
	 */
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
	/**
	 * This overall column, together with the market duration column, forms the table's
	 * ABS_DURATION_EFFECT sum. For example, an overall effect of 0.0012 and a market effect of
	 * 0.0008 give a duration effect of 0.002.
	 */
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
	/**
	 * The country return and the EMD idiosyncratic return are the two operands of
	 * ABS_GOV_SPREAD_EFFECT. For example, 0.0004 and 0.0001 give a government spread effect of
	 * 0.0005.
	 */
	public static final DoubleField ABS_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "expCountryReturn", "ABS_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "emdIdiosyncReturn", "ABS_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
	/**
	 * The Java constant, the property name and the column name do not follow the same pattern
	 * here. Code that maps by column name must use the string exactly as written.
	 */
	public static final DoubleField ABS_NONGOV_SPREAD_EFFECT = FieldFactory.init(builder, "absNongovSpreadEffect", "ABS_ABS_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * ABS_SWAP_SPREAD_EFFECT has no stored source. The static block computes it as the sum of the
	 * swap spread change and rolldown declared on the next two lines, both of which are read from
	 * the effects type.
	 */
	public static final DoubleField ABS_SWAP_SPREAD_EFFECT = FieldFactory.init(builder, "absSwapSpreadEffect", "ABS_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "swapSpreadRolldown", "ABS_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "swapSpreadChange", "ABS_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
	/**
	 * LOAS is kept as the name stands, in the constant, property and column alike.
	 */
	public static final DoubleField ABS_LOAS_SPREAD_EFFECT = FieldFactory.init(builder, "absLoasSpreadEffect", "ABS_LOAS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * The spread rolldown, overall spread change, sector/quality return and idiosyncratic return
	 * are the four operands of ABS_LOAS_SPREAD_EFFECT. For example, 0.0001 + 0.0006 + 0.0002 +
	 * 0.0001 gives 0.001.
	 */
	public static final DoubleField ABS_SPREAD_ROLLDOWN = FieldFactory.init(builder, "spreadRolldown", "ABS_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_SPREAD_CHANGE = FieldFactory.init(builder, "overallSpreadChange", "ABS_OVERALL_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
	/**
	 * The sector/quality and idiosyncratic returns end the spread decomposition.
	 */
	public static final DoubleField ABS_SECT_QUAL_RETURN = FieldFactory.init(builder, "sectQualReturn", "ABS_SECT_QUAL_RETURN").asDouble(DoubleFormat.BP);
	/**
	 * ABS_IDIOSYNC_RETURN is a separate column from ABS_EMD_IDIOSYNC_RETURN. The first feeds the
	 * LOAS spread sum and the second feeds the government spread sum, so mixing them up moves a
	 * value between the two spread branches.
	 */
	public static final DoubleField ABS_IDIOSYNC_RETURN = FieldFactory.init(builder, "idiosyncReturn", "ABS_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);

	/**
	 * These modelling components are in basis points like the other attribution effects.
	 */
	public static final DoubleField ABS_PREPAYMENT_RISK = FieldFactory.init(builder, "prepaymentRisk", "ABS_PREPAYMENT_RISK").asDouble(DoubleFormat.BP);
	/**
	 * The prepayment risk and the MBS spread are added directly into ABS_SPREAD_EFFECT, alongside
	 * the government and non-government spread effects, rather than through either of those two
	 * sub-sums.
	 */
	public static final DoubleField ABS_MBS_SPREAD = FieldFactory.init(builder, "mbsSpread", "ABS_MBS_SPREAD").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "expInflationChange", "ABS_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
	/**
	 * The absolute paydown column is named RETURN_LOCAL. The portfolio and benchmark constants end
	 * in PAYDOWN_CONTRIB, and the difference constant is DIFF_PAYDOWN_RETURN. None of these four
	 * paydown columns enters any sum.
	 */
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
	/**
	 * Only the plain spot currency return enters ABS_CURRENCY_RETURN. The overall and allocation
	 * variants are read and shown but are not summed.
	 */
	public static final DoubleField ABS_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "overallSpotCcyReturn", "ABS_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);

/**
 * Metamodel of the key rates restitution table: the table builder and double-valued
 * attribution fields (allocation, carry, duration, spread, currency and residual effects)
 * mapped to their columns.
 */

  /**
   * The fields prefixed ABS have attribute names without a prefix, whereas the PTF and BMK fields
   * carry "ptf" and "bmk" in their attribute names. Within each prefix group, a base effect often
   * comes with "overall" and "allocation" variants, and sometimes a "selection" variant as well;
   * each variant gets its own field and column.
   */
  public static final DoubleField ABS_ALLOCATION_SPOT_CCY_RETURN
      = FieldFactory.init(builder, "allocationSpotCcyReturn", "ABS_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The cost of carry and the FX hedge asset join the spot return in ABS_CURRENCY_RETURN. For
   * example, spot 0.002, cost of carry -0.0005 and hedge 0.001 give a currency return of 0.0025.
   */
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
  /**
   * The cross effect is read as stored and is an operand of no sum. Neither the currency return
   * nor the market manager total includes it.
   */
  public static final DoubleField ABS_CROSS_EFFECT
      = FieldFactory.init(builder, "crossEffect", "ABS_CROSS_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The capital and income local returns exist only in an absolute form: no PTF, BMK or DIFF
   * counterpart is declared. Both are registered with the EFFECT tag alone, and no formula uses
   * them.
   */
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
  /**
   * This total is not stored. The static block sums carry, price and model residual, and the first
   * two are sums themselves. Counting the leaves, 22 stored portfolio columns reach this value: 4
   * carries, 17 under the price effect and the residual.
   */
  public static final DoubleField PTF_MARKET_MANAGER_RETURN
      = FieldFactory.init(builder, "ptfMarketManagerReturn", "PTF_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The carry effect sums the gov, credit, swap and inflation carries. For example, 0.001, 0.0015,
   * 0.0003 and 0.0002 give 0.003, the carry figure used in the market manager example further
   * down.
   */
  public static final DoubleField PTF_CARRY_EFFECT
      = FieldFactory.init(builder, "ptfCarryEffect", "PTF_CARRY_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The gov, credit, swap and inflation carries are each paired with their benchmark twin in
   * LinkPortfolioBenchmark. PTF_CARRY_EFFECT, their sum, is not paired.
   */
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
  /**
   * The price effect has no benchmark pairing, although its global curve operand is paired with
   * BMK_GLOBAL_CURVE_EFFECT.
   */
  public static final DoubleField PTF_PRICE_EFFECT
      = FieldFactory.init(builder, "ptfPriceEffect", "PTF_PRICE_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The global curve effect is the curve-carry effect plus the treasury rolldown. For example, a
   * curve carry of 0.0035 and a rolldown of 0.0005 give 0.004, the global curve figure in the
   * price effect example.
   */
  public static final DoubleField PTF_GLOBAL_CURVE_EFFECT
      = FieldFactory.init(builder, "ptfGlobalCurveEffect", "PTF_GLOBAL_CURVE_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The curve-carry effect sums duration, curve and convexity. With the 0.003 duration of the
   * duration example, a curve effect of 0.0003 and a convexity of 0.0002, it comes to 0.0035.
   */
  public static final DoubleField PTF_CURVE_CARRY_EFFECT
      = FieldFactory.init(builder, "ptfCurveCarryEffect", "PTF_CURVE_CARRY_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The column name is abbreviated to PTF_DUR_EFFECT, while the constant and attribute use the
   * full "duration" spelling. The column string is what binds the data, so it must not be expanded
   * to match the constant.
   */
  public static final DoubleField PTF_DURATION_EFFECT
      = FieldFactory.init(builder, "ptfDurationEffect", "PTF_DUR_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The market and overall duration columns are the only stored inputs of PTF_DURATION_EFFECT. The
   * overall column is also paired with BMK_OVERALL_DURATION_EFFECT in the last group of
   * LinkPortfolioBenchmark calls.
   */
  public static final DoubleField PTF_MARKET_DURATION_EFFECT
      = FieldFactory.init(builder, "ptfMarketDurationEffect", "PTF_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_OVERALL_DURATION_EFFECT
      = FieldFactory.init(builder, "ptfOverallDurationEffect", "PTF_OVERALL_DURATION_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The curve effect is both an operand of the curve-carry sum and one side of a
   * LinkPortfolioBenchmark pair with BMK_CURVE_EFFECT.
   */
  public static final DoubleField PTF_CURVE_EFFECT
      = FieldFactory.init(builder, "ptfCurveEffect", "PTF_CURVE_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_CONVEXITY
      = FieldFactory.init(builder, "ptfConvexity", "PTF_CONVEXITY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_TREASURY_ROLLDOWN
      = FieldFactory.init(builder, "ptfTreasuryRolldown", "PTF_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Volatility is stored and enters PTF_PRICE_EFFECT directly, not through the curve or spread
   * sums.
   */
  public static final DoubleField PTF_VOLATILITY
      = FieldFactory.init(builder, "ptfVolatility", "PTF_VOLATILITY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The spread effect sums the gov spread, non-gov spread, prepayment risk and MBS spread. For
   * example, 0.0005 + 0.0012 + 0.0002 + 0.0001 gives 0.002, the spread figure used in the price
   * effect example.
   */
  public static final DoubleField PTF_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfSpreadEffect", "PTF_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Computed as the country return plus the EMD idiosyncratic return. Unlike the overall spread
   * effect, it is paired with its benchmark twin in LinkPortfolioBenchmark.
   */
  public static final DoubleField PTF_GOV_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfGovSpreadEffect", "PTF_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_EXP_COUNTRY_RETURN
      = FieldFactory.init(builder, "ptfExpCountryReturn", "PTF_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_EMD_IDIOSYNC_RETURN
      = FieldFactory.init(builder, "ptfEmdIdiosyncReturn", "PTF_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The non-gov spread effect is the swap spread effect plus the LOAS spread effect. For example,
   * 0.0004 and 0.0008 give 0.0012, the value used in the spread effect example.
   */
  public static final DoubleField PTF_NONGOV_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfNongovSpreadEffect", "PTF_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The swap spread effect is the change plus the rolldown. For example, 0.0003 + 0.0001 gives
   * 0.0004.
   */
  public static final DoubleField PTF_SWAP_SPREAD_EFFECT
      = FieldFactory.init(builder, "ptfSwapSpreadEffect", "PTF_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SWAP_SPREAD_ROLLDOWN
      = FieldFactory.init(builder, "ptfSwapSpreadRolldown", "PTF_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField PTF_SWAP_SPREAD_CHANGE
      = FieldFactory.init(builder, "ptfSwapSpreadChange", "PTF_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The LOAS spread effect is spread rolldown + overall spread change + sector/quality return +
   * idiosyncratic return. For example, 0.0001 + 0.0005 + 0.0001 + 0.0001 gives 0.0008.
   */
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
  /**
   * The expected inflation change is registered after the other stored portfolio effects, with PTF
   * and CONTRIB tags. It feeds the price effect and is paired with BMK_EXP_INFLATION_CHANGE.
   */
  public static final DoubleField PTF_EXP_INFLATION_CHANGE
      = FieldFactory.init(builder, "ptfExpInflationChange", "PTF_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The constant says CONTRIB while the attribute and column say paydown return. Lookups go by the
   * strings, so keep those in line with the data source rather than with the constant name.
   */
  public static final DoubleField PTF_PAYDOWN_CONTRIB
      = FieldFactory.init(builder, "ptfPaydownReturn", "PTF_PAYDOWN_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The model residual is the third operand of PTF_MARKET_MANAGER_RETURN and is paired with
   * BMK_MODEL_RESIDUAL. It is added as stored, so a negative residual lowers the total, as in the
   * market manager example.
   */
  public static final DoubleField PTF_MODEL_RESIDUAL
      = FieldFactory.init(builder, "ptfModelResidual", "PTF_MODEL_RESIDUAL").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The currency return is not stored: it is the spot return plus the cost of carry plus the FX
   * hedge asset. It is paired with BMK_CURRENCY_RETURN, both sides being formula columns, and it
   * is not an operand of the market manager total.
   */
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
  /**
   * The currency trading effect keeps property and column names that match its constant, unlike
   * the two trading fields above.
   */
  public static final DoubleField PTF_CCY_TRADING_EFFECT
      = FieldFactory.init(builder, "ptfCcyTradingEffect", "PTF_CCY_TRADING_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The FIF residual and its local variant are read as stored and registered among the portfolio
   * returns. Neither appears in any sum.
   */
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
  /**
   * The benchmark decomposition contributions are read as stored and tagged BMK and CONTRIB. Both
   * are registered in the relative effects part of the static block.
   */
  public static final DoubleField BMK_INSTR_DECOMP_CONTRIB
      = FieldFactory.init(builder, "bmkInstrDecompContrib", "BMK_INSTR_DECOMP_CONTRIB").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The benchmark total is carry plus price plus model residual, registered just after
   * ABS_CURRENCY_RETURN in the static block. It has no LinkPortfolioBenchmark pairing with
   * PTF_MARKET_MANAGER_RETURN.
   */
  public static final DoubleField BMK_MARKET_MANAGER_RETURN
      = FieldFactory.init(builder, "bmkMarketManagerReturn", "BMK_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The benchmark carry effect is gov + credit + swap + inflation carry, the same four operands as
   * on the portfolio side, each taken from the BMK columns.
   */
  public static final DoubleField BMK_CARRY_EFFECT
      = FieldFactory.init(builder, "bmkCarryEffect", "BMK_CARRY_EFFECT").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_GOV_CARRY
      = FieldFactory.init(builder, "bmkGovCarry", "BMK_GOV_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$
  public static final DoubleField BMK_CREDIT_CARRY
      = FieldFactory.init(builder, "bmkCreditCarry", "BMK_CREDIT_CARRY").asDouble(DoubleFormat.BP); //$NON-NLS-1$ //$NON-NLS-2$


    // Benchmark key rates
    public static final DoubleField BMK_OVERALL_CREDIT_CARRY = FieldFactory.init(builder, "bmkOverallCreditCarry", "BMK_OVERALL_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_CREDIT_CARRY = FieldFactory.init(builder, "bmkAllocationCreditCarry", "BMK_ALLOCATION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SELECTION_CREDIT_CARRY = FieldFactory.init(builder, "bmkSelectionCreditCarry", "BMK_SELECTION_CREDIT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SWAP_CARRY = FieldFactory.init(builder, "bmkSwapCarry", "BMK_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_OVERALL_SWAP_CARRY = FieldFactory.init(builder, "bmkOverallSwapCarry", "BMK_OVERALL_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_ALLOCATION_SWAP_CARRY = FieldFactory.init(builder, "bmkAllocationSwapCarry", "BMK_ALLOCATION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_SELECTION_SWAP_CARRY = FieldFactory.init(builder, "bmkSelectionSwapCarry", "BMK_SELECTION_SWAP_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_INFLATION_CARRY = FieldFactory.init(builder, "bmkInflationCarry", "BMK_INFLATION_CARRY").asDouble(DoubleFormat.BP);
    /**
     * Formula column: global curve plus volatility plus expected inflation change plus spread
     * effect, mirroring the portfolio price effect but built only from BMK columns.
     */
    public static final DoubleField BMK_PRICE_EFFECT = FieldFactory.init(builder, "bmkPriceEffect", "BMK_PRICE_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The curve carry plus the treasury rolldown. This column is paired with
     * PTF_GLOBAL_CURVE_EFFECT in LinkPortfolioBenchmark.
     */
    public static final DoubleField BMK_GLOBAL_CURVE_EFFECT = FieldFactory.init(builder, "bmkGlobalCurveEffect", "BMK_GLOBAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Sums BMK_DURATION_EFFECT, which is itself the overall plus market duration sum, with the
     * curve effect and the convexity.
     */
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
    /**
     * This column reads the effects field BMK_DURATION_EFFECT. It is the benchmark side of the
     * overall duration pair registered in the last group of LinkPortfolioBenchmark calls.
     */
    public static final DoubleField BMK_OVERALL_DURATION_EFFECT = FieldFactory.init(builder, "bmkOverallDurationEffect", "BMK_OVERALL_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CURVE_EFFECT = FieldFactory.init(builder, "bmkCurveEffect", "BMK_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_CONVEXITY = FieldFactory.init(builder, "bmkConvexity", "BMK_CONVEXITY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_TREASURY_ROLLDOWN = FieldFactory.init(builder, "bmkTreasuryRolldown", "BMK_TREASURY_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_VOLATILITY = FieldFactory.init(builder, "bmkVolatility", "BMK_VOLATILITY").asDouble(DoubleFormat.BP);
    /**
     * Formula column: gov spread + non-gov spread + prepayment risk + MBS spread, all taken from
     * BMK columns.
     */
    public static final DoubleField BMK_SPREAD_EFFECT = FieldFactory.init(builder, "bmkSpreadEffect", "BMK_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_GOV_SPREAD_EFFECT = FieldFactory.init(builder, "bmkGovSpreadEffect", "BMK_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_EXP_COUNTRY_RETURN = FieldFactory.init(builder, "bmkExpCountryReturn", "BMK_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_EMD_IDIOSYNC_RETURN = FieldFactory.init(builder, "bmkEmdIdiosyncReturn", "BMK_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    /**
     * The sum of BMK_SWAP_SPREAD_EFFECT and BMK_LOAS_SPREAD_EFFECT, both of which are sums
     * themselves. Six stored benchmark columns therefore feed it: two swap spread parts and four
     * LOAS parts.
     */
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
    /**
     * The spot return plus the cost of carry plus the FX hedge asset. This is the benchmark side
     * of the currency return pair.
     */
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
    /**
     * Unlike the rest of this block, the benchmark valuation effect is registered among the
     * benchmark returns near the top of the static block, tagged BMK and CONTRIB.
     */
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
    /**
     * DIFF_RETURN, DIFF_CONTRIB and the income and capital contribution differences are read as
     * stored from the effects type. Only the three weight differences are derived in this class.
     */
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
    /**
     * The difference total is the same carry + price + residual sum. It is built from DIFF columns
     * that are themselves stored or summed, not from the portfolio total minus the benchmark
     * total.
     */
    public static final DoubleField DIFF_MARKET_MANAGER_RETURN = FieldFactory.init(builder, "diffMarketManagerReturn", "DIFF_MARKET_MANAGER_RETURN").asDouble(DoubleFormat.BP);
    /**
     * Computed as gov + credit + swap + inflation carry, each read from its stored DIFF field.
     */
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
    /**
     * The curve-carry difference takes DIFF_TOTAL_DURATION_EFFECT as its duration operand, where
     * the portfolio and benchmark sums take their DURATION_EFFECT columns.
     */
    public static final DoubleField DIFF_CURVE_CARRY_EFFECT = FieldFactory.init(builder, "diffCurveCarryEffect", "DIFF_CURVE_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The difference duration field is named TOTAL_DURATION_EFFECT and keyed
     * DIFF_TOTAL_DURATION_EFFECT. It has no counterpart with the abbreviated DUR key used by the
     * benchmark duration effect, so the two sections cannot be paired by string substitution of
     * the prefix.
     */
    public static final DoubleField DIFF_TOTAL_DURATION_EFFECT = FieldFactory.init(builder, "diffTotalDurationEffect", "DIFF_TOTAL_DURATION_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The market duration difference is stored and, with DIFF_DURATION_EFFECT, forms
     * DIFF_TOTAL_DURATION_EFFECT. For example, 0.0004 and 0.0001 give 0.0005. No DIFF overall
     * duration field is declared; the stored DIFF_DURATION_EFFECT plays that part.
     */
    public static final DoubleField DIFF_MARKET_DURATION_EFFECT = FieldFactory.init(builder, "diffMarketDurationEffect", "DIFF_MARKET_DURATION_EFFECT").asDouble(DoubleFormat.BP);

/**
 * Static metamodel for the key rates restitution table: each constant is a DoubleField created
 * once, at class load, from the builder below.
 */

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
    /**
     * Formula column: gov spread + non-gov spread + prepayment risk + MBS spread, over DIFF
     * columns.
     */
    public static final DoubleField DIFF_SPREAD_EFFECT = FieldFactory.init(builder, "diffSpreadEffect", "DIFF_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Formula column: country return plus EMD idiosyncratic return, both stored DIFF values.
     */
    public static final DoubleField DIFF_GOV_SPREAD_EFFECT = FieldFactory.init(builder, "diffGovSpreadEffect", "DIFF_GOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * All diff fields use the BP format, like every other field in this class, so a new field
     * should take the same format unless it is meant to be shown differently.
     */
    public static final DoubleField DIFF_EXP_COUNTRY_RETURN= FieldFactory.init(builder, "diffExpCountryReturn", "DIFF_EXP_COUNTRY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_EMD_IDIOSYNC_RETURN= FieldFactory.init(builder, "diffEmdIdiosyncReturn", "DIFF_EMD_IDIOSYNC_RETURN").asDouble(DoubleFormat.BP);
    /**
     * The sum of the swap spread and LOAS spread differences, which are sums in turn, so six
     * stored DIFF columns feed it.
     */
    public static final DoubleField DIFF_NONGOV_SPREAD_EFFECT = FieldFactory.init(builder, "diffNongovSpreadEffect", "DIFF_NONGOV_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The swap spread change plus the swap spread rolldown, both read as stored.
     */
    public static final DoubleField DIFF_SWAP_SPREAD_EFFECT = FieldFactory.init(builder, "diffSwapSpreadEffect", "DIFF_SWAP_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SWAP_SPREAD_ROLLDOWN = FieldFactory.init(builder, "diffSwapSpreadRolldown", "DIFF_SWAP_SPREAD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SWAP_SPREAD_CHANGE = FieldFactory.init(builder, "diffSwapSpreadChange", "DIFF_SWAP_SPREAD_CHANGE").asDouble(DoubleFormat.BP);
    /**
     * Formula column: spread rolldown + overall spread change + sector/quality return +
     * idiosyncratic return, all DIFF values.
     */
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
    /**
     * Read as stored, but registered after DIFF_WEIGHT and the weight differences rather than with
     * the other difference effects. It is an operand of DIFF_PRICE_EFFECT.
     */
    public static final DoubleField DIFF_EXP_INFLATION_CHANGE = FieldFactory.init(builder, "diffExpInflationChange", "DIFF_EXP_INFLATION_CHANGE").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_PAYDOWN_RETURN = FieldFactory.init(builder, "diffPaydownReturn", "DIFF_PAYDOWN_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_MODEL_RESIDUAL = FieldFactory.init(builder, "diffModelResidual", "DIFF_MODEL_RESIDUAL").asDouble(DoubleFormat.BP);
    /**
     * The spot return plus the cost of carry plus the FX hedge asset. Like the other currency
     * returns, it is not an operand of the market manager total.
     */
    public static final DoubleField DIFF_CURRENCY_RETURN = FieldFactory.init(builder, "diffCurrencyReturn", "DIFF_CURRENCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffSpotCcyReturn", "DIFF_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffOverallSpotCcyReturn", "DIFF_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    /**
     * The allocation spot currency difference spells ALLOC in its constant, property and column,
     * while its ABS, PTF and BMK twins spell ALLOCATION. Lookups must use ALLOC here.
     */
    public static final DoubleField DIFF_ALLOC_SPOT_CCY_RETURN = FieldFactory.init(builder, "diffAllocSpotCcyReturn", "DIFF_ALLOC_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_COST_OF_CARRY = FieldFactory.init(builder, "diffCostOfCarry", "DIFF_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "diffOverallCostOfCarry", "DIFF_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "diffAllocationCostOfCarry", "DIFF_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffFxHedgeAsset", "DIFF_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffOverallFxHedgeAsset", "DIFF_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "diffAllocationFxHedgeAsset", "DIFF_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CROSS_EFFECT = FieldFactory.init(builder, "diffCrossEffect", "DIFF_CROSS_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * The valuation, trading and published valuation differences are stored values read from the
     * effects fields of the same names and tagged DIFF only.
     */
    public static final DoubleField DIFF_VALUATION_EFFECT = FieldFactory.init(builder, "diffValuationEffect", "DIFF_VALUATION_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_TRADING_EFFECT = FieldFactory.init(builder, "diffTradingEffect", "DIFF_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_LOCAL_TRADING_EFFECT = FieldFactory.init(builder, "diffLocalTradingEffect", "DIFF_LOCAL_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_CCY_TRADING_EFFECT = FieldFactory.init(builder, "diffCcyTradingEffect", "DIFF_CCY_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Its names use VALO where the benchmark published field uses VALUATION
     * (BMK_PUBLISHED_VALUATION_EFFECT). Lookups by name or column must use the spelling declared
     * here.
     */
    public static final DoubleField DIFF_PUBLISHED_VALO_EFFECT= FieldFactory.init(builder, "diffPublishedValoEffect", "DIFF_PUBLISHED_VALO_EFFECT").asDouble(DoubleFormat.BP);


    //Absolute duration fields
    public static final DoubleField ABS_DURATION_KR_1W = FieldFactory.init(builder, "durationKr1w", "ABS_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    /**
     * The absolute duration key rates cover nineteen tenors: 1W, 1M, 2M, 3M, 6M, 9M, 1Y, 2Y, 3Y,
     * 4Y, 5Y, 7Y, 10Y, 15Y, 20Y, 25Y, 30Y, 40Y and 50Y. Their property names drop the abs prefix
     * (durationKr1m) while the columns keep ABS_.
     */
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
    /**
     * The absolute curve key rates use the same nineteen tenors in the same order. As with
     * duration, the property names drop the abs prefix (curveKr1m) while the columns keep ABS_.
     */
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
    /**
     * Portfolio duration key rates are declared for all nineteen tenors, the first three here and
     * the rest further down. The static block registers each one, from 1W to 50Y, with the PTF and
     * CONTRIB tags.
     */
    public static final DoubleField PTF_DURATION_KR_1M = FieldFactory.init(builder, "ptfDurationKr1m", "PTF_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_DURATION_KR_2M = FieldFactory.init(builder, "ptfDurationKr2m", "PTF_DURATION_KR_2M").asDouble(DoubleFormat.BP);


    /**
     * Each field registers itself on the shared builder as a side effect of class initialization.
     * The first reference to any constant therefore builds the whole type. The two strings are the
     * bean-style property name and the upper-case column name; they must stay unique within this
     * type, and each pair must stay consistent with the other pairs so lookups by either name
     * resolve to the same field. Portfolio duration key rates start at the 3M tenor, whereas the
     * other three key-rate groups start at 1W. Code that walks tenors across groups cannot assume
     * the same list for all four.
     */
    public final static DoubleField PTF_DURATION_KR_3M = FieldFactory.init(builder, "ptfDurationKr3m", "PTF_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_6M = FieldFactory.init(builder, "ptfDurationKr6m", "PTF_DURATION_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_9M = FieldFactory.init(builder, "ptfDurationKr9m", "PTF_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_1Y = FieldFactory.init(builder, "ptfDurationKr1y", "PTF_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_2Y = FieldFactory.init(builder, "ptfDurationKr2y", "PTF_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_3Y = FieldFactory.init(builder, "ptfDurationKr3y", "PTF_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_4Y = FieldFactory.init(builder, "ptfDurationKr4y", "PTF_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_5Y = FieldFactory.init(builder, "ptfDurationKr5y", "PTF_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_7Y = FieldFactory.init(builder, "ptfDurationKr7y", "PTF_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_10Y = FieldFactory.init(builder, "ptfDurationKr10y", "PTF_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_15Y = FieldFactory.init(builder, "ptfDurationKr15y", "PTF_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_20Y = FieldFactory.init(builder, "ptfDurationKr20y", "PTF_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_25Y = FieldFactory.init(builder, "ptfDurationKr25y", "PTF_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_30Y = FieldFactory.init(builder, "ptfDurationKr30y", "PTF_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_40Y = FieldFactory.init(builder, "ptfDurationKr40y", "PTF_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_50Y = FieldFactory.init(builder, "ptfDurationKr50y", "PTF_DURATION_KR_50Y").asDouble(DoubleFormat.BP);

    /**
     * Portfolio curve key rates cover nineteen tenors, from 1W through 50Y, in ascending maturity
     * order. This matches the benchmark groups below, so tenors can be paired field by field
     * between portfolio and benchmark curve values.
     */
    public final static DoubleField PTF_CURVE_KR_1W = FieldFactory.init(builder, "ptfCurveKr1w", "PTF_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_1M = FieldFactory.init(builder, "ptfCurveKr1m", "PTF_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_2M = FieldFactory.init(builder, "ptfCurveKr2m", "PTF_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_3M = FieldFactory.init(builder, "ptfCurveKr3m", "PTF_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_6M = FieldFactory.init(builder, "ptfCurveKr6m", "PTF_CURVE_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_9M = FieldFactory.init(builder, "ptfCurveKr9m", "PTF_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_1Y = FieldFactory.init(builder, "ptfCurveKr1y", "PTF_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_2Y = FieldFactory.init(builder, "ptfCurveKr2y", "PTF_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_3Y = FieldFactory.init(builder, "ptfCurveKr3y", "PTF_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_4Y = FieldFactory.init(builder, "ptfCurveKr4y", "PTF_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_5Y = FieldFactory.init(builder, "ptfCurveKr5y", "PTF_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_7Y = FieldFactory.init(builder, "ptfCurveKr7y", "PTF_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_10Y = FieldFactory.init(builder, "ptfCurveKr10y", "PTF_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_15Y = FieldFactory.init(builder, "ptfCurveKr15y", "PTF_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_20Y = FieldFactory.init(builder, "ptfCurveKr20y", "PTF_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_25Y = FieldFactory.init(builder, "ptfCurveKr25y", "PTF_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_30Y = FieldFactory.init(builder, "ptfCurveKr30y", "PTF_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_40Y = FieldFactory.init(builder, "ptfCurveKr40y", "PTF_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_50Y = FieldFactory.init(builder, "ptfCurveKr50y", "PTF_CURVE_KR_50Y").asDouble(DoubleFormat.BP);

    /**
     * Benchmark duration key rates use the full nineteen-tenor list, 1W through 50Y, while the
     * portfolio duration group above has sixteen. A side-by-side display of the two has no
     * portfolio value for the 1W, 1M and 2M rows.
     */
    public final static DoubleField BMK_DURATION_KR_1W = FieldFactory.init(builder, "bmkDurationKr1w", "BMK_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    /**
     * Benchmark duration key rates are registered with the BMK and CONTRIB tags, whereas the
     * absolute key rates carry only EFFECT.
     */
    public final static DoubleField BMK_DURATION_KR_1M = FieldFactory.init(builder, "bmkDurationKr1m", "BMK_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_2M = FieldFactory.init(builder, "bmkDurationKr2m", "BMK_DURATION_KR_2M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_3M = FieldFactory.init(builder, "bmkDurationKr3m", "BMK_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_6M = FieldFactory.init(builder, "bmkDurationKr6m", "BMK_DURATION_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_9M = FieldFactory.init(builder, "bmkDurationKr9m", "BMK_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_1Y = FieldFactory.init(builder, "bmkDurationKr1y", "BMK_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_2Y = FieldFactory.init(builder, "bmkDurationKr2y", "BMK_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_3Y = FieldFactory.init(builder, "bmkDurationKr3y", "BMK_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_4Y = FieldFactory.init(builder, "bmkDurationKr4y", "BMK_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_5Y = FieldFactory.init(builder, "bmkDurationKr5y", "BMK_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_7Y = FieldFactory.init(builder, "bmkDurationKr7y", "BMK_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_10Y = FieldFactory.init(builder, "bmkDurationKr10y", "BMK_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_15Y = FieldFactory.init(builder, "bmkDurationKr15y", "BMK_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_20Y = FieldFactory.init(builder, "bmkDurationKr20y", "BMK_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_25Y = FieldFactory.init(builder, "bmkDurationKr25y", "BMK_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_30Y = FieldFactory.init(builder, "bmkDurationKr30y", "BMK_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_40Y = FieldFactory.init(builder, "bmkDurationKr40y", "BMK_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_50Y = FieldFactory.init(builder, "bmkDurationKr50y", "BMK_DURATION_KR_50Y").asDouble(DoubleFormat.BP);

    /**
     * Benchmark curve key rates, with the same nineteen tenors as the portfolio curve group. The
     * extra spaces only align the declarations; the property and column strings themselves contain
     * no padding.
     */
    public final static DoubleField BMK_CURVE_KR_1W  = FieldFactory.init(builder, "bmkCurveKr1w",  "BMK_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    /**
     * Each benchmark curve tenor matches a portfolio curve tenor by name. However, no key-rate
     * field of any group is registered with LinkPortfolioBenchmark.
     */
    public final static DoubleField BMK_CURVE_KR_1M  = FieldFactory.init(builder, "bmkCurveKr1m",  "BMK_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_2M  = FieldFactory.init(builder, "bmkCurveKr2m",  "BMK_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_3M  = FieldFactory.init(builder, "bmkCurveKr3m",  "BMK_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_6M  = FieldFactory.init(builder, "bmkCurveKr6m",  "BMK_CURVE_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_9M  = FieldFactory.init(builder, "bmkCurveKr9m",  "BMK_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_1Y  = FieldFactory.init(builder, "bmkCurveKr1y",  "BMK_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_2Y  = FieldFactory.init(builder, "bmkCurveKr2y",  "BMK_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_3Y  = FieldFactory.init(builder, "bmkCurveKr3y",  "BMK_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_4Y  = FieldFactory.init(builder, "bmkCurveKr4y",  "BMK_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_5Y  = FieldFactory.init(builder, "bmkCurveKr5y",  "BMK_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_7Y  = FieldFactory.init(builder, "bmkCurveKr7y",  "BMK_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_10Y = FieldFactory.init(builder, "bmkCurveKr10y", "BMK_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_15Y = FieldFactory.init(builder, "bmkCurveKr15y", "BMK_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_20Y = FieldFactory.init(builder, "bmkCurveKr20y", "BMK_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_25Y = FieldFactory.init(builder, "bmkCurveKr25y", "BMK_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_30Y = FieldFactory.init(builder, "bmkCurveKr30y", "BMK_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_40Y = FieldFactory.init(builder, "bmkCurveKr40y", "BMK_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_50Y = FieldFactory.init(builder, "bmkCurveKr50y", "BMK_CURVE_KR_50Y").asDouble(DoubleFormat.BP);


    /**
     * The absolute measures below switch from the BP format used by every key-rate field to
     * SIMPLE. Changing a format here alters only how the value is rendered, not the stored number.
     * A value meant for basis points but shown as SIMPLE would display unscaled.
     */
    public final static DoubleField ABS_BEGIN_OAD = FieldFactory.init(builder, "absBeginOad", "ABS_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    /**
     * ABS_END_OAD completes the first begin/end pair. No change column is declared, so a period
     * change is read by comparing this value with ABS_BEGIN_OAD.
     */
    public final static DoubleField ABS_END_OAD = FieldFactory.init(builder, "absEndOad", "ABS_END_OAD").asDouble(DoubleFormat.SIMPLE);

    /**
     * Begin and end values come in pairs for each measure, so a period change can be read as end
     * minus begin. For example, a begin of 4.2 and an end of 4.5 give a change of 0.3.
     */
    public final static DoubleField ABS_BEGIN_OASD = FieldFactory.init(builder, "absBeginOasd", "ABS_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public final static DoubleField ABS_END_OASD = FieldFactory.init(builder, "absEndOasd", "ABS_END_OASD").asDouble(DoubleFormat.SIMPLE);

    /**
     * Same begin/end pairing as above, also in the SIMPLE format.
     */
    public final static DoubleField ABS_BEGIN_OAC = FieldFactory.init(builder, "absBeginOac", "ABS_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public final static DoubleField ABS_END_OAC = FieldFactory.init(builder, "absEndOac", "ABS_END_OAC").asDouble(DoubleFormat.SIMPLE);

    /**
     * Same begin/end pairing as above, also in the SIMPLE format.
     */
    public final static DoubleField ABS_BEGIN_LOAC = FieldFactory.init(builder, "absBeginLoac", "ABS_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    /**
     * OAC and LOAC are kept as separate begin/end pairs, each read from its own effects field.
     */
    public final static DoubleField ABS_END_LOAC = FieldFactory.init(builder, "absEndLoac", "ABS_END_LOAC").asDouble(DoubleFormat.SIMPLE);

    /**
     * This is the only field in the type using the PERCENT format, and it has only a begin value,
     * with no matching end field. Any code that expects a begin/end pair for every absolute
     * measure must treat this one separately.
     */
    public final static DoubleField ABS_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "absBeginYieldToWorst", "ABS_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);

/**
 * Static field definitions for the key rates table, covering yield, OAS,
 * duration, spread, Brinson and return fields.
 */

    /**
     * Every field pairs a camelCase property name with an upper-case column name. Renaming either
     * one changes what callers and the table mapping see, so both must stay in step.
     */
    public static final DoubleField DIFF_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "diffBeginYieldToWorst", "DIFF_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    /**
     * Yield-to-worst uses PERCENT for every prefix (ABS, DIFF, PTF and BMK), at both begin and
     * end.
     */
    public static final DoubleField PTF_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "ptfBeginYieldToWorst", "PTF_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    /**
     * This is the end value that matches ABS_BEGIN_YIELD_TO_WORST. The static block tags the pair
     * INDIC with BEGIN_INDIC and END_INDIC respectively.
     */
    public static final DoubleField ABS_END_YIELD_TO_WORST = FieldFactory.init(builder, "absEndYieldToWorst", "ABS_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    /**
     * The DIFF yield-to-worst columns are not read from the effects type. Each is the portfolio
     * value minus the benchmark value on the same side of the period; for example, 4.1 - 3.8 gives
     * 0.3.
     */
    public static final DoubleField DIFF_END_YIELD_TO_WORST = FieldFactory.init(builder, "diffEndYieldToWorst", "DIFF_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_END_YIELD_TO_WORST = FieldFactory.init(builder, "ptfEndYieldToWorst", "PTF_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    /**
     * The OAS, LOAS and sector spread families use the BP format, while yield-to-worst uses
     * PERCENT. A new field should copy the format of its family so that displayed units stay
     * consistent.
     */
    public static final DoubleField ABS_BEGIN_OAS = FieldFactory.init(builder, "absBeginOas", "ABS_BEGIN_OAS").asDouble(DoubleFormat.BP);
    /**
     * The DIFF OAS and LOAS columns are likewise portfolio minus benchmark differences computed
     * per row, not stored values.
     */
    public static final DoubleField DIFF_BEGIN_OAS = FieldFactory.init(builder, "diffBeginOas", "DIFF_BEGIN_OAS").asDouble(DoubleFormat.BP);
    /**
     * The portfolio begin and end OAS are both paired with their benchmark twins in
     * LinkPortfolioBenchmark.
     */
    public static final DoubleField PTF_BEGIN_OAS = FieldFactory.init(builder, "ptfBeginOas", "PTF_BEGIN_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_END_OAS = FieldFactory.init(builder, "absEndOas", "ABS_END_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_END_OAS = FieldFactory.init(builder, "diffEndOas", "DIFF_END_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_END_OAS = FieldFactory.init(builder, "ptfEndOas", "PTF_END_OAS").asDouble(DoubleFormat.BP);
    /**
     * The OAD, OASD, OAC and LOAC families use SIMPLE format with no unit scaling, unlike the
     * spread fields.
     */
    public static final DoubleField PTF_BEGIN_OAD = FieldFactory.init(builder, "ptfBeginOad", "PTF_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_OAD = FieldFactory.init(builder, "ptfEndOad", "PTF_END_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_BEGIN_OASD = FieldFactory.init(builder, "ptfBeginOasd", "PTF_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_OASD = FieldFactory.init(builder, "ptfEndOasd", "PTF_END_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField ABS_BEGIN_LOAS = FieldFactory.init(builder, "absBeginLoas", "ABS_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_BEGIN_LOAS = FieldFactory.init(builder, "diffBeginLoas", "DIFF_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_BEGIN_LOAS = FieldFactory.init(builder, "ptfBeginLoas", "PTF_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_END_LOAS = FieldFactory.init(builder, "absEndLoas", "ABS_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_END_LOAS = FieldFactory.init(builder, "diffEndLoas", "DIFF_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_END_LOAS = FieldFactory.init(builder, "ptfEndLoas", "PTF_END_LOAS").asDouble(DoubleFormat.BP);
    /**
     * The begin and end OAC and LOAC values are all paired with their benchmark twins in
     * LinkPortfolioBenchmark.
     */
    public static final DoubleField PTF_BEGIN_OAC = FieldFactory.init(builder, "ptfBeginOac", "PTF_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_OAC = FieldFactory.init(builder, "ptfEndOac", "PTF_END_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_BEGIN_LOAC = FieldFactory.init(builder, "ptfBeginLoac", "PTF_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField PTF_END_LOAC = FieldFactory.init(builder, "ptfEndLoac", "PTF_END_LOAC").asDouble(DoubleFormat.SIMPLE);
    /**
     * The benchmark fields mirror the portfolio ones in name and format. For yield-to-worst, OAS
     * and LOAS, only the ABS, DIFF and PTF variants are declared above; the BMK variants follow
     * here.
     */
    public static final DoubleField BMK_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "bmkBeginYieldToWorst", "BMK_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_END_YIELD_TO_WORST = FieldFactory.init(builder, "bmkEndYieldToWorst", "BMK_END_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_BEGIN_OAS = FieldFactory.init(builder, "bmkBeginOas", "BMK_BEGIN_OAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_END_OAS = FieldFactory.init(builder, "bmkEndOas", "BMK_END_OAS").asDouble(DoubleFormat.BP);
    /**
     * The benchmark indicators are tagged BMK, INDIC, and BEGIN_INDIC or END_INDIC. They are the
     * values subtracted in the DIFF indicator columns.
     */
    public static final DoubleField BMK_BEGIN_OAD = FieldFactory.init(builder, "bmkBeginOad", "BMK_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_OAD = FieldFactory.init(builder, "bmkEndOad", "BMK_END_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_OASD = FieldFactory.init(builder, "bmkBeginOasd", "BMK_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_OASD = FieldFactory.init(builder, "bmkEndOasd", "BMK_END_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_LOAS = FieldFactory.init(builder, "bmkBeginLoas", "BMK_BEGIN_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_END_LOAS = FieldFactory.init(builder, "bmkEndLoas", "BMK_END_LOAS").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_BEGIN_OAC = FieldFactory.init(builder, "bmkBeginOac", "BMK_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_OAC = FieldFactory.init(builder, "bmkEndOac", "BMK_END_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_BEGIN_LOAC = FieldFactory.init(builder, "bmkBeginLoac", "BMK_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField BMK_END_LOAC = FieldFactory.init(builder, "bmkEndLoac", "BMK_END_LOAC").asDouble(DoubleFormat.SIMPLE);
    /**
     * The DIFF variants for the duration and convexity families are declared after the BMK block.
     * Declaration order only affects registration order on the builder, not the column names.
     */
    public static final DoubleField DIFF_BEGIN_OAD = FieldFactory.init(builder, "diffBeginOad", "DIFF_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    /**
     * Like the other DIFF indicators, this end value has no source field in the effects type. It
     * is the row's PTF_END_OAD minus BMK_END_OAD.
     */
    public static final DoubleField DIFF_END_OAD = FieldFactory.init(builder, "diffEndOad", "DIFF_END_OAD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_BEGIN_OAC = FieldFactory.init(builder, "diffBeginOac", "DIFF_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_OAC = FieldFactory.init(builder, "diffEndOac", "DIFF_END_OAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_BEGIN_LOAC = FieldFactory.init(builder, "diffBeginLoac", "DIFF_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_LOAC = FieldFactory.init(builder, "diffEndLoac", "DIFF_END_LOAC").asDouble(DoubleFormat.SIMPLE);
    /**
     * DIFF_BEGIN_OASD and DIFF_END_OASD are declared last in this group but registered right after
     * the OAD differences, because registration follows the static block's own order.
     */
    public static final DoubleField DIFF_BEGIN_OASD = FieldFactory.init(builder, "diffBeginOasd", "DIFF_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField DIFF_END_OASD = FieldFactory.init(builder, "diffEndOasd", "DIFF_END_OASD").asDouble(DoubleFormat.SIMPLE);
    /**
     * The sector spread set has ABS, PTF, BMK and DIFF variants for both begin and end.
     */
    public static final DoubleField ABS_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "absBeginSectorSpread", "ABS_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    /**
     * Sector spread follows the same scheme: the ABS, PTF and BMK values are read as stored, and
     * the DIFF values are PTF minus BMK. No sector spread pair is registered with
     * LinkPortfolioBenchmark.
     */
    public static final DoubleField PTF_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "ptfBeginSectorSpread", "PTF_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField ABS_END_SECTOR_SPREAD = FieldFactory.init(builder, "absEndSectorSpread", "ABS_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_END_SECTOR_SPREAD = FieldFactory.init(builder, "ptfEndSectorSpread", "PTF_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "bmkBeginSectorSpread", "BMK_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_END_SECTOR_SPREAD = FieldFactory.init(builder, "bmkEndSectorSpread", "BMK_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    /**
     * For example, a portfolio begin sector spread of 120 against a benchmark begin sector spread
     * of 95 gives 25.
     */
    public static final DoubleField DIFF_BEGIN_SECTOR_SPREAD = FieldFactory.init(builder, "diffBeginSectorSpread", "DIFF_BEGIN_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_END_SECTOR_SPREAD = FieldFactory.init(builder, "diffEndSectorSpread", "DIFF_END_SECTOR_SPREAD").asDouble(DoubleFormat.BP);
    /**
     * OVERALL_SRPUSD and SECTOR_SRPUSD are kept as named, in BP format.
     */
    public static final DoubleField OVERALL_SRPUSD = FieldFactory.init(builder, "overallSrpusd", "OVERALL_SRPUSD").asDouble(DoubleFormat.BP);
    /**
     * Both SRPUSD columns carry no ABS, PTF or BMK prefix. They are read from the effects fields
     * of the same names and tagged EFFECT.
     */
    public static final DoubleField SECTOR_SRPUSD = FieldFactory.init(builder, "sectorSrpusd", "SECTOR_SRPUSD").asDouble(DoubleFormat.BP);
    /**
     * The Brinson effects and returns are in BP, while the two Brinson weights below are in
     * PERCENT. Mixing these formats when adding a Brinson field would misreport its scale.
     */
    public static final DoubleField BRINSON_ALLOCATION = FieldFactory.init(builder, "brinsonAllocation", "BRINSON_ALLOCATION").asDouble(DoubleFormat.BP);
    /**
     * All nine Brinson columns are read as stored and tagged BRINSON_EFFECTS. The portfolio and
     * benchmark return and weight columns also carry PTF or BMK, so they appear in those groups
     * too.
     */
    public static final DoubleField BRINSON_SELECTION = FieldFactory.init(builder, "brinsonSelection", "BRINSON_SELECTION").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_INTERACTION = FieldFactory.init(builder, "brinsonInteraction", "BRINSON_INTERACTION").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_LEVERAGE = FieldFactory.init(builder, "brinsonLeverage", "BRINSON_LEVERAGE").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_EXCESS_RETURN = FieldFactory.init(builder, "brinsonExcessReturn", "BRINSON_EXCESS_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_PTF_RETURN = FieldFactory.init(builder, "brinsonPtfReturn", "BRINSON_PTF_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_BMK_RETURN = FieldFactory.init(builder, "brinsonBmkReturn", "BRINSON_BMK_RETURN").asDouble(DoubleFormat.BP);
    public static final DoubleField BRINSON_PTF_WEIGHT = FieldFactory.init(builder, "brinsonPtfWeight", "BRINSON_PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BRINSON_BMK_WEIGHT = FieldFactory.init(builder, "brinsonBmkWeight", "BRINSON_BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * The column name keeps the spelling IS_EFFECT_OVERRIDED. Changing it in either place would
     * break the property-to-column mapping.
     */
    public static final BooleanField IS_EFFECT_OVERRIDED = FieldFactory.init(builder, "isEffectOverrided", "IS_EFFECT_OVERRIDED").asBoolean();
    /**
     * A soft link, unlike the hard asLink used for USER_ID, and nullable, so a row may carry no
     * case.
     */
    public static final LinkField XTREM_CASE = FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true).asSoftLink(TXtremCaseType.INSTANCE);
    /**
     * Nullable, so a row can exist without a linked TechUserType user.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * RUNNING_DATE and APPROVAL_DATE are declared with asDateTime, so they carry a time component
     * and are not just a date.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();
    /**
     * APPROVAL_DATE is registered without a source field. Its text comes from the free field
     * provider, which builds an ApprovalDateStringifier on the effects field PORTF_ID.
     */
    public static final DateField APPROVAL_DATE = FieldFactory.init(builder, "approvalDate", "APPROVAL_DATE").asDateTime();
    /**
     * The flag is declared with asBoolean and no explicit null or default settings.
     */
    public static final BooleanField NON_VALIDATED_RESULT = FieldFactory.init(builder, "nonValidatedResult", "NON_VALIDATED_RESULT").asBoolean();
    /**
     * This is the only link here declared non-null, so rows built without an explicit portfolio
     * configuration fall back to id 1 of TPortfConfigType.
     */
    public static final LinkField PTF_CONFIG_ID = FieldFactory.init(builder, "ptfConfigId", "PTF_CONFIG_ID").setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
    /**
     * The total-return and accounting-effect fields are all in PERCENT format, unlike the BP-based
     * Brinson returns above, even though both sets describe returns.
     */
    public static final DoubleField PTF_NET_TOTAL_RETURN = FieldFactory.init(builder, "ptfNetTotalReturn", "PTF_NET_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    /**
     * The accounting columns are not read from the key-rates effects type. registerJoinedColumn
     * takes them from AttrAccountingEffectsType through the ID join, each tagged PERF and
     * ACCOUNTING_EFECTS.
     */
    public static final DoubleField PTF_MANAGEMENT_FEES = FieldFactory.init(builder, "ptfManagementFees", "PTF_MANAGEMENT_FEES").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "ptfGrossTotalReturn", "PTF_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PTF_ACCOUNTING_EFFECT = FieldFactory.init(builder, "ptfAccountingEffect", "PTF_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "bmkGrossTotalReturn", "BMK_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_ACCOUNTING_EFFECT = FieldFactory.init(builder, "bmkAccountingEffect", "BMK_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_GROSS_TOTAL_RETURN = FieldFactory.init(builder, "excessGrossTotalReturn", "EXCESS_GROSS_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField EXCESS_ACCOUNTING_EFFECT = FieldFactory.init(builder, "excessAccountingEffect", "EXCESS_ACCOUNTING_EFFECT").asDouble(DoubleFormat.PERCENT);

/**
 * Metamodel of the key-rates restitution table. Every column is declared here and bound either to
 * a field of the key-rates effects type, to a formula over other columns, or to a joined
 * accounting-effects field.
 */

    static {
        // Plain registerColumn calls below read from this underlying effects type.
        registerUnderlyingType(INSTANCE, AttxKeyRatesEffectsType.INSTANCE);

        // Joins accounting effects to key-rates effects on their ID fields. The
        // registerJoinedColumn calls near the end depend on this join.
        registerUnderlyingJoinedType(INSTANCE, AttxKeyRatesEffectsType.ID, AttrAccountingEffectsType.ID);
        // Stringifiers for columns that are not backed by a stored field. The floor and
        // external-precision settings passed in are ignored here.
        registerFreeFieldProvider(INSTANCE, descriptionHandler -> new TableModels.FieldStringifierProviderAdapter() {
            // The choice depends only on which field is asked for, compared with equals. The
            // locale is not passed on either, so both dedicated stringifiers are built the same
            // way for every locale.
            @Override
            public MoStringifier getStringifier(Field modelField, Locale locale, OpStringifierProperties.Floor unused1, OpStringifierProperties.ExternalPrecision unused2) {
                // Approval date and the non-validated flag are derived from the portfolio, and the
                // calculation date for the latter. They need dedicated stringifiers because those
                // columns are registered without a source field.
                if (APPROVAL_DATE.equals(modelField)) {
                    // A new stringifier is created on every call and is given only PORTF_ID, the
                    // portfolio field of the effects row.
                    return new TableModelStringifierUtils.ApprovalDateStringifier(AttxKeyRatesEffectsType.PORTF_ID);
                } else if (NON_VALIDATED_RESULT.equals(modelField)) {
                    // The non-validated stringifier receives the portfolio field and the
                    // calculation date field of the effects row, in that order.
                    return new TableModelStringifierUtils.NonValidatedResultStringifier(AttxKeyRatesEffectsType.PORTF_ID, AttxKeyRatesEffectsType.CALCUL_DATE);
                }

                // Every other field uses the default stringifier of the description handler.
                return descriptionHandler.getStringifier(modelField);
            }
        });

        // Technical columns tagged OTHER: the user, the dates, the proxy and the portfolio,
        // benchmark and instrument ids, each read from an effects field. Several source names
        // differ from the table names (PORTF_ID, BENCH_ID, ATINS_ID, ATINS_RELEASE_NUMBER).
        registerColumn(USER_ID, AttxKeyRatesEffectsType.USER_ID).addTag(Tag.OTHER);
        registerColumn(RUNNING_DATE, AttxKeyRatesEffectsType.RUNNING_DATE).addTag(Tag.OTHER);
        registerColumn(BEGIN_DATE, AttxKeyRatesEffectsType.BEGIN_DATE).addTag(Tag.OTHER);
        registerColumn(END_DATE, AttxKeyRatesEffectsType.END_DATE).addTag(Tag.OTHER);
        registerColumn(CALCUL_DATE, AttxKeyRatesEffectsType.CALCUL_DATE).addTag(Tag.OTHER);
        registerColumn(PROXY_ID, AttxKeyRatesEffectsType.PROXY_ID).addTag(Tag.OTHER);
        // PTF_ID reads PORTF_ID, the same effects field that the approval date and non-validated
        // stringifiers are given.
        registerColumn(PTF_ID, AttxKeyRatesEffectsType.PORTF_ID).addTag(Tag.OTHER);
        registerColumn(BENCHMARK_ID, AttxKeyRatesEffectsType.BENCH_ID).addTag(Tag.OTHER);
        registerColumn(INSTR_ID, AttxKeyRatesEffectsType.ATINS_ID).addTag(Tag.OTHER);
        // The release number is read from ATINS_RELEASE_NUMBER, as a plain integer next to the
        // instrument link.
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
        // PTF_WEIGHT is read as stored here. DIFF_WEIGHT does not use this table column but reads
        // the effects field PTF_WEIGHT directly, through DiffPublishedValueOperation.
        registerColumn(PTF_WEIGHT, AttxKeyRatesEffectsType.PTF_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_BEGIN_WEIGHT, AttxKeyRatesEffectsType.PTF_BEGIN_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_END_WEIGHT, AttxKeyRatesEffectsType.PTF_END_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_CONTRIB, AttxKeyRatesEffectsType.PTF_CONTRIB).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_LOCAL_CONTRIB, AttxKeyRatesEffectsType.PTF_LOCAL_CONTRIB).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_BH_RETURN, AttxKeyRatesEffectsType.PTF_BH_RETURN).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_LOCAL_BH_RETURN, AttxKeyRatesEffectsType.PTF_LOCAL_BH_RETURN).addTag(Tag.PTF, Tag.PERF);
        registerColumn(PTF_INCOME_CONTRIB, AttxKeyRatesEffectsType.PTF_INCOME_CONTRIB).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CAPITAL_CONTRIB, AttxKeyRatesEffectsType.PTF_CAPITAL_CONTRIB).addTag(Tag.PTF, Tag.CONTRIB);
        // The valuation, trading and FIF residual columns are registered here among the portfolio
        // returns, with the CONTRIB tag, rather than with the portfolio effects further down.
        registerColumn(PTF_VALUATION_EFFECT, AttxKeyRatesEffectsType.PTF_VALUATION_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        // The source is the effects field PTF_TRADING_EFFECT, named after the constant, even
        // though this table field's own strings name the intra-day return. The same holds for the
        // local trading effect on the next line.
        registerColumn(PTF_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_LOCAL_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_LOCAL_TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CCY_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_CCY_TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_FIF_RESIDUAL, AttxKeyRatesEffectsType.PTF_FIF_RESIDUAL).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_LOCAL_FIF_RESIDUAL, AttxKeyRatesEffectsType.PTF_LOCAL_FIF_RESIDUAL).addTag(Tag.PTF, Tag.CONTRIB);

        // benchmark returns
        registerColumn(BMK_RETURN, AttxKeyRatesEffectsType.BMK_RETURN).addTag(Tag.BMK, Tag.PERF);
        // BMK_WEIGHT here is the displayed benchmark weight. DIFF_WEIGHT subtracts the effects
        // field of the same name only when the published weight is null or NaN.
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
        // Both decomposition returns are read as stored. Neither one is derived from, or an
        // operand of, the effect sums further down.
        registerColumn(ABS_TOTAL_DECOMP_RETURN, AttxKeyRatesEffectsType.ABS_TOTAL_DECOMP_RETURN).addTag(Tag.EFFECT);
        // The gov, credit and swap carries registered here, together with the inflation carry
        // further down, are the four operands of ABS_CARRY_EFFECT.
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
        // The curve effect and the convexity are the two stored operands that
        // ABS_CURVE_CARRY_EFFECT adds to the duration sum.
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

        // The local capital and income returns are tagged EFFECT like the attribution effects,
        // though no sum uses them.
        registerColumn(ABS_CAPITAL_LOCAL_RETURN, AttxKeyRatesEffectsType.ABS_CAPITAL_LOCAL_RETURN).addTag(Tag.EFFECT);
        registerColumn(ABS_INCOME_LOCAL_RETURN, AttxKeyRatesEffectsType.ABS_INCOME_LOCAL_RETURN).addTag(Tag.EFFECT);

        // Each absolute duration key rate is read from the effects field of the same name and
        // tenor and tagged EFFECT only. The curve key rates that follow use the same form.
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
        // The overridden flag is tagged EFFECT, so it sits with the effect columns, while
        // XTREM_CASE on the next line goes to OTHER.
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
        // The source field is BMK_PAYDOWN_CONTRIB in the effects type, matching the constant
        // rather than the paydown return strings of the table field.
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

        // The benchmark duration and curve key rates take the BMK and CONTRIB tags, not EFFECT, so
        // they are shown with the benchmark contributions.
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


        // The portfolio effects mirror the benchmark block: the same effects field names with the
        // PTF prefix, tagged PTF and CONTRIB.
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
        // As on the benchmark side, the source field name follows the constant
        // (PTF_PAYDOWN_CONTRIB), not the paydown return column string.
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
        // All nineteen portfolio duration tenors, 1W through 50Y, are registered here, each from
        // its effects field of the same name.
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

        // The two shift columns are the only ones tagged INDIC without BEGIN_INDIC or END_INDIC.
        // PTF_SHIFT also takes PTF, and BMK_SHIFT takes BMK.
        registerColumn(PTF_SHIFT, AttxKeyRatesEffectsType.PTF_SHIFT).addTag(Tag.PTF, Tag.INDIC);
        registerColumn(BMK_SHIFT, AttxKeyRatesEffectsType.BMK_SHIFT).addTag(Tag.BMK, Tag.INDIC);
        // REL_CURRENCY_ALLOC carries the EFFECT tag alone, with no BMK or DIFF tag, even though it
        // is declared among the benchmark fields.
        registerColumn(REL_CURRENCY_ALLOC, AttxKeyRatesEffectsType.REL_CURRENCY_ALLOC).addTag(Tag.EFFECT);
        // The three expected inflation change columns are registered together after the other
        // stored effects. Each is an operand of its own prefix's price effect sum.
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
        // The spread effect takes in both spread sums above through PTF_NONGOV_SPREAD_EFFECT. It
        // therefore rests on ten stored columns: two for gov spread, six for non-gov spread, plus
        // prepayment risk and MBS spread.
        registerColumn(PTF_SPREAD_EFFECT, sum(ops(PTF_GOV_SPREAD_EFFECT), ops(PTF_NONGOV_SPREAD_EFFECT), ops(PTF_PREPAYMENT_RISK), ops(PTF_MBS_SPREAD))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_GLOBAL_CURVE_EFFECT, sum(ops(PTF_CURVE_CARRY_EFFECT), ops(PTF_TREASURY_ROLLDOWN))).addTag(Tag.PTF, Tag.CONTRIB);
        // Price effect is global curve plus volatility plus expected inflation change plus total
        // spread. Example: 0.004 + 0.001 + 0.0005 + 0.002 gives 0.0075.
        registerColumn(PTF_PRICE_EFFECT, sum(ops(PTF_GLOBAL_CURVE_EFFECT), ops(PTF_VOLATILITY), ops(PTF_EXP_INFLATION_CHANGE), ops(PTF_SPREAD_EFFECT))).addTag(Tag.PTF, Tag.CONTRIB);
        registerColumn(PTF_CARRY_EFFECT, sum(ops(PTF_GOV_CARRY), ops(PTF_CREDIT_CARRY), ops(PTF_SWAP_CARRY), ops(PTF_INFLATION_CARRY))).addTag(Tag.PTF, Tag.CONTRIB);
        // Top of the portfolio tree: carry plus price plus model residual. Example: 0.003 + 0.0075
        // - 0.0005 gives 0.01.
        registerColumn(PTF_MARKET_MANAGER_RETURN, sum(ops(PTF_CARRY_EFFECT), ops(PTF_PRICE_EFFECT), ops(PTF_MODEL_RESIDUAL))).addTag(Tag.PTF, Tag.CONTRIB);

        // The benchmark formulas repeat the portfolio ones operand for operand, except for the
        // operand order inside BMK_DURATION_EFFECT. Each is built only from BMK columns.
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
        // BMK_CARRY_EFFECT is registered before BMK_MARKET_MANAGER_RETURN two lines down, which
        // adds it to the price effect and the model residual.
        registerColumn(BMK_CARRY_EFFECT, sum(ops(BMK_GOV_CARRY), ops(BMK_CREDIT_CARRY), ops(BMK_SWAP_CARRY), ops(BMK_INFLATION_CARRY))).addTag(Tag.BMK, Tag.CONTRIB);

        // The absolute currency return is registered here, among the benchmark sums, rather than
        // with the other absolute sums below.
        registerColumn(ABS_CURRENCY_RETURN, sum(ops(ABS_SPOT_CCY_RETURN), ops(ABS_COST_OF_CARRY), ops(ABS_FX_HEDGE_ASSET))).addTag(Tag.EFFECT);
        // For example, a carry of 0.002, a price effect of 0.005 and a residual of 0.0003 give a
        // benchmark market manager return of 0.0073.
        registerColumn(BMK_MARKET_MANAGER_RETURN, sum(ops(BMK_CARRY_EFFECT), ops(BMK_PRICE_EFFECT), ops(BMK_MODEL_RESIDUAL))).addTag(Tag.BMK, Tag.CONTRIB);

        // The absolute formulas follow the same tree as the portfolio ones. Each operand is an ABS
        // column already registered above, either stored or summed.
        registerColumn(ABS_SWAP_SPREAD_EFFECT, sum(ops(ABS_SWAP_SPREAD_CHANGE), ops(ABS_SWAP_SPREAD_ROLLDOWN))).addTag(Tag.EFFECT);
        registerColumn(ABS_LOAS_SPREAD_EFFECT, sum(ops(ABS_SPREAD_ROLLDOWN), ops(ABS_OVERALL_SPREAD_CHANGE), ops(ABS_SECT_QUAL_RETURN), ops(ABS_IDIOSYNC_RETURN))).addTag(Tag.EFFECT);
        registerColumn(ABS_GOV_SPREAD_EFFECT, sum(ops(ABS_EXP_COUNTRY_RETURN), ops(ABS_EMD_IDIOSYNC_RETURN))).addTag(Tag.EFFECT);
        registerColumn(ABS_NONGOV_SPREAD_EFFECT, sum(ops(ABS_SWAP_SPREAD_EFFECT), ops(ABS_LOAS_SPREAD_EFFECT))).addTag(Tag.EFFECT);
        // This derived ABS_DURATION_EFFECT column sums the overall column, which is itself read
        // from the source field of the same name, and the market duration column.
        registerColumn(ABS_DURATION_EFFECT, sum(ops(ABS_OVERALL_DURATION_EFFECT), ops(ABS_MARKET_DURATION_EFFECT))).addTag(Tag.EFFECT);
        // With the derived duration of 0.002 (overall 0.0012 plus market 0.0008), a curve effect
        // of 0.0005 and a convexity of 0.0001, the absolute curve-carry effect is 0.0026.
        registerColumn(ABS_CURVE_CARRY_EFFECT, sum(ops(ABS_DURATION_EFFECT), ops(ABS_CURVE_EFFECT), ops(ABS_CONVEXITY))).addTag(Tag.EFFECT);
        registerColumn(ABS_SPREAD_EFFECT, sum(ops(ABS_GOV_SPREAD_EFFECT), ops(ABS_NONGOV_SPREAD_EFFECT), ops(ABS_PREPAYMENT_RISK), ops(ABS_MBS_SPREAD))).addTag(Tag.EFFECT);
        registerColumn(ABS_GLOBAL_CURVE_EFFECT, sum(ops(ABS_CURVE_CARRY_EFFECT), ops(ABS_TREASURY_ROLLDOWN))).addTag(Tag.EFFECT);
        registerColumn(ABS_PRICE_EFFECT, sum(ops(ABS_GLOBAL_CURVE_EFFECT), ops(ABS_VOLATILITY), ops(ABS_EXP_INFLATION_CHANGE), ops(ABS_SPREAD_EFFECT))).addTag(Tag.EFFECT);
        registerColumn(ABS_CARRY_EFFECT, sum(ops(ABS_GOV_CARRY), ops(ABS_CREDIT_CARRY), ops(ABS_SWAP_CARRY), ops(ABS_INFLATION_CARRY))).addTag(Tag.EFFECT);
        // The absolute total, reached by 22 stored ABS columns through its carry, price and
        // residual operands, the same count as on the portfolio side.
        registerColumn(ABS_MARKET_MANAGER_RETURN, sum(ops(ABS_CARRY_EFFECT), ops(ABS_PRICE_EFFECT), ops(ABS_MODEL_RESIDUAL))).addTag(Tag.EFFECT);

        // Difference effects are read as stored from the effects type and tagged DIFF only. Their
        // sums follow further down.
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
        // DIFF_DURATION_EFFECT is bound directly to its stored namesake. On the ABS, PTF and BMK
        // sides, the column of that name is a sum.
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
        // DIFF_CURRENCY_RETURN is not an operand of DIFF_MARKET_MANAGER_RETURN; like the other
        // currency returns, it stands beside the tree.
        registerColumn(DIFF_CURRENCY_RETURN, sum(ops(DIFF_SPOT_CCY_RETURN), ops(DIFF_COST_OF_CARRY), ops(DIFF_FX_HEDGE_ASSET))).addTag(Tag.DIFF);
        registerColumn(DIFF_PRICE_EFFECT, sum(ops(DIFF_GLOBAL_CURVE_EFFECT), ops(DIFF_VOLATILITY), ops(DIFF_EXP_INFLATION_CHANGE), ops(DIFF_SPREAD_EFFECT))).addTag(Tag.DIFF);
        registerColumn(DIFF_CARRY_EFFECT, sum(ops(DIFF_GOV_CARRY), ops(DIFF_CREDIT_CARRY), ops(DIFF_SWAP_CARRY), ops(DIFF_INFLATION_CARRY))).addTag(Tag.DIFF);
        // For example, a carry of 0.001, a price effect of 0.0025 and a residual of -0.0002 give a
        // difference total of 0.0033.
        registerColumn(DIFF_MARKET_MANAGER_RETURN, sum(ops(DIFF_CARRY_EFFECT), ops(DIFF_PRICE_EFFECT), ops(DIFF_MODEL_RESIDUAL))).addTag(Tag.DIFF);

        // Indicator columns carry BEGIN_INDIC or END_INDIC so that start-of-period and
        // end-of-period values can be selected as separate groups.
        registerColumn(ABS_BEGIN_OAD, AttxKeyRatesEffectsType.ABS_BEGIN_OAD).addTag(Tag.INDIC, Tag.BEGIN_INDIC);
        // The absolute indicators carry only INDIC and the begin or end tag, so they fall into
        // neither the portfolio nor the benchmark group.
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

        // The portfolio indicators add the PTF tag to INDIC and BEGIN_INDIC or END_INDIC. The OAD,
        // OASD, OAC and LOAC ones come first; the yield, OAS, LOAS and sector spread ones come
        // after the benchmark block.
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
        // diff takes the portfolio operand first, and that order sets the sign of every DIFF
        // indicator. Swapping the operands would turn a portfolio surplus into a negative value.
        registerColumn(DIFF_END_OAD, diff(ops(PTF_END_OAD), ops(BMK_END_OAD))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_OASD, diff(ops(PTF_BEGIN_OASD), ops(BMK_BEGIN_OASD))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_OASD, diff(ops(PTF_END_OASD), ops(BMK_END_OASD))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_OAC, diff(ops(PTF_BEGIN_OAC), ops(BMK_BEGIN_OAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_OAC, diff(ops(PTF_END_OAC), ops(BMK_END_OAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        registerColumn(DIFF_BEGIN_LOAC, diff(ops(PTF_BEGIN_LOAC), ops(BMK_BEGIN_LOAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.BEGIN_INDIC);
        registerColumn(DIFF_END_LOAC, diff(ops(PTF_END_LOAC), ops(BMK_END_LOAC))).addTag(Tag.DIFF, Tag.INDIC, Tag.END_INDIC);
        // The yield-to-worst differences are in PERCENT, the format of the DIFF fields they fill.
        // The OAD ones are SIMPLE, and the OAS, LOAS and sector spread ones are BP.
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
        // NON_VALIDATED_RESULT and APPROVAL_DATE just above are the only columns tagged
        // SETTINGS_CHARACTERISTICS, and neither one names a source field.
        registerColumn(NON_VALIDATED_RESULT).addTag(Tag.SETTINGS_CHARACTERISTICS);

        // The portfolio configuration id comes from PORTF_CONFIG_ID. It is registered after the
        // settings columns and before the joined accounting columns, and its declaration makes it
        // non-null with a default of 1.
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
        // Each call passes a portfolio column first and its benchmark column second. The calls
        // come after all the registerColumn calls, so both columns of every pair are already
        // registered.
        LinkPortfolioBenchmark.register(PTF_BEGIN_WEIGHT, BMK_BEGIN_WEIGHT);
        LinkPortfolioBenchmark.register(PTF_END_WEIGHT, BMK_END_WEIGHT);

        LinkPortfolioBenchmark.register(PTF_RETURN, BMK_RETURN);
        LinkPortfolioBenchmark.register(PTF_CONTRIB, BMK_CONTRIB);

        LinkPortfolioBenchmark.register(PTF_GOV_CARRY, BMK_GOV_CARRY);
        LinkPortfolioBenchmark.register(PTF_CREDIT_CARRY, BMK_CREDIT_CARRY);
        LinkPortfolioBenchmark.register(PTF_SWAP_CARRY, BMK_SWAP_CARRY);
        LinkPortfolioBenchmark.register(PTF_INFLATION_CARRY, BMK_INFLATION_CARRY);
        // Both members of the currency pair are formula columns, as are the global curve, duration
        // and three spread pairs below. The other pairs join stored columns.
        LinkPortfolioBenchmark.register(PTF_CURRENCY_RETURN, BMK_CURRENCY_RETURN);

        LinkPortfolioBenchmark.register(PTF_GLOBAL_CURVE_EFFECT, BMK_GLOBAL_CURVE_EFFECT);
        // PTF_DURATION_EFFECT is the sum column, while PTF_OVERALL_DURATION_EFFECT, paired further
        // down, reads the stored duration field. Both levels are paired.
        LinkPortfolioBenchmark.register(PTF_DURATION_EFFECT, BMK_DURATION_EFFECT);
        LinkPortfolioBenchmark.register(PTF_CURVE_EFFECT, BMK_CURVE_EFFECT);
        LinkPortfolioBenchmark.register(PTF_GOV_SPREAD_EFFECT, BMK_GOV_SPREAD_EFFECT);
        LinkPortfolioBenchmark.register(PTF_LOAS_SPREAD_EFFECT, BMK_LOAS_SPREAD_EFFECT);
        LinkPortfolioBenchmark.register(PTF_SWAP_SPREAD_EFFECT, BMK_SWAP_SPREAD_EFFECT);
        LinkPortfolioBenchmark.register(PTF_EXP_INFLATION_CHANGE, BMK_EXP_INFLATION_CHANGE);
        LinkPortfolioBenchmark.register(PTF_VALUATION_EFFECT, BMK_VALUATION_EFFECT);

        // This group pairs the begin value of every indicator and the end values of OAC, LOAC and
        // OASD. The end yield, OAD, OAS and LOAS pairs come after the blank lines, and sector
        // spread has no pair.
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
        // The model residual pair is the last one. None of the market manager totals, carry
        // effects, price effects, spread totals or key rates is paired.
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
        /**
         * The four fields belong to the effects row, not to this table: the one instance, built
         * for DIFF_WEIGHT, passes AttxKeyRatesEffectsType fields.
         */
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
            // All four values are read from the row before the choice is made. For the DIFF_WEIGHT
            // instance, the third and fourth reads come from the same field and return the same
            // value.
            Double ptfValue = resultMo.get(ptfField);
            Double bmkValue = resultMo.get(bmkField);
            Double bmkPublishedValue = resultMo.get(bmkPublishedField);
            Double bmkPublishedValueToCheck = resultMo.get(bmkPublishedFieldToCheck);

            if (ptfValue == null && bmkValue == null && bmkPublishedValue == null && bmkPublishedFieldToCheck == null) {
                return null;
            } else if (!isNaNOrNull(bmkPublishedValueToCheck)) {
                // The published branch subtracts bmkPublishedValue. For the DIFF_WEIGHT instance,
                // that value is read from the same field as the one just tested.
                return substractOrNull(ptfValue, bmkPublishedValue);
            } else {
                return substractOrNull(ptfValue, bmkValue);
            }
        }

        /**
         * moSet is not used: the difference is computed from this one row alone, through the
         * static getPublishedDiff, which callers can also use without an instance.
         */
        @Override
        public Double eval(ManagedObject resultMo, ReadOnlyMoSet moSet) {
            return getPublishedDiff(resultMo, ptfField, bmkField, bmkPublishedField, bmkPublishedFieldToCheck);
        }

        /**
         * The visitor receives no call from this operation, so a visitor that gathers operand
         * fields finds none here.
         */
        @Override
        public void visit(OperationVisitor visitor) {
            //nothing to do
        }
    }

}
