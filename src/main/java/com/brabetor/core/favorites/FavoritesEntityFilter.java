/*
 * Applies the post-query filter an object type registers under PostQueryFilter.FILTER to a
 * collection of loaded objects. A new filter is built for the given database, user and type on
 * each call.
 */
package com.brabetor.core.favorites;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.util.Collection;

public class FavoritesEntityFilter {

    public static void filter(Db db, ObjectType objectType, Collection<ManagedObject> mos, int userId, ServicesRepository servicesRepository) {

        PostQueryFilter.Factory filterFactory = objectType.getAdditionalData(PostQueryFilter.FILTER);
        // When the type has no factory, the no-op filter runs and the collection is left as it
        // was.
        PostQueryFilter filter = PostQueryFilter.NO_FILTER;
        if (filterFactory != null) {
            filter = filterFactory.create(db, userId, objectType, servicesRepository);
        }
        filter.filter(mos);
    }
}
