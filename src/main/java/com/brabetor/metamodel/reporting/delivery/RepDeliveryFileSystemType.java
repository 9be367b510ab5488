/*
 * Defines the metamodel type for file-system report delivery targets in REP_DELIVERY_FILE_SYSTEM.
 * Each row has an integer id key, a required path, a nullable description and a required name used
 * as the naming field. Unlike the B-Portal type, it seeds no objects: the static block only sets
 * the key, the index and the naming field.
 */
package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_DELIVERY_FILE_SYSTEM. This type contains an id mapped to
 * the table columns "path".
 *
 * @see #ID
 * @see #NAME
 * @see #PATH
 *
 */
public class RepDeliveryFileSystemType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryFileSystem").setTableName("REP_DELIVERY_FILE_SYSTEM");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "DELIVERY_ID").setNullAllowed(false).asInteger();
  public static final StringField PATH = FieldFactory.init(builder, "path", "PATH").setNullAllowed(false).asText();
  public static final StringField DESCRIPTION =
      FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();
  public static final StringField NAME =
      FieldFactory.init(builder, "name", "DELIVERY_NAME").setNullAllowed(false).asString(255);

  static {
    // The static block runs after every field initializer above, so ID and NAME are already set
    // when passed here.
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
  }
}
