/*
 * Declares the column metamodel of a performance-attribution effects table: one static field per
 * column, each added through a single shared ObjectTypeBuilder with a property name, a column name
 * and a display format. The final static block then does three things. It binds each column either
 * to a field of AttxPerfEffectsType (a stored value) or to an Ops expression over other columns (a
 * derived value), and tags it with side and category. It pairs portfolio fields with their
 * benchmark twins. Last, it hands the builder a post-init callback. Java runs static initialisers
 * in text order, so that registration block must stay last.
 */
package com.brabetor.tablemodel.restitution.spread;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.results.LinkPortfolioBenchmark;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;
import static com.brabetor.core.metamodel.builders.DoubleFormat.BP;
import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.DoubleFormat.SIMPLE;

/**
 * Metamodel of the performance effects table: the table builder, the object type,
 * and the field definitions for dates, identifiers, instrument codes, portfolio and
 * benchmark weights and performance, and the attribution effects in basis points.
 */
public class AttxPerfEffectsTableType {

	/**
	 * Single builder shared by every field initialiser in the class; each init(builder, ...) call
	 * passes it a property name and a column name. It carries the table name TABLE_REST_TAUX_POCHE
	 * and is also flagged with setNotInDatabase, so the type has both settings at once. It must
	 * stay above every field declaration. A field that uses builder by its simple name before this
	 * declaration is an illegal forward reference, and the class would not compile.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxPerfEffectsTable").setTableName("TABLE_REST_TAUX_POCHE")
			.setNotInDatabase();

	/**
	 * INSTANCE is read from the builder before any field is defined; every field below is added
	 * through that same builder afterwards. The registration block uses INSTANCE as the key when
	 * it ties this table type to AttxPerfEffectsType through registerUnderlyingType.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The three period dates are the only fields here made non-nullable with
	 * setNullAllowed(false). They are built with asDate, unlike RUNNING_DATE further down, which
	 * uses asDateTime. Each maps one-to-one to the field of the same name on AttxPerfEffectsType.
	 */
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
	/**
	 * End of the period. It is registered right after BEGIN_DATE and mapped to
	 * AttxPerfEffectsType.END_DATE, with no tag.
	 */
	public static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
	/**
	 * Calculation date, mapped to AttxPerfEffectsType.CALCUL_DATE. Like the two dates above, it
	 * rejects null.
	 */
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
    
