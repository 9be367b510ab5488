/*
 * Marker data type for binary fields, such as BlobField; adds no members.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface BlobType extends DataType {
}
