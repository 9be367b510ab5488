/*
 * Marker data type for integer values; adds no members to DataType.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface IntegerType extends DataType {
}
