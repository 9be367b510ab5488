/*
 * Supplies typology accessors by description id, field and typogen type, plus a current entity id
 * accessor.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;

public interface FilteredAccessor {

	<U> Accessor<U> get(Integer typoDescId, Field<U> field, Integer typogenTypeId);

	Accessor<Integer> getEntityIdAccessor();

}
