/*
 * Collects effect descriptions and indicator value and weight pairs for an ObjectType, and
 * attaches them as additional data under the public KEY and INDICATOR keys. Callers start with
 * init or initIndicators and chain register calls, each of which appends one entry to the
 * builder's list. They finish with complete, which stores the accumulated list on the object type.
 * Entries keep the order in which they were registered.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.ArrayList;
import java.util.List;

public class ResultEffectUtils {

	/**
	 * Holds the FIAEffect list stored by ResultEffectBuilder.complete; readers look it up on the
	 * ObjectType with this key.
	 */
	public static final KeyInfo<List<FIAEffect>> KEY = TypeKeyInfoGenerator.createKey();
	public static final KeyInfo<List<Indicator>> INDICATOR = TypeKeyInfoGenerator.createKey();

	public static ResultEffectBuilder init() {
		return new ResultEffectBuilder();
	}

	public static ResultIndicatorBuilder initIndicators() {
		return new ResultIndicatorBuilder();
	}

	static class ResultEffectBuilder {

		/**
		 * Grows by one entry per register call and is handed to the object type by complete.
		 */
		private final List<FIAEffect> effects = new ArrayList<>();

		private ResultEffectBuilder() {
			// Do nothing
		}

		/**
		 * The weight fields are fixed to the AttxKeyRatesEffectsType benchmark and portfolio
		 * weights rather than supplied by the caller.
		 */
		ResultEffectBuilder registerForDifferenceWithAbs(final DoubleField absField, final DoubleField bmkField, final DoubleField ptfField, final DoubleField diffField) {
			effects.add(FIAEffect.initForDifferenceWithAbs(absField, bmkField, ptfField, diffField, AttxKeyRatesEffectsType.BMK_WEIGHT, AttxKeyRatesEffectsType.PTF_WEIGHT));
			return this;
		}

		ResultEffectBuilder registerForDifferenceWithoutAbs(final DoubleField bmkField, final DoubleField ptfField, final DoubleField diffField) {
			effects.add(FIAEffect.initForDifferenceWithoutAbs(bmkField, ptfField, diffField));
			return this;
		}

		ResultEffectBuilder registerForDifferenceWithBmkPublished(final DoubleField bmkField, final DoubleField ptfField, final DoubleField diffField,
				final DoubleField bmkPublishedField, final DoubleField bmkPublishedWeight) {
			effects.add(FIAEffect.initForDifferenceWithBmkPublished(bmkField, ptfField, diffField, bmkPublishedField, bmkPublishedWeight));
			return this;
		}

		/**
		 * Uses the same default weights as registerForDifferenceWithAbs, with the final flag
		 * false. registerForIndicator below differs only by taking caller-supplied weight fields
		 * and passing true.
		 */
		ResultEffectBuilder registerWithAbs(final DoubleField absField, final DoubleField bmkField, final DoubleField ptfField) {
			effects.add(FIAEffect.initWithAbs(absField, bmkField, ptfField, AttxKeyRatesEffectsType.BMK_WEIGHT, AttxKeyRatesEffectsType.PTF_WEIGHT, false));
			return this;
		}

		ResultEffectBuilder registerForIndicator(final DoubleField absField, final DoubleField bmkField, final DoubleField ptfField, final DoubleField bmkWeightField,
				final DoubleField ptfWeightField) {
			effects.add(FIAEffect.initWithAbs(absField, bmkField, ptfField, bmkWeightField, ptfWeightField, true));
			return this;
		}

		/**
		 * registerCurrencyWeight and registerAssetWeight build the same relative effect and differ
		 * only in the final flag: false here, true for assets.
		 */
		ResultEffectBuilder registerCurrencyWeight(final DoubleField bmkField, final DoubleField ptfField, final DoubleField bmkRelField, final DoubleField ptfRelField) {
			effects.add(FIAEffect.initWithRelative(bmkField, ptfField, bmkRelField, ptfRelField, false));
			return this;
		}

		ResultEffectBuilder registerAssetWeight(final DoubleField bmkField, final DoubleField ptfField, final DoubleField bmkRelField, final DoubleField ptfRelField) {
			effects.add(FIAEffect.initWithRelative(bmkField, ptfField, bmkRelField, ptfRelField, true));
			return this;
		}

		/**
		 * Must be the last call; until it runs, the registered effects exist only inside this
		 * builder.
		 */
		void complete(final ObjectType objectType) {
			objectType.registerAdditionalData(KEY, effects);
		}
	}

	/**
	 * Immutable pairing of a value field with a weight field, created through
	 * ResultIndicatorBuilder.register.
	 */
	public static class Indicator {
		private final DoubleField valueField;
		private final DoubleField weightField;

		public Indicator(final DoubleField valueField, final DoubleField weightField) {
			this.valueField = valueField;
			this.weightField = weightField;
		}

		public DoubleField getValueField() {
			return valueField;
		}

		public DoubleField getWeightField() {
			return weightField;
		}
	}

	static class ResultIndicatorBuilder {

		private final List<Indicator> indicators = new ArrayList<>();

		private ResultIndicatorBuilder() {
			// Do nothing
		}

		/**
		 * Duplicates are not checked, so registering the same pair twice yields two Indicator
		 * entries.
		 */
		ResultIndicatorBuilder register(final DoubleField valueField, final DoubleField weightField) {
			indicators.add(new Indicator(valueField, weightField));
			return this;
		}

		void complete(final ObjectType objectType) {
			objectType.registerAdditionalData(INDICATOR, indicators);
		}
	}
}
