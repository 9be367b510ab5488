package com.brabetor.tablemodel.restitution.spread;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

/**
 * Performance-attribution effect fields (benchmark, difference and portfolio
 * columns) built on the shared table type builder.
 */
public class AttxPerfEffectsTableType {

	/**
	 * One builder is shared by every field below, so all of them belong to the single
	 * "AttxPerfEffectsTable" type. The table name is set, but setNotInDatabase marks the type as
	 * not stored in the database.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"AttxPerfEffectsTable").setTableName("TABLE_REST_TAUX_POCHE")
			.setNotInDatabase();

	/**
	 * All fields are static final and assigned exactly once in the static block below. Any
	 * constant added to this declaration list needs an assignment there too, or the class will not
	 * compile. The four groups are benchmark effects, difference columns, portfolio analytics and
	 * benchmark analytics, and they are listed in the same order in both places.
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
		// Each field is declared through FieldFactory.init(builder, name, column). The second
		// argument is the camel-case field name and the third is the column label, which always
		// matches the Java constant name here. The benchmark effects in this first group are all
		// formatted as basis points.
		BMK_CROSS_EFFECT			= FieldFactory.init(builder, "bmkCrossCcy", "BMK_CROSS_EFFECT").asDouble(DoubleFormat.BP);
		BMK_CARRY_EFFECT			= FieldFactory.init(builder, "benchCarryEffect", "BMK_CARRY_EFFECT").asDouble(DoubleFormat.BP);
		BMK_GOV_CARRY				= FieldFactory.init(builder, "benchGovCarry", "BMK_GOV_CARRY").asDouble(DoubleFormat.BP);
		BMK_SPREAD_CARRY			= FieldFactory.init(builder, "benchSpreadCarry", "BMK_SPREAD_CARRY").asDouble(DoubleFormat.BP);
		// The field name "benchRolldown" has no "Gov" part, unlike its column BMK_GOV_ROLLDOWN.
		// Lookups by name must use the string exactly as written here.
		BMK_GOV_ROLLDOWN			= FieldFactory.init(builder, "benchRolldown", "BMK_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
		BMK_SPRD_ROLLDOWN			= FieldFactory.init(builder, "benchSprdRolldown", "BMK_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
		BMK_INFLAT_CARRY			= FieldFactory.init(builder, "benchInflatCarry", "BMK_INFLAT_CARRY").asDouble(DoubleFormat.BP);
		BMK_TOTAL_CURVE_EFFECT		= FieldFactory.init(builder, "benchTotalCurveEffect", "BMK_TOTAL_CURVE_EFFECT").asDouble(DoubleFormat.BP);
		BMK_SHIFT_EFFECT			= FieldFactory.init(builder, "benchShiftEffect", "BMK_SHIFT_EFFECT").asDouble(DoubleFormat.BP);
		BMK_SHIFT_SHORT				= FieldFactory.init(builder, "benchShortTermShift", "BMK_SHIFT_SHORT").asDouble(DoubleFormat.BP);
		BMK_SHIFT_LONG				= FieldFactory.init(builder, "benchLongTermShift", "BMK_SHIFT_LONG").asDouble(DoubleFormat.BP);
		BMK_CURVE_EFFECT			= FieldFactory.init(builder, "benchCurveEffect", "BMK_CURVE_EFFECT").asDouble(DoubleFormat.BP);
		// The six yield-curve distortion fields are numbered 1 to 6 in both the field name and the
		// column, and the same numbering is used for the DIFF_YC_DIST fields.
		BMK_YC_DIST_1				= FieldFactory.init(builder, "benchYCDistortion1", "BMK_YC_DIST_1").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_2				= FieldFactory.init(builder, "benchYCDistortion2", "BMK_YC_DIST_2").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_3				= FieldFactory.init(builder, "benchYCDistortion3", "BMK_YC_DIST_3").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_4				= FieldFactory.init(builder, "benchYCDistortion4", "BMK_YC_DIST_4").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_5				= FieldFactory.init(builder, "benchYCDistortion5", "BMK_YC_DIST_5").asDouble(DoubleFormat.BP);
		BMK_YC_DIST_6				= FieldFactory.init(builder, "benchYCDistortion6", "BMK_YC_DIST_6").asDouble(DoubleFormat.BP);
		BMK_SPREAD_EFFECT			= FieldFactory.init(builder, "benchSpreadEffect", "BMK_SPREAD_EFFECT").asDouble(DoubleFormat.BP);
		BMK_SPRD_SWAP				= FieldFactory.init(builder, "benchSprdSwap", "BMK_SPRD_SWAP").asDouble(DoubleFormat.BP);
		BMK_SPRD_SYST				= FieldFactory.init(builder, "benchSprdSyst", "BMK_SPRD_SYST").asDouble(DoubleFormat.BP);
		BMK_SPRD_SPEC				= FieldFactory.init(builder, "benchSprdSpec", "BMK_SPRD_SPEC").asDouble(DoubleFormat.BP);
		BMK_VALO_EFFECT				= FieldFactory.init(builder, "benchValuationEffect", "BMK_VALO_EFFECT").asDouble(DoubleFormat.BP);
		BMK_UNDECOMPOSED_EFFECT		= FieldFactory.init(builder, "benchUndecomposedEffect", "BMK_UNDECOMPOSED_EFFECT").asDouble(DoubleFormat.BP);
		// The difference group opens with weights, performance and contribution, formatted as
		// percentages. From DIFF_CURRENCY_EFFECT on, the effects switch to basis points to match
		// the benchmark effects above.
		DIFF_WEIGHT					= FieldFactory.init(builder, "diffWeighting", "DIFF_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_BEGIN_WEIGHT			= FieldFactory.init(builder, "diffBeginWeighting", "DIFF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_END_WEIGHT				= FieldFactory.init(builder, "diffEndWeighting", "DIFF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_PERF					= FieldFactory.init(builder, "diffPerf", "DIFF_PERF").asDouble(DoubleFormat.PERCENT);
		DIFF_CONTRIB				= FieldFactory.init(builder, "diffContrib", "DIFF_CONTRIB").asDouble(DoubleFormat.PERCENT);
		DIFF_ADJUSTED_WEIGHT		= FieldFactory.init(builder, "diffAdjWeight", "DIFF_ADJUSTED_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_ASSET_WEIGHT			= FieldFactory.init(builder, "diffAssetWeight", "DIFF_ASSET_WEIGHT").asDouble(DoubleFormat.PERCENT);
		DIFF_LOCAL_ADJUST_PERF		= FieldFactory.init(builder, "diffLocalAdjustedPerf", "DIFF_LOCAL_ADJUST_PERF").asDouble(DoubleFormat.PERCENT);
		// The currency effect and its expected and unexpected parts are basis-point fields, even
		// though they sit next to the percent-formatted weight and performance fields.
		DIFF_CURRENCY_EFFECT		= FieldFactory.init(builder, "diffCurrencyEffect", "DIFF_CURRENCY_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_CCY_UNEXP				= FieldFactory.init(builder, "diffUnexpectedCcyReturn", "DIFF_CCY_UNEXP").asDouble(DoubleFormat.BP);
		DIFF_CCY_EXP				= FieldFactory.init(builder, "diffExpectedCcyReturn", "DIFF_CCY_EXP").asDouble(DoubleFormat.BP);
		DIFF_CROSS_EFFECT			= FieldFactory.init(builder, "diffCrossCcy", "DIFF_CROSS_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_CARRY_EFFECT			= FieldFactory.init(builder, "diffCarryEffect", "DIFF_CARRY_EFFECT").asDouble(DoubleFormat.BP);
		DIFF_GOV_CARRY				= FieldFactory.init(builder, "diffGovCarry", "DIFF_GOV_CARRY").asDouble(DoubleFormat.BP);
		DIFF_SPREAD_CARRY			= FieldFactory.init(builder, "diffSpreadCarry", "DIFF_SPREAD_CARRY").asDouble(DoubleFormat.BP);
		// As on the benchmark side, the field name "diffRolldown" has no "Gov" part, while its
		// column is DIFF_GOV_ROLLDOWN.
		DIFF_GOV_ROLLDOWN			= FieldFactory.init(builder, "diffRolldown", "DIFF_GOV_ROLLDOWN").asDouble(DoubleFormat.BP);
		DIFF_SPRD_ROLLDOWN			= FieldFactory.init(builder, "diffSprdRolldown", "DIFF_SPRD_ROLLDOWN").asDouble(DoubleFormat.BP);
		DIFF_INFLAT_CARRY			= FieldFactory.init(builder, "diffInflatCarry", "DIFF_INFLAT_CARRY").asDouble(DoubleFormat.BP);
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
		// Portfolio analytics start here, with begin and end values for each measure and a single
		// shift. Only the YTM fields use the percent format; maturity, duration, modified
		// duration, convexity, BPV, spread and shift all use the simple format.
		PTF_BEGIN_MATURITY			= FieldFactory.init(builder, "portfBeginMaturity", "PTF_BEGIN_MATURITY").asDouble(DoubleFormat.SIMPLE);
		PTF_END_MATURITY			= FieldFactory.init(builder, "portfEndMaturity", "PTF_END_MATURITY").asDouble(DoubleFormat.SIMPLE);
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
		PTF_SHIFT					= FieldFactory.init(builder, "portfShift", "PTF_SHIFT").asDouble(DoubleFormat.SIMPLE);
		// The benchmark analytics mirror the portfolio block one for one, with the same measures
		// and the same formats. A format change on one side should normally be made on the other
		// as well, so that the two sets of columns stay comparable.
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
		BMK_SHIFT					= FieldFactory.init(builder, "benchShift", "BMK_SHIFT").asDouble(DoubleFormat.SIMPLE);
	}

}
