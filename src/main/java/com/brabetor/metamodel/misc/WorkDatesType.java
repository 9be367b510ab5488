/*
 * Declares the WorkDates type in the WORK_DATES table, where each row holds a mandatory date and
 * an EXEC_ID integer under a mandatory ID, and marks its builder as soft-keyed.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;

public class WorkDatesType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WorkDates").setSoftKey()
      .setTableName("WORK_DATES");
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder, "id", "WKDT_ID").setNullAllowed(false).asInteger();
  public static final IntegerField EXEC_ID = FieldFactory.init(builder, "execId", "EXEC_ID").asInteger();
  public static final DateField DATE = FieldFactory.init(builder, "date", "WKDT_DATE").setNullAllowed(false).asDate();

  static {
    // The static block runs after the field initializers above, so ID already exists when it
    // becomes the key.
    builder.addKey(ID);
  }
}
