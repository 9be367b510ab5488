/*
 * Declares the CONTACT table as an ObjectType with name, CONTACT_GEN, phone, fax and e-mail
 * columns plus a link to a technical entity, all registered on one builder by the static field
 * initializers.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechEntityType;

/**
 * Contact data of a technical entity, stored in the CONTACT table.
 */
public class ContactType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Contact")
      .setTableName("CONTACT");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField TECH_ENTITY_ID = FieldFactory
      .init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
  /**
   * Phone and fax are limited to 20 characters, CONTACT_GEN to five, while the name and e-mail
   * columns use asString with no length given.
   */
  public static final StringField CONTACT_FAX = FieldFactory
      .init(builder, "contactFax", "CONTACT_FAX").asString(20);
  public static final StringField CONTACT_PHONE = FieldFactory
      .init(builder, "contactPhone", "CONTACT_PHONE").asString(20);
  public static final StringField CONTACT_FNAME = FieldFactory
      .init(builder, "contactFName", "CONTACT_FNAME").asString();
  public static final StringField CONTACT_LNAME = FieldFactory
      .init(builder, "contactLName", "CONTACT_LNAME").asString();
  public static final StringField CONTACT_GEN = FieldFactory
      .init(builder, "contactGen", "CONTACT_GEN").asString(5);
  public static final StringField CONTACT_EMAIL = FieldFactory
      .init(builder, "contactEmail", "CONTACT_EMAIL").asString();
  /**
   * ID is the only key column; TECH_ENTITY_ID is not part of it, so this definition does not stop
   * several contacts linking to the same technical entity.
   */
  public static final IntegerField ID = FieldFactory
      .init(builder, "id", "CONTACT_ID").setNullAllowed(false).asInteger();

  static {
    // Runs after the field initializers above, so ID is already built when it becomes the key and
    // the index is derived from it.
    builder.addKey(ID);
    builder.createIndexFromPk();
  }
}
