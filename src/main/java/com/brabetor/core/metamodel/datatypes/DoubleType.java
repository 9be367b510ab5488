/*
 * Marker data type implemented by DoubleField; adds nothing to DataType.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface DoubleType extends DataType {
}
