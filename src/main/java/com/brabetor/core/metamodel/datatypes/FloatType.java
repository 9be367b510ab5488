/*
 * Marker data type implemented by FloatField; adds nothing to DataType.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface FloatType extends DataType {
}
