/*
 * Contract for filters run over managed objects after a query. An object type stores a Factory
 * under one of the two keys below, and the factory builds a filter bound to a database, user and
 * type.
 */
package com.brabetor.core.favorites;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.util.Collection;

public interface PostQueryFilter {

    KeyInfo<Factory> FILTER = TypeKeyInfoGenerator.createKey();

    KeyInfo<Factory> FILTER_READ_ONLY = TypeKeyInfoGenerator.createKey();

    /**
     * Returns nothing, so a filter acts on the given collection itself.
     */
    void filter(Collection<ManagedObject> mos);

    /**
     * Does nothing; callers use it when no factory is registered.
     */
    PostQueryFilter NO_FILTER = mos -> {
    };

    public interface Factory {

        PostQueryFilter create(Db db, int userId, ObjectType objectType, ServicesRepository servicesRepository);

        Collection<Field> getAdditionnalFields();
    }
}
