/*
 * Column stringifier for a JoinedMultipleKeyAccessor. It wraps the description handler's
 * stringifier for the displayed field in a DistantMultipleKeysStringifier, so each row shows the
 * displayed field of the object reached through the accessor's distant key.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;

class JoinedMultipleKeyAccessorStringifier extends AbstractTableModelStringifiers {
    JoinedMultipleKeyAccessorStringifier(JoinedMultipleKeyAccessor multipleKeyAccessor, MoDescriptionHandler descriptionHandler) {
        super(multipleKeyAccessor, createStringifier(multipleKeyAccessor, descriptionHandler));
    }

    private static MoStringifier createStringifier(JoinedMultipleKeyAccessor multipleKeyAccessor, MoDescriptionHandler descriptionHandler) {
        // This stringifier is applied to the target object, not to the row object.
        MoStringifier displayedStringifier = descriptionHandler.getStringifier(multipleKeyAccessor.getDisplayedField());
        return new DistantMultipleKeysStringifier(multipleKeyAccessor, displayedStringifier);
    }
}
