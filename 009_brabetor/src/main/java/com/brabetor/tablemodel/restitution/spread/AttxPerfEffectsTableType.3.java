package com.brabetor.tablemodel.restitution.spread;
import static com.brabetor.core.metamodel.builders.DoubleFormat.BP;
import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.DoubleFormat.SIMPLE;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

/**
 * Metamodel type of the attribution performance effects table. It declares the double field
 * constants for the portfolio and benchmark contribution columns, and the relative effect columns.
 */
public class AttxPerfEffectsTableType {

	// Not stored in the database: the table is built in memory
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxPerfEffectsTable")
			.setTableName("TABLE_REST_TAUX_POCHE").setNotInDatabase();

	/** The columns. */

	//Portefeuille
	public static final DoubleField PTF_CONTRIB_BEGIN_MATURITY = FieldFactory.init(builder, "portfContribBeginMaturity", "PTF_CONTRIB_BEGIN_MATURITY").asDouble(SIMPLE);
	/**
	 * Static initializers run in declaration order, so each field is registered on the builder in
	 * the order written here. Moving a constant changes its registration order.
	 */
	public static final DoubleField PTF_CONTRIB_END_MATURITY = FieldFactory.init(builder, "portfContribEndMaturity", "PTF_CONTRIB_END_MATURITY").asDouble(SIMPLE);
	/**
	 * Each Begin/End pair holds the same measure at the two ends of the period. Both use the
	 * SIMPLE format, like the other contribution columns.
	 */
	public static final DoubleField PTF_CONTRIB_BEGIN_YTM = FieldFactory.init(builder, "portfContribBeginYtm", "PTF_CONTRIB_BEGIN_YTM").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_YTM = FieldFactory.init(builder, "portfContribEndYtm", "PTF_CONTRIB_END_YTM").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_DURATION = FieldFactory.init(builder, "portfContribBeginDuration", "PTF_CONTRIB_BEGIN_DURATION").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_DURATION = FieldFactory.init(builder, "portfContribEndDuration", "PTF_CONTRIB_END_DURATION").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_MODIF_DUR = FieldFactory.init(builder, "portfContribBeginModifDur", "PTF_CONTRIB_BEGIN_MODIF_DUR").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_MODIF_DUR = FieldFactory.init(builder, "portfContribEndModifDur", "PTF_CONTRIB_END_MODIF_DUR").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_CONVEXITY = FieldFactory.init(builder, "portfContribBeginConvexity", "PTF_CONTRIB_BEGIN_CONVEXITY").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_CONVEXITY = FieldFactory.init(builder, "portfContribEndConvexity", "PTF_CONTRIB_END_CONVEXITY").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_BEGIN_BPV = FieldFactory.init(builder, "portfContribBeginBpv", "PTF_CONTRIB_BEGIN_BPV").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_BPV = FieldFactory.init(builder, "portfContribEndBpv", "PTF_CONTRIB_END_BPV").asDouble(SIMPLE);
	/**
	 * The spread columns keep the SIMPLE format like the rest of the contribution block. The
	 * basis-point format starts only with the top-down effects.
	 */
	public static final DoubleField PTF_CONTRIB_BEGIN_SPREAD = FieldFactory.init(builder, "portfContribBeginSpread", "PTF_CONTRIB_BEGIN_SPREAD").asDouble(SIMPLE);
	public static final DoubleField PTF_CONTRIB_END_SPREAD = FieldFactory.init(builder, "portfContribEndSpread", "PTF_CONTRIB_END_SPREAD").asDouble(SIMPLE);
	/**
	 * Shift has a single value rather than a Begin/End pair.
	 */
	public static final DoubleField PTF_CONTRIB_SHIFT = FieldFactory.init(builder, "portfContribShift", "PTF_CONTRIB_SHIFT").asDouble(SIMPLE);

	//Benchmark

