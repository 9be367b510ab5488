/*
 * Rebuilds a source Field as a new field on the builder's object type. Each visit method picks the
 * matching FieldFactory kind after getFieldFactory has copied the name, column, default value and
 * null-allowed flag. The result is stored in field and read afterwards through getField(), so a
 * visit must come before that read. Integer and long fields become soft links back to their own
 * type when that type has exactly one key field. Link fields point at their target type.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;

public class FieldVisitorImpl implements FieldVisitor {

  protected final ObjectTypeBuilder objectTypeBuilder;
  /**
   * Holds the result of the most recent visit; null until a visit method has run.
   */
  protected Field                   field;

  public FieldVisitorImpl(ObjectTypeBuilder objectTypeBuilder) {
    this.objectTypeBuilder = objectTypeBuilder;
  }

  /**
   * @return the field
   */
  public Field getField() {
    return field;
  }

  public void visitDate(DateField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    // Date-time and date-only sources map to different factory kinds, so the time part survives
    // only for date-time fields.
    if (field.isDateTime()) {
      this.field = fieldFactory.asDateTime();
    } else {
      this.field = fieldFactory.asDate();
    }
  }

  public void visitBoolean(BooleanField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    this.field = fieldFactory.asBoolean();
  }

  public void visitInteger(IntegerField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    // With one key field, for example a table keyed only by an integer column, the column becomes
    // a soft link to the same type; with a two-column composite key it stays a plain integer.
    if (field.getObjectType().getKeyFields().size() == 1) {
      this.field = fieldFactory.asSoftLink(field.getObjectType());
    } else {
      this.field = fieldFactory.asInteger();
    }
  }

  public void visitShort(ShortField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    this.field = fieldFactory.asShort();
  }

  public void visitString(StringField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    // The maximum length is carried over so the new string column keeps the source size limit.
    this.field = fieldFactory.asString(field.getMaxLength());
  }

  public void visitFloat(FloatField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    this.field = fieldFactory.asFloat();
  }

  public void visitDouble(DoubleField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    this.field = fieldFactory.asDouble();
  }

  public void visitLink(LinkField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    this.field = fieldFactory.asSoftLink(field.getTargetType());
  }

  public void visitLong(LongField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    // Uses the same one-key-field rule as visitInteger, but produces a long link.
    if (field.getObjectType().getKeyFields().size() == 1) {
      this.field = fieldFactory.asSoftLongLink(field.getObjectType());
    } else {
      this.field = fieldFactory.asLong();
    }
  }

  public void visitLongLink(LongLinkField field) throws Exception {
    FieldFactory fieldFactory = getFieldFactory(field);
    this.field = fieldFactory.asSoftLongLink(field.getTargetType());
  }

  /**
   * Shared setup for every visit method; the factory is bound to objectTypeBuilder, so each
   * created field belongs to that builder's type.
   */
  private FieldFactory getFieldFactory(Field field) {
    FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, field.getName(), field.getColumnName());
    fieldFactory.setDefaultValue(field.getDefaultValue());
    fieldFactory.setNullAllowed(field.isNullAllowed());
    return fieldFactory;
  }
}
