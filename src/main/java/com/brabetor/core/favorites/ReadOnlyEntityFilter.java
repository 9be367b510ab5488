/*
 * Follows the same flow as the favorites filter, but reads the factory registered under
 * PostQueryFilter.FILTER_READ_ONLY. This lets an object type carry a separate filter for this
 * case.
 */
package com.brabetor.core.favorites;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.util.Collection;

public class ReadOnlyEntityFilter {

    public static void filter(Db db, ObjectType objectType, Collection<ManagedObject> mos, int userId,
                              ServicesRepository servicesRepository) {

        PostQueryFilter.Factory filterFactory = objectType.getAdditionalData(PostQueryFilter.FILTER_READ_ONLY);
        // When the type has no such factory, the no-op filter runs and the collection is left
        // unchanged.
        PostQueryFilter filter = PostQueryFilter.NO_FILTER;
        if (filterFactory != null) {
            filter = filterFactory.create(db, userId, objectType, servicesRepository);
        }
        filter.filter(mos);
    }
}
