/*
 * Marker data type for long values; adds no members to DataType.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface LongType extends DataType {
}
