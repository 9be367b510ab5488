/*
 * Classifies metamodel fields by the entity they belong to, which
 * AbstractStandardCharacDataAccessor uses to pick where a value is read from and how it is
 * labelled.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

public interface EntityTypeProvider {

    boolean isPortfolioField(Field field);
    boolean isBenchmarkFromPtfConfigField(Field field, boolean isBenchmarkFromPtfCharac);
    boolean isBenchmarkFromPtfCharacField(final Field field, boolean isBenchmarkFromPtfCharac);
    boolean isShareField(Field field);
    Field findField(String fieldName, ObjectType shareObjectType);
}