	public static final DoubleField BMK_CONTRIB_BEGIN_MATURITY = FieldFactory.init(builder, "benchContribBeginMaturity", "BMK_CONTRIB_BEGIN_MATURITY").asDouble(SIMPLE);
	/**
	 * The benchmark contribution block mirrors the portfolio one: same measures and same SIMPLE
	 * format, with "bench" field names and "BMK_" column names.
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
	 * This is the benchmark counterpart of PTF_CONTRIB_SHIFT. It is also a single value with no
	 * Begin/End pair.
	 */
	public static final DoubleField BMK_CONTRIB_SHIFT = FieldFactory.init(builder, "benchContribShift", "BMK_CONTRIB_SHIFT").asDouble(SIMPLE);

	//TOP DOWN
	public static final DoubleField CURRENCY_ALLOCATION = FieldFactory.init(builder, "currencyAllocation", "CURRENCY_ALLOCATION").asDouble(BP);
	/**
	 * The top-down effects are formatted in basis points (BP), unlike the contribution columns
	 * above, which use SIMPLE.
	 */
	public static final DoubleField MARKET_ALLOCATION = FieldFactory.init(builder, "marketAllocation", "MARKET_ALLOCATION").asDouble(BP);
	public static final DoubleField MARKET_SELECTION = FieldFactory.init(builder, "marketSelection", "MARKET_SELECTION").asDouble(BP);
    /**
     * Excess return uses the same BP format as the allocation and selection effects.
     */
    public static final DoubleField EXCESS_RETURN = FieldFactory.init(builder, "excessReturn", "EXCESS_RETURN").asDouble(BP);

	//PERF PORTEFEUILLE
	public static final DoubleField PTF_REL_WEIGHT = FieldFactory.init(builder, "portfRelWeight", "PTF_REL_WEIGHT").asDouble(PERCENT);
	/**
	 * Weight and contribution are the only relative portfolio columns formatted as PERCENT. Every
	 * other effect below uses BP.
	 */
	public static final DoubleField PTF_REL_CONTRIB = FieldFactory.init(builder, "portfRelContrib", "PTF_REL_CONTRIB").asDouble(PERCENT);

	/**
	 * The carry effect comes first in its block. The government and spread carry, the rolldown and
	 * the inflation carry columns follow it.
	 */
	public static final DoubleField PTF_REL_CARRY_EFFECT = FieldFactory.init(builder, "ptfRelCarryEffect", "PTF_REL_CARRY_EFFECT").asDouble(BP);
	public static final DoubleField PTF_REL_GOV_CARRY = FieldFactory.init(builder, "portfRelGovCarry", "PTF_REL_GOV_CARRY").asDouble(BP);
	public static final DoubleField PTF_REL_SPREAD_CARRY = FieldFactory.init(builder, "portfRelSpreadCarry", "PTF_REL_SPREAD_CARRY").asDouble(BP);
	/**
	 * The Java name says only "Rolldown", while the column says GOV_ROLLDOWN. Lookups by field
	 * name and by column name must each use their own form.
	 */
	public static final DoubleField PTF_REL_GOV_ROLLDOWN = FieldFactory.init(builder, "portfRelRolldown", "PTF_REL_GOV_ROLLDOWN").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_ROLLDOWN = FieldFactory.init(builder, "portfRelSprdRolldown", "PTF_REL_SPRD_ROLLDOWN").asDouble(BP);
	public static final DoubleField PTF_REL_INFLAT_CARRY = FieldFactory.init(builder, "portfRelInflatCarry", "PTF_REL_INFLAT_CARRY").asDouble(BP);

