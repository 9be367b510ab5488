/*
 * Defines the metamodel type for B-Portal report delivery targets in REP_DELIVERY_B_PORTAL and
 * seeds one predefined target. Fields are attached to the shared builder in declaration order. The
 * static block then sets ID as key, sets NAME as naming field and builds MO_B_PORTAL, whose
 * constructor adds it to that builder.
 */
package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_DELIVERY_B_PORTAL. This type contains an id mapped to
 * the table columns "name" and "path".
 *
 * @see #ID
 * @see #NAME
 * @see #PATH
 *
 */
public class RepDeliveryBPortalType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryBPortal").setTableName("REP_DELIVERY_B_PORTAL");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "DELIVERY_ID").setNullAllowed(false).asInteger();
  public static final StringField PATH = FieldFactory.init(builder, "path", "PATH").setNullAllowed(false).asText();
  public static final StringField DESCRIPTION =
      FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();
  public static final StringField NAME =
      FieldFactory.init(builder, "name", "DELIVERY_NAME").setNullAllowed(false).asString(255);
  public static final MoRepDeliveryBPortalType MO_B_PORTAL;

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
    
    // Arguments follow the constructor order id, name, path, description, not the order of the set
    // calls; the Java literal "D:\\B-Portal" holds a single backslash.
    MO_B_PORTAL = new MoRepDeliveryBPortalType(1, "bPortal", "D:\\B-Portal", "B-Portal reports repository");
  }

  public static class MoRepDeliveryBPortalType extends WritableManagedObject {

    /**
     * The constructor is public, so each construction anywhere also adds a further object to the
     * builder through builder.add.
     */
    public MoRepDeliveryBPortalType(final Integer id, final String name, final String path, final String description) {
      super(INSTANCE);
      set(ID, id);
      set(PATH, path);
      set(DESCRIPTION, description);
      set(NAME, name);
      builder.add(this);
    }
  }
}
