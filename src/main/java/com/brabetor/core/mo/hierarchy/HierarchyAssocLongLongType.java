/*
 * Defines a non-persisted object type whose two long key fields link a root id to an associated
 * id, and builds instances of it.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

public class HierarchyAssocLongLongType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RootAssociation").setNotInDatabase();
  public static final ObjectType ASSOCIATION_TYPE = builder.getObjectType();
  public static final LongField ROOT_ID = FieldFactory.init(builder, "rootId", "ROOT_ID").asLong();
  public static final LongField ASSOCIATION_ID = FieldFactory.init(builder, "assocId", "ASSOCIATION_ID").asLong();

  static {
    // Static initialization follows textual order, so both fields already exist when they are
    // added here as a composite key.
    builder.addKey(ROOT_ID);
    builder.addKey(ASSOCIATION_ID);
  }

  /**
   * The argument order is assocId first, then rootId.
   */
  public static ManagedObject createAssociation(Long assocId, Long rootId) {
    return ManagedObjectBuilder.init(ASSOCIATION_TYPE)
        .set(ROOT_ID, rootId)
        .set(ASSOCIATION_ID, assocId)
        .getMo();
  }
}
