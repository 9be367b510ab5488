/*
 * Variant of the table-model field visitor that drops creation-date and modification-date columns
 * and copies every other date field as in its parent.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;

public class FieldVisitorForTableModel extends FieldVisitorImpl {

  public static final String EXT_PREFIX = "EXT_";

  public FieldVisitorForTableModel(ObjectTypeBuilder objectTypeBuilder) {
    super(objectTypeBuilder);
  }

  /**
   * A skipped date leaves this.field untouched, so getField() still returns null for a fresh
   * visitor, or the previous result if the visitor is reused.
   */
  public void visitDate(DateField field) throws Exception {
    FieldFactory fieldFactory = null;
    // creation and modification dates are skipped
    if (!field.isCreationDate() && !field.isModificationDate()) {
      fieldFactory = FieldFactory.init(objectTypeBuilder, field.getName(), field.getColumnName());
    }
    if (fieldFactory == null) {
      return;
    }
    fieldFactory.setDefaultValue(field.getDefaultValue());
    fieldFactory.setNullAllowed(field.isNullAllowed());
    if (field.isDateTime()) {
      this.field = fieldFactory.asDateTime();
    } else {
      this.field = fieldFactory.asDate();
    }
  }
}
