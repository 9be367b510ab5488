package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;

/**
 * Object type of the key-rate effects results: its table, keys, indexes, foreign key,
 * additional data, and the chaining formulas, difference registrations and indicator
 * links that connect the portfolio, benchmark and absolute effect fields.
 */
public class AttxKeyRatesEffectsType {

	private static final ObjectTypeBuilder builder =
		new ObjectTypeBuilder("AttxKeyRatesEffects").setTableName("ATTX_KEY_RATES_EFFECTS").asDocumentable(DocCategory.RESULTS);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LongField ID = FieldFactory.init(builder, "id", "ATTX_KE_ID").setNullAllowed(false).asLong();
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfolioId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * A missing configuration defaults to 1, which keeps this non-null column filled when no value
	 * is given.
	 */
	public static final LinkField PORTF_CONFIG_ID =
		FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
	public static final LinkField ATINS_ID = FieldFactory.init(builder, "instrumentId", "ATINS_ID").setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);
	public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
	public static final IntegerField PROXY_ID = FieldFactory.init(builder, "proxyId", "PROXY_ID").asInteger();
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID").asSoftLink(UdSegmentType.INSTANCE);
	public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "udGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
	public static final LinkField CALCULATED_EFFECTS_ID =
		FieldFactory.init(builder, "calculatedEffectsId", "CALCULATED_EFFECTS_ID").setNullAllowed(true).asSoftLink(TCalculatedEffectTypeType.INSTANCE);

	public static final DoubleField PTF_RETURN = FieldFactory.init(builder, "ptfReturn", "PTF_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_WEIGHT = FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_BEGIN_WEIGHT = FieldFactory.init(builder, "ptfBeginWeight", "PTF_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_END_WEIGHT = FieldFactory.init(builder, "ptfEndWeight", "PTF_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_CONTRIB = FieldFactory.init(builder, "ptfContrib", "PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_LOCAL_CONTRIB = FieldFactory.init(builder, "ptfLocalContrib", "PTF_LOCAL_CONTRIB").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField PTF_BH_RETURN = FieldFactory.init(builder, "ptfBHReturn", "PTF_BH_RETURN").asDouble(DoubleFormat.PERCENT);

	static {
		builder.addKey(ID);

		builder.createIndexFromPk();
		// IDX1 and IDX4 start with the same portfolio filter but order the remaining columns
		// differently, covering lookups by calculation date and by end date respectively.
		builder.createIndex("IDX1_ATTX_KR_EFFECTS").add(PORTF_ID).add(PORTF_CONFIG_ID).add(CALCUL_DATE).add(FREQUENCY_ID).add(UD_SEGMENT_ID)
			.add(USER_DEFINED_GROUP_ID).add(ATINS_ID);
		builder.createIndex("IDX4_ATTX_KR_EFFECTS").add(PORTF_ID).add(FREQUENCY_ID).add(PORTF_CONFIG_ID).add(END_DATE).add(UD_SEGMENT_ID).add(ATINS_ID);
		builder.createIndex("IDX3_ATTX_KR_EFFECTS").add(USER_DEFINED_GROUP_ID);

		// When UD_SEGMENT_ID is empty, lookups fall back to USER_DEFINED_GROUP_ID, which is why
		// both fields appear together in IDX1.
		FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);
		// The foreign key is deferred to postInit because ATTRInstrumentType.ID and RELEASE_NUMBER
		// belong to another type whose static initialisation may not have finished when this block
		// runs. Building it here directly could read null fields.
		builder.postInit(() -> builder.createForeignKey("FK_ATTX_KR_EFFECTS_ATTR_INS")
			.add(ATINS_ID, ATTRInstrumentType.ID)
			.add(ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER));

		// Additional data is registered under each helper's ID key, which lets result processing
		// look up the matching handler from the object type.
		INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
		INSTANCE.registerAdditionalData(FIABrinsonInputData.ID, new FIABrinsonInputData());
		INSTANCE.registerAdditionalData(FIABrinsonResultData.ID, new FIABrinsonResultData());

		// The sub-effect fields must be registered before the chaining registrations below refer
		// to them.
		registerSubEffectsFields();

		// Weights without a begin or end date are averaged over the chained periods. Begin weights
		// take the first period and end weights the last.
		ChainingFormulaUtils.registerRepositoryAverage(BMK_WEIGHT, BMK_PUBLISHED_WEIGHT, PTF_WEIGHT, BRINSON_PTF_WEIGHT, BRINSON_BMK_WEIGHT);
		ChainingFormulaUtils.registerAtBegin(BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT);
		ChainingFormulaUtils.registerAtEnd(BMK_END_WEIGHT, PTF_END_WEIGHT);
		// Returns are chained as returns, for example by compounding, rather than summed like
		// contributions.
		ChainingFormulaUtils.registerReturn(BMK_RETURN, BMK_PUBLISHED_RETURN, PTF_RETURN, PTF_BH_RETURN, PTF_LOCAL_BH_RETURN, ABS_INSTR_DECOMP_RETURN, ABS_TOTAL_DECOMP_RETURN, ABS_CROSS_EFFECT,
			ABS_PAYDOWN_RETURN_LOCAL, ABS_CAPITAL_LOCAL_RETURN, ABS_INCOME_LOCAL_RETURN);

		// Benchmark contributions chain as absolute contributions, using the benchmark return
		// registered above. A field added to the benchmark side usually needs its portfolio and
		// ABS counterparts registered too.
		ChainingFormulaUtils.registerAbsContribBenchmark(
			BMK_CONTRIB, BMK_PUBLISHED_CONTRIB, BMK_VALUATION_EFFECT, BMK_PUBLISHED_VALUATION_EFFECT, BMK_INSTR_DECOMP_CONTRIB, BMK_TOTAL_DECOMP_CONTRIB,
			BMK_GOV_CARRY, BMK_CREDIT_CARRY, BMK_ALLOCATION_CREDIT_CARRY, BMK_SELECTION_CREDIT_CARRY, BMK_OVERALL_CREDIT_CARRY, BMK_SWAP_CARRY,
			BMK_ALLOCATION_SWAP_CARRY, BMK_SELECTION_SWAP_CARRY, BMK_OVERALL_SWAP_CARRY,
			BMK_DURATION_EFFECT, BMK_MARKET_DURATION_EFFECT, BMK_CURVE_EFFECT, BMK_CONVEXITY,
			BMK_TREASURY_ROLLDOWN,
			BMK_EXP_COUNTRY_RETURN, BMK_EMD_IDIOSYNC_RETURN,
			BMK_SWAP_SPREAD_ROLLDOWN, BMK_SWAP_SPREAD_CHANGE, BMK_SPREAD_ROLLDOWN, BMK_OVERALL_SPREAD_CHANGE, BMK_SECT_QUAL_RETURN, BMK_IDIOSYNC_RETURN,
			BMK_PREPAYMENT_RISK, BMK_MBS_SPREAD, BMK_VOLATILITY,
			BMK_INFLATION_CARRY, BMK_EXP_INFLATION_CHANGE,
			BMK_PAYDOWN_CONTRIB, BMK_MODEL_RESIDUAL,
			BMK_SPOT_CCY_RETURN, BMK_COST_OF_CARRY, BMK_FX_HEDGE_ASSET, BMK_CROSS_EFFECT,
			BMK_OVERALL_SPOT_CCY_RETURN, BMK_ALLOCATION_SPOT_CCY_RETURN,
			BMK_OVERALL_COST_OF_CARRY, BMK_ALLOCATION_COST_OF_CARRY,
			BMK_OVERALL_FX_HEDGE_ASSET, BMK_ALLOCATION_FX_HEDGE_ASSET,
			BMK_DURATION_KR_1W, BMK_DURATION_KR_1M, BMK_DURATION_KR_2M, BMK_DURATION_KR_3M, BMK_DURATION_KR_6M, BMK_DURATION_KR_9M, BMK_DURATION_KR_1Y,
			BMK_DURATION_KR_2Y, BMK_DURATION_KR_3Y, BMK_DURATION_KR_4Y, BMK_DURATION_KR_5Y, BMK_DURATION_KR_7Y, BMK_DURATION_KR_10Y, BMK_DURATION_KR_15Y,
			BMK_DURATION_KR_20Y, BMK_DURATION_KR_25Y, BMK_DURATION_KR_30Y, BMK_DURATION_KR_40Y, BMK_DURATION_KR_50Y,
			BMK_CURVE_KR_1W, BMK_CURVE_KR_1M, BMK_CURVE_KR_2M, BMK_CURVE_KR_3M, BMK_CURVE_KR_6M, BMK_CURVE_KR_9M, BMK_CURVE_KR_1Y, BMK_CURVE_KR_2Y,
			BMK_CURVE_KR_3Y, BMK_CURVE_KR_4Y, BMK_CURVE_KR_5Y, BMK_CURVE_KR_7Y, BMK_CURVE_KR_10Y, BMK_CURVE_KR_15Y, BMK_CURVE_KR_20Y, BMK_CURVE_KR_25Y,
			BMK_CURVE_KR_30Y, BMK_CURVE_KR_40Y, BMK_CURVE_KR_50Y,
			BMK_INCOME_CONTRIB, BMK_CAPITAL_CONTRIB);
		// This mirrors the benchmark list with portfolio fields. Each PTF field here should have a
		// BMK twin in the list above, which keeps the differences registered below consistent.
		ChainingFormulaUtils.registerAbsContribPortfolio(
			PTF_CONTRIB, PTF_LOCAL_CONTRIB, PTF_VALUATION_EFFECT, PTF_TRADING_EFFECT, PTF_LOCAL_TRADING_EFFECT, PTF_CCY_TRADING_EFFECT, PTF_FIF_RESIDUAL, PTF_LOCAL_FIF_RESIDUAL, PTF_INSTR_DECOMP_CONTRIB,
			PTF_TOTAL_DECOMP_CONTRIB, PTF_GOV_CARRY, PTF_CREDIT_CARRY,
			PTF_ALLOCATION_CREDIT_CARRY, PTF_SELECTION_CREDIT_CARRY, PTF_OVERALL_CREDIT_CARRY, PTF_SWAP_CARRY, PTF_ALLOCATION_SWAP_CARRY,
			PTF_SELECTION_SWAP_CARRY, PTF_OVERALL_SWAP_CARRY, PTF_DURATION_EFFECT, PTF_MARKET_DURATION_EFFECT, PTF_CURVE_EFFECT, PTF_CONVEXITY,
			PTF_TREASURY_ROLLDOWN,
			PTF_EXP_COUNTRY_RETURN, PTF_EMD_IDIOSYNC_RETURN,
			PTF_SWAP_SPREAD_ROLLDOWN, PTF_SWAP_SPREAD_CHANGE, PTF_SPREAD_ROLLDOWN, PTF_OVERALL_SPREAD_CHANGE, PTF_SECT_QUAL_RETURN, PTF_IDIOSYNC_RETURN,
			PTF_PREPAYMENT_RISK, PTF_MBS_SPREAD, PTF_VOLATILITY,
			PTF_INFLATION_CARRY, PTF_EXP_INFLATION_CHANGE,
			PTF_PAYDOWN_CONTRIB, PTF_MODEL_RESIDUAL,
			PTF_SPOT_CCY_RETURN, PTF_COST_OF_CARRY, PTF_FX_HEDGE_ASSET, PTF_CROSS_EFFECT,
			PTF_OVERALL_SPOT_CCY_RETURN, PTF_ALLOCATION_SPOT_CCY_RETURN,
			PTF_OVERALL_COST_OF_CARRY, PTF_ALLOCATION_COST_OF_CARRY,
			PTF_OVERALL_FX_HEDGE_ASSET, PTF_ALLOCATION_FX_HEDGE_ASSET,
			PTF_DURATION_KR_1W, PTF_DURATION_KR_1M, PTF_DURATION_KR_2M, PTF_DURATION_KR_3M, PTF_DURATION_KR_6M, PTF_DURATION_KR_9M, PTF_DURATION_KR_1Y,
			PTF_DURATION_KR_2Y, PTF_DURATION_KR_3Y, PTF_DURATION_KR_4Y, PTF_DURATION_KR_5Y, PTF_DURATION_KR_7Y, PTF_DURATION_KR_10Y, PTF_DURATION_KR_15Y,
			PTF_DURATION_KR_20Y, PTF_DURATION_KR_25Y, PTF_DURATION_KR_30Y, PTF_DURATION_KR_50Y,
			PTF_CURVE_KR_1W, PTF_CURVE_KR_1M, PTF_CURVE_KR_2M, PTF_CURVE_KR_3M, PTF_CURVE_KR_6M, PTF_CURVE_KR_9M, PTF_CURVE_KR_1Y, PTF_CURVE_KR_2Y,
			PTF_CURVE_KR_3Y, PTF_CURVE_KR_4Y, PTF_CURVE_KR_5Y, PTF_CURVE_KR_7Y, PTF_CURVE_KR_10Y, PTF_CURVE_KR_15Y, PTF_CURVE_KR_20Y, PTF_CURVE_KR_25Y,
			PTF_CURVE_KR_30Y, PTF_CURVE_KR_40Y, PTF_DURATION_KR_40Y, PTF_CURVE_KR_50Y,
			PTF_INCOME_CONTRIB, PTF_CAPITAL_CONTRIB
		);

		// Instrument-level ABS effects chain as contributions of a single instrument rather than
		// as portfolio or benchmark contributions.
		ChainingFormulaUtils.registerContribInstrument(
			ABS_PAYDOWN_RETURN_LOCAL,
			ABS_GOV_CARRY, ABS_CREDIT_CARRY, ABS_ALLOCATION_CREDIT_CARRY, ABS_SELECTION_CREDIT_CARRY, ABS_OVERALL_CREDIT_CARRY, ABS_SWAP_CARRY,
			ABS_ALLOCATION_SWAP_CARRY, ABS_SELECTION_SWAP_CARRY, ABS_OVERALL_SWAP_CARRY, ABS_DURATION_EFFECT, ABS_MARKET_DURATION_EFFECT, ABS_CURVE_EFFECT,
			ABS_CONVEXITY, ABS_TREASURY_ROLLDOWN, ABS_EXP_COUNTRY_RETURN, ABS_EMD_IDIOSYNC_RETURN, ABS_SWAP_SPREAD_ROLLDOWN, ABS_SWAP_SPREAD_CHANGE,
			ABS_SPREAD_ROLLDOWN, ABS_OVERALL_SPREAD_CHANGE, ABS_SECT_QUAL_RETURN, ABS_IDIOSYNC_RETURN, ABS_PREPAYMENT_RISK, ABS_MBS_SPREAD, ABS_VOLATILITY,
			ABS_INFLATION_CARRY, ABS_EXP_INFLATION_CHANGE,
			ABS_MODEL_RESIDUAL,
			ABS_SPOT_CCY_RETURN, ABS_COST_OF_CARRY, ABS_FX_HEDGE_ASSET,
			ABS_OVERALL_SPOT_CCY_RETURN, ABS_ALLOCATION_SPOT_CCY_RETURN,
			ABS_OVERALL_COST_OF_CARRY, ABS_ALLOCATION_COST_OF_CARRY,
			ABS_OVERALL_FX_HEDGE_ASSET, ABS_ALLOCATION_FX_HEDGE_ASSET,
			ABS_DURATION_KR_1W, ABS_DURATION_KR_1M, ABS_DURATION_KR_2M, ABS_DURATION_KR_3M, ABS_DURATION_KR_6M, ABS_DURATION_KR_9M, ABS_DURATION_KR_1Y,
			ABS_DURATION_KR_2Y, ABS_DURATION_KR_3Y, ABS_DURATION_KR_4Y, ABS_DURATION_KR_5Y, ABS_DURATION_KR_7Y, ABS_DURATION_KR_10Y, ABS_DURATION_KR_15Y,
			ABS_DURATION_KR_20Y, ABS_DURATION_KR_25Y, ABS_DURATION_KR_30Y, ABS_DURATION_KR_40Y, ABS_DURATION_KR_50Y,
			ABS_CURVE_KR_1W, ABS_CURVE_KR_1M, ABS_CURVE_KR_2M, ABS_CURVE_KR_3M, ABS_CURVE_KR_6M, ABS_CURVE_KR_9M, ABS_CURVE_KR_1Y, ABS_CURVE_KR_2Y,
			ABS_CURVE_KR_3Y, ABS_CURVE_KR_4Y, ABS_CURVE_KR_5Y, ABS_CURVE_KR_7Y, ABS_CURVE_KR_10Y, ABS_CURVE_KR_15Y, ABS_CURVE_KR_20Y, ABS_CURVE_KR_25Y,
			ABS_CURVE_KR_30Y, ABS_CURVE_KR_40Y, ABS_CURVE_KR_50Y,
			BRINSON_BMK_RETURN, BRINSON_PTF_RETURN
		);

		ChainingFormulaUtils.registerAbsEffect(REL_CURRENCY_ALLOC);

		// PROXY_ID and CALCULATED_EFFECTS_ID keep their value through chaining only when every
		// chained row agrees; otherwise the chained value is null.
		ChainingFormulaUtils.registerSameOrNull(PROXY_ID, CALCULATED_EFFECTS_ID);

		// These fields take the value of the last row in the chain that has one, so end-of-period
		// indicators reflect the latest period. The matching begin fields below use first-found
		// instead.
		ChainingFormulaUtils.registerCopyLastFound(
			USER_ID, BENCH_ID,
			ABS_END_YIELD_TO_WORST, BMK_END_YIELD_TO_WORST, PTF_END_YIELD_TO_WORST,
			ABS_END_OAS, BMK_END_OAS, PTF_END_OAS,
			ABS_END_LOAS, BMK_END_LOAS, PTF_END_LOAS,
			ABS_END_SECTOR_SPREAD, BMK_END_SECTOR_SPREAD, PTF_END_SECTOR_SPREAD,
			PTF_END_OAD, BMK_END_OAD, ABS_END_OAD,
			ABS_END_OASD, BMK_END_OASD, PTF_END_OASD,
			ABS_END_OAC, BMK_END_OAC, PTF_END_OAC,
			ABS_END_LOAC, BMK_END_LOAC, PTF_END_LOAC
		);
		ChainingFormulaUtils.registerRunningDate(RUNNING_DATE);

		// These fields take the value of the first row in the chain that has one, mirroring the
		// last-found rule applied to the end fields above.
		ChainingFormulaUtils.registerCopyFirstFound(
			ATINS_RELEASE_NUMBER,
			ABS_BEGIN_YIELD_TO_WORST, BMK_BEGIN_YIELD_TO_WORST, PTF_BEGIN_YIELD_TO_WORST,
			ABS_BEGIN_OAS, BMK_BEGIN_OAS, PTF_BEGIN_OAS,
			ABS_BEGIN_LOAS, BMK_BEGIN_LOAS, PTF_BEGIN_LOAS,
			ABS_BEGIN_SECTOR_SPREAD, BMK_BEGIN_SECTOR_SPREAD, PTF_BEGIN_SECTOR_SPREAD,
			ABS_BEGIN_OAD, BMK_BEGIN_OAD, PTF_BEGIN_OAD,
			ABS_BEGIN_OASD, BMK_BEGIN_OASD, PTF_BEGIN_OASD,
			ABS_BEGIN_OAC, BMK_BEGIN_OAC, PTF_BEGIN_OAC,
			ABS_BEGIN_LOAC, BMK_BEGIN_LOAC, PTF_BEGIN_LOAC
		);

		ChainingFormulaUtils.registerAbsEffect(BRINSON_EXCESS_RETURN, BRINSON_ALLOCATION, BRINSON_SELECTION, BRINSON_INTERACTION, BRINSON_LEVERAGE);

		// Each DIFF field is chained as a difference of effects. Its portfolio and benchmark
		// operands are paired in ResultEffectUtils below, so a DIFF field added here also needs a
		// pairing there.
		ChainingFormulaUtils.registerEffectDifference(
			DIFF_TOTAL_DECOMP_CONTRIB, DIFF_CONTRIB, DIFF_CAPITAL_CONTRIB, DIFF_INCOME_CONTRIB,
			DIFF_CONVEXITY, DIFF_COST_OF_CARRY, DIFF_ALLOCATION_COST_OF_CARRY, DIFF_CREDIT_CARRY,
			DIFF_ALLOCATION_CREDIT_CARRY, DIFF_SELECTION_CREDIT_CARRY, DIFF_CROSS_EFFECT, DIFF_CCY_TRADING_EFFECT,
			DIFF_INSTR_DECOMP_CONTRIB, DIFF_EXP_COUNTRY_RETURN, DIFF_GOV_CARRY, DIFF_FX_HEDGE_ASSET,
			DIFF_ALLOCATION_FX_HEDGE_ASSET, DIFF_EMD_IDIOSYNC_RETURN, DIFF_INFLATION_CARRY, DIFF_EXP_INFLATION_CHANGE,
			DIFF_LOCAL_TRADING_EFFECT, DIFF_MARKET_DURATION_EFFECT, DIFF_MBS_SPREAD, DIFF_MODEL_RESIDUAL,
			DIFF_OVERALL_COST_OF_CARRY, DIFF_OVERALL_CREDIT_CARRY, DIFF_DURATION_EFFECT, DIFF_OVERALL_FX_HEDGE_ASSET,
			DIFF_OVERALL_SPOT_CCY_RETURN, DIFF_OVERALL_SPREAD_CHANGE, DIFF_OVERALL_SWAP_CARRY, DIFF_PAYDOWN_RETURN,
			DIFF_RETURN, DIFF_PREPAYMENT_RISK, DIFF_PUBLISHED_VALO_EFFECT, DIFF_CURVE_EFFECT, DIFF_SPOT_CCY_RETURN,
			DIFF_ALLOC_SPOT_CCY_RETURN, DIFF_SECT_QUAL_RETURN, DIFF_IDIOSYNC_RETURN, DIFF_SPREAD_ROLLDOWN,
			DIFF_SWAP_CARRY, DIFF_ALLOCATION_SWAP_CARRY, DIFF_SELECTION_SWAP_CARRY, DIFF_SWAP_SPREAD_CHANGE,
			DIFF_SWAP_SPREAD_ROLLDOWN, DIFF_TRADING_EFFECT, DIFF_TREASURY_ROLLDOWN,
			DIFF_VALUATION_EFFECT, DIFF_VOLATILITY
		);

		// The shift fields are summed across chained periods rather than compounded.
		ChainingFormulaUtils.registerSum(PTF_SHIFT, BMK_SHIFT);

		// With FALSE_AS_NULL set, false is treated as null for this field. The stringifier
		// registered below therefore renders both false and unset as an empty string, and the
		// logical-or chaining sees only set flags.
		IS_EFFECT_OVERRIDED.registerAdditionalData(BooleanUtils.FALSE_AS_NULL, true);
		// When rows are chained, the result is flagged as overridden if any chained row is
		// flagged. Registration comes after the FALSE_AS_NULL data so that false stays equivalent
		// to absent during the or.
		ChainingFormulaUtils.registerLogicalOr(IS_EFFECT_OVERRIDED);
		FieldStringifiers.registerStringifier(IS_EFFECT_OVERRIDED, new MoFieldStringifier(IS_EFFECT_OVERRIDED) {

			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// An IS_EFFECT_OVERRIDED value of null stringifies as an empty string rather than
				// going through the default stringifier; every other value, false included, is
				// handled by super.toString.
				if (mo.get((Field) IS_EFFECT_OVERRIDED) == null) {
					return "";
				}
				return super.toString(mo, moSet);
			}
		});

		// Each call links an ABS field, its benchmark and portfolio fields and, where given, the
		// DIFF field that holds portfolio minus benchmark. Pairings take effect only once
		// complete(INSTANCE) runs at the end of the chain.
		ResultEffectUtils.init()
			.registerForDifferenceWithAbs(ABS_INSTR_DECOMP_RETURN, BMK_INSTR_DECOMP_CONTRIB, PTF_INSTR_DECOMP_CONTRIB, DIFF_INSTR_DECOMP_CONTRIB)
			.registerForDifferenceWithAbs(ABS_TOTAL_DECOMP_RETURN, BMK_TOTAL_DECOMP_CONTRIB, PTF_TOTAL_DECOMP_CONTRIB, DIFF_TOTAL_DECOMP_CONTRIB)
			.registerForDifferenceWithAbs(ABS_GOV_CARRY, BMK_GOV_CARRY, PTF_GOV_CARRY, DIFF_GOV_CARRY)
			.registerForDifferenceWithAbs(ABS_CREDIT_CARRY, BMK_CREDIT_CARRY, PTF_CREDIT_CARRY, DIFF_CREDIT_CARRY)
			.registerForDifferenceWithAbs(ABS_SWAP_CARRY, BMK_SWAP_CARRY, PTF_SWAP_CARRY, DIFF_SWAP_CARRY)
			.registerForDifferenceWithAbs(ABS_MARKET_DURATION_EFFECT, BMK_MARKET_DURATION_EFFECT, PTF_MARKET_DURATION_EFFECT, DIFF_MARKET_DURATION_EFFECT)
			.registerForDifferenceWithAbs(ABS_DURATION_EFFECT, BMK_DURATION_EFFECT, PTF_DURATION_EFFECT, DIFF_DURATION_EFFECT)
			.registerForDifferenceWithAbs(ABS_CURVE_EFFECT, BMK_CURVE_EFFECT, PTF_CURVE_EFFECT, DIFF_CURVE_EFFECT)
			.registerForDifferenceWithAbs(ABS_CONVEXITY, BMK_CONVEXITY, PTF_CONVEXITY, DIFF_CONVEXITY)
			.registerForDifferenceWithAbs(ABS_TREASURY_ROLLDOWN, BMK_TREASURY_ROLLDOWN, PTF_TREASURY_ROLLDOWN, DIFF_TREASURY_ROLLDOWN)
			.registerForDifferenceWithAbs(ABS_EXP_COUNTRY_RETURN, BMK_EXP_COUNTRY_RETURN, PTF_EXP_COUNTRY_RETURN, DIFF_EXP_COUNTRY_RETURN)
			.registerForDifferenceWithAbs(ABS_EMD_IDIOSYNC_RETURN, BMK_EMD_IDIOSYNC_RETURN, PTF_EMD_IDIOSYNC_RETURN, DIFF_EMD_IDIOSYNC_RETURN)
			.registerForDifferenceWithAbs(ABS_SWAP_SPREAD_ROLLDOWN, BMK_SWAP_SPREAD_ROLLDOWN, PTF_SWAP_SPREAD_ROLLDOWN, DIFF_SWAP_SPREAD_ROLLDOWN)
			.registerForDifferenceWithAbs(ABS_SWAP_SPREAD_CHANGE, BMK_SWAP_SPREAD_CHANGE, PTF_SWAP_SPREAD_CHANGE, DIFF_SWAP_SPREAD_CHANGE)
			.registerForDifferenceWithAbs(ABS_SPREAD_ROLLDOWN, BMK_SPREAD_ROLLDOWN, PTF_SPREAD_ROLLDOWN, DIFF_SPREAD_ROLLDOWN)
			.registerForDifferenceWithAbs(ABS_OVERALL_SPREAD_CHANGE, BMK_OVERALL_SPREAD_CHANGE, PTF_OVERALL_SPREAD_CHANGE, DIFF_OVERALL_SPREAD_CHANGE)
			.registerForDifferenceWithAbs(ABS_SECT_QUAL_RETURN, BMK_SECT_QUAL_RETURN, PTF_SECT_QUAL_RETURN, DIFF_SECT_QUAL_RETURN)
			.registerForDifferenceWithAbs(ABS_IDIOSYNC_RETURN, BMK_IDIOSYNC_RETURN, PTF_IDIOSYNC_RETURN, DIFF_IDIOSYNC_RETURN)
			.registerForDifferenceWithAbs(ABS_PREPAYMENT_RISK, BMK_PREPAYMENT_RISK, PTF_PREPAYMENT_RISK, DIFF_PREPAYMENT_RISK)
			.registerForDifferenceWithAbs(ABS_MBS_SPREAD, BMK_MBS_SPREAD, PTF_MBS_SPREAD, DIFF_MBS_SPREAD)
			.registerForDifferenceWithAbs(ABS_VOLATILITY, BMK_VOLATILITY, PTF_VOLATILITY, DIFF_VOLATILITY)
			.registerForDifferenceWithAbs(ABS_INFLATION_CARRY, BMK_INFLATION_CARRY, PTF_INFLATION_CARRY, DIFF_INFLATION_CARRY)
			.registerForDifferenceWithAbs( ABS_EXP_INFLATION_CHANGE, BMK_EXP_INFLATION_CHANGE, PTF_EXP_INFLATION_CHANGE, DIFF_EXP_INFLATION_CHANGE)
			.registerForDifferenceWithAbs(ABS_MODEL_RESIDUAL, BMK_MODEL_RESIDUAL, PTF_MODEL_RESIDUAL, DIFF_MODEL_RESIDUAL)
			.registerForDifferenceWithAbs(ABS_SPOT_CCY_RETURN, BMK_SPOT_CCY_RETURN, PTF_SPOT_CCY_RETURN, DIFF_SPOT_CCY_RETURN)
			.registerForDifferenceWithAbs(ABS_OVERALL_SPOT_CCY_RETURN, BMK_OVERALL_SPOT_CCY_RETURN, PTF_OVERALL_SPOT_CCY_RETURN, DIFF_OVERALL_SPOT_CCY_RETURN)
			.registerForDifferenceWithAbs(ABS_ALLOCATION_SPOT_CCY_RETURN, BMK_ALLOCATION_SPOT_CCY_RETURN, PTF_ALLOCATION_SPOT_CCY_RETURN, DIFF_ALLOC_SPOT_CCY_RETURN)
			.registerForDifferenceWithAbs(ABS_COST_OF_CARRY, BMK_COST_OF_CARRY, PTF_COST_OF_CARRY, DIFF_COST_OF_CARRY)
			.registerForDifferenceWithAbs(ABS_OVERALL_COST_OF_CARRY, BMK_OVERALL_COST_OF_CARRY, PTF_OVERALL_COST_OF_CARRY, DIFF_OVERALL_COST_OF_CARRY)
			.registerForDifferenceWithAbs(ABS_ALLOCATION_COST_OF_CARRY, BMK_ALLOCATION_COST_OF_CARRY, PTF_ALLOCATION_COST_OF_CARRY, DIFF_ALLOCATION_COST_OF_CARRY)
			.registerForDifferenceWithAbs(ABS_FX_HEDGE_ASSET, BMK_FX_HEDGE_ASSET, PTF_FX_HEDGE_ASSET, DIFF_FX_HEDGE_ASSET)
			.registerForDifferenceWithAbs(ABS_OVERALL_FX_HEDGE_ASSET, BMK_OVERALL_FX_HEDGE_ASSET, PTF_OVERALL_FX_HEDGE_ASSET, DIFF_OVERALL_FX_HEDGE_ASSET)
			.registerForDifferenceWithAbs(ABS_ALLOCATION_FX_HEDGE_ASSET, BMK_ALLOCATION_FX_HEDGE_ASSET, PTF_ALLOCATION_FX_HEDGE_ASSET, DIFF_ALLOCATION_FX_HEDGE_ASSET)
			.registerForDifferenceWithAbs(ABS_CROSS_EFFECT, BMK_CROSS_EFFECT, PTF_CROSS_EFFECT, DIFF_CROSS_EFFECT)

			.registerForDifferenceWithoutAbs(BMK_CAPITAL_CONTRIB, PTF_CAPITAL_CONTRIB, DIFF_CAPITAL_CONTRIB)
			.registerForDifferenceWithoutAbs(BMK_INCOME_CONTRIB, PTF_INCOME_CONTRIB, DIFF_INCOME_CONTRIB)
			.registerForDifferenceWithoutAbs(BMK_ALLOCATION_CREDIT_CARRY, PTF_ALLOCATION_CREDIT_CARRY, DIFF_ALLOCATION_CREDIT_CARRY)
			.registerForDifferenceWithoutAbs(BMK_OVERALL_CREDIT_CARRY, PTF_OVERALL_CREDIT_CARRY, DIFF_OVERALL_CREDIT_CARRY)
			.registerForDifferenceWithoutAbs(BMK_SELECTION_CREDIT_CARRY, PTF_SELECTION_CREDIT_CARRY, DIFF_SELECTION_CREDIT_CARRY)
			.registerForDifferenceWithoutAbs(BMK_ALLOCATION_SWAP_CARRY, PTF_ALLOCATION_SWAP_CARRY, DIFF_ALLOCATION_SWAP_CARRY)
			.registerForDifferenceWithoutAbs(BMK_OVERALL_SWAP_CARRY, PTF_OVERALL_SWAP_CARRY, DIFF_OVERALL_SWAP_CARRY)
			.registerForDifferenceWithoutAbs(BMK_SELECTION_SWAP_CARRY, PTF_SELECTION_SWAP_CARRY, DIFF_SELECTION_SWAP_CARRY)
			.registerForDifferenceWithoutAbs(null, PTF_CCY_TRADING_EFFECT, DIFF_CCY_TRADING_EFFECT)
			.registerForDifferenceWithoutAbs(null, PTF_LOCAL_TRADING_EFFECT, DIFF_LOCAL_TRADING_EFFECT)
			.registerForDifferenceWithoutAbs(null, PTF_TRADING_EFFECT, DIFF_TRADING_EFFECT)
			.registerForDifferenceWithoutAbs(BMK_PAYDOWN_CONTRIB, PTF_PAYDOWN_CONTRIB, DIFF_PAYDOWN_RETURN)
			.registerForDifferenceWithoutAbs(BMK_PUBLISHED_VALUATION_EFFECT, null, DIFF_PUBLISHED_VALO_EFFECT)
			.registerForDifferenceWithoutAbs(BMK_VALUATION_EFFECT, PTF_VALUATION_EFFECT, DIFF_VALUATION_EFFECT)

			.registerForDifferenceWithBmkPublished(BMK_RETURN, PTF_RETURN, DIFF_RETURN, BMK_PUBLISHED_RETURN, BMK_PUBLISHED_WEIGHT)
			.registerForDifferenceWithBmkPublished(BMK_CONTRIB, PTF_CONTRIB, DIFF_CONTRIB, BMK_PUBLISHED_CONTRIB, BMK_PUBLISHED_WEIGHT)

			.registerWithAbs(ABS_DURATION_KR_1W, BMK_DURATION_KR_1W, PTF_DURATION_KR_1W)
			.registerWithAbs(ABS_DURATION_KR_1M, BMK_DURATION_KR_1M, PTF_DURATION_KR_1M)
			.registerWithAbs(ABS_DURATION_KR_2M, BMK_DURATION_KR_2M, PTF_DURATION_KR_2M)
			.registerWithAbs(ABS_DURATION_KR_3M, BMK_DURATION_KR_3M, PTF_DURATION_KR_3M)
			.registerWithAbs(ABS_DURATION_KR_6M, BMK_DURATION_KR_6M, PTF_DURATION_KR_6M)
			.registerWithAbs(ABS_DURATION_KR_9M, BMK_DURATION_KR_9M, PTF_DURATION_KR_9M)
			.registerWithAbs(ABS_DURATION_KR_1Y, BMK_DURATION_KR_1Y, PTF_DURATION_KR_1Y)
			.registerWithAbs(ABS_DURATION_KR_2Y, BMK_DURATION_KR_2Y, PTF_DURATION_KR_2Y)
			.registerWithAbs(ABS_DURATION_KR_3Y, BMK_DURATION_KR_3Y, PTF_DURATION_KR_3Y)
			.registerWithAbs(ABS_DURATION_KR_4Y, BMK_DURATION_KR_4Y, PTF_DURATION_KR_4Y)
			.registerWithAbs(ABS_DURATION_KR_5Y, BMK_DURATION_KR_5Y, PTF_DURATION_KR_5Y)
			.registerWithAbs(ABS_DURATION_KR_7Y, BMK_DURATION_KR_7Y, PTF_DURATION_KR_7Y)
			.registerWithAbs(ABS_DURATION_KR_10Y, BMK_DURATION_KR_10Y, PTF_DURATION_KR_10Y)
			.registerWithAbs(ABS_DURATION_KR_15Y, BMK_DURATION_KR_15Y, PTF_DURATION_KR_15Y)
			.registerWithAbs(ABS_DURATION_KR_20Y, BMK_DURATION_KR_20Y, PTF_DURATION_KR_20Y)
			.registerWithAbs(ABS_DURATION_KR_25Y, BMK_DURATION_KR_25Y, PTF_DURATION_KR_25Y)
			.registerWithAbs(ABS_DURATION_KR_30Y, BMK_DURATION_KR_30Y, PTF_DURATION_KR_30Y)
			.registerWithAbs(ABS_DURATION_KR_40Y, BMK_DURATION_KR_40Y, PTF_DURATION_KR_40Y)
			.registerWithAbs(ABS_DURATION_KR_50Y, BMK_DURATION_KR_50Y, PTF_DURATION_KR_50Y)
			.registerWithAbs(ABS_CURVE_KR_1W, BMK_CURVE_KR_1W, PTF_CURVE_KR_1W)
			.registerWithAbs(ABS_CURVE_KR_1M, BMK_CURVE_KR_1M, PTF_CURVE_KR_1M)
			.registerWithAbs(ABS_CURVE_KR_2M, BMK_CURVE_KR_2M, PTF_CURVE_KR_2M)
			.registerWithAbs(ABS_CURVE_KR_3M, BMK_CURVE_KR_3M, PTF_CURVE_KR_3M)
			.registerWithAbs(ABS_CURVE_KR_6M, BMK_CURVE_KR_6M, PTF_CURVE_KR_6M)
			.registerWithAbs(ABS_CURVE_KR_9M, BMK_CURVE_KR_9M, PTF_CURVE_KR_9M)
			.registerWithAbs(ABS_CURVE_KR_1Y, BMK_CURVE_KR_1Y, PTF_CURVE_KR_1Y)
			.registerWithAbs(ABS_CURVE_KR_2Y, BMK_CURVE_KR_2Y, PTF_CURVE_KR_2Y)
			.registerWithAbs(ABS_CURVE_KR_3Y, BMK_CURVE_KR_3Y, PTF_CURVE_KR_3Y)
			.registerWithAbs(ABS_CURVE_KR_4Y, BMK_CURVE_KR_4Y, PTF_CURVE_KR_4Y)
			.registerWithAbs(ABS_CURVE_KR_5Y, BMK_CURVE_KR_5Y, PTF_CURVE_KR_5Y)
			.registerWithAbs(ABS_CURVE_KR_7Y, BMK_CURVE_KR_7Y, PTF_CURVE_KR_7Y)
			.registerWithAbs(ABS_CURVE_KR_10Y, BMK_CURVE_KR_10Y, PTF_CURVE_KR_10Y)
			.registerWithAbs(ABS_CURVE_KR_15Y, BMK_CURVE_KR_15Y, PTF_CURVE_KR_15Y)
			.registerWithAbs(ABS_CURVE_KR_20Y, BMK_CURVE_KR_20Y, PTF_CURVE_KR_20Y)
			.registerWithAbs(ABS_CURVE_KR_25Y, BMK_CURVE_KR_25Y, PTF_CURVE_KR_25Y)
			.registerWithAbs(ABS_CURVE_KR_30Y, BMK_CURVE_KR_30Y, PTF_CURVE_KR_30Y)
			.registerWithAbs(ABS_CURVE_KR_40Y, BMK_CURVE_KR_40Y, PTF_CURVE_KR_40Y)
			.registerWithAbs(ABS_CURVE_KR_50Y, BMK_CURVE_KR_50Y, PTF_CURVE_KR_50Y)

			.registerWithAbs(ABS_CAPITAL_LOCAL_RETURN, BMK_CAPITAL_CONTRIB, PTF_CAPITAL_CONTRIB)
			.registerWithAbs(ABS_INCOME_LOCAL_RETURN, BMK_INCOME_CONTRIB, PTF_INCOME_CONTRIB)
			.registerWithAbs(ABS_PAYDOWN_RETURN_LOCAL, BMK_PAYDOWN_CONTRIB, PTF_PAYDOWN_CONTRIB)

				.registerForIndicator(ABS_BEGIN_OAD, BMK_BEGIN_OAD, PTF_BEGIN_OAD, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OAD, BMK_END_OAD, PTF_END_OAD, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_OASD, BMK_BEGIN_OASD, PTF_BEGIN_OASD, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OASD, BMK_END_OASD, PTF_END_OASD, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_OAC, BMK_BEGIN_OAC, PTF_BEGIN_OAC, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OAC, BMK_END_OAC, PTF_END_OAC, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_LOAC, BMK_BEGIN_LOAC, PTF_BEGIN_LOAC, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_LOAC, BMK_END_LOAC, PTF_END_LOAC, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_YIELD_TO_WORST, BMK_BEGIN_YIELD_TO_WORST, PTF_BEGIN_YIELD_TO_WORST,
				BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_YIELD_TO_WORST, BMK_END_YIELD_TO_WORST, PTF_END_YIELD_TO_WORST, BMK_END_WEIGHT,
				PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_OAS, BMK_BEGIN_OAS, PTF_BEGIN_OAS, BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_OAS, BMK_END_OAS, PTF_END_OAS, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_LOAS, BMK_BEGIN_LOAS, PTF_BEGIN_LOAS, BMK_BEGIN_WEIGHT,
				PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_LOAS, BMK_END_LOAS, PTF_END_LOAS, BMK_END_WEIGHT, PTF_END_WEIGHT)

				.registerForIndicator(ABS_BEGIN_SECTOR_SPREAD, BMK_BEGIN_SECTOR_SPREAD, PTF_BEGIN_SECTOR_SPREAD,
				BMK_BEGIN_WEIGHT, PTF_BEGIN_WEIGHT)
				.registerForIndicator(ABS_END_SECTOR_SPREAD, BMK_END_SECTOR_SPREAD, PTF_END_SECTOR_SPREAD, BMK_END_WEIGHT,
				PTF_END_WEIGHT)

				.complete(INSTANCE);

		// These fields are aggregated as indicators weighted by the given weight field. The ABS
		// local returns use the benchmark weight.
		ResultEffectUtils.initIndicators()
			.register(PTF_SHIFT, PTF_WEIGHT)
			.register(BMK_SHIFT, BMK_WEIGHT)
			.register(ABS_CAPITAL_LOCAL_RETURN, BMK_WEIGHT)
			.register(ABS_INCOME_LOCAL_RETURN, BMK_WEIGHT)
			.register(ABS_PAYDOWN_RETURN_LOCAL, BMK_WEIGHT)
			.complete(INSTANCE);

		// Each registration pairs a portfolio field with its benchmark counterpart, so benchmark
		// values can be located from the portfolio field.
		LinkPortfolioBenchmark.register(PTF_WEIGHT, BMK_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_BEGIN_WEIGHT, BMK_BEGIN_WEIGHT);
		LinkPortfolioBenchmark.register(PTF_END_WEIGHT, BMK_END_WEIGHT);

		LinkPortfolioBenchmark.register(PTF_RETURN, BMK_RETURN);
		LinkPortfolioBenchmark.register(PTF_CONTRIB, BMK_CONTRIB);

	}
}
