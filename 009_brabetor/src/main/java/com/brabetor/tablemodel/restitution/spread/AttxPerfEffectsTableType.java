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

/**
 * Metamodel of the performance effects table: the table builder, the object type,
 * and the field definitions for dates, identifiers, instrument codes, portfolio and
 * benchmark weights and performance, and the attribution effects in basis points.
 */
public class AttxPerfEffectsTableType {

	/**
	 * The builder is declared first because every field initializer below registers itself through
	 * it, and static initializers run in textual order; moving this line lower would leave the
	 * builder null when those fields are created.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxPerfEffectsTable").setTableName("TABLE_REST_TAUX_POCHE")
			.setNotInDatabase();

	/**
	 * INSTANCE is read from the builder before any field below is initialized, so code that uses
	 * it must not assume the field list is complete until class initialization has finished.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The three dates are the only fields declared with setNullAllowed(false); every other field
	 * keeps the builder's default nullability.
	 */
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

	public static final IntegerField PROXY_ID = init(builder, "proxyId", "PROXY_ID").asInteger();
	/**
	 * A link field typed by BenchmarkType, so its values are expected to reference benchmark
	 * objects rather than hold a free identifier; PROXY_ID above is a plain integer with no such
	 * link.
	 */
	public static final LinkField BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);

	/**
	 * Links to the ATTRInstrRefType type, while the code fields that follow carry the instrument
	 * identifiers as strings limited to 80 characters each.
	 */
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);
	public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
	public static final StringField INSTR_CODE = init(builder, "instrCode", "INSTR_CODE").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_1 = init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_2 = init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
	public static final StringField INSTR_EXTERNAL_CODE_3 = init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

	/**
	 * Portfolio identity is split between a link to PortfolioType and a second link to
	 * TPortfConfigType; the weight and performance fields that follow describe the portfolio side
	 * of each row.
	 */
	public static final LinkField PTF_ID = init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").asLink(TPortfConfigType.INSTANCE);
	/**
	 * Weights, performances and contributions for portfolio and benchmark use
	 * DoubleFormat.PERCENT, whereas every effect field from ABS_CURRENCY_EFFECT onward uses
	 * DoubleFormat.BP; the format is set per field, so a new field must pick the one matching its
	 * group.
	 */
	public static final DoubleField PTF_WEIGHT = init(builder, "portfWeighting", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_BEGIN_WEIGHT = init(builder, "portfBeginWeighting", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_END_WEIGHT = init(builder, "portfEndWeighting", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PTF_PERF = init(builder, "portfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_CONTRIB = init(builder, "portfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PTF_ADJUSTED_WEIGHT = init(builder, "portfAdjWeight", "PTF_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_ASSET_WEIGHT = init(builder, "portfAssetWeight", "PTF_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);

	/**
	 * Broken across two lines only for length; it is still a PERCENT field like the other
	 * performance values.
	 */
	public static final DoubleField PTF_LOCAL_ADJUST_PERF = init(builder, "portfLocalAdjustedPerf", "PTF_LOCAL_ADJUST_PERF").asDouble(
			DoubleFormat.PERCENT);

	public static final DoubleField BMK_WEIGHT = init(builder, "benchWeighting", "BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_BEGIN_WEIGHT = init(builder, "benchBeginWeighting", "BMK_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_END_WEIGHT = init(builder, "benchEndWeighting", "BMK_END_WEIGHT").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_PERF = init(builder, "benchPerf", "BMK_PERF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_CONTRIB = init(builder, "benchContrib", "BMK_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_ADJUSTED_WEIGHT = init(builder, "benchAdjWeight", "BMK_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BMK_ASSET_WEIGHT = init(builder, "benchAssetWeight", "BMK_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField BMK_LOCAL_ADJUST_PERF = init(builder, "benchLocalAdjustedPerf", "BMK_LOCAL_ADJUST_PERF").asDouble(
			DoubleFormat.PERCENT);

	public static final DoubleField CURRENCY_PERF = init(builder, "currencyPerf", "CURRENCY_PERF").asDouble(DoubleFormat.PERCENT);

	/**
	 * The ABS_ group repeats the decomposition found in the PTF_ group below (currency, carry,
	 * rolldown, curve shift, six yield-curve distortions, spread, trading, coupon), all in basis
	 * points.
	 */
	public static final DoubleField ABS_CURRENCY_EFFECT = init(builder, "absCurrencyEffect", "ABS_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_CCY_UNEXP = init(builder, "absUnexpectedCcyReturn", "ABS_CCY_UNEXP").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_CCY_EXP = init(builder, "absExpectedCcyReturn", "ABS_CCY_EXP").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_CROSS_EFFECT = init(builder, "absCrossCcy", "ABS_CROSS_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_CARRY_EFFECT = init(builder, "absCarryEffect", "ABS_CARRY_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_GOV_CARRY = init(builder, "absGovCarry", "ABS_GOV_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPREAD_CARRY = init(builder, "absSpreadCarry", "ABS_SPREAD_CARRY").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_GOV_ROLLDOWN = init(builder, "absRolldown", "ABS_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPRD_ROLLDOWN = init(builder, "absSprdRolldown", "ABS_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_INFLAT_CARRY = init(builder, "absInflatCarry", "ABS_INFLAT_CARRY").asDouble(DoubleFormat.BP);

	/**
	 * The total curve effect and its parts (shift, short and long shift, curve effect, the six
	 * distortions) are separate stored fields; nothing in this type derives one from the others.
	 */
	public static final DoubleField ABS_TOTAL_CURVE_EFFECT = init(builder, "absTotalCurveEffect", "ABS_TOTAL_CURVE_EFFECT").asDouble(
			DoubleFormat.BP);

	public static final DoubleField ABS_SHIFT_EFFECT = init(builder, "absShiftEffect", "ABS_SHIFT_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_SHIFT_SHORT = init(builder, "absShortTermShift", "ABS_SHIFT_SHORT").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SHIFT_LONG = init(builder, "absLongTermShift", "ABS_SHIFT_LONG").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_CURVE_EFFECT = init(builder, "absCurveEffect", "ABS_CURVE_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * The six distortion fields are numbered 1 to 6 in both the property name and the column name,
	 * and the same numbering is used in the PTF_ group, so adding a seventh means adding it in
	 * each group.
	 */
	public static final DoubleField ABS_YC_DIST_1 = init(builder, "absYCDistortion1", "ABS_YC_DIST_1").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_2 = init(builder, "absYCDistortion2", "ABS_YC_DIST_2").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_3 = init(builder, "absYCDistortion3", "ABS_YC_DIST_3").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_4 = init(builder, "absYCDistortion4", "ABS_YC_DIST_4").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_5 = init(builder, "absYCDistortion5", "ABS_YC_DIST_5").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_YC_DIST_6 = init(builder, "absYCDistortion6", "ABS_YC_DIST_6").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_SPREAD_EFFECT = init(builder, "absSpreadEffect", "ABS_SPREAD_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_SPRD_SWAP = init(builder, "absSprdSwap", "ABS_SPRD_SWAP").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPRD_SYST = init(builder, "absSprdSyst", "ABS_SPRD_SYST").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_SPRD_SPEC = init(builder, "absSprdSpec", "ABS_SPRD_SPEC").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_TRADING_EFFECT = init(builder, "absTradingEffect", "ABS_TRADING_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField ABS_COUPON = init(builder, "absCoupon", "ABS_COUPON").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_CURRENCY_EFFECT = init(builder, "portfCurrencyEffect", "PTF_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_CCY_UNEXP = init(builder, "portfUnexpectedCcyReturn", "PTF_CCY_UNEXP").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_CCY_EXP = init(builder, "portfExpectedCcyReturn", "PTF_CCY_EXP").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_CROSS_EFFECT = init(builder, "portfCrossCcy", "PTF_CROSS_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_CARRY_EFFECT = init(builder, "portfCarryEffect", "PTF_CARRY_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_GOV_CARRY = init(builder, "portfGovCarry", "PTF_GOV_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPREAD_CARRY = init(builder, "portfSpreadCarry", "PTF_SPREAD_CARRY").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_GOV_ROLLDOWN = init(builder, "portfRolldown", "PTF_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_ROLLDOWN = init(builder, "portfSprdRolldown", "PTF_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_INFLAT_CARRY = init(builder, "portfInflatCarry", "PTF_INFLAT_CARRY").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_TOTAL_CURVE_EFFECT = init(builder, "portfTotalCurveEffect", "PTF_TOTAL_CURVE_EFFECT").asDouble(
			DoubleFormat.BP);

	public static final DoubleField PTF_SHIFT_EFFECT = init(builder, "portfShiftEffect", "PTF_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SHIFT_SHORT = init(builder, "portfShortTermShift", "PTF_SHIFT_SHORT").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SHIFT_LONG = init(builder, "portfLongTermShift", "PTF_SHIFT_LONG").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_CURVE_EFFECT = init(builder, "portfCurveEffect", "PTF_CURVE_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_YC_DIST_1 = init(builder, "portfYCDistortion1", "PTF_YC_DIST_1").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_2 = init(builder, "portfYCDistortion2", "PTF_YC_DIST_2").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_3 = init(builder, "portfYCDistortion3", "PTF_YC_DIST_3").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_4 = init(builder, "portfYCDistortion4", "PTF_YC_DIST_4").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_5 = init(builder, "portfYCDistortion5", "PTF_YC_DIST_5").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_YC_DIST_6 = init(builder, "portfYCDistortion6", "PTF_YC_DIST_6").asDouble(DoubleFormat.BP);

	public static final DoubleField PTF_SPREAD_EFFECT = init(builder, "portfSpreadEffect", "PTF_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_SWAP = init(builder, "portfSprdSwap", "PTF_SPRD_SWAP").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_SYST = init(builder, "portfSprdSyst", "PTF_SPRD_SYST").asDouble(DoubleFormat.BP);
	public static final DoubleField PTF_SPRD_SPEC = init(builder, "portfSprdSpec", "PTF_SPRD_SPEC").asDouble(DoubleFormat.BP);

	/**
	 * The valuation effect and the undecomposed effect exist only for the portfolio; the ABS_ and
	 * BMK_ groups have no counterpart.
	 */
	public static final DoubleField PTF_VALO_EFFECT = init(builder, "portfValuationEffect", "PTF_VALO_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * This constant is named without the PTF_ prefix, but its property name portfTradingEffect and
	 * column TRADING_EFFECT tie it to the portfolio group; ABS_TRADING_EFFECT is the separate
	 * field in the ABS_ group.
	 */
	public static final DoubleField TRADING_EFFECT = init(builder, "portfTradingEffect", "TRADING_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * The constant carries the PTF_ prefix while its property name is undecomposedEffect and its
	 * column is UNDECOMPOSED_EFFECT, so searches by property or column name will not find a PTF_
	 * prefix.
	 */
	public static final DoubleField PTF_UNDECOMPOSED_EFFECT = init(builder, "undecomposedEffect", "UNDECOMPOSED_EFFECT").asDouble(
			DoubleFormat.BP);

	public static final DoubleField PTF_COUPON = init(builder, "portfCoupon", "PTF_COUPON").asDouble(DoubleFormat.BP);

	/**
	 * The benchmark group holds only the three currency effect fields, unlike the full
	 * decomposition kept for the ABS_ and PTF_ groups.
	 */
	public static final DoubleField BMK_CURRENCY_EFFECT = init(builder, "benchCurrencyEffect", "BMK_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_CCY_UNEXP = init(builder, "benchUnexpectedCcyReturn", "BMK_CCY_UNEXP").asDouble(DoubleFormat.BP);

	public static final DoubleField BMK_CCY_EXP = init(builder, "benchExpectedCcyReturn", "BMK_CCY_EXP").asDouble(DoubleFormat.BP);

}