	/**
	 * The curve block holds a total curve effect, a shift effect with short and long parts, and a
	 * curve effect with six numbered distortion buckets.
	 */
	public static final DoubleField PTF_REL_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "ptfRelTotalCurveEffect", "PTF_REL_TOTAL_CURVE_EFFECT").asDouble(BP);
	public static final DoubleField PTF_REL_SHIFT_EFFECT = FieldFactory.init(builder, "ptfRelShiftEffect", "PTF_REL_SHIFT_EFFECT").asDouble(BP);
	public static final DoubleField PTF_REL_SHIFT_SHORT = FieldFactory.init(builder, "portfRelShortTermShift", "PTF_REL_SHIFT_SHORT").asDouble(BP);
	public static final DoubleField PTF_REL_SHIFT_LONG = FieldFactory.init(builder, "portfRelLongTermShift", "PTF_REL_SHIFT_LONG").asDouble(BP);
	public static final DoubleField PTF_REL_CURVE_EFFECT = FieldFactory.init(builder, "ptfRelCurveEffect", "PTF_REL_CURVE_EFFECT").asDouble(BP);
	/**
	 * Distortion columns are numbered 1 to 6. The suffix is the same in the field name and the
	 * column name.
	 */
	public static final DoubleField PTF_REL_YC_DIST_1 = FieldFactory.init(builder, "portfRelYCDistortion1", "PTF_REL_YC_DIST_1").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_2 = FieldFactory.init(builder, "portfRelYCDistortion2", "PTF_REL_YC_DIST_2").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_3 = FieldFactory.init(builder, "portfRelYCDistortion3", "PTF_REL_YC_DIST_3").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_4 = FieldFactory.init(builder, "portfRelYCDistortion4", "PTF_REL_YC_DIST_4").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_5 = FieldFactory.init(builder, "portfRelYCDistortion5", "PTF_REL_YC_DIST_5").asDouble(BP);
	public static final DoubleField PTF_REL_YC_DIST_6 = FieldFactory.init(builder, "portfRelYCDistortion6", "PTF_REL_YC_DIST_6").asDouble(BP);

	/**
	 * The spread effect heads its block. The swap, systematic and specific spread columns follow
	 * it.
	 */
	public static final DoubleField PTF_REL_SPREAD_EFFECT = FieldFactory.init(builder, "ptfRelSpreadEffect", "PTF_REL_SPREAD_EFFECT").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_SWAP = FieldFactory.init(builder, "portfRelSprdSwap", "PTF_REL_SPRD_SWAP").asDouble(BP);
	/**
	 * This column name starts with "REL_PTF", not "PTF_REL". A query on the column name must use
	 * it exactly as declared here.
	 */
	public static final DoubleField PTF_REL_SPRD_SYST = FieldFactory.init(builder, "portfRelSprdSyst", "REL_PTF_SPRD_SYST").asDouble(BP);
	public static final DoubleField PTF_REL_SPRD_SPEC = FieldFactory.init(builder, "portfRelSprdSpec", "PTF_REL_SPRD_SPEC").asDouble(BP);

	/**
	 * The valuation, trading and undecomposed effects close the relative portfolio block. All of
	 * them use BP.
	 */
	public static final DoubleField PTF_REL_VALO_EFFECT = FieldFactory.init(builder, "portfRelValuationEffect", "PTF_REL_VALO_EFFECT").asDouble(BP);
	/**
	 * The constant has no PTF_ prefix, but the field name still starts with "portf".
	 */
	public static final DoubleField REL_TRADING_EFFECT = FieldFactory.init(builder, "portfRelTradingEffect", "REL_TRADING_EFFECT").asDouble(BP);
	/**
	 * The constant has the PTF_ prefix, but neither the field name "relUndecomposedEffect" nor the
	 * column name carries it.
	 */
	public static final DoubleField PTF_REL_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "relUndecomposedEffect", "REL_UNDECOMPOSED_EFFECT").asDouble(BP);

	//PERF BENCHMARK
	public static final DoubleField BMK_REL_WEIGHT = FieldFactory.init(builder, "bmkRelWeight", "BMK_REL_WEIGHT").asDouble(PERCENT);
	/**
	 * The field name is "benchfRelContrib". Any code that resolves this field by name must use
	 * that exact text.
	 */
	public static final DoubleField BMK_REL_CONTRIB = FieldFactory.init(builder, "benchfRelContrib", "BMK_REL_CONTRIB").asDouble(PERCENT);

	/**
	 * The relative benchmark block follows the portfolio block's layout and formats: PERCENT for
	 * weight and contribution, and BP for the effects.
	 */
	public static final DoubleField BMK_REL_CARRY_EFFECT = FieldFactory.init(builder, "bmkRelCarryEffect", "BMK_REL_CARRY_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_GOV_CARRY = FieldFactory.init(builder, "benchRelGovCarry", "BMK_REL_GOV_CARRY").asDouble(BP);
	public static final DoubleField BMK_REL_SPREAD_CARRY = FieldFactory.init(builder, "benchRelSpreadCarry", "BMK_REL_SPREAD_CARRY").asDouble(BP);
	public static final DoubleField BMK_REL_GOV_ROLLDOWN = FieldFactory.init(builder, "benchRelRolldown", "BMK_REL_GOV_ROLLDOWN").asDouble(BP);
	public static final DoubleField BMK_REL_SPRD_ROLLDOWN = FieldFactory.init(builder, "benchRelSprdRolldown", "BMK_REL_SPRD_ROLLDOWN").asDouble(BP);
	public static final DoubleField BMK_REL_INFLAT_CARRY = FieldFactory.init(builder, "benchRelInflatCarry", "BMK_REL_INFLAT_CARRY").asDouble(BP);

	/**
	 * Benchmark curve columns mirror the portfolio curve block, including the short and long shift
	 * parts and distortion buckets 1 to 6.
	 */
	public static final DoubleField BMK_REL_TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "bmkRelTotalCurveEffect", "BMK_REL_TOTAL_CURVE_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_SHIFT_EFFECT = FieldFactory.init(builder, "bmkRelShiftEffect", "BMK_REL_SHIFT_EFFECT").asDouble(BP);
	public static final DoubleField BMK_REL_SHIFT_SHORT = FieldFactory.init(builder, "benchRelShortTermShift", "BMK_REL_SHIFT_SHORT").asDouble(BP);
	public static final DoubleField BMK_REL_SHIFT_LONG = FieldFactory.init(builder, "benchRelLongTermShift", "BMK_REL_SHIFT_LONG").asDouble(BP);
	public static final DoubleField BMK_REL_CURVE_EFFECT = FieldFactory.init(builder, "bmkRelCurveEffect", "BMK_REL_CURVE_EFFECT").asDouble(BP);
	/**
	 * The numbering matches PTF_REL_YC_DIST_1 to 6, so the portfolio and benchmark buckets pair by
	 * index.
	 */
	public static final DoubleField BMK_REL_YC_DIST_1 = FieldFactory.init(builder, "benchRelYCDistortion1", "BMK_REL_YC_DIST_1").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_2 = FieldFactory.init(builder, "benchRelYCDistortion2", "BMK_REL_YC_DIST_2").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_3 = FieldFactory.init(builder, "benchRelYCDistortion3", "BMK_REL_YC_DIST_3").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_4 = FieldFactory.init(builder, "benchRelYCDistortion4", "BMK_REL_YC_DIST_4").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_5 = FieldFactory.init(builder, "benchRelYCDistortion5", "BMK_REL_YC_DIST_5").asDouble(BP);
	public static final DoubleField BMK_REL_YC_DIST_6 = FieldFactory.init(builder, "benchRelYCDistortion6", "BMK_REL_YC_DIST_6").asDouble(BP);

	/**
	 * The benchmark spread effect and its swap component follow the same BP format as the
	 * portfolio spread block.
	 */
	public static final DoubleField BMK_REL_SPREAD_EFFECT = FieldFactory.init(builder, "bmkRelSpreadEffect", "BMK_REL_SPREAD_EFFECT").asDouble(BP);
	/**
	 * This is the last field registered on the builder for this type.
	 */
	public static final DoubleField BMK_REL_SPRD_SWAP = FieldFactory.init(builder, "benchRelSprdSwap", "BMK_REL_SPRD_SWAP").asDouble(BP);


}
