/*
 * Declares ASSET_CLASS_LOT, a named lot identified by an integer ID and linked to a tech entity.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;

public class AssetClassLotType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetClassLot").setTableName("ASSET_CLASS_LOT");
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField TECH_ENTITY_ID =
      FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
  public static final IntegerField ID =
      FieldFactory.init(builder, "assetClassLotID", "ASSET_CLASS_LOT_ID").setNullAllowed(false).asInteger();
  /**
   * Marked unique, so the name can identify a lot in place of its ID.
   */
  public static final StringField NAME =
      FieldFactory.init(builder, "assetClassLotName", "ASSET_CLASS_LOT_NAME").setAsUnique().asString(80);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    // NAME is set as both the naming field and the code field, so both resolve to the same text.
    TypeStringifiers.setNamingField(builder, NAME);
    TypeStringifiers.setCodeField(builder, NAME);

    // Registers NAME as the type's functional key, in line with its unique constraint, so a lot
    // can also be matched by its name.
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
  }

}
