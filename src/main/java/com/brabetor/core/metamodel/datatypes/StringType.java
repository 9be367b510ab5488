/*
 * Data type for strings that exposes the minimum and maximum allowed lengths.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;

public interface StringType extends DataType {

    public int getMaxLength();

    public int getMinLength();
}
