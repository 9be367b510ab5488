/*
 * Defines a non-persisted association object type keyed by an integer root id and a long
 * associated id, with factories taking either a root object or a raw long root id.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

public class HierarchyAssocLongType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RootAssociation").setNotInDatabase();
  public static final ObjectType ASSOCIATION_TYPE = builder.getObjectType();
  public static final IntegerField ROOT_ID = FieldFactory.init(builder, "rootId", "ROOT_ID").asInteger();
  public static final LongField ASSOCIATION_ID = FieldFactory.init(builder, "assocId", "ASSOCIATION_ID").asLong();

  static {
    builder.addKey(ROOT_ID);
    builder.addKey(ASSOCIATION_ID);
  }

  /**
   * The root id is copied from the root object's HierarchyRootType.ID field.
   */
  public static ManagedObject createAssociation(Long assocId, ManagedObject rootMo) {
    return ManagedObjectBuilder.init(ASSOCIATION_TYPE)
        .set(ROOT_ID, rootMo.get(HierarchyRootType.ID))
        .set(ASSOCIATION_ID, assocId)
        .getMo();
  }

  /**
   * The long root id is narrowed with intValue, keeping only its low 32 bits, so 4294967297
   * becomes 1; a null rootId throws NullPointerException.
   */
  public static ManagedObject createAssociation(Long assocId, Long rootId) {
    return ManagedObjectBuilder.init(ASSOCIATION_TYPE)
            .set(ROOT_ID, rootId.intValue())
            .set(ASSOCIATION_ID, assocId)
            .getMo();
  }
}
