/*
 * Describes a generic workflow entity that is kept in memory only. It has a non-null integer key
 * and a non-null name that serves as its display name. Two fixed negative ids, -1 for the group
 * and -2 for the entity, are turned into managed objects on demand by the two getters.
 * EntityTypeDetectionVisitor in TProcessTemplateTypeType maps the GENERIC template kind to this
 * object type.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class WFGenericEntityType
{
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFGenericEntity") //
                                                                                            .setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID       = FieldFactory.init(builder, "id", "ID").setNullAllowed(false)
                                                                       .asInteger();

  public static final StringField NAME      = FieldFactory.init(builder, "name", "NAME")
                                                                           .setNullAllowed(false)
                                                                           .asString(255);

  static
  {
    builder.addKey(ID);
    TypeStringifiers.setNamingField(builder, NAME);
  }

  /**
   * Both ids are negative, -1 and -2, and each getter below uses one of them.
   */
  public static final Integer ID_GROUP         = -1;
  public static final Integer ID_ENTITY         = -2;

  /**
   * Each call runs a fresh ManagedObjectBuilder that sets ID to -1 and the name "Generic Entity
   * Group", then returns the resulting object.
   */
  public static ManagedObject getGroupMo()
  {
    return (ManagedObjectBuilder.init(INSTANCE)
                                .set(ID, ID_GROUP)
                                .set(NAME, "Generic Entity Group")
                                .getMo());
  }

  /**
   * Works the same way as getGroupMo, but with ID -2 and the name "Generic Entity".
   */
  public static ManagedObject getEntityMo()
  {
    return (ManagedObjectBuilder.init(INSTANCE)
                                .set(ID, ID_ENTITY)
                                .set(NAME, "Generic Entity")
                                .getMo());
  }
}
