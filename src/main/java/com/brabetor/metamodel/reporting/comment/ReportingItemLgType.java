/*
 * Defines the metamodel type for per-language names of reporting items in REP_STATIC_ITEM_LG, and
 * seeds two translated rows. Field initializers attach each field to the shared builder in
 * declaration order. The static block then sets the key and creates the seed objects, whose
 * constructor adds each object back to that same builder.
 */
package com.brabetor.metamodel.reporting.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_STATIC_ITEM_LG. This type contains an id mapped to the table
 * columns "isoCode" and "name".
 * 
 * @see #ID
 */
public class ReportingItemLgType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingItemLg").setTableName("REP_STATIC_ITEM_LG");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField ID = FieldFactory.init(builder, "id", "RSI_ID").asLink(ReportingItemType.INSTANCE);
  public static final StringField NAME =
    FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(1, 255);
  public static final StringField LANGUAGE_ISO_CODE =
      FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

  static {
    // The key is the pair (ID, LANGUAGE_ISO_CODE), so the two rows below that share id -1000 stay
    // distinct through their codes "en" and "fr".
    builder.addKey(ID);
    builder.addKey(LANGUAGE_ISO_CODE);
    builder.createIndexFromPk();

    new MoLgType(-1000, "en", "Other");
    new MoLgType(-1000, "fr", "Autres");
  }

  static class MoLgType extends WritableManagedObject {
    public MoLgType(final int id, final String languageIsoCode, final String name) {
      super(INSTANCE);
      set(ID, id);
      set(LANGUAGE_ISO_CODE, languageIsoCode);
      set(NAME, name);
      builder.add(this);
    }
  }

}
