/*
 * Resolves object types by table name, first from the repository and otherwise by creating and
 * caching an ObjectTypeBuilder. A new builder uses the name as its table name and is added to the
 * repository. The register methods only forward events to the ObjectTypeCreatedCallback given at
 * construction; the one-argument constructor uses the no-op NULL callback. Iteration walks the
 * repository, so it also yields types that were not created here.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObjectTypeBuilderContainer implements Iterable<ObjectType> {

  /**
   * The ObjectTypeBuilderContainer uses a callback to be warned when object types and
   * fields are created or found.
   */
  public interface ObjectTypeCreatedCallback {

    /**
     * No-op callback for callers that need no notifications; every method ignores its arguments.
     */
    ObjectTypeCreatedCallback NULL = new ObjectTypeCreatedCallback() {

                                     public void newObjectTypeCreated(ObjectType objectType) {

                                     }

                                     public void extendedObjectTypeFound(ObjectType objectType,
                                         ObjectType extObjectType) {
                                     }

                                     public void auditedObjectTypeFound(ObjectTypeBuilder objectTypeBuilder) {

                                     }

                                     public void segmentableFieldFound(Field field, Integer typoDescrId) {

                                     }

                                     public void registerDistantModifDateProvider(ObjectType extObjectType) {

                                     }
                                   };

    /**
     * New object Type has been created
     */
    void newObjectTypeCreated(ObjectType objectType);

    /**
     * An extended object type was found
     */
    void extendedObjectTypeFound(ObjectType objectType, ObjectType extObjectType);

    /**
     * An audited object type has been found.
     */
    void auditedObjectTypeFound(ObjectTypeBuilder objectTypeBuilder);

    void segmentableFieldFound(Field field, Integer typoDescrId);

    void registerDistantModifDateProvider(ObjectType extObjectType);

  };

  /**
   * Cache of builders created here, keyed by name; entries are never removed.
   */
  private final Map<String, ObjectTypeBuilder> objectTypesBuilderByName = new HashMap<String, ObjectTypeBuilder>();
  private final ObjectTypeRepositoryBuilder    repository;
  private final ObjectTypeCreatedCallback      objectTypeCreatedCallback;

  public ObjectTypeBuilderContainer(ObjectTypeRepositoryBuilder repository) {
    this(repository, ObjectTypeCreatedCallback.NULL);
  }

  public ObjectTypeBuilderContainer(ObjectTypeRepositoryBuilder repository,
      ObjectTypeCreatedCallback objectTypeCreatedCallback) {
    super();
    this.repository = repository;
    this.objectTypeCreatedCallback = objectTypeCreatedCallback;
  }

  /**
   * @param name
   * @return The object type for the name specified
   */
  public ObjectType getObjectType(String name) {
    // The repository is searched first; an InvalidDataException is taken to mean an unknown table,
    // and the fallback then creates a builder and registers its type.
    try {
      return repository.getRepository().getObjectTypeFromTable(name);
    } catch (InvalidDataException e) {
      return getOrCreateObjectTypeBuilder(name).getObjectType();
    }
  }

  /**
   * @param name
   * @return The object type builder for the name specified
   */
  public ObjectTypeBuilder getOrCreateObjectTypeBuilder(String name) {
    return getOrCreateObjectTypeBuilder(name, false);
  }

  /**
   * @param name
   * @param isClientTypology
   * @return The object type builder for the name specified
   */
  ObjectTypeBuilder getOrCreateObjectTypeBuilder(String name, boolean isClientTypology) {
    // A cached builder is returned as is, so isClientTypology only takes effect on the call that
    // first creates the builder.
    if (objectTypesBuilderByName.containsKey(name)) {
      return objectTypesBuilderByName.get(name);
    }
    ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(name).setTableName(name);
    objectTypesBuilderByName.put(name, objectTypeBuilder);
    ObjectType objectType = objectTypeBuilder.getObjectType();
    // The callback runs before setAsTypology and before repository.add, so a listener sees the new
    // type without the typology flag and before it is in the repository.
    objectTypeCreatedCallback.newObjectTypeCreated(objectType);
    if (isClientTypology) {
      objectTypeBuilder.setAsTypology();
    }

    repository.add(objectType);
    return objectTypeBuilder;
  }

  void registerExtendedObjectType(ObjectType extObjectType, String tableName) {
    // Resolving the base table may itself create a new object type and fire newObjectTypeCreated
    // before extendedObjectTypeFound.
    ObjectType objectType = getObjectType(tableName);
    if (objectType != null) {
      objectTypeCreatedCallback.extendedObjectTypeFound(objectType, extObjectType);
    }
  }

  void registerAuditedObjectType(ObjectTypeBuilder objectTypeBuilder) {
    objectTypeCreatedCallback.auditedObjectTypeFound(objectTypeBuilder);
  }

  /**
   * Register that an object type must register itself as distant modif date provider
   * 
   * @param extObjectType
   */
  void registerDistantModifDateProvider(ObjectType extObjectType) {
    objectTypeCreatedCallback.registerDistantModifDateProvider(extObjectType);
  }

  void registerSegmentableField(Field field, Integer typoDescrId) {
    // A null typology id means the field is not segmentable, so no event is sent.
    if (typoDescrId != null) {
      objectTypeCreatedCallback.segmentableFieldFound(field, typoDescrId);
    }
  }

  public Iterator<ObjectType> iterator() {
    // Delegates to the repository, so types registered there by other code appear too.
    return repository.getRepository().iterator();
  }
}
