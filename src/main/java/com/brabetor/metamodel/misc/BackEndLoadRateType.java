package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;

/**
 * Each rate belongs to one back end load and applies from YEAR_COUNT years on.
 */
public class BackEndLoadRateType {

  /** The metamodel builder of this type. */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "BackEndLoadRate").setTableName("BACK_END_LOAD_RATE");

  /** The instance of this type. */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /** The id of the BackEndLoadRate. */
  public static final IntegerField ID = FieldFactory.init(
      builder, "id", "ID").setNullAllowed(false)
      .asInteger();

  /** The id of the BackEndLoad which is linked to the BackEndLoadRate. */
  public static final LinkField BEL_ID = FieldFactory.init(builder, "belId",
      "BEL_ID").setNullAllowed(false).asLink(BackEndLoadType.INSTANCE);

  /** The number of year from which the rate is applied. */
  public static final IntegerField YEAR_COUNT = FieldFactory.init(
      builder, "yearCount", "YEAR_COUNT").setNullAllowed(false).asInteger();

  /** The rate value. */
  public static final DoubleField RATE = FieldFactory.init(
      builder, "rate", "RATE").asDouble(DoubleFormat.PERCENT);

  static {
    builder.addKey(ID);

    builder.createIndexFromPk();
    // Audit entries for a rate are recorded against its parent back end load through BEL_ID, so
    // rate changes appear in the parent's history.
    INSTANCE.registerAdditionalData(AuditInfo.ID,
        new AuditLinkedType.LinkedAuditInfo(BEL_ID));
  }

}
