package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;

/**
 * Holds only a line number column, with no key or index declared.
 */
public class AddDataTempTableType {

  /** The metamodel builder of this type. */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "AddDataTempTable").setTableName("ADD_DATA_TEMP_TABLE");

  /** The instance of this type. */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /** The number of the line. */
  public static final IntegerField NUMBER_OF_LINE = FieldFactory.init(
      builder, "numberOfLine", "NUMBER_OF_LINE").setNullAllowed(false).asInteger();

}
