/*
 * An in-memory object type, marked as not stored in the database, that describes one column of a
 * table model: an integer key, names, a data type and a format type held in blob fields, flags for
 * numeric and formula columns, the formula text and a formula-support value. Every field registers
 * itself on the shared BUILDER as the static initializers run in textual order. The static block
 * then makes ID the key and LOCALIZED_NAME the field used to stringify an instance.
 * SelectedFieldType points at this type through its FIELD_ID link.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType;
import com.brabetor.client.tech.tablemodels.formula.IsSupportedAccessorFieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.table.tablemodel.TableModel;

public class FieldType {

  /**
   * BUILDER must come before INSTANCE and every field, because each FieldFactory.init call
   * registers on it while the static initializers run top to bottom.
   */
  private static final ObjectTypeBuilder BUILDER = new ObjectTypeBuilder("FieldType").setNotInDatabase();
  public static final ObjectType INSTANCE = BUILDER.getObjectType();

  public static final IntegerField ID = FieldFactory.init(BUILDER, "id").setNullAllowed(false).asInteger();

  public static StringField NAME = FieldFactory.init(BUILDER, "name").setNullAllowed(false).asString();
  public static StringField COLUMN_NAME = FieldFactory.init(BUILDER, "columnName").setNullAllowed(false).asString();
  public static final StringField TABLE_NAME = FieldFactory.init(BUILDER, "tableName").setNullAllowed(false).asString();
  static final StringField LOCALIZED_NAME = FieldFactory.init(BUILDER, "localizedName").setNullAllowed(false).asString();

  public static final BlobField<FormulaCheckParameterType.Type> DATA_TYPE = FieldFactory.init(BUILDER, "DATA_TYPE").setNullAllowed(false).asBlob(FormulaCheckParameterType.Type.class);
  public static final BlobField<TableModel.FormulaFormatType> TYPE = FieldFactory.init(BUILDER, "type").setNullAllowed(false).asBlob(TableModel.FormulaFormatType.class);
  static final StringField SOURCE = FieldFactory.init(BUILDER, "source").setNullAllowed(false).asString();
  static final StringField TYPOGEN = FieldFactory.init(BUILDER, "typogen").setNullAllowed(false).asString();
  static final BooleanField IS_NUMERIC = FieldFactory.init(BUILDER, "isNumeric").setNullAllowed(false).asBoolean();
  /**
   * FORMULA is the only field in this type that accepts null, and it is built with asText rather
   * than asString.
   */
  static final StringField FORMULA = FieldFactory.init(BUILDER, "formula").setNullAllowed(true).asText();
  static final BooleanField IS_FORMULA = FieldFactory.init(BUILDER, "isFormula").setNullAllowed(false).asBoolean();
  public static final BlobField<IsSupportedAccessorFieldVisitor.Supported> FORMULA_SUPPORTED = FieldFactory.init(BUILDER, "FORMULA_SUPPORTED").setNullAllowed(false).asBlob(IsSupportedAccessorFieldVisitor.Supported.class);

  static {
    // This block runs after all the field initializers above it, so ID and LOCALIZED_NAME already
    // exist when they are registered as key and naming field.
    BUILDER.addKey(ID);
    TypeStringifiers.setNamingField(BUILDER, LOCALIZED_NAME);
  }
}
