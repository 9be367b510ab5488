/*
 * Renders an object by following a key derived from it to another object in the same set and
 * stringifying that target with the displayed stringifier.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;

class DistantMultipleKeysStringifier implements MoStringifier {
    private final JoinedMultipleKeyAccessor multipleKeyAccessor;
    private final MoStringifier displayedStringifier;

    DistantMultipleKeysStringifier(JoinedMultipleKeyAccessor multipleKeyAccessor, MoStringifier displayedStringifier) {
        this.multipleKeyAccessor = multipleKeyAccessor;
        this.displayedStringifier = displayedStringifier;
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            return "";
        }
        // A null object or a key with no matching object in the set gives an empty string instead
        // of reaching the displayed stringifier.
        Key distantKey = multipleKeyAccessor.getDistantKey(mo);
        ManagedObject targetMo = moSet.findMo(distantKey);
        if (targetMo == null) {
            return "";
        }
        return displayedStringifier.toString(targetMo, moSet);
    }

    /**
     * Read by AbstractTableModelStringifiers to find the non-localized pattern of the target
     * field.
     */
    MoStringifier getDisplayedStringifier() {
        return displayedStringifier;
    }

}
