/*
 * Declares the ThreadResult system type, persisted in THREAD_RESULT and keyed by RESULT_ID. Each
 * row holds a required session id, a required availability flag that defaults to false, and a
 * free-text result, with a secondary index on SESSION_ID.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * The type to store a thread result.
 */
public class ThreadResultType {

  /**
   * Created before the field initializers that use it; setAsSystem and asDocumentable classify the
   * type under the PROCESSES documentation category.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "ThreadResult").setTableName("THREAD_RESULT").setAsSystem()
          .asDocumentable(DocCategory.PROCESSES);

  /**
   * The instance of {@link ThreadResultType}.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Mapping: RESULT_ID required.
   */
  public static final LongField ID = FieldFactory.init(builder, "resultId",
      "RESULT_ID").setNullAllowed(false).asLong();

  /**
   * Mapping: SESSION_ID required.
   */
  public static final LongField SESSION_ID = FieldFactory.init(builder,
      "sessionID", "SESSION_ID").setNullAllowed(false).asLong();

  /**
   * Mapping: IS_AVAILABLE TBool( required,false ).
   */
  public static final BooleanField IS_AVAILABLE = FieldFactory
      .init(builder, "isAvailable", "IS_AVAILABLE").setNullAllowed(false)
      .setDefaultValue(Boolean.FALSE).asBoolean();

  /**
   * Mapping: RESULT text.
   */
  public static final StringField RESULT = FieldFactory.init(builder, "result",
      "RESULT").asText();

  static {
    // RESULT_ID alone is the primary key, so SESSION_ID values may repeat across rows.
    builder.addKey(ID);
    builder.createIndexFromPk();
    // SESSION_IDX covers SESSION_ID so that rows can be selected by session without the primary
    // key.
    builder.createIndex("SESSION_IDX").add(SESSION_ID);
  }
}
