/*
 * Defines, for one watched object type, a "ChangeType" object type mapped to the CHANGE table, and
 * hands out its fields and sequential keys. The type has these fields: an integer id key, an
 * integer change-type code, strings for the object type name and the changed field, one string
 * column per key field of the watched type (reusing its name and column name), and strings for the
 * old value, new value and comment. Every field except the change type is a string, because values
 * arrive already converted to text. The id counter is per instance and is never reset, so keys
 * keep rising across repeated analyses by the same owner.
 */
package com.brabetor.attrib.client.panels.portfolio.config.changesanalysis;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ChangeObjectTypeContainer {
  /**
   * Codes stored in changeTypeField; AnalyserChangeSetVisitor writes the matching literals and
   * ChangeTypeIconConverter reads them back through these constants.
   */
  public static final int CREATE = 0;
  public static final int DELETE = 1;
  public static final int UPDATE = 2;

  /**
   * Keyed by the watched type's key field name, which the visitor uses for lookup.
   */
  private final Map<String, StringField> keyFieldsByName = new HashMap<>();
  private final ObjectType changeObjectType;
  private final IntegerField changeTypeField;
  private final StringField modifiedObjectTypeField;
  private final StringField modifiedFieldField;
  private final StringField oldValueField;
  private final StringField newValueField;
  private final StringField commentField;
  /**
   * Next id to hand out.
   */
  private int id = 0;

  ChangeObjectTypeContainer(ObjectType objectType) {
    ObjectTypeBuilder builder = new ObjectTypeBuilder("ChangeType").setTableName("CHANGE");
    changeObjectType = builder.getObjectType();

    IntegerField idField = FieldFactory.init(builder, "id", "ID").asInteger();
    changeTypeField = FieldFactory.init(builder,"changeType", "CHANGE_TYPE").asInteger();
    modifiedObjectTypeField = FieldFactory.init(builder, "objectType", "OBJECT_TYPE").asString();
    modifiedFieldField = FieldFactory.init(builder, "field", "FIELD").asString();
    for(Field field:objectType.getKeyFields()) {
      // Same name and column name as the watched field, but always a string, since the visitor
      // stores the stringified key value.
      StringField keyField = FieldFactory.init(builder, field.getName(), field.getColumnName()).asString();
      keyFieldsByName.put(field.getName(), keyField);
    }
    oldValueField = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString();
    newValueField = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString();
    commentField = FieldFactory.init(builder,"comment", "COMMENT").asString();

    // Registers id as the sole key field, after all fields have been defined on the builder.
    builder.addKey(idField);
  }

  Key getNextKey() {
    // Post-increment: the first call yields id 0, the next id 1, and so on.
    return KeyBuilder.createSingle(changeObjectType, id++);
  }

  public IntegerField getChangeTypeField() {
    return changeTypeField;
  }

  ObjectType getChangeObjectType() {
    return changeObjectType;
  }

  StringField getCommentField() {
    return commentField;
  }

  StringField getModifiedFieldField() {
    return modifiedFieldField;
  }

  StringField getModifiedObjectTypeField() {
    return modifiedObjectTypeField;
  }

  StringField getNewValueField() {
    return newValueField;
  }

  StringField getOldValueField() {
    return oldValueField;
  }

  /**
   * Returns null for any name that is not a key field of the type given to the constructor.
   */
  Field getModifiedKeyField(String fieldName) {
    return keyFieldsByName.get(fieldName);
  }

  /**
   * HashMap values come in no defined order; ChangesAnalyser sorts them before building columns.
   */
  public Collection<StringField> getModifiedKeyFields() {
    return keyFieldsByName.values();
  }
}
