/*
 * Supplies the typogen type id, typology description id and field that identify a filtered
 * typology.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.core.metamodel.Field;

public interface FilteredTypologySource {
    Integer getTypogenTypeId();

    Integer getTypoDescrId();

    Field getField();
}
