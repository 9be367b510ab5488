/*
 * Column stringifier for a JoinedSimpleKeyAccessor. Rows are rendered through the description
 * handler's stringifier built from the source key, distant key and displayed fields, with row
 * swapping and pattern detection inherited from the base class.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;

class JoinedSimpleKeyAccessorStringifier extends AbstractTableModelStringifiers {
    JoinedSimpleKeyAccessorStringifier(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor, MoDescriptionHandler descriptionHandler) {
        super(joinedSimpleKeyAccessor, descriptionHandler
                .getStringifier(joinedSimpleKeyAccessor.getSourceKeyField(),
                        joinedSimpleKeyAccessor.getDistantKeyField(),
                        joinedSimpleKeyAccessor.getDisplayedField()));
    }
}
