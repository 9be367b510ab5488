package com.brabetor.di.engine.load.duplicates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

/**
 * Reads one hash input value from a row, with its field.
 */
interface HashValueGetter {
    Field getField();

    Object getValue(ManagedObject disMo);
}
