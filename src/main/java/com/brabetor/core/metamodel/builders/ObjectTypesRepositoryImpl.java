/*
 * Indexes object types by name and by table name, and keeps a separate index of the typology
 * types. add fills all three maps, and the lookups read them: get methods throw
 * InvalidDataException with a localized message when a name is unknown, while find methods return
 * null. Iteration goes over all types in the map's unordered sequence.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectTypesRepositoryImpl implements ObjectTypesRepository, Iterable<ObjectType> {

    private final Map<String, ObjectType> objectTypes = new HashMap<>();
    private final Map<String, ObjectType> objectTypesToTableName = new HashMap<>();
    private final Map<String, ObjectType> typologies = new HashMap<>();

    ObjectTypesRepositoryImpl() {
    }

    @Override
    public boolean existObjectType(String name) throws InvalidDataException {
        return objectTypes.containsKey(name);
    }

    @Override
    public ObjectType getObjectType(String name) throws InvalidDataException {
        ObjectType objectType = objectTypes.get(name);
        if (objectType == null) {
            throw new InvalidDataException(Message.error("msg.metamodel.unknownObjectType").set("NAME", name));
        }
        return objectType;
    }

    @Override
    public ObjectType getObjectTypeFromTable(String tableName) throws InvalidDataException {
        ObjectType objectType = findObjectTypeFromTable(tableName);
        if (objectType == null) {
            throw new InvalidDataException(
                Message.error("msg.metamodel.unknownObjectTypeForTable").set("TABLE", tableName));
        }
        return objectType;
    }

    @Override
    public ObjectType findObjectTypeFromTable(String tableName) {
        return objectTypesToTableName.get(tableName);
    }

    /**
     * Filters out system typologies into a new list, so the caller may change the result.
     */
    @Override
    public Collection<ObjectType> getClientTypologies() {
        Collection<ObjectType> clientTypos = new ArrayList<>();
        Collection<ObjectType> allTypos = typologies.values();
        for (ObjectType objectType : allTypos) {
            if (!objectType.isSystem()) {
                clientTypos.add(objectType);
            }
        }
        return clientTypos;
    }

    @Override
    public Collection<ObjectType> getTypologies() {
        // Returns a live view of the typology map's values.
        return typologies.values();
    }

    /**
     * Adds each typology's language type when one exists; the set removes duplicates when a
     * language type is shared.
     */
    @Override
    public Collection<ObjectType> getTypologiesAndLgs() {
        Set<ObjectType> types = new HashSet<>();
        for (ObjectType objectType : typologies.values()) {
            types.add(objectType);
            ObjectType lgType = TypeStringifiers.getLgType(objectType);
            if (lgType != null) {
                types.add(lgType);
            }
        }
        return types;
    }

    @Override
    public Iterator<ObjectType> iterator() {
        // Wrapped as unmodifiable so the iterator's remove cannot change the repository.
        return Collections.unmodifiableMap(objectTypes).values().iterator();
    }

    /**
     * A later type with the same name or table name replaces the earlier entry; a type with no
     * table name is stored under a null key.
     */
    void add(ObjectType objectType) {
        objectTypes.put(objectType.getName(), objectType);
        objectTypesToTableName.put(objectType.getTableName(), objectType);
        if (objectType.isTypology()) {
            typologies.put(objectType.getName(), objectType);
        }
    }
}
