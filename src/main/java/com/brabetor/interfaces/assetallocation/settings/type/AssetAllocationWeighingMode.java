/*
 * Lists the four weighting modes as the combinations of two flags, rebased and adjusted. Each mode
 * is backed by an internal typology entry that gives its resource key and id.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationWeightingModeType;
import com.brabetor.resources.EnumWithResourceKey;

public enum AssetAllocationWeighingMode implements EnumWithResourceKey {
    /**
     * The flags read as rebased then adjusted, so the constructor arguments must keep that order.
     */
    NORMAL_WEIGHT(TAssetAllocationWeightingModeType.MO_NORMAL_WEIGHT, false, false),
    REBASED_WEIGHT(TAssetAllocationWeightingModeType.MO_REBASED_WEIGHT, true, false),
    ADJUSTED_WEIGHT(TAssetAllocationWeightingModeType.MO_ADJUSTED_WEIGHT, false, true),
    REBASED_ADJUSTED_WEIGHT(TAssetAllocationWeightingModeType.MO_REBASED_ADJUSTED_WEIGHT, true, true);

    private final MoTInternalTypology weigthingMode;
    private final boolean rebased;
    private final boolean adjusted;

    private AssetAllocationWeighingMode(final MoTInternalTypology weigthingMode, final boolean rebased,
        final boolean adjusted) {
        this.weigthingMode = weigthingMode;
        this.rebased = rebased;
        this.adjusted = adjusted;
    }

    @Override
    public String getKey() {
        // The key has the form "<object type name>.<code>" taken from the backing typology entry.
        return weigthingMode.getObjectType().getName() + "." + weigthingMode.getCode();
    }


    public boolean isRebased() {
        return rebased;
    }

    public boolean isAdjusted() {
        return adjusted;
    }

    /**
     * The id comes from the typology entry, not from the enum ordinal, so reordering the constants
     * does not change it.
     */
    public Integer getWeigthingModeId() {
        return weigthingMode.getId();
    }

}
