/*
 * Marker data type for short values; adds no members to DataType.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface ShortType extends DataType {
}
