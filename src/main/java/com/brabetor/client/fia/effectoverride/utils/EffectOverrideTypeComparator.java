/*
 * Orders effect override type objects for the matrix columns. Effects that are only for portfolio
 * or benchmark sort after all others. Within the same group, effects that do not require analytics
 * sort after those that do, and remaining ties fall back to a case-sensitive comparison of each
 * type's stringified text.
 */
package com.brabetor.client.fia.effectoverride.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

import java.util.Comparator;

public class EffectOverrideTypeComparator implements Comparator<ManagedObject> {

	private final MoStringifier effectOverrideMoStringifier;
	private final MoSet moSet;

	public EffectOverrideTypeComparator(MoSet moSet) {
		this.moSet = moSet;
		this.effectOverrideMoStringifier = TypeStringifiers.getStringifier(TEffectOverrideType.INSTANCE);
	}

	@Override
	public int compare(ManagedObject effectOverrideTypeMo1, ManagedObject effectOverrideTypeMo2) {
		Integer effectOverrideId1 = effectOverrideTypeMo1.get(TEffectOverrideType.ID);
		Integer effectOverrideId2 = effectOverrideTypeMo2.get(TEffectOverrideType.ID);

		// Returning 1 puts the first object after the second, so portfolio or benchmark only
		// effects go last.
		if (TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(effectOverrideId1) && !TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(effectOverrideId2)) {
			return 1;
		} else if (!TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(effectOverrideId1) && TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(effectOverrideId2)) {
			return -1;
		}

		// Reached only when both effects are in the same portfolio or benchmark group.
		if (TEffectOverrideType.effectDoesNotRequireAnalytics(effectOverrideId1) && !TEffectOverrideType.effectDoesNotRequireAnalytics(effectOverrideId2)) {
			return 1;
		} else if (!TEffectOverrideType.effectDoesNotRequireAnalytics(effectOverrideId1) && TEffectOverrideType.effectDoesNotRequireAnalytics(effectOverrideId2)) {
			return -1;
		}

		// Both strings come from the TEffectOverrideType stringifier resolved once in the
		// constructor, read against the MoSet.
		String effectOverrideType1 = effectOverrideMoStringifier.toString(effectOverrideTypeMo1, moSet);
		String effectOverrideType2 = effectOverrideMoStringifier.toString(effectOverrideTypeMo2, moSet);

		return effectOverrideType1.compareTo(effectOverrideType2);
	}
}
