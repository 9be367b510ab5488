/*
 * Defines the metamodel type for mail templates in REP_DELIVERY_MAIL_TEMPLATE, keyed on an integer
 * id and named by NAME. A template holds a subject plus plain-text and HTML bodies, and IS_HTML is
 * a required flag. It seeds no objects; RepDeliveryMailType links to it through its template
 * field.
 */
package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_DELIVERY_MAIL_TEMPLATE.
 * This type contains an id mapped to the table columns "name", "subject", "content", "contentHtml" and "isHtml".
 *
 * @see #ID
 * @see #NAME
 * @see #IS_HTML
 *
 */
public class RepDeliveryMailTemplateType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryMailTemplate").setTableName("REP_DELIVERY_MAIL_TEMPLATE");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "MAIL_TEMPLATE_ID").setNullAllowed(false).asInteger();
  public static final StringField NAME = FieldFactory.init(builder, "name", "MAIL_TEMPLATE_NAME").setNullAllowed(false).asString(255);
  /**
   * SUBJECT, CONTENT and CONTENT_HTML skip setNullAllowed, unlike ID and NAME, so they keep
   * whatever nullability the factory gives by default.
   */
  public static final StringField SUBJECT = FieldFactory.init(builder, "subject", "MAIL_TEMPLATE_SUBJECT").asString(255);
  public static final StringField CONTENT = FieldFactory.init(builder, "content", "MAIL_TEMPLATE_CONTENT").asText();
  public static final StringField CONTENT_HTML = FieldFactory.init(builder, "contentHtml", "MAIL_TEMPLATE_CONTENT_HTML").asText();
  /**
   * The flag is required, and it is given the default value false.
   */
  public static final BooleanField IS_HTML =
      FieldFactory.init(builder, "isHtml", "MAIL_TEMPLATE_IS_HTML").setNullAllowed(false).setDefaultValue(false).asBoolean();

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
  }

}
