/*
 * Marker data type implemented by BooleanField; adds nothing to DataType.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface BooleanType extends DataType {
}
