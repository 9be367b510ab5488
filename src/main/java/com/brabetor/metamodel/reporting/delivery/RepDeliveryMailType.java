/*
 * Defines the metamodel type for mail deliveries in REP_DELIVERY_MAIL. Each row has an integer id,
 * a required name used as the naming field, a description, and links to one mail template and one
 * mailing list. It seeds no objects.
 */
package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_DELIVERY_MAIL.
 * This type contains an id mapped to the table columns "templateId", "mailingListId", "name" and "description".
 *
 * @see #ID
 * @see #NAME
 * @see #DESCRIPTION
 * @see #MAIL_TEMPLATE_ID
 * @see #MAILING_LIST_ID
 *
 */
public class RepDeliveryMailType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryMail").setTableName("REP_DELIVERY_MAIL");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "DELIVERY_ID").setNullAllowed(false).asInteger();
  /**
   * Reading RepDeliveryMailTemplateType.INSTANCE here, and RepDeliveryMailingListType.INSTANCE
   * below, initializes those classes first if they are not yet loaded; neither link calls
   * setNullAllowed.
   */
  public static final LinkField MAIL_TEMPLATE_ID =
      FieldFactory.init(builder, "templateId", "DELIVERY_MAIL_TEMPLATE_ID").asLink(RepDeliveryMailTemplateType.INSTANCE);
  public static final LinkField MAILING_LIST_ID =
      FieldFactory.init(builder, "mailingListId", "DELIVERY_MAILING_LIST_ID").asLink(RepDeliveryMailingListType.INSTANCE);
  public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();
  public static final StringField NAME = FieldFactory.init(builder, "name", "DELIVERY_NAME").setNullAllowed(false).asString(255);

  static {
    // ID alone is the key and the link fields are not part of it, so the key does not stop several
    // deliveries from sharing a template or mailing list.
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
  }

}
