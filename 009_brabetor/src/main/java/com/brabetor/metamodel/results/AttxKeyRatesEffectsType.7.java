package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttxKeyRatesEffectsType {
	
	// TYPE
	
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Master duration effect; its key-rate breakdown is attached in registerSubEffectsFields. All
	 * effect fields in this class use the basis-point DoubleFormat.
	 */
	public static final DoubleField ABS_DURATION_EFFECT = FieldFactory.init(builder, "durationEffect", "ABS_DURATION_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Master curve effect; it is split into the same 19 tenors as the duration effect.
	 */
	public static final DoubleField ABS_CURVE_EFFECT = FieldFactory.init(builder, "curveEffect", "ABS_CURVE_EFFECT").asDouble(DoubleFormat.BP);

	/**
	 * Spot currency return and its overall and allocation parts; registerSubEffectsFields lists
	 * the two parts as its sub-effects.
	 */
	public static final DoubleField ABS_SPOT_CCY_RETURN = FieldFactory.init(builder, "spotCcyReturn", "ABS_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_SPOT_CCY_RETURN = FieldFactory.init(builder, "overallSpotCcyReturn", "ABS_OVERALL_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_ALLOCATION_SPOT_CCY_RETURN = FieldFactory.init(builder, "allocationSpotCcyReturn", "ABS_ALLOCATION_SPOT_CCY_RETURN").asDouble(DoubleFormat.BP);

	/**
	 * Cost of carry with its overall and allocation parts, linked the same way as the spot
	 * currency return.
	 */
	public static final DoubleField ABS_COST_OF_CARRY = FieldFactory.init(builder, "costOfCarry", "ABS_COST_OF_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_COST_OF_CARRY = FieldFactory.init(builder, "overallCostOfCarry", "ABS_OVERALL_COST_OF_CARRY").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_ALLOCATION_COST_OF_CARRY = FieldFactory.init(builder, "allocationCostOfCarry", "ABS_ALLOCATION_COST_OF_CARRY").asDouble(DoubleFormat.BP);

	/**
	 * FX hedge asset effect with its overall and allocation parts, linked the same way as the spot
	 * currency return.
	 */
	public static final DoubleField ABS_FX_HEDGE_ASSET = FieldFactory.init(builder, "fxHedgeAsset", "ABS_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_OVERALL_FX_HEDGE_ASSET = FieldFactory.init(builder, "overallFxHedgeAsset", "ABS_OVERALL_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_ALLOCATION_FX_HEDGE_ASSET = FieldFactory.init(builder, "allocationFxHedgeAsset", "ABS_ALLOCATION_FX_HEDGE_ASSET").asDouble(DoubleFormat.BP);

	/**
	 * Key-rate duration fields; each tenor is one sub-effect of ABS_DURATION_EFFECT.
	 */
	public static final DoubleField ABS_DURATION_KR_1W = FieldFactory.init(builder, "durationKr1w", "ABS_DURATION_KR_1W").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_1M = FieldFactory.init(builder, "durationKr1m", "ABS_DURATION_KR_1M").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_2M = FieldFactory.init(builder, "durationKr2m", "ABS_DURATION_KR_2M").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_3M = FieldFactory.init(builder, "durationKr3m", "ABS_DURATION_KR_3M").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_6M = FieldFactory.init(builder, "durationKr6m", "ABS_DURATION_KR_6M").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_9M = FieldFactory.init(builder, "durationKr9m", "ABS_DURATION_KR_9M").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_1Y = FieldFactory.init(builder, "durationKr1y", "ABS_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
	public static final DoubleField ABS_DURATION_KR_2Y = FieldFactory.init(builder, "durationKr2y", "ABS_DURATION_KR_2Y").asDouble(DoubleFormat.BP);

	
	
	/**
	 * Links each master effect to its sub-effect fields under SUB_EFFECTS_KEY. Duration and curve
	 * effects each get 19 key-rate fields in tenor order from 1W to 50Y; cost of carry, FX hedge
	 * asset and spot currency return each get two fields, the overall part first and the
	 * allocation part second. Every effect is registered once for each of the absolute, portfolio
	 * and benchmark views. The list order is the order getSubEffectsFields hands back, so keep
	 * tenors ascending when adding one.
	 */
	private static void registerSubEffectsFields() {
		
		// ABSOLUTE
		
		ABS_DURATION_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_DURATION_KR_1W,
				ABS_DURATION_KR_1M,
				ABS_DURATION_KR_2M,
				ABS_DURATION_KR_3M,
				ABS_DURATION_KR_6M,
				ABS_DURATION_KR_9M,
				ABS_DURATION_KR_1Y,
				ABS_DURATION_KR_2Y,
				ABS_DURATION_KR_3Y,
				ABS_DURATION_KR_4Y,
				ABS_DURATION_KR_5Y,
				ABS_DURATION_KR_7Y,
				ABS_DURATION_KR_10Y,
				ABS_DURATION_KR_15Y,
				ABS_DURATION_KR_20Y,
				ABS_DURATION_KR_25Y,
				ABS_DURATION_KR_30Y,
				ABS_DURATION_KR_40Y,
				ABS_DURATION_KR_50Y));
		
		// PORTFOLIO
		
		PTF_DURATION_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_DURATION_KR_1W,
				PTF_DURATION_KR_1M,
				PTF_DURATION_KR_2M,
				PTF_DURATION_KR_3M,
				PTF_DURATION_KR_6M,
				PTF_DURATION_KR_9M,
				PTF_DURATION_KR_1Y,
				PTF_DURATION_KR_2Y,
				PTF_DURATION_KR_3Y,
				PTF_DURATION_KR_4Y,
				PTF_DURATION_KR_5Y,
				PTF_DURATION_KR_7Y,
				PTF_DURATION_KR_10Y,
				PTF_DURATION_KR_15Y,
				PTF_DURATION_KR_20Y,
				PTF_DURATION_KR_25Y,
				PTF_DURATION_KR_30Y,
				PTF_DURATION_KR_40Y,
				PTF_DURATION_KR_50Y));
		
		// BENCHMARK
		
		BMK_DURATION_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_DURATION_KR_1W,
				BMK_DURATION_KR_1M,
				BMK_DURATION_KR_2M,
				BMK_DURATION_KR_3M,
				BMK_DURATION_KR_6M,
				BMK_DURATION_KR_9M,
				BMK_DURATION_KR_1Y,
				BMK_DURATION_KR_2Y,
				BMK_DURATION_KR_3Y,
				BMK_DURATION_KR_4Y,
				BMK_DURATION_KR_5Y,
				BMK_DURATION_KR_7Y,
				BMK_DURATION_KR_10Y,
				BMK_DURATION_KR_15Y,
				BMK_DURATION_KR_20Y,
				BMK_DURATION_KR_25Y,
				BMK_DURATION_KR_30Y,
				BMK_DURATION_KR_40Y,
				BMK_DURATION_KR_50Y));
		
		// ABSOLUTE
		
		ABS_CURVE_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_CURVE_KR_1W,
				ABS_CURVE_KR_1M,
				ABS_CURVE_KR_2M,
				ABS_CURVE_KR_3M,
				ABS_CURVE_KR_6M,
				ABS_CURVE_KR_9M,
				ABS_CURVE_KR_1Y,
				ABS_CURVE_KR_2Y,
				ABS_CURVE_KR_3Y,
				ABS_CURVE_KR_4Y,
				ABS_CURVE_KR_5Y,
				ABS_CURVE_KR_7Y,
				ABS_CURVE_KR_10Y,
				ABS_CURVE_KR_15Y,
				ABS_CURVE_KR_20Y,
				ABS_CURVE_KR_25Y,
				ABS_CURVE_KR_30Y,
				ABS_CURVE_KR_40Y,
				ABS_CURVE_KR_50Y));
		
		// PORTFOLIO
		
		PTF_CURVE_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_CURVE_KR_1W,
				PTF_CURVE_KR_1M,
				PTF_CURVE_KR_2M,
				PTF_CURVE_KR_3M,
				PTF_CURVE_KR_6M,
				PTF_CURVE_KR_9M,
				PTF_CURVE_KR_1Y,
				PTF_CURVE_KR_2Y,
				PTF_CURVE_KR_3Y,
				PTF_CURVE_KR_4Y,
				PTF_CURVE_KR_5Y,
				PTF_CURVE_KR_7Y,
				PTF_CURVE_KR_10Y,
				PTF_CURVE_KR_15Y,
				PTF_CURVE_KR_20Y,
				PTF_CURVE_KR_25Y,
				PTF_CURVE_KR_30Y,
				PTF_CURVE_KR_40Y,
				PTF_CURVE_KR_50Y));
		
		// BENCHMARK
		
		BMK_CURVE_EFFECT.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_CURVE_KR_1W,
				BMK_CURVE_KR_1M,
				BMK_CURVE_KR_2M,
				BMK_CURVE_KR_3M,
				BMK_CURVE_KR_6M,
				BMK_CURVE_KR_9M,
				BMK_CURVE_KR_1Y,
				BMK_CURVE_KR_2Y,
				BMK_CURVE_KR_3Y,
				BMK_CURVE_KR_4Y,
				BMK_CURVE_KR_5Y,
				BMK_CURVE_KR_7Y,
				BMK_CURVE_KR_10Y,
				BMK_CURVE_KR_15Y,
				BMK_CURVE_KR_20Y,
				BMK_CURVE_KR_25Y,
				BMK_CURVE_KR_30Y,
				BMK_CURVE_KR_40Y,
				BMK_CURVE_KR_50Y));

		// ABSOLUTE
		
		ABS_COST_OF_CARRY.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_OVERALL_COST_OF_CARRY,
				ABS_ALLOCATION_COST_OF_CARRY));
		
		// PORTFOLIO
		
		PTF_COST_OF_CARRY.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_OVERALL_COST_OF_CARRY,
				PTF_ALLOCATION_COST_OF_CARRY));

		// BENCHMARK
		
		BMK_COST_OF_CARRY.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_OVERALL_COST_OF_CARRY,
				BMK_ALLOCATION_COST_OF_CARRY));

		// ABSOLUTE
		
		ABS_FX_HEDGE_ASSET.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_OVERALL_FX_HEDGE_ASSET,
				ABS_ALLOCATION_FX_HEDGE_ASSET));
		
		// PORTFOLIO
		
		PTF_FX_HEDGE_ASSET.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_OVERALL_FX_HEDGE_ASSET,
				PTF_ALLOCATION_FX_HEDGE_ASSET));

		// BENCHMARK
		
		BMK_FX_HEDGE_ASSET.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_OVERALL_FX_HEDGE_ASSET,
				BMK_ALLOCATION_FX_HEDGE_ASSET));

		// ABSOLUTE
		
		ABS_SPOT_CCY_RETURN.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(ABS_OVERALL_SPOT_CCY_RETURN,
				ABS_ALLOCATION_SPOT_CCY_RETURN));
		
		// PORTFOLIO
		
		PTF_SPOT_CCY_RETURN.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(PTF_OVERALL_SPOT_CCY_RETURN,
			PTF_ALLOCATION_SPOT_CCY_RETURN));

		// BENCHMARK
		
		BMK_SPOT_CCY_RETURN.registerAdditionalData(SUB_EFFECTS_KEY, 
			Arrays.asList(BMK_OVERALL_SPOT_CCY_RETURN,
			BMK_ALLOCATION_SPOT_CCY_RETURN));
		
	}
	
	// SUBEFFECTS MANAGEMENT

	/** Returns the sub-effects fields of a master effect, or an empty list if none are registered */
	public static List<DoubleField> getSubEffectsFields(Field effectField) {
		// Returns the list registered under SUB_EFFECTS_KEY for this field; a field never passed
		// to registerSubEffectsFields yields null here, which is mapped to an empty list so
		// callers can iterate without a null check.
		List<DoubleField> fields = SUB_EFFECTS_KEY.getAdditionalData(effectField);
		if (fields == null) return Collections.emptyList();
		// The registered list is returned as is, not copied; it comes from Arrays.asList, so it is
		// fixed-size and callers cannot add or remove sub-effects through it.
		return fields;
	}

	// RESULT FIELDS

	private static class Result implements AttrResult {
		/**
		 * Maps the generic AttrResult accessors onto this type's fields, so shared result code can
		 * read ids, links and dates without knowing this class.
		 */
		@Override
		public ObjectType getObjectType() {
			return INSTANCE;
		}

		@Override
		public LongField getId() {
			return ID;
		}

		@Override
		public LinkField getPortfolioField() {
			return PORTF_ID;
		}

		@Override
		public LinkField getConfigurationField() {
			return PORTF_CONFIG_ID;
		}

		@Override
		public LinkField getBenchmarkField() {
			return BENCH_ID;
		}

		@Override
		public LinkField getInstrumentField() {
			return ATINS_ID;
		}

		@Override
		public IntegerField getInstrReleaseNumberField() {
			return ATINS_RELEASE_NUMBER;
		}

		@Override
		public LinkField getUdSegmentField() {
			return UD_SEGMENT_ID;
		}

		@Override
		public LinkField getUserDefinedGroupField() {
			return USER_DEFINED_GROUP_ID;
		}

		@Override
		public DateField getCalculDateField() {
			return CALCUL_DATE;
		}

		@Override
		public DateField getBeginDateField() {
			return BEGIN_DATE;
		}

		@Override
		public DateField getEndDateField() {
			return END_DATE;
		}

		@Override
		public LinkField getFrequencyField() {
			return FREQUENCY_ID;
		}

		/**
		 * This result type has no child portfolio column, so null is returned; the same holds for
		 * the other accessors below that return null, and callers must handle a null field.
		 */
		@Override
		public LinkField getChildPortfolioField() {
			return null;
		}

		@Override
		public LinkField getHeadStockIdField() {
			return null;
		}

		@Override
		public BooleanField getIsHeadStockField() {
			return null;
		}

		@Override
		public LinkField getClassCurrencyField() {
			return null;
		}

		/**
		 * The return type is the generic Field rather than a typed field, but this type has no
		 * sampling frequency column, so it is always null here.
		 */
		@Override
		public Field getSamplingFrequencyField() {
			return null;
		}

		@Override
		public LinkField getUserField() {
			return USER_ID;
		}

		@Override
		public DateField getRunningDateField() {
			return RUNNING_DATE;
		}
		
		/**
		 * No vintage flag exists on this result type, so null is returned.
		 */
		@Override
		public BooleanField isVintageField() {
			return null;
		}
	}

}
