/*
 * Looks up object types by type name or table name and iterates over all of them. The get methods
 * declare InvalidDataException, while existObjectType and findObjectTypeFromTable declare none. It
 * also lists typologies.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.exception.InvalidDataException;

import java.util.Collection;

public interface ObjectTypesRepository extends Iterable<ObjectType> {
    public boolean existObjectType(String typeName);

    public ObjectType getObjectType(String typeName) throws InvalidDataException;

    public ObjectType getObjectTypeFromTable(String tableName) throws InvalidDataException;

    public ObjectType findObjectTypeFromTable(String tableName);

    public Collection<ObjectType> getClientTypologies();

    public Collection<ObjectType> getTypologies();

    public Collection<ObjectType> getTypologiesAndLgs();

}
