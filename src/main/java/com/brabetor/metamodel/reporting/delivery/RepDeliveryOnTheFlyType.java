package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} for "on the fly" report delivery.
 * This type contains an id mapped to the columns "name" and "description".
 * This builder is set to "not in database": its objects are only defined in memory.
 *
 * @see #ID
 * @see #NAME
 * @see #DESCRIPTION
 *
 */
public class RepDeliveryOnTheFlyType {

  /**
   * setNotInDatabase means there is no table name, and the rows exist only through the in-memory
   * instances registered below.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveryOnTheFly").setNotInDatabase();
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "DELIVERY_ID").setNullAllowed(false).asInteger();
  public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();
  public static final StringField NAME = FieldFactory.init(builder, "name", "DELIVERY_NAME").setNullAllowed(false).asString(255);
  public static final MoRepDeliveryOnTheFlyType MO_ON_THE_FLY;

  static {
    // Only the key is declared here; no index is created from it, unlike the table-backed delivery
    // types.
    builder.addKey(ID);

    TypeStringifiers.setNamingField(builder, NAME);
    
    // Id 1 and the name "B-One manual" match the English label of delivery type 5 in
    // TDeliveryTypeLgType. Id 1 also equals MO_B_PORTAL's id, but the two are separate types.
    MO_ON_THE_FLY = new MoRepDeliveryOnTheFlyType(1, "B-One manual", "Manual B-One Reports");
  }

  public static class MoRepDeliveryOnTheFlyType extends WritableManagedObject {

    /**
     * The constructor is package-private although the class is public, so only this package can
     * create further in-memory deliveries. Each one is registered on the builder.
     */
    MoRepDeliveryOnTheFlyType(final Integer id, final String name, final String description) {
      super(INSTANCE);
      set(ID, id);
      set(DESCRIPTION, description);
      set(NAME, name);
      builder.add(this);
    }
  }
}
