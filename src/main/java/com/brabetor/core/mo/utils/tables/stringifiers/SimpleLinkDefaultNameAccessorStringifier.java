/*
 * Column stringifier for a SimpleLinkDefaultNameAccessor, rendering rows with the description
 * handler's stringifier for the accessor's distant field alone, with no displayed field given.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;

class SimpleLinkDefaultNameAccessorStringifier extends AbstractTableModelStringifiers {
    SimpleLinkDefaultNameAccessorStringifier(SimpleLinkDefaultNameAccessor simpleLinkAccessor, MoDescriptionHandler descriptionHandler) {
        super(simpleLinkAccessor, descriptionHandler.getStringifier(simpleLinkAccessor.getDistantField()));
    }
}
