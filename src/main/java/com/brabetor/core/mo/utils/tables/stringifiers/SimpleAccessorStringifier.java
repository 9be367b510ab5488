/*
 * Column stringifier for a SimpleAccessor, rendering rows with the description handler's
 * stringifier for the accessor's distant field.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;

class SimpleAccessorStringifier extends AbstractTableModelStringifiers {
    SimpleAccessorStringifier(SimpleAccessor simpleAccessor, MoDescriptionHandler descriptionHandler) {
        super(simpleAccessor, descriptionHandler.getStringifier(simpleAccessor.getDistantField()));
    }
}
