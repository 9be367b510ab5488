/*
 * Declares the CALC_MESSAGE table as an ObjectType. Each row carries a message text with up to
 * five string arguments, a priority, the class, method, file and line it came from, and exception
 * text. It also has optional links to a message type, a frequency and a repository table. The
 * static field initializers register every column on one builder. The static block, which Java
 * runs after them, makes the integer ID the sole key and derives the index from it. The class has
 * no methods and consists only of declarations.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.repository.DrimTableType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TMsgType;

// TODO remove that hard coded type
@Deprecated
public class CalcMessageType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "CalcMessage").setTableName("CALC_MESSAGE");
  public static final ObjectType INSTANCE = builder.getObjectType();
  /**
   * Nullable, so a row need not reference a message type.
   */
  public static final LinkField MSG_ID = FieldFactory
      .init(builder, "msgId", "MSG_ID")
      .setNullAllowed(true)
      .asLink(TMsgType.INSTANCE);
  /**
   * Stored as text rather than as a sized string, as is EXCEPTION.
   */
  public static final StringField MESSAGE = FieldFactory
      .init(builder, "message", "MC_MESSAGE")
      .asText();
  /**
   * Each of the five argument columns is capped at 255 characters.
   */
  public static final StringField MSG_ARG_1 = FieldFactory
      .init(builder, "msgArg1", "MC_MSG_ARG1")
      .asString(255);
  public static final StringField MSG_ARG_2 = FieldFactory
      .init(builder, "msgArg2", "MC_MSG_ARG2")
      .asString(255);
  public static final StringField MSG_ARG_3 = FieldFactory
      .init(builder, "msgArg3", "MC_MSG_ARG3")
      .asString(255);
  public static final StringField MSG_ARG_4 = FieldFactory
      .init(builder, "msgArg4", "MC_MSG_ARG4")
      .asString(255);
  public static final StringField MSG_ARG_5 = FieldFactory
      .init(builder, "msgArg5", "MC_MSG_ARG5")
      .asString(255);
  /**
   * Required; declared as a creation-date column rather than a plain date.
   */
  public static final DateField CREATION_DATE = FieldFactory
      .init(builder, "creationDate", "MC_CREATION_DATE")
      .setNullAllowed(false)
      .asCreationDate();
  public static final StringField CLASS_NAME = FieldFactory
      .init(builder, "className", "MC_CLASS_NAME")
      .asString(80);
  public static final IntegerField ID = FieldFactory
      .init(builder, "id", "MC_ID")
      .setNullAllowed(false)
      .asInteger();
  public static final IntegerField LINE_NUMBER = FieldFactory
      .init(builder, "lineNumber", "MC_LINE_NUMBER")
      .asInteger();
  public static final StringField FILE_NAME = FieldFactory
      .init(builder, "fileName", "MC_FILE_NAME")
      .asString(255);
  public static final StringField EXCEPTION = FieldFactory
      .init(builder, "exception", "MC_EXCEPTION")
      .asText();
  /**
   * Required, but limited to five characters.
   */
  public static final StringField PRIORITY = FieldFactory
      .init(builder, "priority", "MC_PRIORITY")
      .setNullAllowed(false)
      .asString(5);

  public static final StringField METHOD_NAME = FieldFactory
      .init(builder, "methodName", "MC_METHOD_NAME")
      .asString(80);

  /**
   * Nullable like the other links, so frequency, message type and repository table are all
   * optional per row.
   */
  public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
      .setNullAllowed(true)
      .asLink(TFrequencyType.INSTANCE);

  public static final IntegerField DATA_ID = FieldFactory
      .init(builder, "dataId", "DATA_ID")
      .asInteger();
  /**
   * Declared as date-time, whereas CREATION_DATE is a creation-date column; the Java field name
   * keeps the MC_ prefix of its column.
   */
  public static final DateField MC_CALC_DATE = FieldFactory
      .init(builder, "calcDate", "MC_CALC_DATE")
      .asDateTime();
  public static final LinkField TABLE_REP_ID = FieldFactory
      .init(builder, "tableRepId", "TABLE_REP_ID")
      .setNullAllowed(true)
      .asLink(DrimTableType.INSTANCE);

  static {
    // Must run after every field initializer, which Java guarantees because static initializers
    // execute in textual order; the index is derived from the key just added.
    builder.addKey(ID);
    builder.createIndexFromPk();
  }
}
