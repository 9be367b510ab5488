/*
 * Lists the levels at which asset allocation weights may be rebased, each backed by an internal
 * typology entry that supplies its resource key.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationRebaseModeType;
import com.brabetor.resources.EnumWithResourceKey;

public enum AssetAllocationRebaseMode implements EnumWithResourceKey {
    ROOT_LEVEL(TAssetAllocationRebaseModeType.MO_ROOT_LEVEL), FIRST_LEVEL(TAssetAllocationRebaseModeType.MO_FIRST_LEVEL);

    private final MoTInternalTypology weigthingMode;

    private AssetAllocationRebaseMode(MoTInternalTypology weigthingMode) {
        this.weigthingMode = weigthingMode;
    }

    @Override
    public String getKey() {
        // The key is the typology's object type name, a dot, and the entry code, which is used to
        // look up the display text.
        return weigthingMode.getObjectType().getName() + "." + weigthingMode.getCode();
    }

}
