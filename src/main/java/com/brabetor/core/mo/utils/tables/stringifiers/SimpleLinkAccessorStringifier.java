/*
 * Column stringifier for a SimpleLinkAccessor. The description handler gets a one-element link
 * path of the accessor's distant field plus the displayed field, and returns the stringifier used
 * for every row.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;

class SimpleLinkAccessorStringifier extends AbstractTableModelStringifiers {
    SimpleLinkAccessorStringifier(SimpleLinkAccessor simpleLinkAccessor, MoDescriptionHandler descriptionHandler) {
        super(simpleLinkAccessor, descriptionHandler.getStringifier(new LinkField[]{simpleLinkAccessor.getDistantField()},
                simpleLinkAccessor.getDisplayedField()));
    }
}
