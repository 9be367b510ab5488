/*
 * Collects object types into a repository, runs their post-init callbacks and then assigns their
 * final creation order. postInit must come after every add, since it orders only the types present
 * at that point.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.utils.ObjectTypeOrderer;

import java.util.HashSet;
import java.util.List;

public class ObjectTypeRepositoryBuilder {

    /**
     * Static, so successive repositories continue numbering where the previous one stopped instead
     * of restarting at zero.
     */
    private static int order = 0;

    public static ObjectTypeRepositoryBuilder init() {
        return new ObjectTypeRepositoryBuilder();
    }

    private final ObjectTypesRepositoryImpl repository = new ObjectTypesRepositoryImpl();

    private ObjectTypeRepositoryBuilder() {
    }

    public ObjectTypeRepositoryBuilder add(ObjectType type) {
        repository.add(type);
        return this;
    }

    public ObjectTypeRepositoryBuilder add(ObjectType... objectTypes) {
        for (ObjectType objectType : objectTypes) {
            add(objectType);
        }
        return this;
    }

    public ObjectTypeRepositoryBuilder postInit() {
        // Callbacks run before ordering so that anything they register on a type is in place when
        // the dependency order is computed.
        for (ObjectType objectType : repository) {
            objectType.postInit();
        }
        List<ObjectType> types = ObjectTypeOrderer.getOrder(repository, new HashSet<>());
        int maxOrder = types.size();
        for (int i = 0; i < maxOrder; i++) {
            ObjectTypeImpl objectType = (ObjectTypeImpl) types.get(i);
            int previousOrder = objectType.getOrder();
            // Only provisional orders are replaced; e.g. with order at 3 and four types, positions
            // 0 to 3 get 3 to 6 unless a type already had an order below 10000.
            if (previousOrder >= ObjectTypeImpl.FIRST_NOT_ORDERED) {
                objectType.setOrder(i + order);
            }
        }
        order += maxOrder;
        return this;
    }

    public ObjectTypesRepository getRepository() {
        return repository;
    }
}
