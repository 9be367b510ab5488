/*
 * Supplies sort keys for the effect column of the override matrix. Each key wraps a matrix object
 * together with a comparator. For two matrix objects, the comparator looks up the effect override
 * type each one links to through the manager's source effect field in the given set. It then
 * compares those two types with the injected type comparator, so rows are ordered by their linked
 * effect types rather than by the raw link value.
 */
package com.brabetor.client.fia.effectoverride.utils.provider;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideTypeComparator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class EffectColumnMoComparableProvider implements MoComparableProvider
{
    private final EffectOverrideMatrixObjectTypeManager effectOverrideMatrixObjectTypeManager;
    private final EffectOverrideTypeComparator effectOverrideTypeComparator;

    public EffectColumnMoComparableProvider(EffectOverrideMatrixObjectTypeManager effectOverrideMatrixObjectTypeManager, EffectOverrideTypeComparator effectOverrideTypeComparator)
    {
        this.effectOverrideMatrixObjectTypeManager = effectOverrideMatrixObjectTypeManager;
        this.effectOverrideTypeComparator = effectOverrideTypeComparator;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Comparable get(ManagedObject effectOverrideMatrixMo1, ReadOnlyMoSet moSet, MoDescriptionHandler handler)
    {
        // The lambda captures moSet from this call, so every comparison resolves links in the set
        // passed to get; the description handler is not used.
        return new MoComparable(effectOverrideMatrixMo1, (effectOverrideMatrixMo11, effectOverrideMatrixMo2) -> {
            ManagedObject effectOverrideTypeMo1 = MoLinkUtils
                .findTargetMo(effectOverrideMatrixMo11, this.effectOverrideMatrixObjectTypeManager.getSourceEffectField(),
                    moSet);
            ManagedObject effectOverrideTypeMo2 = MoLinkUtils
                .findTargetMo(effectOverrideMatrixMo2, this.effectOverrideMatrixObjectTypeManager.getSourceEffectField(),
                    moSet);
            return this.effectOverrideTypeComparator.compare(effectOverrideTypeMo1, effectOverrideTypeMo2);
        });
    }
}