    /**
     * PROXY_ID is a plain integer rather than a LinkField, so no target type is attached to it. It
     * maps straight to AttxPerfEffectsType.PROXY_ID. FieldFactory.init here is the same method as
     * the statically imported init used on neighbouring lines; only the call style differs.
     */
    public static final IntegerField PROXY_ID=FieldFactory.init(builder, "proxyId", "PROXY_ID").asInteger();
	/**
	 * Link to BenchmarkType.INSTANCE. At registration it is bound to AttxPerfEffectsType.BENCH_ID,
	 * a field whose name differs from this one's, so searching by name alone will not find the
	 * mapping.
	 */
	public static final LinkField BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);

	/**
	 * Link to ATTRInstrRefType. Besides its own mapping to AttxPerfEffectsType.INSTRUMENT_ID, the
	 * four instrument code columns below reach fields of ATTRInstrRefType through that same
	 * INSTRUMENT_ID path.
	 */
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);
	/**
	 * Integer column mapped to AttxPerfEffectsType.ATINS_RELEASE_NUMBER. No format and no null
	 * rule are set on it, so it keeps the builder's defaults.
	 */
	public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
    
    
    /**
     * Instrument code strings are each capped at 80 through asString(80). None of the four is read
     * directly from the result type. Each is registered with a two-step path,
     * AttxPerfEffectsType.INSTRUMENT_ID and then an ATTRInstrRefType field, so its value comes
     * from the linked instrument.
     */
    public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString(80);
	/**
	 * The three external codes share one pattern. The digit in each field name matches the index
	 * handed to its ExternalCodeHeaderStringifier at registration, so code 2 is registered with
	 * index 2. Renumbering a field means renumbering that argument as well.
	 */
	public static final StringField INSTR_EXTERNAL_CODE_1 = init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
	/**
	 * Same shape as code 1; registered through INSTRUMENT_ID and ATTRInstrRefType.EXTERNAL_CODE_2.
	 */
	public static final StringField INSTR_EXTERNAL_CODE_2 = init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
	/**
	 * Third external code; its header stringifier receives index 3.
	 */
	public static final StringField INSTR_EXTERNAL_CODE_3 = init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

	/**
	 * Portfolio link. It is registered against AttxPerfEffectsType.PORTFOLIO_ID, not a field named
	 * PTF_ID.
	 */
	public static final LinkField PTF_ID = init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * Link to TPortfConfigType, mapped to AttxPerfEffectsType.PORTF_CONFIG_ID with no tag.
	 */
	public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").asLink(TPortfConfigType.INSTANCE);
	/**
	 * Portfolio weight in DoubleFormat.PERCENT, and an input to many formulas below. It is the
	 * first operand of DIFF_WEIGHT and the multiplier in every PTF_CONTRIB_* product. It is also
	 * the second field of the two-field divisor Ops.ops(PTF_ADJUSTED_WEIGHT, PTF_WEIGHT) used by
	 * most ABS_* ratios, and the sole divisor of ABS_TRADING_EFFECT.
	 */
	public static final DoubleField PTF_WEIGHT = init(builder, "portfWeighting", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Begin and end weights are stored columns. Their derived uses here are DIFF_BEGIN_WEIGHT and
     * DIFF_END_WEIGHT, each taking the portfolio value first. Both are also paired with their
     * benchmark twins in LinkPortfolioBenchmark.
     */
    public static final DoubleField PTF_BEGIN_WEIGHT = FieldFactory.init(builder, "portfBeginWeighting", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * End weight, tagged PTF and PERF, like its begin counterpart.
	 */
	public static final DoubleField PTF_END_WEIGHT = init(builder, "portfEndWeighting", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
    		
    /**
     * Portfolio performance, stored. DIFF_PERF is formed from it and BMK_PERF, portfolio operand
     * first, and the pair is linked in LinkPortfolioBenchmark.
     */
    public static final DoubleField PTF_PERF = FieldFactory.init(builder, "portfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
	/**
	 * Portfolio contribution in PERCENT. It feeds DIFF_CONTRIB and is paired with BMK_CONTRIB in
	 * LinkPortfolioBenchmark.
	 */
	public static final DoubleField PTF_CONTRIB = init(builder, "portfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
    
    
    /**
     * Adjusted weight. It is the first field of the divisor Ops.ops(PTF_ADJUSTED_WEIGHT,
     * PTF_WEIGHT) in most ABS_* ratios, and the portfolio operand of DIFF_ADJUSTED_WEIGHT. It is
     * stored, mapped to AttxPerfEffectsType.PORTF_ADJUSTED_WEIGHT.
     */
    public static final DoubleField PTF_ADJUSTED_WEIGHT = FieldFactory.init(builder, "portfAdjWeight","PTF_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT); 
  
    
    /**
     * Asset weight columns for portfolio and benchmark are stored values. Their difference,
     * DIFF_ASSET_WEIGHT, is registered near the end of the block with the tags DIFF and PERF.
     */
    public static final DoubleField PTF_ASSET_WEIGHT = FieldFactory.init(builder, "portfAssetWeight", "PTF_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);

	/**
	 * Local adjusted performance. It is stored for both portfolio and benchmark, and
	 * DIFF_LOCAL_ADJUST_PERF is derived from the pair with the portfolio operand first.
	 */
	public static final DoubleField PTF_LOCAL_ADJUST_PERF = init(builder, "portfLocalAdjustedPerf", "PTF_LOCAL_ADJUST_PERF").asDouble(
			DoubleFormat.PERCENT);

	/**
	 * Benchmark weight. It is the multiplier for every BMK_CONTRIB_* indicator product and the
	 * second operand of DIFF_WEIGHT. No ABS_* ratio reads it, because those ratios only look at
	 * portfolio fields.
	 */
	public static final DoubleField BMK_WEIGHT = init(builder, "benchWeighting", "BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * Benchmark begin and end weights mirror the portfolio ones and are the second operands of
	 * DIFF_BEGIN_WEIGHT and DIFF_END_WEIGHT.
	 */
	public static final DoubleField BMK_BEGIN_WEIGHT = init(builder, "benchBeginWeighting", "BMK_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_END_WEIGHT = init(builder, "benchEndWeighting", "BMK_END_WEIGHT").asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark performance and contribution are mapped to BENCH_* fields of the underlying type.
	 * Each is linked to its portfolio twin through LinkPortfolioBenchmark.
	 */
	public static final DoubleField BMK_PERF = init(builder, "benchPerf", "BMK_PERF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_CONTRIB = init(builder, "benchContrib", "BMK_CONTRIB").asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark adjusted weight is stored and is the second operand of DIFF_ADJUSTED_WEIGHT.
	 * Unlike the portfolio adjusted weight, no divisor uses it.
	 */
	public static final DoubleField BMK_ADJUSTED_WEIGHT = init(builder, "benchAdjWeight", "BMK_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT);
	/**
	 * Benchmark asset weight, stored and tagged BMK and PERF; second operand of DIFF_ASSET_WEIGHT.
	 */
	public static final DoubleField BMK_ASSET_WEIGHT = init(builder, "benchAssetWeight", "BMK_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);

	/**
	 * Benchmark local adjusted performance, the second operand of DIFF_LOCAL_ADJUST_PERF.
	 */
	public static final DoubleField BMK_LOCAL_ADJUST_PERF = init(builder, "benchLocalAdjustedPerf", "BMK_LOCAL_ADJUST_PERF").asDouble(
			DoubleFormat.PERCENT);

	/**
	 * CURRENCY_PERF has no portfolio or benchmark prefix. It is registered near the end with the
	 * single tag PERF and no formula.
	 */
	public static final DoubleField CURRENCY_PERF = init(builder, "currencyPerf", "CURRENCY_PERF").asDouble(DoubleFormat.PERCENT);

	/**
	 * ABS_* fields use DoubleFormat.BP. Apart from ABS_TOTAL_CURVE_EFFECT, each is registered as
	 * an Ops.div of the matching portfolio effect over a weight operand, so these columns never
	 * read a benchmark field. ABS_CURRENCY_EFFECT divides PTF_CURRENCY_EFFECT, itself a formula
	 * over the two currency parts.
	 */
	public static final DoubleField ABS_CURRENCY_EFFECT = init(builder, "absCurrencyEffect", "ABS_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Unexpected currency ratio: Ops.div of PTF_CCY_UNEXP by the adjusted/plain weight operand,
	 * tagged EFFECT.
	 */
	public static final DoubleField ABS_CCY_UNEXP = init(builder, "absUnexpectedCcyReturn", "ABS_CCY_UNEXP").asDouble(DoubleFormat.BP);

	/**
	 * Expected currency ratio, built the same way from PTF_CCY_EXP.
	 */
	public static final DoubleField ABS_CCY_EXP = init(builder, "absExpectedCcyReturn", "ABS_CCY_EXP").asDouble(DoubleFormat.BP);

	/**
	 * Cross-currency ratio. Its numerator PTF_CROSS_EFFECT is stored, whereas the currency, carry,
	 * shift, curve and spread totals are formulas.
	 */
	public static final DoubleField ABS_CROSS_EFFECT = init(builder, "absCrossCcy", "ABS_CROSS_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * ABS_CARRY_EFFECT divides PTF_CARRY_EFFECT, a five-leaf formula. It therefore depends on the
	 * portfolio's gov carry, spread carry, both rolldowns and inflation carry, even though none of
	 * those appears on its own line.
	 */
	public static final DoubleField ABS_CARRY_EFFECT = init(builder, "absCarryEffect", "ABS_CARRY_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Carry component ratios. Each ABS ratio takes its numerator from the PTF_* field with the
	 * same suffix, so ABS_GOV_CARRY reads PTF_GOV_CARRY.
	 */
	public static final DoubleField ABS_GOV_CARRY = init(builder, "absGovCarry", "ABS_GOV_CARRY").asDouble(DoubleFormat.BP);
	/**
	 * Spread carry ratio over PTF_SPREAD_CARRY.
	 */
	public static final DoubleField ABS_SPREAD_CARRY = init(builder, "absSpreadCarry", "ABS_SPREAD_CARRY").asDouble(DoubleFormat.BP);

	/**
	 * Rolldown ratios, numerators PTF_GOV_ROLLDOWN and PTF_SPRD_ROLLDOWN respectively.
	 */
	public static final DoubleField ABS_GOV_ROLLDOWN = init(builder, "absRolldown", "ABS_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPRD_ROLLDOWN = init(builder, "absSprdRolldown", "ABS_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);

	/**
	 * Inflation carry ratio over PTF_INFLAT_CARRY, registered first among the ratio lines with the
	 * currency parts.
	 */
	public static final DoubleField ABS_INFLAT_CARRY = init(builder, "absInflatCarry", "ABS_INFLAT_CARRY").asDouble(DoubleFormat.BP);

	/**
	 * ABS_TOTAL_CURVE_EFFECT is the one ABS column not built with Ops.div. It is the Ops.sum of
	 * ABS_CURVE_EFFECT and ABS_SHIFT_EFFECT, so it combines two ratios instead of dividing
	 * PTF_TOTAL_CURVE_EFFECT.
	 */
	public static final DoubleField ABS_TOTAL_CURVE_EFFECT = init(builder, "absTotalCurveEffect", "ABS_TOTAL_CURVE_EFFECT").asDouble(
			DoubleFormat.BP);

	/**
	 * ABS_SHIFT_EFFECT divides PTF_SHIFT_EFFECT. It is not the sum of ABS_SHIFT_SHORT and
	 * ABS_SHIFT_LONG, although both routes cover the same two leaves.
	 */
	public static final DoubleField ABS_SHIFT_EFFECT = init(builder, "absShiftEffect", "ABS_SHIFT_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Short and long shift ratios. Neither feeds another column here.
	 */
	public static final DoubleField ABS_SHIFT_SHORT = init(builder, "absShortTermShift", "ABS_SHIFT_SHORT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SHIFT_LONG = init(builder, "absLongTermShift", "ABS_SHIFT_LONG").asDouble(DoubleFormat.BP);

	/**
	 * ABS_CURVE_EFFECT divides PTF_CURVE_EFFECT, the formula over all six portfolio distortion
	 * fields.
	 */
	public static final DoubleField ABS_CURVE_EFFECT = init(builder, "absCurveEffect", "ABS_CURVE_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Six distortion ratios, numbered 1 to 6, each matched by number to PTF_YC_DIST_n in its
	 * Ops.div. Renumbering one side without the other would pair the wrong buckets.
	 */
	public static final DoubleField ABS_YC_DIST_1 = init(builder, "absYCDistortion1", "ABS_YC_DIST_1").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_2 = init(builder, "absYCDistortion2", "ABS_YC_DIST_2").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_3 = init(builder, "absYCDistortion3", "ABS_YC_DIST_3").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_4 = init(builder, "absYCDistortion4", "ABS_YC_DIST_4").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_5 = init(builder, "absYCDistortion5", "ABS_YC_DIST_5").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_6 = init(builder, "absYCDistortion6", "ABS_YC_DIST_6").asDouble(DoubleFormat.BP);

	/**
	 * ABS_SPREAD_EFFECT divides PTF_SPREAD_EFFECT, the formula over swap, systematic and specific
	 * spread. Spread rolldown is not part of that formula; it has its own ratio,
	 * ABS_SPRD_ROLLDOWN.
	 */
	public static final DoubleField ABS_SPREAD_EFFECT = init(builder, "absSpreadEffect", "ABS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Spread part ratios, each over the PTF_SPRD_* field of the same suffix.
	 */
	public static final DoubleField ABS_SPRD_SWAP = init(builder, "absSprdSwap", "ABS_SPRD_SWAP").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPRD_SYST = init(builder, "absSprdSyst", "ABS_SPRD_SYST").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPRD_SPEC = init(builder, "absSprdSpec", "ABS_SPRD_SPEC").asDouble(DoubleFormat.BP);

	/**
	 * ABS_TRADING_EFFECT is the only ratio whose divisor is PTF_WEIGHT alone instead of the
	 * adjusted/plain weight pair. Its numerator is TRADING_EFFECT, which has no PTF_ prefix.
	 */
	public static final DoubleField ABS_TRADING_EFFECT = init(builder, "absTradingEffect", "ABS_TRADING_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Coupon ratio over PTF_COUPON. Coupon is not a leaf of any carry or total formula here, so it
	 * stands alone among the ratios.
	 */
	public static final DoubleField ABS_COUPON = init(builder, "absCoupon", "ABS_COUPON").asDouble(DoubleFormat.BP);

	/**
	 * The portfolio currency effect is not read from the result type. The registration block
	 * defines it as the Ops.sum of PTF_CCY_UNEXP and PTF_CCY_EXP, and also links it to
	 * BMK_CURRENCY_EFFECT in LinkPortfolioBenchmark.
	 */
	public static final DoubleField PTF_CURRENCY_EFFECT = init(builder, "portfCurrencyEffect", "PTF_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * The two currency parts are stored columns, tagged PTF and CONTRIB, and are the leaves of
	 * PTF_CURRENCY_EFFECT.
	 */
	public static final DoubleField PTF_CCY_UNEXP = init(builder, "portfUnexpectedCcyReturn", "PTF_CCY_UNEXP").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_CCY_EXP = init(builder, "portfExpectedCcyReturn", "PTF_CCY_EXP").asDouble(DoubleFormat.BP);

	/**
	 * Stored cross effect. DIFF_CROSS_EFFECT and ABS_CROSS_EFFECT both derive from it.
	 */
	public static final DoubleField PTF_CROSS_EFFECT = init(builder, "portfCrossCcy", "PTF_CROSS_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * PTF_CARRY_EFFECT is a formula: an Ops.sum of two inner sums, (GOV_CARRY, SPREAD_CARRY) and
	 * (GOV_ROLLDOWN, SPRD_ROLLDOWN, INFLAT_CARRY). With leaves of 4, 1, 2, 0.5 and 0.5 bp, plain
	 * addition gives 5 + 3 = 8 bp. All five leaves are stored columns.
	 */
	public static final DoubleField PTF_CARRY_EFFECT = init(builder, "portfCarryEffect", "PTF_CARRY_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Carry leaves stored on the underlying type. Each also feeds one DIFF_* and one ABS_* column
	 * with the same suffix.
	 */
	public static final DoubleField PTF_GOV_CARRY = init(builder, "portfGovCarry", "PTF_GOV_CARRY").asDouble(DoubleFormat.BP);
	/**
	 * Spread carry leaf, linked to BMK_SPREAD_CARRY in LinkPortfolioBenchmark.
	 */
	public static final DoubleField PTF_SPREAD_CARRY = init(builder, "portfSpreadCarry", "PTF_SPREAD_CARRY").asDouble(DoubleFormat.BP);

	/**
	 * Rolldown leaves. PTF_GOV_ROLLDOWN is paired with its benchmark twin in
	 * LinkPortfolioBenchmark; PTF_SPRD_ROLLDOWN is not in that list.
	 */
	public static final DoubleField PTF_GOV_ROLLDOWN = init(builder, "portfRolldown", "PTF_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_ROLLDOWN = init(builder, "portfSprdRolldown", "PTF_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);

	/**
	 * Inflation carry is the fifth carry leaf. It is registered as a stored CONTRIB column next to
	 * the currency parts, before the rate leaves.
	 */
	public static final DoubleField PTF_INFLAT_CARRY = init(builder, "portfInflatCarry", "PTF_INFLAT_CARRY").asDouble(DoubleFormat.BP);

	/**
	 * Total curve effect is derived at two levels: the Ops.sum of PTF_CURVE_EFFECT and
	 * PTF_SHIFT_EFFECT, which are themselves sums of stored leaves.
	 */
	public static final DoubleField PTF_TOTAL_CURVE_EFFECT = init(builder, "portfTotalCurveEffect", "PTF_TOTAL_CURVE_EFFECT").asDouble(
			DoubleFormat.BP);

	/**
	 * Shift effect is the Ops.sum of the short and long shifts on the next two lines; those leaves
	 * are stored.
	 */
	public static final DoubleField PTF_SHIFT_EFFECT = init(builder, "portfShiftEffect", "PTF_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * Short-term shift leaf; also read by DIFF_SHIFT_SHORT and ABS_SHIFT_SHORT.
	 */
	public static final DoubleField PTF_SHIFT_SHORT = init(builder, "portfShortTermShift", "PTF_SHIFT_SHORT").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SHIFT_LONG = init(builder, "portfLongTermShift", "PTF_SHIFT_LONG").asDouble(DoubleFormat.BP);
	/**
	 * Curve effect is the Ops.sum of two triples, distortions 1–3 and 4–6, so all six
	 * PTF_YC_DIST_n fields feed it. It is paired with BMK_CURVE_EFFECT in LinkPortfolioBenchmark.
	 */
	public static final DoubleField PTF_CURVE_EFFECT = init(builder, "portfCurveEffect", "PTF_CURVE_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Stored distortion buckets. Each feeds PTF_CURVE_EFFECT, DIFF_YC_DIST_n and ABS_YC_DIST_n
	 * with the same number n.
	 */
	public static final DoubleField PTF_YC_DIST_1 = init(builder, "portfYCDistortion1", "PTF_YC_DIST_1").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_2 = init(builder, "portfYCDistortion2", "PTF_YC_DIST_2").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_3 = init(builder, "portfYCDistortion3", "PTF_YC_DIST_3").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_4 = init(builder, "portfYCDistortion4", "PTF_YC_DIST_4").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_5 = init(builder, "portfYCDistortion5", "PTF_YC_DIST_5").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_6 = init(builder, "portfYCDistortion6", "PTF_YC_DIST_6").asDouble(DoubleFormat.BP);

	/**
	 * PTF_SPREAD_EFFECT is derived from specific, swap and systematic spread, passed to Ops.sum in
	 * that order.
	 */
	public static final DoubleField PTF_SPREAD_EFFECT = init(builder, "portfSpreadEffect", "PTF_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	/**
	 * Spread part leaves; swap, systematic and specific are each paired with the benchmark in
	 * LinkPortfolioBenchmark.
	 */
	public static final DoubleField PTF_SPRD_SWAP = init(builder, "portfSprdSwap", "PTF_SPRD_SWAP").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_SYST = init(builder, "portfSprdSyst", "PTF_SPRD_SYST").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_SPEC = init(builder, "portfSprdSpec", "PTF_SPRD_SPEC").asDouble(DoubleFormat.BP);

	/**
	 * Valuation effect is stored and linked to BMK_VALO_EFFECT. It is not part of any total
	 * formula.
	 */
	public static final DoubleField PTF_VALO_EFFECT = init(builder, "portfValuationEffect", "PTF_VALO_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * TRADING_EFFECT has no PTF_ prefix but is tagged PTF and CONTRIB. It is the base of both
	 * ABS_TRADING_EFFECT and HIERA_TRADING_EFFECT.
	 */
	public static final DoubleField TRADING_EFFECT = init(builder, "portfTradingEffect", "TRADING_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * The Java name adds PTF_ to the property undecomposedEffect and the column
	 * UNDECOMPOSED_EFFECT. HIERA_UNDECOMPOSED_EFFECT scales this field, not
	 * PTF_REL_UNDECOMPOSED_EFFECT.
	 */
	public static final DoubleField PTF_UNDECOMPOSED_EFFECT = init(builder, "undecomposedEffect", "UNDECOMPOSED_EFFECT").asDouble(
			DoubleFormat.BP);

	/**
	 * Stored portfolio coupon; its only derived use here is ABS_COUPON.
	 */
	public static final DoubleField PTF_COUPON = init(builder, "portfCoupon", "PTF_COUPON").asDouble(DoubleFormat.BP);

	/**
	 * Benchmark currency effect mirrors the portfolio one: the Ops.sum of BMK_CCY_UNEXP and
	 * BMK_CCY_EXP.
	 */
	public static final DoubleField BMK_CURRENCY_EFFECT = init(builder, "benchCurrencyEffect", "BMK_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Benchmark currency parts are stored, tagged BMK and CONTRIB, and are the second operands of
	 * DIFF_CCY_UNEXP and DIFF_CCY_EXP.
	 */
	public static final DoubleField BMK_CCY_UNEXP = init(builder, "benchUnexpectedCcyReturn", "BMK_CCY_UNEXP").asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_CCY_EXP = init(builder, "benchExpectedCcyReturn", "BMK_CCY_EXP").asDouble(DoubleFormat.BP);

/**
 * Performance-attribution effect fields (benchmark, difference and portfolio
 * columns) built on the shared table type builder.
 */

	public static final DoubleField BMK_CROSS_EFFECT, 
	BMK_CARRY_EFFECT, 
	BMK_GOV_CARRY, BMK_SPREAD_CARRY, BMK_GOV_ROLLDOWN, 
	BMK_SPRD_ROLLDOWN, BMK_INFLAT_CARRY, BMK_TOTAL_CURVE_EFFECT, 
	BMK_SHIFT_EFFECT, BMK_SHIFT_SHORT, BMK_SHIFT_LONG, BMK_CURVE_EFFECT, 
	BMK_YC_DIST_1, BMK_YC_DIST_2, BMK_YC_DIST_3, BMK_YC_DIST_4, BMK_YC_DIST_5, 
	BMK_YC_DIST_6, BMK_SPREAD_EFFECT, BMK_SPRD_SWAP, BMK_SPRD_SYST, 
	BMK_SPRD_SPEC, BMK_VALO_EFFECT, BMK_UNDECOMPOSED_EFFECT
	, DIFF_WEIGHT, DIFF_BEGIN_WEIGHT, DIFF_END_WEIGHT, 
	DIFF_PERF, DIFF_CONTRIB, DIFF_ADJUSTED_WEIGHT, DIFF_ASSET_WEIGHT, 
	DIFF_LOCAL_ADJUST_PERF, DIFF_CURRENCY_EFFECT, DIFF_CCY_UNEXP, DIFF_CCY_EXP, 
	DIFF_CROSS_EFFECT, DIFF_CARRY_EFFECT, DIFF_GOV_CARRY, 
	DIFF_SPREAD_CARRY, DIFF_GOV_ROLLDOWN, DIFF_SPRD_ROLLDOWN, DIFF_INFLAT_CARRY, 
	DIFF_TOTAL_CURVE_EFFECT, DIFF_SHIFT_EFFECT, DIFF_SHIFT_SHORT, 
	DIFF_SHIFT_LONG, DIFF_CURVE_EFFECT, DIFF_YC_DIST_1, DIFF_YC_DIST_2, 
	DIFF_YC_DIST_3, DIFF_YC_DIST_4, DIFF_YC_DIST_5, DIFF_YC_DIST_6, 
	DIFF_SPREAD_EFFECT, DIFF_SPRD_SWAP, DIFF_SPRD_SYST, DIFF_SPRD_SPEC, 
	DIFF_VALO_EFFECT, DIFF_UNDECOMPOSED_EFFECT
	, PTF_BEGIN_MATURITY, PTF_END_MATURITY, 
	PTF_BEGIN_YTM, PTF_END_YTM, PTF_BEGIN_DURATION, PTF_END_DURATION, 
	PTF_BEGIN_MODIF_DUR, PTF_END_MODIF_DUR, PTF_BEGIN_CONVEXITY, 
	PTF_END_CONVEXITY, PTF_BEGIN_BPV, PTF_END_BPV, PTF_BEGIN_SPREAD, 
	PTF_END_SPREAD, PTF_SHIFT
	, BMK_BEGIN_MATURITY, BMK_END_MATURITY, 
	BMK_BEGIN_YTM, BMK_END_YTM, BMK_BEGIN_DURATION, BMK_END_DURATION, 
	BMK_BEGIN_MODIF_DUR, BMK_END_MODIF_DUR, BMK_BEGIN_CONVEXITY, 
	BMK_END_CONVEXITY, BMK_BEGIN_BPV, BMK_END_BPV, BMK_BEGIN_SPREAD, 
	BMK_END_SPREAD, BMK_SHIFT;

	
	static {
		// The blank finals declared above are each assigned exactly once in this block. The
		// compiler rejects the class if one is left unassigned or assigned twice, so adding a name
		// to that declaration list needs a line here too. The block runs after the field
		// initialisers above it and before those below it.
		BMK_CROSS_EFFECT			= FieldFactory.init(builder, "bmkCrossCcy", "BMK_CROSS_EFFECT").asDouble(DoubleFormat.BP);
		// Benchmark carry parts feed BMK_CARRY_EFFECT, which the registration block builds with
		// the same nesting as the portfolio carry formula.
		BMK_CARRY_EFFECT			= FieldFactory.init(builder, "benchCarryEffect", "BMK_CARRY_EFFECT").asDouble(DoubleFormat.BP);
		// Benchmark gov carry is a leaf of BMK_CARRY_EFFECT and the second operand of
		// DIFF_GOV_CARRY.
		BMK_GOV_CARRY				= FieldFactory.init(builder, "benchGovCarry", "BMK_GOV_CARRY").asDouble(DoubleFormat.BP);
		BMK_SPREAD_CARRY			= FieldFactory.init(builder, "benchSpreadCarry", "BMK_SPREAD_CARRY").asDouble(DoubleFormat.BP);
		BMK_GOV_ROLLDOWN			= FieldFactory.init(builder, "benchRolldown", "BMK_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
		BMK_SPRD_ROLLDOWN			= FieldFactory.init(builder, "benchSprdRolldown", "BMK_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
		BMK_INFLAT_CARRY			= FieldFactory.init(builder, "benchInflatCarry", "BMK_INFLAT_CARRY").asDouble(DoubleFormat.BP);
		// Benchmark total curve, shift and curve effects are formula columns; only their leaves
		// map to stored BENCH_* fields.
		BMK_TOTAL_CURVE_EFFECT		= FieldFactory.init(builder, "benchTotalCurveEffect", "BMK_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
		BMK_SHIFT_EFFECT			= FieldFactory.init(builder, "benchShiftEffect", "BMK_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
		// Short and long benchmark shifts are the two leaves of BMK_SHIFT_EFFECT.
		BMK_SHIFT_SHORT				= FieldFactory.init(builder, "benchShortTermShift", "BMK_SHIFT_SHORT").asDouble(DoubleFormat.BP);
		BMK_SHIFT_LONG				= FieldFactory.init(builder, "benchLongTermShift", "BMK_SHIFT_LONG").asDouble(DoubleFormat.BP);
		BMK_CURVE_EFFECT			= FieldFactory.init(builder, "benchCurveEffect", "BMK_CURVE_EFFECT").asDouble(DoubleFormat.BP);
		// Benchmark distortion buckets 1 to 6, matched by number to the portfolio buckets in
		// DIFF_YC_DIST_n.
		BMK_YC_DIST_1				= FieldFactory.init(builder, "benchYCDistortion1", "BMK_YC_DIST_1").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_2				= FieldFactory.init(builder, "benchYCDistortion2", "BMK_YC_DIST_2").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_3				= FieldFactory.init(builder, "benchYCDistortion3", "BMK_YC_DIST_3").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_4				= FieldFactory.init(builder, "benchYCDistortion4", "BMK_YC_DIST_4").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_5				= FieldFactory.init(builder, "benchYCDistortion5", "BMK_YC_DIST_5").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_6				= FieldFactory.init(builder, "benchYCDistortion6", "BMK_YC_DIST_6").asDouble(DoubleFormat.BP);
		// Benchmark spread effect is the Ops.sum of specific, swap and systematic spread, the same
		// three parts as the portfolio.
		BMK_SPREAD_EFFECT			= FieldFactory.init(builder, "benchSpreadEffect", "BMK_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
		BMK_SPRD_SWAP				= FieldFactory.init(builder, "benchSprdSwap", "BMK_SPRD_SWAP").asDouble(DoubleFormat.BP);
		BMK_SPRD_SYST				= FieldFactory.init(builder, "benchSprdSyst", "BMK_SPRD_SYST").asDouble(DoubleFormat.BP);
		BMK_SPRD_SPEC				= FieldFactory.init(builder, "benchSprdSpec", "BMK_SPRD_SPEC").asDouble(DoubleFormat.BP);
		// Valuation and undecomposed effects are stored benchmark columns, and each has a DIFF
		// counterpart.
		BMK_VALO_EFFECT				= FieldFactory.init(builder, "benchValuationEffect", "BMK_VALO_EFFECT").asDouble(DoubleFormat.BP);
		BMK_UNDECOMPOSED_EFFECT		= FieldFactory.init(builder, "benchUndecomposedEffect", "BMK_UNDECOMPOSED_EFFECT").asDouble(DoubleFormat.BP);
		// DIFF_* weight, performance and contribution columns use PERCENT like their inputs. Each
		// is registered as an Ops.diff with the portfolio field first. With a portfolio weight of
		// 30% against a benchmark weight of 25%, the result is 5% when Ops.diff subtracts the
		// second operand from the first.
		DIFF_WEIGHT					= FieldFactory.init(builder, "diffWeighting", "DIFF_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_BEGIN_WEIGHT			= FieldFactory.init(builder, "diffBeginWeighting", "DIFF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_END_WEIGHT				= FieldFactory.init(builder, "diffEndWeighting", "DIFF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_PERF					= FieldFactory.init(builder, "diffPerf", "DIFF_PERF").asDouble(DoubleFormat.PERCENT);
		DIFF_CONTRIB				= FieldFactory.init(builder, "diffContrib", "DIFF_CONTRIB").asDouble(DoubleFormat.PERCENT);
		// Adjusted and asset weight differences, followed by the local adjusted performance
		// difference, still in PERCENT.
		DIFF_ADJUSTED_WEIGHT		= FieldFactory.init(builder, "diffAdjWeight", "DIFF_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_ASSET_WEIGHT			= FieldFactory.init(builder, "diffAssetWeight", "DIFF_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_LOCAL_ADJUST_PERF		= FieldFactory.init(builder, "diffLocalAdjustedPerf", "DIFF_LOCAL_ADJUST_PERF").asDouble(DoubleFormat.PERCENT);
		// From here the DIFF effects use BP, the format of the portfolio and benchmark effects
		// they compare.
		DIFF_CURRENCY_EFFECT		= FieldFactory.init(builder, "diffCurrencyEffect", "DIFF_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_CCY_UNEXP				= FieldFactory.init(builder, "diffUnexpectedCcyReturn", "DIFF_CCY_UNEXP").asDouble(DoubleFormat.BP);
		DIFF_CCY_EXP				= FieldFactory.init(builder, "diffExpectedCcyReturn", "DIFF_CCY_EXP").asDouble(DoubleFormat.BP);
		DIFF_CROSS_EFFECT			= FieldFactory.init(builder, "diffCrossCcy", "DIFF_CROSS_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_CARRY_EFFECT			= FieldFactory.init(builder, "diffCarryEffect", "DIFF_CARRY_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_GOV_CARRY				= FieldFactory.init(builder, "diffGovCarry", "DIFF_GOV_CARRY").asDouble(DoubleFormat.BP);
		DIFF_SPREAD_CARRY			= FieldFactory.init(builder, "diffSpreadCarry", "DIFF_SPREAD_CARRY").asDouble(DoubleFormat.BP);
		DIFF_GOV_ROLLDOWN			= FieldFactory.init(builder, "diffRolldown", "DIFF_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
		DIFF_SPRD_ROLLDOWN			= FieldFactory.init(builder, "diffSprdRolldown", "DIFF_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
		DIFF_INFLAT_CARRY			= FieldFactory.init(builder, "diffInflatCarry", "DIFF_INFLAT_CARRY").asDouble(DoubleFormat.BP);
		// Difference of the two total curve formulas. Each side is itself derived from eight
		// stored leaves.
		DIFF_TOTAL_CURVE_EFFECT		= FieldFactory.init(builder, "diffTotalCurveEffect", "DIFF_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_SHIFT_EFFECT			= FieldFactory.init(builder, "diffShiftEffect", "DIFF_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_SHIFT_SHORT			= FieldFactory.init(builder, "diffShortTermShift", "DIFF_SHIFT_SHORT").asDouble(DoubleFormat.BP);
		DIFF_SHIFT_LONG				= FieldFactory.init(builder, "diffLongTermShift", "DIFF_SHIFT_LONG").asDouble(DoubleFormat.BP);
		DIFF_CURVE_EFFECT			= FieldFactory.init(builder, "diffCurveEffect", "DIFF_CURVE_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_YC_DIST_1				= FieldFactory.init(builder, "diffYCDistortion1", "DIFF_YC_DIST_1").asDouble(DoubleFormat.BP);
		DIFF_YC_DIST_2				= FieldFactory.init(builder, "diffYCDistortion2", "DIFF_YC_DIST_2").asDouble(DoubleFormat.BP);
		DIFF_YC_DIST_3				= FieldFactory.init(builder, "diffYCDistortion3", "DIFF_YC_DIST_3").asDouble(DoubleFormat.BP);
		DIFF_YC_DIST_4				= FieldFactory.init(builder, "diffYCDistortion4", "DIFF_YC_DIST_4").asDouble(DoubleFormat.BP);
		DIFF_YC_DIST_5				= FieldFactory.init(builder, "diffYCDistortion5", "DIFF_YC_DIST_5").asDouble(DoubleFormat.BP);
		DIFF_YC_DIST_6				= FieldFactory.init(builder, "diffYCDistortion6", "DIFF_YC_DIST_6").asDouble(DoubleFormat.BP);
		DIFF_SPREAD_EFFECT			= FieldFactory.init(builder, "diffSpreadEffect", "DIFF_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_SPRD_SWAP				= FieldFactory.init(builder, "diffSprdSwap", "DIFF_SPRD_SWAP").asDouble(DoubleFormat.BP);
		DIFF_SPRD_SYST				= FieldFactory.init(builder, "diffSprdSyst", "DIFF_SPRD_SYST").asDouble(DoubleFormat.BP);
		DIFF_SPRD_SPEC				= FieldFactory.init(builder, "diffSprdSpec", "DIFF_SPRD_SPEC").asDouble(DoubleFormat.BP);
		DIFF_VALO_EFFECT			= FieldFactory.init(builder, "diffValuationEffect", "DIFF_VALO_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_UNDECOMPOSED_EFFECT	= FieldFactory.init(builder, "diffUndecomposedEffect", "DIFF_UNDECOMPOSED_EFFECT").asDouble(DoubleFormat.BP);
		// Portfolio risk indicators. YTM uses PERCENT and the others SIMPLE. Each begin/end value
		// is stored, tagged PTF and INDIC, and also multiplied by PTF_WEIGHT for a PTF_CONTRIB_*
		// column.
		PTF_BEGIN_MATURITY			= FieldFactory.init(builder, "portfBeginMaturity", "PTF_BEGIN_MATURITY").asDouble(DoubleFormat.SIMPLE);
		PTF_END_MATURITY			= FieldFactory.init(builder, "portfEndMaturity", "PTF_END_MATURITY").asDouble(DoubleFormat.SIMPLE);
		// Portfolio YTM is PERCENT, while its contribution columns below are SIMPLE.
		PTF_BEGIN_YTM				= FieldFactory.init(builder, "portfBeginYtm", "PTF_BEGIN_YTM").asDouble(DoubleFormat.PERCENT);
		PTF_END_YTM					= FieldFactory.init(builder, "portfEndYtm", "PTF_END_YTM").asDouble(DoubleFormat.PERCENT);
		PTF_BEGIN_DURATION			= FieldFactory.init(builder, "portfBeginDuration", "PTF_BEGIN_DURATION").asDouble(DoubleFormat.SIMPLE);
		PTF_END_DURATION			= FieldFactory.init(builder, "portfEndDuration", "PTF_END_DURATION").asDouble(DoubleFormat.SIMPLE);
		PTF_BEGIN_MODIF_DUR			= FieldFactory.init(builder, "portfBeginModifDur", "PTF_BEGIN_MODIF_DUR").asDouble(DoubleFormat.SIMPLE);
		PTF_END_MODIF_DUR			= FieldFactory.init(builder, "portfEndModifDur", "PTF_END_MODIF_DUR").asDouble(DoubleFormat.SIMPLE);
		PTF_BEGIN_CONVEXITY			= FieldFactory.init(builder, "portfBeginConvexity", "PTF_BEGIN_CONVEXITY").asDouble(DoubleFormat.SIMPLE);
		PTF_END_CONVEXITY			= FieldFactory.init(builder, "portfEndConvexity", "PTF_END_CONVEXITY").asDouble(DoubleFormat.SIMPLE);
		PTF_BEGIN_BPV				= FieldFactory.init(builder, "portfBeginBpv", "PTF_BEGIN_BPV").asDouble(DoubleFormat.SIMPLE);
		PTF_END_BPV					= FieldFactory.init(builder, "portfEndBpv", "PTF_END_BPV").asDouble(DoubleFormat.SIMPLE);
		PTF_BEGIN_SPREAD			= FieldFactory.init(builder, "portfBeginSpread", "PTF_BEGIN_SPREAD").asDouble(DoubleFormat.SIMPLE);
		PTF_END_SPREAD				= FieldFactory.init(builder, "portfEndSpread", "PTF_END_SPREAD").asDouble(DoubleFormat.SIMPLE);
		// PTF_SHIFT has no begin/end pair. It is stored, linked to BMK_SHIFT, and multiplied by
		// PTF_WEIGHT for PTF_CONTRIB_SHIFT.
		PTF_SHIFT					= FieldFactory.init(builder, "portfShift", "PTF_SHIFT").asDouble(DoubleFormat.SIMPLE);
		// Benchmark indicators make the same format choices as the portfolio ones, with YTM again
		// the only PERCENT pair.
		BMK_BEGIN_MATURITY			= FieldFactory.init(builder, "benchBeginMaturity", "BMK_BEGIN_MATURITY").asDouble(DoubleFormat.SIMPLE);
		BMK_END_MATURITY			= FieldFactory.init(builder, "benchEndMaturity", "BMK_END_MATURITY").asDouble(DoubleFormat.SIMPLE);
		BMK_BEGIN_YTM				= FieldFactory.init(builder, "benchBeginYtm", "BMK_BEGIN_YTM").asDouble(DoubleFormat.PERCENT);
		BMK_END_YTM					= FieldFactory.init(builder, "benchEndYtm", "BMK_END_YTM").asDouble(DoubleFormat.PERCENT);
		BMK_BEGIN_DURATION			= FieldFactory.init(builder, "benchBeginDuration", "BMK_BEGIN_DURATION").asDouble(DoubleFormat.SIMPLE);
		BMK_END_DURATION			= FieldFactory.init(builder, "benchEndDuration", "BMK_END_DURATION").asDouble(DoubleFormat.SIMPLE);
		BMK_BEGIN_MODIF_DUR			= FieldFactory.init(builder, "benchBeginModifDur", "BMK_BEGIN_MODIF_DUR").asDouble(DoubleFormat.SIMPLE);
		BMK_END_MODIF_DUR			= FieldFactory.init(builder, "benchEndModifDur", "BMK_END_MODIF_DUR").asDouble(DoubleFormat.SIMPLE);
		BMK_BEGIN_CONVEXITY			= FieldFactory.init(builder, "benchBeginConvexity", "BMK_BEGIN_CONVEXITY").asDouble(DoubleFormat.SIMPLE);
		BMK_END_CONVEXITY			= FieldFactory.init(builder, "benchEndConvexity", "BMK_END_CONVEXITY").asDouble(DoubleFormat.SIMPLE);
		BMK_BEGIN_BPV				= FieldFactory.init(builder, "benchBeginBpv", "BMK_BEGIN_BPV").asDouble(DoubleFormat.SIMPLE);
		BMK_END_BPV					= FieldFactory.init(builder, "benchEndBpv", "BMK_END_BPV").asDouble(DoubleFormat.SIMPLE);
		BMK_BEGIN_SPREAD			= FieldFactory.init(builder, "benchBeginSpread", "BMK_BEGIN_SPREAD").asDouble(DoubleFormat.SIMPLE);
		BMK_END_SPREAD				= FieldFactory.init(builder, "benchEndSpread", "BMK_END_SPREAD").asDouble(DoubleFormat.SIMPLE);
		// Benchmark shift indicator, multiplied by BMK_WEIGHT for BMK_CONTRIB_SHIFT.
		BMK_SHIFT					= FieldFactory.init(builder, "benchShift", "BMK_SHIFT").asDouble(DoubleFormat.SIMPLE);
	}

/**
 * Metamodel type of the attribution performance effects table. It declares the double field
 * constants for the portfolio and benchmark contribution columns, and the relative effect columns.
 */

	/** The columns. */

	//Portefeuille
	public static final DoubleField PTF_CONTRIB_BEGIN_MATURITY = FieldFactory.init(builder, "portfContribBeginMaturity", "PTF_CONTRIB_BEGIN_MATURITY").asDouble(SIMPLE);
	/**
	 * Portfolio indicator contributions are all SIMPLE. Each is registered as Ops.mult of the
	 * matching indicator and PTF_WEIGHT. A maturity of 8 with a weight held as 0.25 yields 2 when
	 * Ops.mult multiplies.
	 */
	public static final DoubleField PTF_CONTRIB_END_MATURITY = FieldFactory.init(builder, "portfContribEndMaturity", "PTF_CONTRIB_END_MATURITY").asDouble(SIMPLE);
	/**
	 * The YTM contribution is SIMPLE while PTF_BEGIN_YTM is PERCENT, so the product is not shown
	 * with the percent format.
	 */
	public static final DoubleField PTF_CONTRIB_BEGIN_YTM = FieldFactory.init(builder, "portfContribBeginYtm", "PTF_CONTRIB_BEGIN_YTM").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_YTM = FieldFactory.init(builder, "portfContribEndYtm", "PTF_CONTRIB_END_YTM").asDouble(SIMPLE);
	/**
	 * Duration contributions multiply begin and end duration by PTF_WEIGHT and are tagged PTF,
	 * INDIC and CONTRIB.
	 */
	public static final DoubleField PTF_CONTRIB_BEGIN_DURATION = FieldFactory.init(builder, "portfContribBeginDuration", "PTF_CONTRIB_BEGIN_DURATION").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_DURATION = FieldFactory.init(builder, "portfContribEndDuration", "PTF_CONTRIB_END_DURATION").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_MODIF_DUR = FieldFactory.init(builder, "portfContribBeginModifDur", "PTF_CONTRIB_BEGIN_MODIF_DUR").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_MODIF_DUR = FieldFactory.init(builder, "portfContribEndModifDur", "PTF_CONTRIB_END_MODIF_DUR").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_CONVEXITY = FieldFactory.init(builder, "portfContribBeginConvexity", "PTF_CONTRIB_BEGIN_CONVEXITY").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_CONVEXITY = FieldFactory.init(builder, "portfContribEndConvexity", "PTF_CONTRIB_END_CONVEXITY").asDouble(SIMPLE);
	/**
	 * BPV contributions, formed the same way from the BPV indicators.
	 */
	public static final DoubleField PTF_CONTRIB_BEGIN_BPV = FieldFactory.init(builder, "portfContribBeginBpv", "PTF_CONTRIB_BEGIN_BPV").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_BPV = FieldFactory.init(builder, "portfContribEndBpv", "PTF_CONTRIB_END_BPV").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_SPREAD = FieldFactory.init(builder, "portfContribBeginSpread", "PTF_CONTRIB_BEGIN_SPREAD").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_SPREAD = FieldFactory.init(builder, "portfContribEndSpread", "PTF_CONTRIB_END_SPREAD").asDouble(SIMPLE);
	/**
	 * Shift contribution pairs PTF_SHIFT with PTF_WEIGHT.
	 */
	public static final DoubleField PTF_CONTRIB_SHIFT = FieldFactory.init(builder, "portfContribShift", "PTF_CONTRIB_SHIFT").asDouble(SIMPLE);

	//Benchmark

	public static final DoubleField BMK_CONTRIB_BEGIN_MATURITY = FieldFactory.init(builder, "benchContribBeginMaturity", "BMK_CONTRIB_BEGIN_MATURITY").asDouble(SIMPLE);
	/**
	 * Benchmark counterparts always multiply by BMK_WEIGHT, never by PTF_WEIGHT, and carry the BMK
	 * tag in place of PTF.
	 */
	public static final DoubleField BMK_CONTRIB_END_MATURITY = FieldFactory.init(builder, "benchContribEndMaturity", "BMK_CONTRIB_END_MATURITY").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_BEGIN_YTM = FieldFactory.init(builder, "benchContribBeginYtm", "BMK_CONTRIB_BEGIN_YTM").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_END_YTM = FieldFactory.init(builder, "benchContribEndYtm", "BMK_CONTRIB_END_YTM").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_BEGIN_DURATION = FieldFactory.init(builder, "benchContribBeginDuration", "BMK_CONTRIB_BEGIN_DURATION").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_END_DURATION = FieldFactory.init(builder, "benchContribEndDuration", "BMK_CONTRIB_END_DURATION").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_BEGIN_MODIF_DUR = FieldFactory.init(builder, "benchContribBeginModifDur", "BMK_CONTRIB_BEGIN_MODIF_DUR").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_END_MODIF_DUR = FieldFactory.init(builder, "benchContribEndModifDur", "BMK_CONTRIB_END_MODIF_DUR").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_BEGIN_CONVEXITY = FieldFactory.init(builder, "benchContribBeginConvexity", "BMK_CONTRIB_BEGIN_CONVEXITY").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_END_CONVEXITY = FieldFactory.init(builder, "benchContribEndConvexity", "BMK_CONTRIB_END_CONVEXITY").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_BEGIN_BPV = FieldFactory.init(builder, "benchContribBeginBpv", "BMK_CONTRIB_BEGIN_BPV").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_END_BPV = FieldFactory.init(builder, "benchContribEndBpv", "BMK_CONTRIB_END_BPV").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_BEGIN_SPREAD = FieldFactory.init(builder, "benchContribBeginSpread", "BMK_CONTRIB_BEGIN_SPREAD").asDouble(SIMPLE);
	public static final DoubleField BMK_CONTRIB_END_SPREAD = FieldFactory.init(builder, "benchContribEndSpread", "BMK_CONTRIB_END_SPREAD").asDouble(SIMPLE);
	/**
	 * Benchmark shift contribution, from BMK_SHIFT and BMK_WEIGHT.
	 */
	public static final DoubleField BMK_CONTRIB_SHIFT = FieldFactory.init(builder, "benchContribShift", "BMK_CONTRIB_SHIFT").asDouble(SIMPLE);

	//TOP DOWN
	public static final DoubleField CURRENCY_ALLOCATION = FieldFactory.init(builder, "currencyAllocation", "CURRENCY_ALLOCATION").asDouble(BP);
	/**
	 * Market allocation and selection are stored. EXCESS_RETURN is the Ops.sum of these two plus
	 * CURRENCY_ALLOCATION, and all are tagged EFFECT. With 10, −4 and 2 bp, addition gives 8 bp.
	 */
	public static final DoubleField MARKET_ALLOCATION = FieldFactory.init(builder, "marketAllocation", "MARKET_ALLOCATION").asDouble(BP);
	public static final DoubleField MARKET_SELECTION = FieldFactory.init(builder, "marketSelection", "MARKET_SELECTION").asDouble(BP);
    /**
     * EXCESS_RETURN reads only the three allocation/selection columns, none of the PTF or BMK
     * effects.
     */
    public static final DoubleField EXCESS_RETURN = FieldFactory.init(builder, "excessReturn", "EXCESS_RETURN").asDouble(BP);

	//PERF PORTEFEUILLE
	public static final DoubleField PTF_REL_WEIGHT = FieldFactory.init(builder, "portfRelWeight", "PTF_REL_WEIGHT").asDouble(PERCENT);
	/**
	 * Relative contribution is stored in PERCENT. Together with PTF_REL_WEIGHT it is multiplied by
	 * REL_TO_HIERA_COEF for PTF_HIERA_WEIGHT and PTF_HIERA_CONTRIB.
	 */
	public static final DoubleField PTF_REL_CONTRIB = FieldFactory.init(builder, "portfRelContrib", "PTF_REL_CONTRIB").asDouble(PERCENT);

	/**
	 * PTF_REL_CARRY_EFFECT is a formula with the same five leaves and nesting as PTF_CARRY_EFFECT,
	 * but over the REL fields.
	 */
	public static final DoubleField PTF_REL_CARRY_EFFECT = FieldFactory.init(builder, "ptfRelCarryEffect", "PTF_REL_CARRY_EFFECT").asDouble(BP);
	/**
	 * Relative carry and rolldown leaves are stored, mapped to PORTF_REL_* fields, and tagged PTF
	 * and CONTRIB.
	 */
	public static final DoubleField PTF_REL_GOV_CARRY = FieldFactory.init(builder, "portfRelGovCarry", "PTF_REL_GOV_CARRY").asDouble(BP);
	public static final DoubleField PTF_REL_SPREAD_CARRY = FieldFactory.init(builder, "portfRelSpreadCarry", "PTF_REL_SPREAD_CARRY").asDouble(BP);
	public static final DoubleField PTF_REL_GOV_ROLLDOWN = FieldFactory.init(builder, "portfRelRolldown", "PTF_REL_GOV_ROLLDOWN").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_ROLLDOWN = FieldFactory.init(builder, "portfRelSprdRolldown", "PTF_REL_SPRD_ROLLDOWN").asDouble(BP);
	public static final DoubleField PTF_REL_INFLAT_CARRY = FieldFactory.init(builder, "portfRelInflatCarry", "PTF_REL_INFLAT_CARRY").asDouble(BP);

	/**
	 * The relative total curve sums the relative curve and shift effects. It is registered near
	 * the end of the block with tags PTF and EFFECT, not CONTRIB like its parts.
	 */
	public static final DoubleField PTF_REL_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "ptfRelTotalCurveEffect", "PTF_REL_TOTAL_CURVE_EFFECT").asDouble(BP);
	public static final DoubleField PTF_REL_SHIFT_EFFECT = FieldFactory.init(builder, "ptfRelShiftEffect", "PTF_REL_SHIFT_EFFECT").asDouble(BP);
	/**
	 * Relative short and long shifts are the two leaves of PTF_REL_SHIFT_EFFECT.
	 */
	public static final DoubleField PTF_REL_SHIFT_SHORT = FieldFactory.init(builder, "portfRelShortTermShift", "PTF_REL_SHIFT_SHORT").asDouble(BP);
	public static final DoubleField PTF_REL_SHIFT_LONG = FieldFactory.init(builder, "portfRelLongTermShift", "PTF_REL_SHIFT_LONG").asDouble(BP);
	/**
	 * The relative curve effect groups its six buckets as three pairs, (1,2), (3,4) and (5,6),
	 * unlike the two triples of PTF_CURVE_EFFECT. The same six leaves are summed either way.
	 */
	public static final DoubleField PTF_REL_CURVE_EFFECT = FieldFactory.init(builder, "ptfRelCurveEffect", "PTF_REL_CURVE_EFFECT").asDouble(BP);
	/**
	 * Stored relative distortion buckets. Each is also scaled into PTF_HIERA_YC_DIST_n.
	 */
	public static final DoubleField PTF_REL_YC_DIST_1 = FieldFactory.init(builder, "portfRelYCDistortion1", "PTF_REL_YC_DIST_1").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_2 = FieldFactory.init(builder, "portfRelYCDistortion2", "PTF_REL_YC_DIST_2").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_3 = FieldFactory.init(builder, "portfRelYCDistortion3", "PTF_REL_YC_DIST_3").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_4 = FieldFactory.init(builder, "portfRelYCDistortion4", "PTF_REL_YC_DIST_4").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_5 = FieldFactory.init(builder, "portfRelYCDistortion5", "PTF_REL_YC_DIST_5").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_6 = FieldFactory.init(builder, "portfRelYCDistortion6", "PTF_REL_YC_DIST_6").asDouble(BP);

	/**
	 * The relative spread effect sums specific, swap and systematic relative spread.
	 */
	public static final DoubleField PTF_REL_SPREAD_EFFECT = FieldFactory.init(builder, "ptfRelSpreadEffect", "PTF_REL_SPREAD_EFFECT").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_SWAP = FieldFactory.init(builder, "portfRelSprdSwap", "PTF_REL_SPRD_SWAP").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_SYST = FieldFactory.init(builder, "portfRelSprdSyst", "REL_PTF_SPRD_SYST").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_SPEC = FieldFactory.init(builder, "portfRelSprdSpec", "PTF_REL_SPRD_SPEC").asDouble(BP);

	/**
	 * Relative valuation effect is stored and scaled into PTF_HIERA_VALO_EFFECT.
	 */
	public static final DoubleField PTF_REL_VALO_EFFECT = FieldFactory.init(builder, "portfRelValuationEffect", "PTF_REL_VALO_EFFECT").asDouble(BP);
	/**
	 * REL_TRADING_EFFECT is tagged only CONTRIB, with no side tag, and no hierarchy column is
	 * derived from it.
	 */
	public static final DoubleField REL_TRADING_EFFECT = FieldFactory.init(builder, "portfRelTradingEffect", "REL_TRADING_EFFECT").asDouble(BP);
	/**
	 * Column REL_UNDECOMPOSED_EFFECT is mapped to PORTF_REL_UNDECOMPOSED_EFFECT and tagged only
	 * CONTRIB.
	 */
	public static final DoubleField PTF_REL_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "relUndecomposedEffect", "REL_UNDECOMPOSED_EFFECT").asDouble(BP);

	//PERF BENCHMARK
	public static final DoubleField BMK_REL_WEIGHT = FieldFactory.init(builder, "bmkRelWeight", "BMK_REL_WEIGHT").asDouble(PERCENT);
	/**
	 * Benchmark relative contribution is stored. Together with BMK_REL_WEIGHT it is scaled by
	 * REL_TO_HIERA_COEF for BMK_HIERA_WEIGHT and BMK_HIERA_CONTRIB.
	 */
	public static final DoubleField BMK_REL_CONTRIB = FieldFactory.init(builder, "benchfRelContrib", "BMK_REL_CONTRIB").asDouble(PERCENT);

	/**
	 * Benchmark relative effects mirror the portfolio set. The leaves are stored; the carry,
	 * shift, curve, spread and total-curve aggregates are formulas.
	 */
	public static final DoubleField BMK_REL_CARRY_EFFECT = FieldFactory.init(builder, "bmkRelCarryEffect", "BMK_REL_CARRY_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_GOV_CARRY = FieldFactory.init(builder, "benchRelGovCarry", "BMK_REL_GOV_CARRY").asDouble(BP);
	public static final DoubleField BMK_REL_SPREAD_CARRY = FieldFactory.init(builder, "benchRelSpreadCarry", "BMK_REL_SPREAD_CARRY").asDouble(BP);
	public static final DoubleField BMK_REL_GOV_ROLLDOWN = FieldFactory.init(builder, "benchRelRolldown", "BMK_REL_GOV_ROLLDOWN").asDouble(BP);
	public static final DoubleField BMK_REL_SPRD_ROLLDOWN = FieldFactory.init(builder, "benchRelSprdRolldown", "BMK_REL_SPRD_ROLLDOWN").asDouble(BP);
	public static final DoubleField BMK_REL_INFLAT_CARRY = FieldFactory.init(builder, "benchRelInflatCarry", "BMK_REL_INFLAT_CARRY").asDouble(BP);

	/**
	 * Benchmark relative total curve, derived from BMK_REL_CURVE_EFFECT and BMK_REL_SHIFT_EFFECT
	 * and tagged BMK and EFFECT.
	 */
	public static final DoubleField BMK_REL_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "bmkRelTotalCurveEffect", "BMK_REL_TOTAL_CURVE_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_SHIFT_EFFECT = FieldFactory.init(builder, "bmkRelShiftEffect", "BMK_REL_SHIFT_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_SHIFT_SHORT = FieldFactory.init(builder, "benchRelShortTermShift", "BMK_REL_SHIFT_SHORT").asDouble(BP);
	public static final DoubleField BMK_REL_SHIFT_LONG = FieldFactory.init(builder, "benchRelLongTermShift", "BMK_REL_SHIFT_LONG").asDouble(BP);
	public static final DoubleField BMK_REL_CURVE_EFFECT = FieldFactory.init(builder, "bmkRelCurveEffect", "BMK_REL_CURVE_EFFECT").asDouble(BP);
	/**
	 * Stored benchmark relative distortion buckets, each scaled into BMK_HIERA_YC_DIST_n.
	 */
	public static final DoubleField BMK_REL_YC_DIST_1 = FieldFactory.init(builder, "benchRelYCDistortion1", "BMK_REL_YC_DIST_1").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_2 = FieldFactory.init(builder, "benchRelYCDistortion2", "BMK_REL_YC_DIST_2").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_3 = FieldFactory.init(builder, "benchRelYCDistortion3", "BMK_REL_YC_DIST_3").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_4 = FieldFactory.init(builder, "benchRelYCDistortion4", "BMK_REL_YC_DIST_4").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_5 = FieldFactory.init(builder, "benchRelYCDistortion5", "BMK_REL_YC_DIST_5").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_6 = FieldFactory.init(builder, "benchRelYCDistortion6", "BMK_REL_YC_DIST_6").asDouble(BP);

	/**
	 * Benchmark relative spread effect, the sum of specific, swap and systematic relative spread.
	 */
	public static final DoubleField BMK_REL_SPREAD_EFFECT = FieldFactory.init(builder, "bmkRelSpreadEffect", "BMK_REL_SPREAD_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_SPRD_SWAP = FieldFactory.init(builder, "benchRelSprdSwap", "BMK_REL_SPRD_SWAP").asDouble(BP);



    public static final DoubleField BMK_REL_SPRD_SYST = FieldFactory.init(builder, "benchRelSprdSyst", "BMK_REL_SPRD_SYST")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_REL_SPRD_SPEC = FieldFactory.init(builder, "benchRelSprdSpec", "BMK_REL_SPRD_SPEC")
            .asDouble(DoubleFormat.BP);
    /**
     * Last stored benchmark relative effect; it is scaled into BMK_HIERA_VALO_EFFECT.
     */
    public static final DoubleField BMK_REL_VALO_EFFECT = FieldFactory.init(builder, "benchRelValuationEffect", "BMK_REL_VALO_EFFECT")
            .asDouble(DoubleFormat.BP);
    /**
     * REL_TO_HIERA_COEF is read from AttxPerfEffectsType.REL_TO_HIERAR_COEF and is registered with
     * no tag. It is the first factor of every *_HIERA_* product. If it is 0.5 and
     * PTF_REL_GOV_CARRY is 6 bp, PTF_HIERA_GOV_CARRY is 3 bp when Ops.mult multiplies.
     */
    public static final DoubleField REL_TO_HIERA_COEF = FieldFactory.init(builder, "relToHieraCoef", "REL_TO_HIERA_COEF")
            .asDouble(DoubleFormat.SIMPLE);

    /**
     * PTF_HIERA_* columns are all formulas. The leaves are REL_TO_HIERA_COEF times the matching
     * PTF_REL_* field, and the aggregates sum those scaled leaves rather than scaling the PTF_REL
     * aggregates.
     */
    public static final DoubleField PTF_HIERA_WEIGHT    = FieldFactory.init(builder, "portfHieraWeight", "PTF_HIERA_WEIGHT")
                                                                .asDouble(DoubleFormat.PERCENT);
    /**
     * Hierarchy contribution scales PTF_REL_CONTRIB and is tagged PTF and HIERA.
     */
    public static final DoubleField PTF_HIERA_CONTRIB   = FieldFactory.init(builder, "portfHieraContrib", "PTF_HIERA_CONTRIB")
                                                                .asDouble(DoubleFormat.PERCENT);
    /**
     * Hierarchy carry is rebuilt from the five scaled carry leaves, with the same nesting as
     * PTF_CARRY_EFFECT.
     */
    public static final DoubleField PTF_HIERA_CARRY_EFFECT = FieldFactory.init(builder, "ptfHieraCarryEffect", "PTF_HIERA_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_GOV_CARRY    = FieldFactory.init(builder, "portfHieraGovCarry", "PTF_HIERA_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPREAD_CARRY    = FieldFactory.init(builder, "portfHieraSpreadCarry", "PTF_HIERA_SPREAD_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_GOV_ROLLDOWN = FieldFactory.init(builder, "portfHieraRolldown", "PTF_HIERA_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_ROLLDOWN = FieldFactory.init(builder, "portfHieraSprdRolldown", "PTF_HIERA_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_INFLAT_CARRY  = FieldFactory.init(builder, "portfHieraInflatCarry", "PTF_HIERA_INFLAT_CARRY").asDouble(DoubleFormat.BP);
    /**
     * Hierarchy total curve is the sum of the hierarchy curve and shift effects, both themselves
     * sums of scaled leaves.
     */
    public static final DoubleField PTF_HIERA_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "ptfHieraTotalCurveEffect", "PTF_HIERA_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SHIFT_EFFECT = FieldFactory.init(builder, "ptfHieraShiftEffect", "PTF_HIERA_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SHIFT_SHORT   = FieldFactory.init(builder, "portfHieraShortTermShift", "PTF_HIERA_SHIFT_SHORT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SHIFT_LONG    = FieldFactory.init(builder, "portfHieraLongTermShift", "PTF_HIERA_SHIFT_LONG").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_CURVE_EFFECT = FieldFactory.init(builder, "ptfHieraCurveEffect", "PTF_HIERA_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Six scaled distortion buckets. Each feeds PTF_HIERA_CURVE_EFFECT and DIFF_HIERA_YC_DIST_n.
     */
    public static final DoubleField PTF_HIERA_YC_DIST_1  = FieldFactory.init(builder, "portfHieraYCDistortion1", "PTF_HIERA_YC_DIST_1")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_2  = FieldFactory.init(builder, "portfHieraYCDistortion2", "PTF_HIERA_YC_DIST_2")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_3  = FieldFactory.init(builder, "portfHieraYCDistortion3", "PTF_HIERA_YC_DIST_3")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_4  = FieldFactory.init(builder, "portfHieraYCDistortion4", "PTF_HIERA_YC_DIST_4")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_5  = FieldFactory.init(builder, "portfHieraYCDistortion5", "PTF_HIERA_YC_DIST_5")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_YC_DIST_6  = FieldFactory.init(builder, "portfHieraYCDistortion6", "PTF_HIERA_YC_DIST_6")
                                                                .asDouble(DoubleFormat.BP);
    /**
     * Hierarchy spread effect sums the three scaled spread parts that follow.
     */
    public static final DoubleField PTF_HIERA_SPREAD_EFFECT = FieldFactory.init(builder, "ptfHieraSpreadEffect", "PTF_HIERA_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_SWAP     = FieldFactory.init(builder, "portfHieraSprdSwap", "PTF_HIERA_SPRD_SWAP").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_SYST     = FieldFactory.init(builder, "portfHieraSprdSyst", "HIERA_PTF_SPRD_SYST").asDouble(DoubleFormat.BP);
    public static final DoubleField PTF_HIERA_SPRD_SPEC     = FieldFactory.init(builder, "portfHieraSprdSpec", "PTF_HIERA_SPRD_SPEC").asDouble(DoubleFormat.BP);
    /**
     * Scaled valuation effect, compared with BMK_HIERA_VALO_EFFECT in DIFF_HIERA_VALO_EFFECT.
     */
    public static final DoubleField PTF_HIERA_VALO_EFFECT = FieldFactory.init(builder, "portfHieraValuationEffect", "PTF_HIERA_VALO_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * HIERA_TRADING_EFFECT scales TRADING_EFFECT itself, not REL_TRADING_EFFECT.
     * HIERA_UNDECOMPOSED_EFFECT likewise scales PTF_UNDECOMPOSED_EFFECT. Both are tagged PTF and
     * HIERA.
     */
    public static final DoubleField HIERA_TRADING_EFFECT = FieldFactory.init(builder, "portfHieraTradingEffect", "HIERA_TRADING_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField HIERA_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "hieraUndecomposedEffect", "HIERA_UNDECOMPOSED_EFFECT").asDouble(DoubleFormat.BP);

    /**
     * Benchmark hierarchy columns repeat the portfolio scheme with BMK_REL_* inputs and the same
     * coefficient.
     */
    public static final DoubleField BMK_HIERA_WEIGHT    = FieldFactory.init(builder, "bmkHieraWeight", "BMK_HIERA_WEIGHT")
                                                                .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BMK_HIERA_CONTRIB   = FieldFactory.init(builder, "benchfHieraContrib", "BMK_HIERA_CONTRIB")
                                                                .asDouble(DoubleFormat.PERCENT);
    /**
     * Benchmark hierarchy carry aggregates the five scaled benchmark carry leaves.
     */
    public static final DoubleField BMK_HIERA_CARRY_EFFECT = FieldFactory.init(builder, "bmkHieraCarryEffect", "BMK_HIERA_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_GOV_CARRY    = FieldFactory.init(builder, "benchHieraGovCarry", "BMK_HIERA_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPREAD_CARRY    = FieldFactory.init(builder, "benchHieraSpreadCarry", "BMK_HIERA_SPREAD_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_GOV_ROLLDOWN = FieldFactory.init(builder, "benchHieraRolldown", "BMK_HIERA_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_ROLLDOWN = FieldFactory.init(builder, "benchHieraSprdRolldown", "BMK_HIERA_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_INFLAT_CARRY  = FieldFactory.init(builder, "benchHieraInflatCarry", "BMK_HIERA_INFLAT_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "bmkHieraTotalCurveEffect", "BMK_HIERA_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SHIFT_EFFECT = FieldFactory.init(builder, "bmkHieraShiftEffect", "BMK_HIERA_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SHIFT_SHORT   = FieldFactory.init(builder, "benchHieraShortTermShift", "BMK_HIERA_SHIFT_SHORT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SHIFT_LONG    = FieldFactory.init(builder, "benchHieraLongTermShift", "BMK_HIERA_SHIFT_LONG").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_CURVE_EFFECT = FieldFactory.init(builder, "bmkHieraCurveEffect", "BMK_HIERA_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Scaled benchmark distortion buckets, feeding BMK_HIERA_CURVE_EFFECT and the DIFF_HIERA
     * buckets.
     */
    public static final DoubleField BMK_HIERA_YC_DIST_1  = FieldFactory.init(builder, "benchHieraYCDistortion1", "BMK_HIERA_YC_DIST_1")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_2  = FieldFactory.init(builder, "benchHieraYCDistortion2", "BMK_HIERA_YC_DIST_2")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_3  = FieldFactory.init(builder, "benchHieraYCDistortion3", "BMK_HIERA_YC_DIST_3")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_4  = FieldFactory.init(builder, "benchHieraYCDistortion4", "BMK_HIERA_YC_DIST_4")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_5  = FieldFactory.init(builder, "benchHieraYCDistortion5", "BMK_HIERA_YC_DIST_5")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_YC_DIST_6  = FieldFactory.init(builder, "benchHieraYCDistortion6", "BMK_HIERA_YC_DIST_6")
                                                                .asDouble(DoubleFormat.BP);
    /**
     * Benchmark hierarchy spread effect, the sum of its three scaled parts.
     */
    public static final DoubleField BMK_HIERA_SPREAD_EFFECT = FieldFactory.init(builder, "bmkHieraSpreadEffect", "BMK_HIERA_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_SWAP     = FieldFactory.init(builder, "benchHieraSprdSwap", "BMK_HIERA_SPRD_SWAP").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_SYST     = FieldFactory.init(builder, "benchHieraSprdSyst", "BMK_HIERA_SPRD_SYST").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_SPRD_SPEC     = FieldFactory.init(builder, "benchHieraSprdSpec", "BMK_HIERA_SPRD_SPEC").asDouble(DoubleFormat.BP);
    public static final DoubleField BMK_HIERA_VALO_EFFECT    = FieldFactory.init(builder, "benchHieraValuationEffect", "BMK_HIERA_VALO_EFFECT").asDouble(DoubleFormat.BP);

    /**
     * Each DIFF_HIERA_* column is an Ops.diff of the PTF_HIERA and BMK_HIERA columns of the same
     * suffix, portfolio first, tagged DIFF and HIERA. Their inputs are formulas themselves: a
     * stored REL field, scaled by the coefficient, then compared.
     */
    public static final DoubleField DIFF_HIERA_CARRY_EFFECT = FieldFactory.init(builder, "diffHieraCarryEffect", "DIFF_HIERA_CARRY_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_GOV_CARRY    = FieldFactory.init(builder, "diffHieraGovCarry", "DIFF_HIERA_GOV_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPREAD_CARRY    = FieldFactory.init(builder, "diffHieraSpreadCarry", "DIFF_HIERA_SPREAD_CARRY").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_GOV_ROLLDOWN = FieldFactory.init(builder, "diffHieraRolldown", "DIFF_HIERA_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_ROLLDOWN = FieldFactory.init(builder, "diffHieraSprdRolldown", "DIFF_HIERA_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_INFLAT_CARRY  = FieldFactory.init(builder, "diffHieraInflatCarry", "DIFF_HIERA_INFLAT_CARRY").asDouble(DoubleFormat.BP);
    /**
     * Difference of the two hierarchy total curves, each derived from eight scaled leaves.
     */
    public static final DoubleField DIFF_HIERA_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "diffHieraTotalCurveEffect", "DIFF_HIERA_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SHIFT_EFFECT = FieldFactory.init(builder, "diffHieraShiftEffect", "DIFF_HIERA_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SHIFT_SHORT   = FieldFactory.init(builder, "diffHieraShortTermShift", "DIFF_HIERA_SHIFT_SHORT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SHIFT_LONG    = FieldFactory.init(builder, "diffHieraLongTermShift", "DIFF_HIERA_SHIFT_LONG").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_CURVE_EFFECT = FieldFactory.init(builder, "diffHieraCurveEffect", "DIFF_HIERA_CURVE_EFFECT").asDouble(DoubleFormat.BP);
    /**
     * Bucket-by-bucket differences of the scaled distortions, matched by number.
     */
    public static final DoubleField DIFF_HIERA_YC_DIST_1  = FieldFactory.init(builder, "diffHieraYCDistortion1", "DIFF_HIERA_YC_DIST_1")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_2  = FieldFactory.init(builder, "diffHieraYCDistortion2", "DIFF_HIERA_YC_DIST_2")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_3  = FieldFactory.init(builder, "diffHieraYCDistortion3", "DIFF_HIERA_YC_DIST_3")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_4  = FieldFactory.init(builder, "diffHieraYCDistortion4", "DIFF_HIERA_YC_DIST_4")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_5  = FieldFactory.init(builder, "diffHieraYCDistortion5", "DIFF_HIERA_YC_DIST_5")
                                                                .asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_YC_DIST_6  = FieldFactory.init(builder, "diffHieraYCDistortion6", "DIFF_HIERA_YC_DIST_6")
                                                                .asDouble(DoubleFormat.BP);
    /**
     * Difference of the two hierarchy spread sums.
     */
    public static final DoubleField DIFF_HIERA_SPREAD_EFFECT = FieldFactory.init(builder, "diffHieraSpreadEffect", "DIFF_HIERA_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_SWAP     = FieldFactory.init(builder, "diffHieraSprdSwap", "DIFF_HIERA_SPRD_SWAP").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_SYST     = FieldFactory.init(builder, "diffHieraSprdSyst", "HIERA_DIFF_SPRD_SYST").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_SPRD_SPEC     = FieldFactory.init(builder, "diffHieraSprdSpec", "DIFF_HIERA_SPRD_SPEC").asDouble(DoubleFormat.BP);
    public static final DoubleField DIFF_HIERA_VALO_EFFECT    = FieldFactory.init(builder, "diffHieraValuationEffect", "DIFF_HIERA_VALO_EFFECT").asDouble(DoubleFormat.BP);

    /**
     * XTREM_CASE is created with asSoftLink and is nullable, unlike the links above built with
     * asLink. It maps to AttxPerfEffectsType.XTREM_CASE and is registered with no tag.
     */
    public static final LinkField XTREM_CASE = FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true)
            .asSoftLink(TXtremCaseType.INSTANCE);

	/** The userId link field */
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

	/** The running date field */
	public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

/** 
 * Pocket rates contributions per instrument.
 **/
    
    

    

    static {
    	
    	// This registration block reads every field above, so it must stay the last static
    	// initialiser; placed earlier, the fields it names would still be null when it runs. It
    	// first ties this table type to AttxPerfEffectsType, the type whose fields the
    	// two-argument registerColumn calls point at.
    	TableModels.registerUnderlyingType(INSTANCE, AttxPerfEffectsType.INSTANCE);
    	
    	// Stored columns are registered against a field of AttxPerfEffectsType, while derived ones
    	// further down pass an Ops expression. USER_ID and RUNNING_DATE get no tag.
    	TableModels.registerColumn(USER_ID, AttxPerfEffectsType.USER_ID);
        
        TableModels.registerColumn(RUNNING_DATE, AttxPerfEffectsType.RUNNING_DATE);
        
        // Period dates, each mapped to the field of the same name with no tag.
        TableModels.registerColumn(BEGIN_DATE, AttxPerfEffectsType.BEGIN_DATE);
        TableModels.registerColumn(END_DATE, AttxPerfEffectsType.END_DATE);
        TableModels.registerColumn(CALCUL_DATE, AttxPerfEffectsType.CALCUL_DATE);
        
        // Proxy identifier, mapped to the field of the same name.
        TableModels.registerColumn(PROXY_ID, AttxPerfEffectsType.PROXY_ID);
       
        // Identifier columns map to differently named result fields: PTF_ID to PORTFOLIO_ID,
        // BENCHMARK_ID to BENCH_ID and INSTR_ID to INSTRUMENT_ID.
        TableModels.registerColumn(PTF_ID, AttxPerfEffectsType.PORTFOLIO_ID);
        TableModels.registerColumn(PORTF_CONFIG_ID, AttxPerfEffectsType.PORTF_CONFIG_ID);
        TableModels.registerColumn(BENCHMARK_ID, AttxPerfEffectsType.BENCH_ID);
        TableModels.registerColumn(INSTR_ID,AttxPerfEffectsType.INSTRUMENT_ID);
        TableModels.registerColumn(ATINS_RELEASE_NUMBER, AttxPerfEffectsType.ATINS_RELEASE_NUMBER);

        // Three-argument form: the value is reached through AttxPerfEffectsType.INSTRUMENT_ID and
        // then ATTRInstrRefType.CODE, so the column shows a field of the linked instrument.
        TableModels.registerColumn(INSTR_CODE, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.CODE);
		// External codes use the same path and add a header stringifier built from the field and
		// its index 1, 2 or 3. The call is chained on registerColumn's result, so the stringifier
		// attaches to the column just registered.
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_1, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.EXTERNAL_CODE_1)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_2, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.EXTERNAL_CODE_2)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
		TableModels.registerColumn(INSTR_EXTERNAL_CODE_3, AttxPerfEffectsType.INSTRUMENT_ID,ATTRInstrRefType.EXTERNAL_CODE_3)
				.registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));
        
        // Weight and performance columns get two tags, the side (PTF or BMK) first and PERF
        // second.
        TableModels.registerColumn(PTF_WEIGHT, AttxPerfEffectsType.PORTF_WEIGHTING).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(PTF_BEGIN_WEIGHT, AttxPerfEffectsType.PORTF_BEGIN_WEIGHTING).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(PTF_END_WEIGHT, AttxPerfEffectsType.PORTF_END_WEIGHTING).addTag(Tag.PTF, Tag.PERF);
      
        
        // Portfolio performance and contribution, mapped to PORTF_PERF and PORTF_CONTRIB.
        TableModels.registerColumn(PTF_PERF, AttxPerfEffectsType.PORTF_PERF).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(PTF_CONTRIB, AttxPerfEffectsType.PORTF_CONTRIB).addTag(Tag.PTF, Tag.PERF);
        
       
        // Benchmark weights, mapped to BENCH_* fields and tagged BMK and PERF.
        TableModels.registerColumn(BMK_WEIGHT, AttxPerfEffectsType.BENCH_WEIGHTING).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(BMK_BEGIN_WEIGHT, AttxPerfEffectsType.BENCH_BEGIN_WEIGHTING).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(BMK_END_WEIGHT, AttxPerfEffectsType.BENCH_END_WEIGHTING).addTag(Tag.BMK, Tag.PERF);
        
        
        // Benchmark performance and contribution, the benchmark side of DIFF_PERF and
        // DIFF_CONTRIB.
        TableModels.registerColumn(BMK_PERF, AttxPerfEffectsType.BENCH_PERF).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(BMK_CONTRIB, AttxPerfEffectsType.BENCH_CONTRIB).addTag(Tag.BMK, Tag.PERF);
        
        
        // Indicator columns are tagged with their side and INDIC. These stored values are the
        // inputs of the CONTRIB products near the end of the block.
        TableModels.registerColumn(PTF_BEGIN_BPV, AttxPerfEffectsType.PORTF_BEGIN_BPV).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_BPV, AttxPerfEffectsType.PORTF_END_BPV).addTag(Tag.PTF, Tag.INDIC);
        
        TableModels.registerColumn(BMK_BEGIN_BPV, AttxPerfEffectsType.BENCH_BEGIN_BPV).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_BPV, AttxPerfEffectsType.BENCH_END_BPV).addTag(Tag.BMK, Tag.INDIC);
        
       
        // Duration
        TableModels.registerColumn(PTF_BEGIN_DURATION, AttxPerfEffectsType.PORTF_BEGIN_DURATION).addTag(Tag.PTF, Tag.INDIC);
        // PTF_END_DURATION completes the portfolio duration pair. Both values are later multiplied
        // by PTF_WEIGHT for the duration contributions.
        TableModels.registerColumn(PTF_END_DURATION, AttxPerfEffectsType.PORTF_END_DURATION).addTag(Tag.PTF, Tag.INDIC);
        
        // Benchmark durations are listed end first, then begin. Each maps to the BENCH_* field
        // with the matching begin/end word.
        TableModels.registerColumn(BMK_END_DURATION, AttxPerfEffectsType.BENCH_END_DURATION).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_BEGIN_DURATION, AttxPerfEffectsType.BENCH_BEGIN_DURATION).addTag(Tag.BMK, Tag.INDIC);
 
      
        // SPREAD
        TableModels.registerColumn(BMK_BEGIN_SPREAD, AttxPerfEffectsType.BENCH_BEGIN_SPREAD).addTag(Tag.BMK, Tag.INDIC);
        // Benchmark end spread, the second half of the benchmark spread pair.
        TableModels.registerColumn(BMK_END_SPREAD, AttxPerfEffectsType.BENCH_END_SPREAD).addTag(Tag.BMK, Tag.INDIC);
        
        // Portfolio spread indicators, inputs of PTF_CONTRIB_BEGIN_SPREAD and
        // PTF_CONTRIB_END_SPREAD.
        TableModels.registerColumn(PTF_BEGIN_SPREAD, AttxPerfEffectsType.PORTF_BEGIN_SPREAD).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_SPREAD, AttxPerfEffectsType.PORTF_END_SPREAD).addTag(Tag.PTF, Tag.INDIC);
       

        // YTM
        TableModels.registerColumn(PTF_BEGIN_YTM, AttxPerfEffectsType.PORTF_BEGIN_YTM).addTag(Tag.PTF, Tag.INDIC);
        // Portfolio end YTM, the second half of the YTM pair.
        TableModels.registerColumn(PTF_END_YTM, AttxPerfEffectsType.PORTF_END_YTM).addTag(Tag.PTF, Tag.INDIC);
       
        
        // Benchmark YTM pair, multiplied by BMK_WEIGHT for the benchmark YTM contributions.
        TableModels.registerColumn(BMK_BEGIN_YTM, AttxPerfEffectsType.BENCH_BEGIN_YTM).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_YTM, AttxPerfEffectsType.BENCH_END_YTM).addTag(Tag.BMK, Tag.INDIC);
       

       
        // MATURITY
        TableModels.registerColumn(PTF_BEGIN_MATURITY, AttxPerfEffectsType.PORTF_BEGIN_MATURITY).addTag(Tag.PTF, Tag.INDIC);
        // Portfolio end maturity, the second half of the maturity pair.
        TableModels.registerColumn(PTF_END_MATURITY, AttxPerfEffectsType.PORTF_END_MATURITY).addTag(Tag.PTF, Tag.INDIC);
        
        
        // Benchmark maturity pair, tagged BMK and INDIC.
        TableModels.registerColumn(BMK_BEGIN_MATURITY, AttxPerfEffectsType.BENCH_BEGIN_MATURITY).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_END_MATURITY, AttxPerfEffectsType.BENCH_END_MATURITY).addTag(Tag.BMK, Tag.INDIC);
     
        
        // Benchmark modified duration, listed end first, then begin.
        TableModels.registerColumn(BMK_END_MODIF_DUR, AttxPerfEffectsType.BENCH_END_MODIF_DUR).addTag(Tag.BMK, Tag.INDIC);
        TableModels.registerColumn(BMK_BEGIN_MODIF_DUR, AttxPerfEffectsType.BENCH_BEGIN_MODIF_DUR).addTag(Tag.BMK, Tag.INDIC);
       
        // Portfolio modified duration pair, inputs of the modified duration contributions.
        TableModels.registerColumn(PTF_BEGIN_MODIF_DUR, AttxPerfEffectsType.PORTF_BEGIN_MODIF_DUR).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(PTF_END_MODIF_DUR, AttxPerfEffectsType.PORTF_END_MODIF_DUR).addTag(Tag.PTF, Tag.INDIC);
         
        
        // Convexity
        TableModels.registerColumn(PTF_BEGIN_CONVEXITY, AttxPerfEffectsType.PORTF_BEGIN_CONVEXITY).addTag(Tag.PTF, Tag.INDIC);
        // Convexity lines alternate between sides. Each still maps to its own BENCH_* or PORTF_*
        // field, so the order of the lines does not change which field a column reads.
        TableModels.registerColumn(BMK_END_CONVEXITY, AttxPerfEffectsType.BENCH_END_CONVEXITY).addTag(Tag.BMK, Tag.INDIC);
        
        
        // Portfolio end and benchmark begin convexity, registered after the other two.
        TableModels.registerColumn(PTF_END_CONVEXITY, AttxPerfEffectsType.PORTF_END_CONVEXITY).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(BMK_BEGIN_CONVEXITY, AttxPerfEffectsType.BENCH_BEGIN_CONVEXITY).addTag(Tag.BMK, Tag.INDIC);
        
        // PTF_SHIFT and BMK_SHIFT are the only indicator columns without a begin/end split.
        TableModels.registerColumn(PTF_SHIFT, AttxPerfEffectsType.PORTF_SHIFT).addTag(Tag.PTF, Tag.INDIC);
        TableModels.registerColumn(BMK_SHIFT, AttxPerfEffectsType.BENCH_SHIFT).addTag(Tag.BMK, Tag.INDIC);
        

        // CONTRIB -------
        // Benchmark --------------
  
        // contrib des effets de CONTRIB
        TableModels.registerColumn(BMK_CCY_EXP, AttxPerfEffectsType.BENCH_CCY_EXP).addTag(Tag.BMK, Tag.CONTRIB);
        // Currency parts and inflation carry are stored contributions, tagged with their side and
        // CONTRIB. They are leaves of the currency and carry formulas registered later.
        TableModels.registerColumn(BMK_CCY_UNEXP, AttxPerfEffectsType.BENCH_CCY_UNEXP).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_INFLAT_CARRY, AttxPerfEffectsType.BENCH_INFLAT_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        // PTF
        TableModels.registerColumn(PTF_CCY_EXP, AttxPerfEffectsType.PORTF_CCY_EXP).addTag(Tag.PTF, Tag.CONTRIB);
        // Portfolio currency parts and inflation carry, the leaves of PTF_CURRENCY_EFFECT and part
        // of PTF_CARRY_EFFECT.
        TableModels.registerColumn(PTF_CCY_UNEXP, AttxPerfEffectsType.PORTF_CCY_UNEXP).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_INFLAT_CARRY, AttxPerfEffectsType.PORTF_INFLAT_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        
       
        // BMK  Spread
        TableModels.registerColumn(BMK_SPREAD_CARRY, AttxPerfEffectsType.BENCH_SPREAD_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        
        
        
     // benchmark rates
        TableModels.registerColumn(BMK_GOV_CARRY, AttxPerfEffectsType.BENCH_GOV_CARRY).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark rate leaves. Each is stored here and later read by a benchmark aggregate
        // formula and by a DIFF column with the same suffix.
        TableModels.registerColumn(BMK_GOV_ROLLDOWN, AttxPerfEffectsType.BENCH_GOV_ROLLDOWN).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SHIFT_SHORT, AttxPerfEffectsType.BENCH_SHIFT_SHORT).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SHIFT_LONG, AttxPerfEffectsType.BENCH_SHIFT_LONG).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark distortion buckets 1 to 6, later summed into BMK_CURVE_EFFECT as two triples.
        TableModels.registerColumn(BMK_YC_DIST_1, AttxPerfEffectsType.BENCH_YC_DIST_1).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_2, AttxPerfEffectsType.BENCH_YC_DIST_2).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_3, AttxPerfEffectsType.BENCH_YC_DIST_3).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_4, AttxPerfEffectsType.BENCH_YC_DIST_4).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_5, AttxPerfEffectsType.BENCH_YC_DIST_5).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_YC_DIST_6, AttxPerfEffectsType.BENCH_YC_DIST_6).addTag(Tag.BMK, Tag.CONTRIB);
        // contrib BMK  Spread
        TableModels.registerColumn(BMK_SPRD_SWAP, AttxPerfEffectsType.BENCH_SPRD_SWAP).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark spread leaves, including spread rolldown, which is a carry leaf and not part
        // of BMK_SPREAD_EFFECT.
        TableModels.registerColumn(BMK_SPRD_ROLLDOWN, AttxPerfEffectsType.BENCH_SPRD_ROLLDOWN).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SPRD_SYST, AttxPerfEffectsType.BENCH_SPRD_SYST).addTag(Tag.BMK, Tag.CONTRIB);
        TableModels.registerColumn(BMK_SPRD_SPEC, AttxPerfEffectsType.BENCH_SPRD_SPEC).addTag(Tag.BMK, Tag.CONTRIB);
     

        
      

        // Portfolio -------
        // ptf rates
        TableModels.registerColumn(PTF_SPREAD_CARRY, AttxPerfEffectsType.PORTF_SPREAD_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        // Portfolio rate leaves, mapped to PORTF_* fields with the same suffix.
        TableModels.registerColumn(PTF_GOV_CARRY, AttxPerfEffectsType.PORTF_GOV_CARRY).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_GOV_ROLLDOWN, AttxPerfEffectsType.PORTF_GOV_ROLLDOWN).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SHIFT_SHORT, AttxPerfEffectsType.PORTF_SHIFT_SHORT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SHIFT_LONG, AttxPerfEffectsType.PORTF_SHIFT_LONG).addTag(Tag.PTF, Tag.CONTRIB);
        // Portfolio distortion buckets 1 to 6, the leaves of PTF_CURVE_EFFECT.
        TableModels.registerColumn(PTF_YC_DIST_1, AttxPerfEffectsType.PORTF_YC_DIST_1).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_2, AttxPerfEffectsType.PORTF_YC_DIST_2).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_3, AttxPerfEffectsType.PORTF_YC_DIST_3).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_4, AttxPerfEffectsType.PORTF_YC_DIST_4).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_5, AttxPerfEffectsType.PORTF_YC_DIST_5).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_YC_DIST_6, AttxPerfEffectsType.PORTF_YC_DIST_6).addTag(Tag.PTF, Tag.CONTRIB);
        
        // Portfolio spread leaves; spread rolldown goes to the carry formula, not to the spread
        // formula.
        TableModels.registerColumn(PTF_SPRD_SWAP, AttxPerfEffectsType.PORTF_SPRD_SWAP).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SPRD_ROLLDOWN, AttxPerfEffectsType.PORTF_SPRD_ROLLDOWN).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_SPRD_SYST, AttxPerfEffectsType.PORTF_SPRD_SYST).addTag(Tag.PTF, Tag.CONTRIB);    
        TableModels.registerColumn(PTF_SPRD_SPEC, AttxPerfEffectsType.PORTF_SPRD_SPEC).addTag(Tag.PTF, Tag.CONTRIB);    
     
        
    
        //---VALO---//
        TableModels.registerColumn(BMK_VALO_EFFECT, AttxPerfEffectsType.BENCH_VALO_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark undecomposed effect is stored. With the valuation effect on the line above, it
        // makes up the benchmark side of the valuation group.
        TableModels.registerColumn(BMK_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.BENCH_UNDECOMPOSED_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        
        // Portfolio valuation, undecomposed, trading and coupon effects are stored, not derived.
        // TRADING_EFFECT and PTF_COUPON are registered as portfolio columns only.
        TableModels.registerColumn(PTF_VALO_EFFECT, AttxPerfEffectsType.PORTF_VALO_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.PORTF_UNDECOMPOSED_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(TRADING_EFFECT, AttxPerfEffectsType.TRADING_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_COUPON, AttxPerfEffectsType.PORTF_COUPON).addTag(Tag.PTF, Tag.CONTRIB);
        
        //PTF carry
        
        TableModels.registerColumn(PTF_CARRY_EFFECT,Ops.sum(Ops.sum(Ops.ops(PTF_GOV_CARRY),Ops.ops( PTF_SPREAD_CARRY)),Ops.sum(Ops.ops(PTF_GOV_ROLLDOWN),Ops.ops(PTF_SPRD_ROLLDOWN),Ops.ops( PTF_INFLAT_CARRY)))).addTag(Tag.PTF, Tag.CONTRIB);
        // Aggregate formulas for the portfolio, each combining leaves registered above with
        // Ops.sum. PTF_CURRENCY_EFFECT has two leaves: with −3 bp unexpected and 5 bp expected,
        // addition yields 2 bp.
        TableModels.registerColumn(PTF_CURRENCY_EFFECT,Ops.sum(Ops.ops(PTF_CCY_UNEXP),Ops.ops( PTF_CCY_EXP))).addTag(Tag.PTF, Tag.CONTRIB);
        // Shift effect from the short and long shift leaves.
        TableModels.registerColumn(PTF_SHIFT_EFFECT, Ops.sum(Ops.ops(PTF_SHIFT_SHORT),Ops.ops( PTF_SHIFT_LONG))).addTag(Tag.PTF, Tag.CONTRIB);
        // Two triples of distortion buckets. The grouping keeps all six leaves, so any regrouping
        // gives the same sum under plain addition.
        TableModels.registerColumn(PTF_CURVE_EFFECT,Ops.sum(Ops.sum(Ops.ops(PTF_YC_DIST_1),Ops.ops(PTF_YC_DIST_2),Ops.ops(PTF_YC_DIST_3)),Ops.sum(Ops.ops(PTF_YC_DIST_4),Ops.ops(PTF_YC_DIST_5),Ops.ops(PTF_YC_DIST_6)))).addTag(Tag.PTF, Tag.CONTRIB);
        // The total curve reads two formula columns registered on the lines above, so its value
        // rests on eight stored leaves: six distortions and two shifts.
        TableModels.registerColumn(PTF_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(PTF_CURVE_EFFECT), Ops.ops(PTF_SHIFT_EFFECT))).addTag(Tag.PTF, Tag.CONTRIB);;
        // Spread effect from specific, swap and systematic spread.
        TableModels.registerColumn(PTF_SPREAD_EFFECT,Ops.sum(Ops.ops(PTF_SPRD_SPEC),Ops.ops( PTF_SPRD_SWAP),Ops.ops( PTF_SPRD_SYST))).addTag(Tag.PTF, Tag.CONTRIB);
        //BMK carry
        
        TableModels.registerColumn(BMK_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_GOV_CARRY),Ops.ops( BMK_SPREAD_CARRY)),Ops.sum(Ops.ops(BMK_GOV_ROLLDOWN),Ops.ops(BMK_SPRD_ROLLDOWN),Ops.ops(BMK_INFLAT_CARRY)))).addTag(Tag.BMK, Tag.CONTRIB);;
        // Benchmark aggregates repeat the portfolio formulas one for one with BMK_ fields. The
        // DIFF aggregate columns compare the two sides, so they only line up while both sides keep
        // the same leaves.
        TableModels.registerColumn(BMK_CURRENCY_EFFECT, Ops.sum(Ops.ops(BMK_CCY_UNEXP),Ops.ops( BMK_CCY_EXP))).addTag(Tag.BMK, Tag.CONTRIB);;
        // Benchmark shift effect, short plus long.
        TableModels.registerColumn(BMK_SHIFT_EFFECT,  Ops.sum(Ops.ops(BMK_SHIFT_SHORT),Ops.ops(BMK_SHIFT_LONG))).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark curve effect, two triples of benchmark distortion buckets.
        TableModels.registerColumn(BMK_CURVE_EFFECT,Ops.sum(Ops.sum(Ops.ops(BMK_YC_DIST_1),Ops.ops( BMK_YC_DIST_2),Ops.ops(BMK_YC_DIST_3)),Ops.sum(Ops.ops(BMK_YC_DIST_4),Ops.ops(BMK_YC_DIST_5),Ops.ops( BMK_YC_DIST_6)))).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark total curve, built from the benchmark curve and shift formulas on the two
        // lines above.
        TableModels.registerColumn(BMK_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(BMK_CURVE_EFFECT),Ops.ops( BMK_SHIFT_EFFECT))).addTag(Tag.BMK, Tag.CONTRIB);
        // Benchmark spread effect, the same three parts as the portfolio.
        TableModels.registerColumn(BMK_SPREAD_EFFECT, Ops.sum(Ops.ops(BMK_SPRD_SPEC), Ops.ops(BMK_SPRD_SWAP), Ops.ops(BMK_SPRD_SYST))).addTag(Tag.BMK, Tag.CONTRIB);
    
        // Cross effects are stored on both sides, not summed from parts.
        TableModels.registerColumn(PTF_CROSS_EFFECT, AttxPerfEffectsType.PORTF_CROSS_EFFECT).addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(BMK_CROSS_EFFECT, AttxPerfEffectsType.BENCH_CROSS_EFFECT).addTag(Tag.BMK, Tag.CONTRIB);
        
        // Adjusted weights are stored. PTF_ADJUSTED_WEIGHT is also the first field of the divisor
        // used by most ABS ratios.
        TableModels.registerColumn(PTF_ADJUSTED_WEIGHT, AttxPerfEffectsType.PORTF_ADJUSTED_WEIGHT) .addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_ADJUSTED_WEIGHT, AttxPerfEffectsType.BENCH_ADJUSTED_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        // XTREM_CASE is registered without tags.
        TableModels.registerColumn(XTREM_CASE, AttxPerfEffectsType.XTREM_CASE);
        
        // DIFF -----------------------------
        // Portfolio/Benchmark
        TableModels.registerColumn(DIFF_WEIGHT, Ops.diff(Ops.ops(PTF_WEIGHT), Ops.ops(BMK_WEIGHT))).addTag(Tag.DIFF);
        // Each DIFF line passes the portfolio operand first and the benchmark operand second to
        // Ops.diff. If Ops.diff subtracts, reversing them would flip the sign of the difference.
        TableModels.registerColumn(DIFF_BEGIN_WEIGHT, Ops.diff(Ops.ops( PTF_BEGIN_WEIGHT), Ops.ops(BMK_BEGIN_WEIGHT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_END_WEIGHT, Ops.diff(Ops.ops(PTF_END_WEIGHT), Ops.ops(BMK_END_WEIGHT))).addTag(Tag.DIFF);
        // Performance and contribution differences, tagged DIFF only.
        TableModels.registerColumn(DIFF_PERF, Ops.diff(Ops.ops(PTF_PERF), Ops.ops(BMK_PERF))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CONTRIB, Ops.diff(Ops.ops(PTF_CONTRIB), Ops.ops(BMK_CONTRIB))).addTag(Tag.DIFF);
        
        // DIFF -----------------------------
        // Portfolio/Benchmark
        TableModels.registerColumn(DIFF_CCY_EXP, Ops.diff(Ops.ops(PTF_CCY_EXP), Ops.ops(BMK_CCY_EXP))).addTag(Tag.DIFF);
        // Unexpected currency and inflation carry differences, from stored leaves on both sides.
        TableModels.registerColumn(DIFF_CCY_UNEXP, Ops.diff(Ops.ops(PTF_CCY_UNEXP), Ops.ops(BMK_CCY_UNEXP))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_INFLAT_CARRY, Ops.diff(Ops.ops(PTF_INFLAT_CARRY), Ops.ops(BMK_INFLAT_CARRY))).addTag(Tag.DIFF);
        
       
        // Spread carry difference, from stored leaves.
        TableModels.registerColumn(DIFF_SPREAD_CARRY, Ops.diff(Ops.ops(PTF_SPREAD_CARRY), Ops.ops(BMK_SPREAD_CARRY))).addTag(Tag.DIFF);
       
        // DIFF benchmark rates
        TableModels.registerColumn(DIFF_GOV_CARRY, Ops.diff(Ops.ops(PTF_GOV_CARRY), Ops.ops(BMK_GOV_CARRY))).addTag(Tag.DIFF);
        // Differences of the rate leaves, one line per leaf, matched by suffix.
        TableModels.registerColumn(DIFF_GOV_ROLLDOWN, Ops.diff(Ops.ops(PTF_GOV_ROLLDOWN), Ops.ops(BMK_GOV_ROLLDOWN))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SHIFT_SHORT, Ops.diff(Ops.ops(PTF_SHIFT_SHORT), Ops.ops(BMK_SHIFT_SHORT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SHIFT_LONG, Ops.diff(Ops.ops(PTF_SHIFT_LONG), Ops.ops(BMK_SHIFT_LONG))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_1, Ops.diff(Ops.ops(PTF_YC_DIST_1), Ops.ops(BMK_YC_DIST_1))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_2, Ops.diff(Ops.ops(PTF_YC_DIST_2), Ops.ops(BMK_YC_DIST_2))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_3, Ops.diff(Ops.ops(PTF_YC_DIST_3), Ops.ops(BMK_YC_DIST_3))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_4, Ops.diff(Ops.ops(PTF_YC_DIST_4), Ops.ops(BMK_YC_DIST_4))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_5, Ops.diff(Ops.ops(PTF_YC_DIST_5), Ops.ops(BMK_YC_DIST_5))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_YC_DIST_6, Ops.diff(Ops.ops(PTF_YC_DIST_6), Ops.ops(BMK_YC_DIST_6))).addTag(Tag.DIFF);
        // DIFF Spread
        TableModels.registerColumn(DIFF_SPRD_SWAP, Ops.diff(Ops.ops(PTF_SPRD_SWAP), Ops.ops(BMK_SPRD_SWAP))).addTag(Tag.DIFF);
        // Differences of the spread leaves, then valuation and undecomposed effects.
        TableModels.registerColumn(DIFF_SPRD_ROLLDOWN, Ops.diff(Ops.ops(PTF_SPRD_ROLLDOWN), Ops.ops(BMK_SPRD_ROLLDOWN))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SPRD_SYST, Ops.diff(Ops.ops(PTF_SPRD_SYST), Ops.ops(BMK_SPRD_SYST))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_SPRD_SPEC, Ops.diff( Ops.ops(PTF_SPRD_SPEC), Ops.ops(BMK_SPRD_SPEC))).addTag(Tag.DIFF);
        // Valuation difference. Both operands are stored columns, unlike the aggregate differences
        // that follow.
        TableModels.registerColumn(DIFF_VALO_EFFECT, Ops.diff( Ops.ops(PTF_VALO_EFFECT), Ops.ops(BMK_VALO_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_UNDECOMPOSED_EFFECT,Ops.diff( Ops.ops(PTF_UNDECOMPOSED_EFFECT), Ops.ops(BMK_UNDECOMPOSED_EFFECT))).addTag(Tag.DIFF);
        //-----------------------------
        TableModels.registerColumn(DIFF_CURRENCY_EFFECT,Ops.diff( Ops.ops(PTF_CURRENCY_EFFECT), Ops.ops(BMK_CURRENCY_EFFECT))).addTag(Tag.DIFF);
        // Differences of aggregates take formula columns on both sides. DIFF_CARRY_EFFECT compares
        // two five-leaf sums: with a portfolio value of 8 bp and a benchmark value of 6 bp, the
        // result is 2 bp when Ops.diff subtracts.
        TableModels.registerColumn(DIFF_CARRY_EFFECT, Ops.diff(Ops.ops(PTF_CARRY_EFFECT), Ops.ops(BMK_CARRY_EFFECT))).addTag(Tag.DIFF);
        // Shift, curve and total curve differences, each over formula columns of both sides.
        TableModels.registerColumn(DIFF_SHIFT_EFFECT, Ops.diff(Ops.ops(PTF_SHIFT_EFFECT),Ops.ops(BMK_SHIFT_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_CURVE_EFFECT,Ops.diff(Ops.ops( PTF_CURVE_EFFECT), Ops.ops(BMK_CURVE_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_TOTAL_CURVE_EFFECT, Ops.diff(Ops.ops(PTF_TOTAL_CURVE_EFFECT), Ops.ops(BMK_TOTAL_CURVE_EFFECT))).addTag(Tag.DIFF);
        // Spread effect difference over the two three-part spread formulas.
        TableModels.registerColumn(DIFF_SPREAD_EFFECT,Ops.diff( Ops.ops(PTF_SPREAD_EFFECT), Ops.ops(BMK_SPREAD_EFFECT))).addTag(Tag.DIFF);
        // Cross effect difference over two stored columns.
        TableModels.registerColumn(DIFF_CROSS_EFFECT, Ops.diff(Ops.ops(PTF_CROSS_EFFECT), Ops.ops(BMK_CROSS_EFFECT))).addTag(Tag.DIFF);
        TableModels.registerColumn(DIFF_ADJUSTED_WEIGHT, Ops.diff(Ops.ops( PTF_ADJUSTED_WEIGHT), Ops.ops(BMK_ADJUSTED_WEIGHT))).addTag(Tag.PTF, Tag.PERF);

        
        //----Relative effect ------
        TableModels.registerColumn(ABS_CCY_EXP,Ops.div(Ops.ops(PTF_CCY_EXP),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Relative effect ratios. Each is an Ops.div of a portfolio effect by
        // Ops.ops(PTF_ADJUSTED_WEIGHT, PTF_WEIGHT) and is tagged EFFECT. How that two-field
        // operand uses its fields is up to Ops.ops.
        TableModels.registerColumn(ABS_CCY_UNEXP,Ops.div(Ops.ops( PTF_CCY_UNEXP), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_INFLAT_CARRY,Ops.div(Ops.ops( PTF_INFLAT_CARRY),Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPREAD_CARRY,  Ops.div(Ops.ops( PTF_SPREAD_CARRY), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Carry leaf ratios, each with the same two-field divisor.
        TableModels.registerColumn(ABS_GOV_CARRY,Ops.div(Ops.ops( PTF_GOV_CARRY),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_GOV_ROLLDOWN, Ops.div(Ops.ops(PTF_GOV_ROLLDOWN), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Shift leaf ratios.
        TableModels.registerColumn(ABS_SHIFT_SHORT, Ops.div(Ops.ops(PTF_SHIFT_SHORT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SHIFT_LONG, Ops.div(Ops.ops( PTF_SHIFT_LONG), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Distortion ratios, matched by number to the portfolio buckets.
        TableModels.registerColumn(ABS_YC_DIST_1, Ops.div(Ops.ops( PTF_YC_DIST_1),Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_2, Ops.div(Ops.ops( PTF_YC_DIST_2),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_3, Ops.div(Ops.ops( PTF_YC_DIST_3), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_4, Ops.div(Ops.ops( PTF_YC_DIST_4),Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_5, Ops.div(Ops.ops( PTF_YC_DIST_5), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_YC_DIST_6, Ops.div(Ops.ops( PTF_YC_DIST_6), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Spread leaf ratios, including spread rolldown.
        TableModels.registerColumn(ABS_SPRD_SWAP, Ops.div(Ops.ops(PTF_SPRD_SWAP), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_ROLLDOWN, Ops.div(Ops.ops( PTF_SPRD_ROLLDOWN), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_SYST, Ops.div(Ops.ops( PTF_SPRD_SYST), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPRD_SPEC,Ops.div(Ops.ops( PTF_SPRD_SPEC),Ops.ops( PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // The trading ratio uses PTF_WEIGHT alone as the divisor.
        TableModels.registerColumn(ABS_TRADING_EFFECT, Ops.div(Ops.ops(TRADING_EFFECT), Ops.ops(PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Coupon ratio, with the usual two-field divisor.
        TableModels.registerColumn(ABS_COUPON, Ops.div(Ops.ops(PTF_COUPON), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // From here the numerators are formula columns, so each ratio divides an aggregate instead
        // of adding leaf ratios.
        TableModels.registerColumn(ABS_CURRENCY_EFFECT, Ops.div(Ops.ops( PTF_CURRENCY_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_CARRY_EFFECT, Ops.div(Ops.ops( PTF_CARRY_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SHIFT_EFFECT, Ops.div(Ops.ops(  PTF_SHIFT_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_CURVE_EFFECT, Ops.div(Ops.ops( PTF_CURVE_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        TableModels.registerColumn(ABS_SPREAD_EFFECT, Ops.div(Ops.ops( PTF_SPREAD_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
        // Cross ratio; its numerator is stored.
        TableModels.registerColumn(ABS_CROSS_EFFECT,Ops.div(Ops.ops(  PTF_CROSS_EFFECT), Ops.ops(PTF_ADJUSTED_WEIGHT,PTF_WEIGHT))).addTag(Tag.EFFECT);
       
       
        // The total curve ratio is a sum of two ratios. When both share the same divisor, this
        // equals dividing the summed numerators: 6/0.5 + 4/0.5 = 20 = 10/0.5, given arithmetic
        // Ops.sum and Ops.div.
        TableModels.registerColumn(ABS_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(ABS_CURVE_EFFECT), Ops.ops(ABS_SHIFT_EFFECT))).addTag(Tag.EFFECT);
       
        
        // Contributions----------------
        // benchmark
        
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_DURATION, Ops.mult( Ops.ops(BMK_BEGIN_DURATION),Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        // Benchmark indicator contributions: Ops.mult of each indicator by BMK_WEIGHT, tagged BMK,
        // INDIC and CONTRIB.
        TableModels.registerColumn(BMK_CONTRIB_END_DURATION, Ops.mult(Ops.ops(BMK_END_DURATION), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
	    
        // Portfolio counterparts multiply by PTF_WEIGHT. A begin duration of 4 with a weight of
        // 0.25 gives 1 when Ops.mult multiplies and the weight arrives as a fraction.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_DURATION, Ops.mult(Ops.ops(PTF_BEGIN_DURATION), Ops.ops(PTF_WEIGHT)) ).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_DURATION, Ops.mult(Ops.ops(PTF_END_DURATION),Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       
        // BPV contributions, portfolio side.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_BPV, Ops.mult(Ops.ops(PTF_BEGIN_BPV), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_BPV, Ops.mult(Ops.ops(PTF_END_BPV), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
      
        // BPV contributions, benchmark side.
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_BPV, Ops.mult( Ops.ops(BMK_BEGIN_BPV), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_BPV, Ops.mult(Ops.ops(BMK_END_BPV), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        
        // Spread contributions, benchmark side.
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_SPREAD, Ops.mult(Ops.ops(BMK_BEGIN_SPREAD), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_SPREAD, Ops.mult( Ops.ops(BMK_END_SPREAD),Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        // Spread contributions, portfolio side.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_SPREAD, Ops.mult(Ops.ops(PTF_BEGIN_SPREAD), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_SPREAD, Ops.mult(Ops.ops(PTF_END_SPREAD), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
      
        
        // YTM contributions, benchmark side; the result fields are SIMPLE.
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_YTM, Ops.mult(Ops.ops(BMK_BEGIN_YTM), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_YTM, Ops.mult(Ops.ops( BMK_END_YTM), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
         
        // YTM contributions, portfolio side.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_YTM, Ops.mult(Ops.ops(PTF_BEGIN_YTM), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_YTM, Ops.mult( Ops.ops(PTF_END_YTM),Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);

        
        // Maturity contributions, portfolio side.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_MATURITY, Ops.mult(Ops.ops(PTF_BEGIN_MATURITY),Ops.ops( PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_MATURITY, Ops.mult(Ops.ops(PTF_END_MATURITY), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       
        // Maturity contributions, benchmark side.
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_MATURITY, Ops.mult(Ops.ops(BMK_BEGIN_MATURITY), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_MATURITY, Ops.mult(Ops.ops(BMK_END_MATURITY),Ops.ops( BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
      
        
        // Modified duration contributions, benchmark side.
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_MODIF_DUR, Ops.mult(Ops.ops(BMK_BEGIN_MODIF_DUR),Ops.ops( BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_END_MODIF_DUR, Ops.mult(Ops.ops(BMK_END_MODIF_DUR), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
      
        
         
        // Modified duration contributions, portfolio side.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_MODIF_DUR, Ops.mult(Ops.ops(PTF_BEGIN_MODIF_DUR), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_MODIF_DUR, Ops.mult( Ops.ops(PTF_END_MODIF_DUR), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       


        // Convexity contributions, benchmark side.
        TableModels.registerColumn(BMK_CONTRIB_BEGIN_CONVEXITY, Ops.mult(Ops.ops(BMK_BEGIN_CONVEXITY), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_CONTRIB_END_CONVEXITY, Ops.mult(Ops.ops(BMK_END_CONVEXITY), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
       
        
        // Convexity contributions, portfolio side.
        TableModels.registerColumn(PTF_CONTRIB_BEGIN_CONVEXITY, Ops.mult(Ops.ops(PTF_BEGIN_CONVEXITY), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(PTF_CONTRIB_END_CONVEXITY, Ops.mult(Ops.ops( PTF_END_CONVEXITY), Ops.ops(PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
       
        
        // Shift contributions. Each side multiplies its own shift by its own weight.
        TableModels.registerColumn(PTF_CONTRIB_SHIFT, Ops.mult( Ops.ops(PTF_SHIFT),Ops.ops( PTF_WEIGHT))).addTag(Tag.PTF,Tag.INDIC,Tag.CONTRIB);
        TableModels.registerColumn(BMK_CONTRIB_SHIFT, Ops.mult(Ops.ops(BMK_SHIFT), Ops.ops(BMK_WEIGHT))).addTag(Tag.BMK,Tag.INDIC,Tag.CONTRIB);
      
        
       // ---- Hierarchy effects---/

        TableModels.registerColumn(CURRENCY_ALLOCATION, AttxPerfEffectsType.REL_CURRENCY_ALLOC).addTag(Tag.EFFECT);
        // Relative effects start here as stored columns mapped to REL fields of the result type.
        // CURRENCY_ALLOCATION, registered just above, is stored as well and tagged EFFECT.
        TableModels.registerColumn(PTF_REL_SHIFT_LONG, AttxPerfEffectsType.PORTF_REL_SHIFT_LONG) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SHIFT_SHORT, AttxPerfEffectsType.PORTF_REL_SHIFT_SHORT) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_INFLAT_CARRY, AttxPerfEffectsType.PORTF_REL_INFLAT_CARRY) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_ROLLDOWN, AttxPerfEffectsType.PORTF_REL_SPRD_ROLLDOWN) .addTag(Tag.PTF, Tag.CONTRIB);
        
        // Relative carry leaves, the inputs of PTF_REL_CARRY_EFFECT.
        TableModels.registerColumn(PTF_REL_SPREAD_CARRY, AttxPerfEffectsType.PORTF_REL_SPREAD_CARRY) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_GOV_ROLLDOWN, AttxPerfEffectsType.PORTF_REL_GOV_ROLLDOWN) .addTag(Tag.PTF, Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_GOV_CARRY, AttxPerfEffectsType.PORTF_REL_GOV_CARRY) .addTag(Tag.PTF, Tag.CONTRIB);
        // Relative weights are tagged PERF, unlike the relative effects, which are CONTRIB.
        TableModels.registerColumn(BMK_REL_WEIGHT, AttxPerfEffectsType.BENCH_REL_WEIGHT). addTag(Tag.BMK,Tag.PERF);
        TableModels.registerColumn(PTF_REL_WEIGHT, AttxPerfEffectsType.PORTF_REL_WEIGHT).addTag(Tag.PTF,Tag.PERF);
        
        // Relative distortion buckets, listed from 6 down to 1; each still maps by its own number.
        TableModels.registerColumn(PTF_REL_YC_DIST_6, AttxPerfEffectsType.PORTF_REL_YC_DIST_6). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_5, AttxPerfEffectsType.PORTF_REL_YC_DIST_5). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_4, AttxPerfEffectsType.PORTF_REL_YC_DIST_4). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_3, AttxPerfEffectsType.PORTF_REL_YC_DIST_3). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_2, AttxPerfEffectsType.PORTF_REL_YC_DIST_2). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_YC_DIST_1, AttxPerfEffectsType.PORTF_REL_YC_DIST_1). addTag(Tag.PTF,Tag.CONTRIB);
        // Relative spread and valuation leaves, portfolio side.
        TableModels.registerColumn(PTF_REL_SPRD_SYST, AttxPerfEffectsType.PORTF_REL_SPRD_SYST) .addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_VALO_EFFECT, AttxPerfEffectsType.PORTF_REL_VALO_EFFECT). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_SPEC, AttxPerfEffectsType.PORTF_REL_SPRD_SPEC). addTag(Tag.PTF,Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_SPRD_SWAP, AttxPerfEffectsType.PORTF_REL_SPRD_SWAP). addTag(Tag.PTF,Tag.CONTRIB);
        
        // Benchmark relative carry leaves.
        TableModels.registerColumn(BMK_REL_INFLAT_CARRY, AttxPerfEffectsType.BENCH_REL_INFLAT_CARRY). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_ROLLDOWN, AttxPerfEffectsType.BENCH_REL_SPRD_ROLLDOWN) .addTag(Tag.BMK,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_REL_SPREAD_CARRY, AttxPerfEffectsType.BENCH_REL_SPREAD_CARRY). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_GOV_ROLLDOWN, AttxPerfEffectsType.BENCH_REL_GOV_ROLLDOWN). addTag(Tag.BMK,Tag.CONTRIB);
       
        TableModels.registerColumn(BMK_REL_GOV_CARRY, AttxPerfEffectsType.BENCH_REL_GOV_CARRY). addTag(Tag.BMK,Tag.CONTRIB);
        // Benchmark relative distortion buckets, listed from 6 down to 1.
        TableModels.registerColumn(BMK_REL_YC_DIST_6, AttxPerfEffectsType.BENCH_REL_YC_DIST_6).addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_5, AttxPerfEffectsType.BENCH_REL_YC_DIST_5).addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_4, AttxPerfEffectsType.BENCH_REL_YC_DIST_4). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_3, AttxPerfEffectsType.BENCH_REL_YC_DIST_3). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_2, AttxPerfEffectsType.BENCH_REL_YC_DIST_2). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_YC_DIST_1, AttxPerfEffectsType.BENCH_REL_YC_DIST_1). addTag(Tag.BMK,Tag.CONTRIB);
        // Benchmark relative shifts, the leaves of BMK_REL_SHIFT_EFFECT.
        TableModels.registerColumn(BMK_REL_SHIFT_LONG, AttxPerfEffectsType.BENCH_REL_SHIFT_LONG). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SHIFT_SHORT, AttxPerfEffectsType.BENCH_REL_SHIFT_SHORT).addTag(Tag.BMK,Tag.CONTRIB);
        // Benchmark relative valuation and spread leaves.
        TableModels.registerColumn(BMK_REL_VALO_EFFECT, AttxPerfEffectsType.BENCH_REL_VALO_EFFECT). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_SPEC, AttxPerfEffectsType.BENCH_REL_SPRD_SPEC). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_SYST, AttxPerfEffectsType.BENCH_REL_SPRD_SYST). addTag(Tag.BMK,Tag.CONTRIB);
        TableModels.registerColumn(BMK_REL_SPRD_SWAP, AttxPerfEffectsType.BENCH_REL_SPRD_SWAP). addTag(Tag.BMK,Tag.CONTRIB);
        
        // Market allocation and selection are stored; EXCESS_RETURN two lines down reads them.
        TableModels.registerColumn(MARKET_ALLOCATION, AttxPerfEffectsType.MARKET_ALLOCATION).addTag(Tag.EFFECT);
        TableModels.registerColumn(MARKET_SELECTION, AttxPerfEffectsType.MARKET_SELECTION).addTag(Tag.EFFECT);
        // EXCESS_RETURN reads three stored EFFECT columns and no PTF or BMK effect.
        TableModels.registerColumn(EXCESS_RETURN,Ops.sum(Ops.ops(MARKET_ALLOCATION), Ops.ops(MARKET_SELECTION),Ops.ops( CURRENCY_ALLOCATION))).addTag(Tag.EFFECT);
        // Relative contributions are stored and tagged PERF, like the relative weights.
        TableModels.registerColumn(PTF_REL_CONTRIB, AttxPerfEffectsType.PORTF_REL_CONTRIB). addTag(Tag.PTF,Tag.PERF);
        TableModels.registerColumn(BMK_REL_CONTRIB, AttxPerfEffectsType.BENCH_REL_CONTRIB). addTag(Tag.BMK,Tag.PERF);
        
        // The relative trading effect and the relative undecomposed effect carry the CONTRIB tag
        // only.
        TableModels.registerColumn(REL_TRADING_EFFECT, AttxPerfEffectsType.REL_TRADING_EFFECT).addTag(Tag.CONTRIB);
        TableModels.registerColumn(PTF_REL_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.PORTF_REL_UNDECOMPOSED_EFFECT).addTag(Tag.CONTRIB);
        
       
        
        // The coefficient is registered before the HIERA formulas that multiply by it.
        TableModels.registerColumn(REL_TO_HIERA_COEF, AttxPerfEffectsType.REL_TO_HIERAR_COEF);
        
        //PTF_REL
        
        TableModels.registerColumn(PTF_REL_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops(PTF_REL_GOV_CARRY),Ops.ops( PTF_REL_SPREAD_CARRY)),Ops.sum(Ops.ops(PTF_REL_GOV_ROLLDOWN),Ops.ops(PTF_REL_SPRD_ROLLDOWN),Ops.ops(PTF_REL_INFLAT_CARRY)))). addTag(Tag.PTF,Tag.CONTRIB);
        // Relative portfolio aggregates. The shift sums the two stored relative shifts; the carry,
        // registered just above, uses the five REL carry leaves.
        TableModels.registerColumn(PTF_REL_SHIFT_EFFECT, Ops.sum(Ops.ops(PTF_REL_SHIFT_SHORT),Ops.ops( PTF_REL_SHIFT_LONG))).addTag(Tag.PTF,Tag.CONTRIB);
        // Relative curve, summed as three pairs of buckets.
        TableModels.registerColumn(PTF_REL_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(PTF_REL_YC_DIST_1),Ops.ops( PTF_REL_YC_DIST_2)),Ops.sum(Ops.ops(PTF_REL_YC_DIST_3),Ops.ops(PTF_REL_YC_DIST_4)), Ops.sum(Ops.ops(PTF_REL_YC_DIST_5),Ops.ops(PTF_REL_YC_DIST_6)))). addTag(Tag.PTF,Tag.CONTRIB);
       
        // Relative spread, from three stored spread parts.
        TableModels.registerColumn(PTF_REL_SPREAD_EFFECT, Ops.sum(Ops.ops(PTF_REL_SPRD_SPEC),Ops.ops(PTF_REL_SPRD_SWAP),Ops.ops( PTF_REL_SPRD_SYST))). addTag(Tag.PTF,Tag.CONTRIB);
        //BMK_REL   
        TableModels.registerColumn(BMK_REL_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_REL_GOV_CARRY), Ops.ops(BMK_REL_SPREAD_CARRY)), Ops.sum(Ops.ops(BMK_REL_GOV_ROLLDOWN), Ops.ops(BMK_REL_SPRD_ROLLDOWN), Ops.ops(BMK_REL_INFLAT_CARRY)))). addTag(Tag.BMK,Tag.CONTRIB);
       
        // Benchmark relative aggregates, mirroring the portfolio ones.
        TableModels.registerColumn(BMK_REL_SHIFT_EFFECT, Ops.sum(Ops.ops(BMK_REL_SHIFT_SHORT), Ops.ops(BMK_REL_SHIFT_LONG))). addTag(Tag.BMK,Tag.CONTRIB);
        // Benchmark relative curve, also summed as three pairs.
        TableModels.registerColumn(BMK_REL_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_REL_YC_DIST_1),Ops.ops(BMK_REL_YC_DIST_2)), Ops.sum(Ops.ops(BMK_REL_YC_DIST_3),Ops.ops( BMK_REL_YC_DIST_4)),Ops.sum(Ops.ops(BMK_REL_YC_DIST_5),Ops.ops( BMK_REL_YC_DIST_6))) ). addTag(Tag.BMK,Tag.CONTRIB);
        // Benchmark relative spread effect.
        TableModels.registerColumn(BMK_REL_SPREAD_EFFECT, Ops.sum(Ops.ops(BMK_REL_SPRD_SPEC),Ops.ops(BMK_REL_SPRD_SWAP),Ops.ops( BMK_REL_SPRD_SYST))). addTag(Tag.BMK,Tag.CONTRIB);
        // PTF HIERA
        TableModels.registerColumn(PTF_HIERA_WEIGHT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_WEIGHT))) .addTag(Tag.PTF,Tag.HIERA);     
        // Each hierarchy column multiplies REL_TO_HIERA_COEF by the REL field with the same
        // suffix. The weight line above and this contribution line do so for PTF_REL_WEIGHT and
        // PTF_REL_CONTRIB.
        TableModels.registerColumn(PTF_HIERA_CONTRIB, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_CONTRIB))) .addTag(Tag.PTF,Tag.HIERA);     
     
        // Scaled inflation carry, a leaf of PTF_HIERA_CARRY_EFFECT.
        TableModels.registerColumn(PTF_HIERA_INFLAT_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_INFLAT_CARRY))).addTag(Tag.PTF,Tag.HIERA);
    
        // Scaled rolldown and carry leaves.
        TableModels.registerColumn(PTF_HIERA_SPRD_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_ROLLDOWN))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPREAD_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPREAD_CARRY))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_GOV_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_GOV_ROLLDOWN)) ).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_GOV_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_GOV_CARRY))).addTag(Tag.PTF,Tag.HIERA);
        // Scaled shift leaves.
        TableModels.registerColumn(PTF_HIERA_SHIFT_LONG, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SHIFT_LONG))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SHIFT_SHORT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SHIFT_SHORT))).addTag(Tag.PTF,Tag.HIERA);
        // Scaled distortion buckets, 6 down to 1.
        TableModels.registerColumn(PTF_HIERA_YC_DIST_6, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_6))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_5, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_5))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_4, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_4))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_3, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_3))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_2, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_2))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_YC_DIST_1, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_YC_DIST_1))).addTag(Tag.PTF,Tag.HIERA);
        // Scaled spread and valuation leaves.
        TableModels.registerColumn(PTF_HIERA_SPRD_SYST, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_SYST))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPRD_SPEC, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_SPEC))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_SPRD_SWAP, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_SPRD_SWAP))).addTag(Tag.PTF,Tag.HIERA);
        TableModels.registerColumn(PTF_HIERA_VALO_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(PTF_REL_VALO_EFFECT))).addTag(Tag.PTF,Tag.HIERA);
        // Hierarchy aggregates sum the scaled leaves. With a shared coefficient c, c·a + c·b
        // equals c·(a + b): with c = 0.5, a = 4 and b = 2, both give 3. The total therefore agrees
        // with scaling PTF_REL_CARRY_EFFECT, provided the operators behave arithmetically.
        TableModels.registerColumn(PTF_HIERA_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops( PTF_HIERA_GOV_CARRY), Ops.ops(PTF_HIERA_SPREAD_CARRY)), Ops.sum(Ops.ops(PTF_HIERA_GOV_ROLLDOWN), Ops.ops(PTF_HIERA_SPRD_ROLLDOWN), Ops.ops(PTF_HIERA_INFLAT_CARRY)))) .addTag(Tag.PTF,Tag.HIERA);
        // Hierarchy shift from the two scaled shifts.
        TableModels.registerColumn(PTF_HIERA_SHIFT_EFFECT, Ops.sum(Ops.ops(PTF_HIERA_SHIFT_SHORT), Ops.ops(PTF_HIERA_SHIFT_LONG))) .addTag(Tag.PTF,Tag.HIERA);
        // Hierarchy curve from the six scaled buckets, in pairs.
        TableModels.registerColumn(PTF_HIERA_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(PTF_HIERA_YC_DIST_1), Ops.ops(PTF_HIERA_YC_DIST_2)), Ops.sum(Ops.ops(PTF_HIERA_YC_DIST_3), Ops.ops(PTF_HIERA_YC_DIST_4)), Ops.sum(Ops.ops(PTF_HIERA_YC_DIST_5), Ops.ops(PTF_HIERA_YC_DIST_6)))) .addTag(Tag.PTF,Tag.HIERA);
        // Hierarchy spread from the three scaled spread parts.
        TableModels.registerColumn(PTF_HIERA_SPREAD_EFFECT, Ops.sum(Ops.ops(PTF_HIERA_SPRD_SPEC), Ops.ops(PTF_HIERA_SPRD_SWAP), Ops.ops(PTF_HIERA_SPRD_SYST))) .addTag(Tag.PTF,Tag.HIERA);
        // Hierarchy total curve, built from the two hierarchy formulas on the lines above.
        TableModels.registerColumn(PTF_HIERA_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(PTF_HIERA_CURVE_EFFECT), Ops.ops(PTF_HIERA_SHIFT_EFFECT))) .addTag(Tag.PTF,Tag.HIERA);
        
        //BMK_HIERA    
        TableModels.registerColumn(BMK_HIERA_WEIGHT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_WEIGHT))) .addTag(Tag.BMK,Tag.HIERA);     
        // Benchmark hierarchy contribution, scaled the same way as the portfolio one.
        TableModels.registerColumn(BMK_HIERA_CONTRIB, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_CONTRIB))) .addTag(Tag.BMK,Tag.HIERA);     
        // Scaled benchmark carry leaves.
        TableModels.registerColumn(BMK_HIERA_INFLAT_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_INFLAT_CARRY))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_ROLLDOWN))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPREAD_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPREAD_CARRY))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_GOV_ROLLDOWN, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_GOV_ROLLDOWN)) ).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_GOV_CARRY, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_GOV_CARRY))).addTag(Tag.BMK,Tag.HIERA);
        // Scaled benchmark shift leaves.
        TableModels.registerColumn(BMK_HIERA_SHIFT_LONG, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SHIFT_LONG))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SHIFT_SHORT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SHIFT_SHORT))).addTag(Tag.BMK,Tag.HIERA);
        // Scaled benchmark distortion buckets.
        TableModels.registerColumn(BMK_HIERA_YC_DIST_6, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_6))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_5, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_5))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_4, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_4))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_3, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_3))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_2, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_2))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_YC_DIST_1, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_YC_DIST_1))).addTag(Tag.BMK,Tag.HIERA);
        // Scaled benchmark spread and valuation leaves.
        TableModels.registerColumn(BMK_HIERA_SPRD_SPEC, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_SPEC))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_SYST, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_SYST))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPRD_SWAP, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_SPRD_SWAP))).addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_VALO_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF), Ops.ops(BMK_REL_VALO_EFFECT))).addTag(Tag.BMK,Tag.HIERA);
        // Benchmark hierarchy aggregates, with the same structure as the portfolio ones.
        TableModels.registerColumn(BMK_HIERA_CARRY_EFFECT, Ops.sum(Ops.sum(Ops.ops( BMK_HIERA_GOV_CARRY), Ops.ops(BMK_HIERA_SPREAD_CARRY)), Ops.sum(Ops.ops(BMK_HIERA_GOV_ROLLDOWN), Ops.ops(BMK_HIERA_SPRD_ROLLDOWN), Ops.ops(BMK_HIERA_INFLAT_CARRY)))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SHIFT_EFFECT, Ops.sum(Ops.ops(BMK_HIERA_SHIFT_SHORT), Ops.ops(BMK_HIERA_SHIFT_LONG))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_CURVE_EFFECT, Ops.sum(Ops.sum(Ops.ops(BMK_HIERA_YC_DIST_1), Ops.ops(BMK_HIERA_YC_DIST_2)), Ops.sum(Ops.ops(BMK_HIERA_YC_DIST_3), Ops.ops(BMK_HIERA_YC_DIST_4)), Ops.sum(Ops.ops(BMK_HIERA_YC_DIST_5), Ops.ops(BMK_HIERA_YC_DIST_6)))) .addTag(Tag.BMK,Tag.HIERA);
        TableModels.registerColumn(BMK_HIERA_SPREAD_EFFECT, Ops.sum(Ops.ops(BMK_HIERA_SPRD_SPEC), Ops.ops(BMK_HIERA_SPRD_SWAP), Ops.ops(BMK_HIERA_SPRD_SYST))) .addTag(Tag.BMK,Tag.HIERA);
        // Benchmark hierarchy total curve, from the curve and shift aggregates.
        TableModels.registerColumn(BMK_HIERA_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(BMK_HIERA_CURVE_EFFECT),Ops.ops( BMK_HIERA_SHIFT_EFFECT))).addTag(Tag.BMK,Tag.HIERA);     
        
        // Effects
        
        TableModels.registerColumn(HIERA_TRADING_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF),Ops.ops( TRADING_EFFECT))) .addTag(Tag.PTF,Tag.HIERA);
        // Scaled portfolio undecomposed effect. Like the trading line above it, it has no
        // benchmark twin.
        TableModels.registerColumn(HIERA_UNDECOMPOSED_EFFECT, Ops.mult(Ops.ops(REL_TO_HIERA_COEF),Ops.ops( PTF_UNDECOMPOSED_EFFECT))) .addTag(Tag.PTF,Tag.HIERA);
        // DIFF
        TableModels.registerColumn(DIFF_HIERA_INFLAT_CARRY, Ops.diff(Ops.ops(PTF_HIERA_INFLAT_CARRY), Ops.ops(BMK_HIERA_INFLAT_CARRY))).addTag(Tag.DIFF,Tag.HIERA);
        // DIFF_HIERA_CARRY_EFFECT compares the two hierarchy carry aggregates; the lines below
        // compare one scaled leaf each.
        TableModels.registerColumn(DIFF_HIERA_CARRY_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_CARRY_EFFECT), Ops.ops(BMK_HIERA_CARRY_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPREAD_CARRY, Ops.diff(Ops.ops(PTF_HIERA_SPREAD_CARRY), Ops.ops(BMK_HIERA_SPREAD_CARRY))).addTag(Tag.DIFF,Tag.HIERA);
        // Leaf differences for carry and rolldown.
        TableModels.registerColumn(DIFF_HIERA_GOV_CARRY, Ops.diff(Ops.ops(PTF_HIERA_GOV_CARRY), Ops.ops(BMK_HIERA_GOV_CARRY))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_GOV_ROLLDOWN, Ops.diff(Ops.ops(PTF_HIERA_GOV_ROLLDOWN), Ops.ops(BMK_HIERA_GOV_ROLLDOWN))).addTag(Tag.DIFF,Tag.HIERA);
        // Shift leaf differences.
        TableModels.registerColumn(DIFF_HIERA_SHIFT_SHORT, Ops.diff(Ops.ops(PTF_HIERA_SHIFT_SHORT), Ops.ops(BMK_HIERA_SHIFT_SHORT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SHIFT_LONG, Ops.diff(Ops.ops(PTF_HIERA_SHIFT_LONG), Ops.ops(BMK_HIERA_SHIFT_LONG))).addTag(Tag.DIFF,Tag.HIERA);
        // Distortion bucket differences, matched by number.
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_1, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_1), Ops.ops(BMK_HIERA_YC_DIST_1))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_2, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_2), Ops.ops(BMK_HIERA_YC_DIST_2))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_3, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_3), Ops.ops(BMK_HIERA_YC_DIST_3))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_4, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_4), Ops.ops(BMK_HIERA_YC_DIST_4))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_5, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_5), Ops.ops(BMK_HIERA_YC_DIST_5))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_YC_DIST_6, Ops.diff(Ops.ops(PTF_HIERA_YC_DIST_6), Ops.ops(BMK_HIERA_YC_DIST_6))).addTag(Tag.DIFF,Tag.HIERA);
        // Spread leaf differences, then valuation.
        TableModels.registerColumn(DIFF_HIERA_SPRD_SWAP, Ops.diff(Ops.ops(PTF_HIERA_SPRD_SWAP), Ops.ops(BMK_HIERA_SPRD_SWAP))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_ROLLDOWN, Ops.diff(Ops.ops(PTF_HIERA_SPRD_ROLLDOWN), Ops.ops(BMK_HIERA_SPRD_ROLLDOWN))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_SYST, Ops.diff(Ops.ops(PTF_HIERA_SPRD_SYST), Ops.ops(BMK_HIERA_SPRD_SYST))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPRD_SPEC, Ops.diff(Ops.ops(PTF_HIERA_SPRD_SPEC), Ops.ops(BMK_HIERA_SPRD_SPEC))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_VALO_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_VALO_EFFECT), Ops.ops(BMK_HIERA_VALO_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        // Calculated
        TableModels.registerColumn(DIFF_HIERA_SHIFT_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_SHIFT_EFFECT), Ops.ops(BMK_HIERA_SHIFT_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        // Calculated differences of hierarchy aggregates: on each side, curve uses six leaves,
        // total curve eight and spread three.
        TableModels.registerColumn(DIFF_HIERA_CURVE_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_CURVE_EFFECT), Ops.ops(BMK_HIERA_CURVE_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_TOTAL_CURVE_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_TOTAL_CURVE_EFFECT), Ops.ops(BMK_HIERA_TOTAL_CURVE_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
        TableModels.registerColumn(DIFF_HIERA_SPREAD_EFFECT, Ops.diff(Ops.ops(PTF_HIERA_SPREAD_EFFECT), Ops.ops(BMK_HIERA_SPREAD_EFFECT))).addTag(Tag.DIFF,Tag.HIERA);
       
        // Relative total curve sums the relative curve and shift aggregates. It is tagged EFFECT
        // with the side, unlike the CONTRIB aggregates it reads.
        TableModels.registerColumn(PTF_REL_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(PTF_REL_CURVE_EFFECT), Ops.ops(PTF_REL_SHIFT_EFFECT))).addTag(Tag.PTF,Tag.EFFECT);
        // Benchmark relative total curve, the same structure as the portfolio one.
        TableModels.registerColumn(BMK_REL_TOTAL_CURVE_EFFECT, Ops.sum(Ops.ops(BMK_REL_CURVE_EFFECT), Ops.ops(BMK_REL_SHIFT_EFFECT))).addTag(Tag.BMK,Tag.EFFECT);
       
        
        
        
        // Asset weights, stored for both sides.
        TableModels.registerColumn(PTF_ASSET_WEIGHT, AttxPerfEffectsType.PORTF_ASSET_WEIGHT).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_ASSET_WEIGHT, AttxPerfEffectsType.BENCH_ASSET_WEIGHT).addTag(Tag.BMK, Tag.PERF);
        // DIFF_ASSET_WEIGHT is tagged both DIFF and PERF.
        TableModels.registerColumn(DIFF_ASSET_WEIGHT, Ops.diff(Ops.ops(PTF_ASSET_WEIGHT), Ops.ops(BMK_ASSET_WEIGHT))).addTag(Tag.DIFF, Tag.PERF);
        
        // Local adjusted performance, stored for both sides, with its difference on the third
        // line.
        TableModels.registerColumn(PTF_LOCAL_ADJUST_PERF, AttxPerfEffectsType.PORTF_LOCAL_ADJUST_PERF).addTag(Tag.PTF, Tag.PERF);
        TableModels.registerColumn(BMK_LOCAL_ADJUST_PERF, AttxPerfEffectsType.BENCH_LOCAL_ADJUST_PERF).addTag(Tag.BMK, Tag.PERF);
        TableModels.registerColumn(DIFF_LOCAL_ADJUST_PERF, Ops.diff(Ops.ops(PTF_LOCAL_ADJUST_PERF), Ops.ops(BMK_LOCAL_ADJUST_PERF))).addTag(Tag.DIFF, Tag.PERF);
      
        // Currency performance, stored and tagged PERF only.
        TableModels.registerColumn(CURRENCY_PERF, AttxPerfEffectsType.CURRENCY_PERF).addTag(Tag.PERF);
        
        // Pairs a portfolio field with its benchmark twin through LinkPortfolioBenchmark,
        // portfolio always first. Seventeen pairs are registered here. Fields left out of the
        // list, such as PTF_SPRD_ROLLDOWN and PTF_CROSS_EFFECT, get no pairing in this block.
        LinkPortfolioBenchmark.register(PTF_WEIGHT,BMK_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_BEGIN_WEIGHT,BMK_BEGIN_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_END_WEIGHT,BMK_END_WEIGHT);
		// Adjusted weights are paired here, although only the portfolio one is used as a divisor.
		LinkPortfolioBenchmark.register(PTF_ADJUSTED_WEIGHT,BMK_ADJUSTED_WEIGHT);
		
		LinkPortfolioBenchmark.register(PTF_PERF,BMK_PERF);
		LinkPortfolioBenchmark.register(PTF_CONTRIB,BMK_CONTRIB);
		// PTF_CURRENCY_EFFECT and PTF_CURVE_EFFECT are paired even though both are formula
		// columns; the other fields in this list are stored.
		LinkPortfolioBenchmark.register(PTF_CURRENCY_EFFECT,BMK_CURRENCY_EFFECT);
		LinkPortfolioBenchmark.register(PTF_GOV_CARRY,BMK_GOV_CARRY);
		LinkPortfolioBenchmark.register(PTF_GOV_ROLLDOWN,BMK_GOV_ROLLDOWN);
		LinkPortfolioBenchmark.register(PTF_SPREAD_CARRY,BMK_SPREAD_CARRY);
		LinkPortfolioBenchmark.register(PTF_INFLAT_CARRY,BMK_INFLAT_CARRY);
		// PTF_SHIFT is the indicator column, not the shift effect PTF_SHIFT_EFFECT.
		LinkPortfolioBenchmark.register(PTF_SHIFT,BMK_SHIFT);
		LinkPortfolioBenchmark.register(PTF_CURVE_EFFECT,BMK_CURVE_EFFECT);
		LinkPortfolioBenchmark.register(PTF_SPRD_SWAP,BMK_SPRD_SWAP);
		LinkPortfolioBenchmark.register(PTF_SPRD_SYST,BMK_SPRD_SYST);
		LinkPortfolioBenchmark.register(PTF_SPRD_SPEC,BMK_SPRD_SPEC);
		LinkPortfolioBenchmark.register(PTF_VALO_EFFECT,BMK_VALO_EFFECT);
		
        
        
        
        
        
        // Last step: hands the builder a method reference to
        // AttxPerfEffectsTableInstances.registerAllInitialInstances. Only the callback is passed
        // here; when it runs is up to ObjectTypeBuilder. Placing the call last means every column
        // is registered before the builder receives the callback.
        builder.postInit(AttxPerfEffectsTableInstances::registerAllInitialInstances);
    }


}
