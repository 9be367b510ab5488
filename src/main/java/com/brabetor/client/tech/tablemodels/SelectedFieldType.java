/*
 * An in-memory object type for one column chosen in a table model instance, holding its order, its
 * visibility and export flags, and its display and export precision. FIELD_ID must link to a
 * FieldType, while GROUP_ID and HEADER_NAME_ID may link to the group and header types declared in
 * TableModelInstanceUtils or stay null. Each field is declared with two names, and ID is
 * registered as the key.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

public class SelectedFieldType {

  private static final ObjectTypeBuilder BUILDER = new ObjectTypeBuilder("SelectedFieldType").setNotInDatabase();
  public static final ObjectType INSTANCE = BUILDER.getObjectType();

  public static final IntegerField ID = FieldFactory.init(BUILDER, "id", "ID").setNullAllowed(false).asInteger();
  public static final IntegerField ORDER = FieldFactory.init(BUILDER, "order", "ORDER").setNullAllowed(false).asInteger();
  public static final LinkField FIELD_ID = FieldFactory.init(BUILDER, "field", "FIELD").setNullAllowed(false).asLink(FieldType.INSTANCE);
  /**
   * The four fields from here down do not call setNullAllowed, so their nullability is whatever
   * FieldFactory uses by default.
   */
  public static final BooleanField IS_VISIBLE = FieldFactory.init(BUILDER, "isVisible", "IS_VISIBLE").asBoolean();
  public static final BooleanField IS_EXPORTABLE = FieldFactory.init(BUILDER, "isExportable", "IS_EXPORTABLE").asBoolean();
  public static final IntegerField PRECISION = FieldFactory.init(BUILDER, "precision", "PRECISION").asInteger();
  public static final IntegerField PRECISION_EXPORT = FieldFactory.init(BUILDER, "precisionExport", "PRECISION_EXPORT").asInteger();
  public static final LinkField GROUP_ID = FieldFactory.init(BUILDER, "group", "GROUP").setNullAllowed(true).asLink(TableModelInstanceUtils.GroupType.INSTANCE);
  public static final LinkField HEADER_NAME_ID = FieldFactory.init(BUILDER, "name", "NAME").setNullAllowed(true).asLink(TableModelInstanceUtils.HeaderType.INSTANCE);

  static {
    BUILDER.addKey(ID);
  }
}
