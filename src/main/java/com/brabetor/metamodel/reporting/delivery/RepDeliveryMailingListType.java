package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_DELIVERY_MAILING_LIST.
 * This type contains an id mapped to the table columns "name" and "description".
 *
 * @see #ID
 * @see #NAME
 * @see #DESCRIPTION
 *
 */
public class RepDeliveryMailingListType {

  /**
   * The builder must stay above the fields, since each field registers on it while the class
   * initializes.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryMailingList").setTableName("REP_DELIVERY_MAILING_LIST");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "MAILING_LIST_ID").setNullAllowed(false).asInteger();
  /**
   * NAME is the naming field but does not call setNullAllowed, so whether it may be null depends
   * on the factory default. A stringifier may therefore meet an unnamed list.
   */
  public static final StringField NAME = FieldFactory.init(builder, "name", "MAILING_LIST_NAME").asString(255);
  public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();
    
    TypeStringifiers.setNamingField(builder, NAME);
  }

}
