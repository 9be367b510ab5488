package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.misc.ActorsType;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_MAILING_LIST_ACTORS.
 * This type links a mailing list to an actor, both links forming the key.
 *
 * @see #MAILING_LIST_ID
 * @see #ACTORS_ID
 *
 */
public class RepMailingListActorsType {

  /**
   * The builder must stay above the link fields, which register on it during class initialization.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepMailingListActors").setTableName("REP_MAILING_LIST_ACTORS");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField MAILING_LIST_ID =
      FieldFactory.init(builder, "deliveryMailingListId", "DELIVERY_MAILING_LIST_ID").asLink(RepDeliveryMailingListType.INSTANCE);
  public static final LinkField ACTORS_ID =
      FieldFactory.init(builder, "actorsId", "ACTORS_ID").asLink(ActorsType.INSTANCE);

  static {
    // Both links form the key, so one actor appears at most once per mailing list; a duplicate
    // pair is a key collision.
    builder.addKey(MAILING_LIST_ID).addKey(ACTORS_ID);
    builder.createIndexFromPk();
  }

}
