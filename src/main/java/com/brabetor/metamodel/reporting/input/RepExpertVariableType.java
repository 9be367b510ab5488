/*
 * Describes the REP_EXPERT_VARIABLE table. Each row is a named variable with an optional text
 * value, tied through EXPERT_INPUT_ID to a REP_EXPERT_INPUT row and through VARIABLE_TYPE_ID to a
 * TVariableTypeType row. Fields are registered on a shared builder in declaration order, then the
 * static block makes ID the key and indexes it.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class RepExpertVariableType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepExpertVariable").setTableName("REP_EXPERT_VARIABLE");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder,"id", "EXPERT_VARIABLE_ID")
                                                     .setNullAllowed(false).asInteger();

  /**
   * Reading RepExpertInputType.INSTANCE initializes that class first. The column name matches that
   * table's own id column.
   */
  public static final LinkField EXPERT_INPUT_ID = FieldFactory.init(builder,"expertInputId", "EXPERT_INPUT_ID")
                                                                  .asLink(RepExpertInputType.INSTANCE);

  public static final LinkField VARIABLE_TYPE_ID = FieldFactory.init(builder, "variableTypeId", "VARIABLE_TYPE_ID")
                                                                     .asLink(TVariableTypeType.INSTANCE);

  /**
   * Required and sized 255, while VARIABLE_VALUE below allows null and is sized 512.
   */
  public static final StringField VARIABLE_NAME = FieldFactory.init(builder,"variableName", "VARIABLE_NAME")
                                                       .setNullAllowed(false).asString(255);

  public static final StringField VARIABLE_VALUE = FieldFactory.init(builder,"variableValue", "VARIABLE_VALUE")
                                                             .setNullAllowed(true).asString(512);

  static {
    // Same order as in RepExpertInputType: the key first, then the index built from it.
    builder.addKey(ID);
    builder.createIndexFromPk();
  }

}
