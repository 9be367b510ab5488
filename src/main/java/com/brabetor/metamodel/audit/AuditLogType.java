/*
 * Declares the AuditLog object type, which is marked as not stored in the database. It describes
 * the flattened row used to present audit history: its own id and an original audit id, old and
 * new values, field name, perimeter type, entity type and parent entity type, entity and
 * sub-entity names, comment, user, modification date, manual-change flag, data source and a
 * begin/end range. ID is its only key. AuditLogComparableProvider sorts rows of this type by
 * several of these fields.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class AuditLogType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditLog").setNotInDatabase();
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").
          setNullAllowed(false).asInteger();

  public static final IntegerField ORIGINAL_AUDIT_ID = FieldFactory.init(builder, "originalAuditId", "ORIGINAL_AUDIT_ID").
          setNullAllowed(false).asInteger();

  public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
  public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
  public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

  /**
   * Non-null link to the perimeter type; AuditLogComparableProvider uses its label as the first
   * sort key.
   */
  public static final LinkField AUDIT_PERIMETER_TYPE_ID = FieldFactory.init(builder, "auditPerimeterTypeId", "AUDIT_PERIMETER_TYPE_ID").
          setNullAllowed(false).asLink(TAuditPerimeterTypeType.INSTANCE);

  public static final StringField SUB_ENTITY_NAME = FieldFactory.init(builder, "subEntityName", "SUB_ENTITY_NAME").
          setNullAllowed(false).asString(500);

  public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").
          asLink(TEntityTypeType.INSTANCE);

  public static final LinkField PARENT_ENTITY_TYPE_ID = FieldFactory.init(builder, "parentEntityTypeId", "PARENT_ENTITY_TYPE_ID").
          setDefaultValue(-1).asLink(TEntityTypeType.INSTANCE);

  public static final StringField ENTITY_NAME = FieldFactory.init(builder, "entityName", "ENTITY_NAME").
          setNullAllowed(false).asString(500);

  /**
   * The field name differs from its column name, AUDIT_COMMENT; the column is non-null text with
   * no declared length.
   */
  public static final StringField COMMENT = FieldFactory.init(builder, "comment", "AUDIT_COMMENT").
          setNullAllowed(false).asText();

  public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

  public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

  public static final BooleanField IS_MANUAL_CHANGE = FieldFactory.init(builder, "isManualChange", "IS_MANUAL_CHANGE").asBoolean();

  /**
   * Soft link to a data provider type, nullable.
   */
  public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").setNullAllowed(true).asSoftLink(TDataProviderType.INSTANCE);

  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "ATINS_BEGIN_DATE").setNullAllowed(true).asDate();

  /**
   * Unlike BEGIN_DATE this is declared as a string, not a DateField, so its values are not typed
   * as dates.
   */
  public static final StringField END_DATE = FieldFactory.init(builder, "endDate", "ATINS_END_DATE").setNullAllowed(true).asString();

  static {
    // ID is the only key field.
    builder.addKey(ID);
  }
}
