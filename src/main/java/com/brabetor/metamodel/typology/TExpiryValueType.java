/*
 * Declares the expiry-value typology through TypologyTypeBuilder.codeAsUnique: the standard id,
 * external code and name fields, a provider link and a soft link to an expiry point. Static fields
 * initialize in textual order, so the builder exists before every field that reads it. The
 * language instance is also created before the static block runs. That block then adds a unique
 * index and ten seed rows.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;

public class TExpiryValueType {

  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TExpiryValue", "T_EXPIRY_VALUE", "ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();

  /**
   * Defaults to -1, the same provider value that every seed row below also sets explicitly.
   */
  public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID")
          .setDefaultValue(-1).asLink(TDataProviderType.INSTANCE);
  public static final LinkField EXPIRY_POINT_ID = FieldFactory.init(builder, "expiryPointId", "EXPIRY_POINT_ID")
          .asSoftLink(TExpiryPointType.INSTANCE);

  public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

  static {
    // Each seed row uses a different expiry point (1 to 10) with provider -1, so the seeded pairs
    // never collide on this index.
    builder.createIndexUnique("T_EXPIRY_VALUE_UNIQ_IDX").add(EXPIRY_POINT_ID).add(DATA_PROVIDER_ID);

    // Each row's id equals its expiry point id; from id 4 on, the last argument differs from the
    // third, for example "1Y" against "1A".
    builder.addInitialMo(1, "1M", "1M", "1M").with(EXPIRY_POINT_ID, 1).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(2, "3M", "3M", "3M").with(EXPIRY_POINT_ID, 2).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(3, "6M", "6M", "6M").with(EXPIRY_POINT_ID, 3).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(4, "1Y", "1Y", "1A").with(EXPIRY_POINT_ID, 4).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(5, "2Y", "2Y", "2A").with(EXPIRY_POINT_ID, 5).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(6, "3Y", "3Y", "3A").with(EXPIRY_POINT_ID, 6).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(7, "4Y", "4Y", "4A").with(EXPIRY_POINT_ID, 7).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(8, "5Y", "5Y", "5A").with(EXPIRY_POINT_ID, 8).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(9, "7Y", "7Y", "7A").with(EXPIRY_POINT_ID, 9).with(DATA_PROVIDER_ID, -1);
    builder.addInitialMo(10, "10Y", "10Y", "10A").with(EXPIRY_POINT_ID, 10).with(DATA_PROVIDER_ID, -1);

  }

}
