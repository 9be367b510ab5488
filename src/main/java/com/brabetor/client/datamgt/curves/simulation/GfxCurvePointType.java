/*
 * Defines the metadata for an in-memory curve-point record that is never stored in the database.
 * All fields hang off one static builder. Each constant registers its field on the builder as it
 * is initialised, in declaration order. The identifier, maturity and name are mandatory. The five
 * yield columns may be null and are formatted as percentages. The static block then makes the
 * identifier the key.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

class GfxCurvePointType {

  /**
   * The builder must stay declared above INSTANCE and every field: Java runs static initialisers
   * top-down, so moving it lower would leave them reading a null builder.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GfxCurvePoint").setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  // Object key
  public static final IntegerField ID                        = FieldFactory.init(builder, "pointId", "POINT_ID").setNullAllowed(false).asInteger();
  public static final DoubleField  MATURITY                  = FieldFactory.init(builder, "maturity", "MATURITY").setNullAllowed(false).asDouble();
  public static final StringField  NAME                      = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
  public static final DoubleField  YIELD_KEY_MATURITY        = FieldFactory.init(builder, "yieldKM", "YIELD_KEY_MATURITY").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
  public static final DoubleField  YIELD_KEY_MATURITY_ZC     = FieldFactory.init(builder, "yieldKMZc", "YIELD_KEY_MATURITY_ZC").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
  public static final DoubleField  YIELD_INTERPOLATED        = FieldFactory.init(builder, "yieldInterpolated", "YIELD_INTERPOLATED").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
  public static final DoubleField  YIELD_EXCLUDED            = FieldFactory.init(builder, "yieldExcluded", "YIELD_EXCLUDED").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
  public static final DoubleField  YIELD_OTHERS              = FieldFactory.init(builder, "yieldOthers", "YIELD_OTHERS").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);

  static {
    // This runs after all the field initialisers above it, so ID already exists when it is added
    // as the key.
    builder.addKey(ID);
  }
}
