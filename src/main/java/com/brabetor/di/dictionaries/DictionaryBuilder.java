/*
 * Collects stream builders for a dictionary, then, when get is called, builds the DictionaryImpl
 * and validates it. Most problems are sent to the DIMessageHandler as warnings or errors; the
 * cancel-and-replace rule check instead throws. Callers create the builder through init, add
 * streams with addStream, which clears the shared ExtendedModelHelper each time, attach any
 * external object types, and then call get. The checks cover table and column name length,
 * translations for streams, fields and rules, coverage of multi-column keys, default-field
 * references and per-rule requirements.
 */
package com.brabetor.di.dictionaries;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.datatypes.FieldTypeComparatorVisitor;
import com.brabetor.di.dictionaries.Dictionary.NodeType;
import com.brabetor.di.dictionaries.Dictionary.OptimisationBlock;
import com.brabetor.di.dictionaries.Dictionary.Stream;
import com.brabetor.di.dictionaries.Dictionary.StreamField;
import com.brabetor.di.dictionaries.internal.DictionaryImpl;
import com.brabetor.di.dictionaries.internal.ExtendedModelHelper;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.misc.RatingType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DictionaryBuilder {

  /**
   * Keyed by stream type; a HashMap, so the order in which streams were added is not kept.
   */
  private final HashMap<String, FunctionnalStreamBuilder> streamBuilders = new HashMap<>();
  private final DIMessageHandler messageHandler;
  /**
   * Both length checks use >=, so a name of 28 characters is reported and at most 27 pass.
   */
  public static final int MAX_DB_LENGTH = 28;
  public static final int LIMITATION_LENGTH = 16;
  private final ObjectTypesRepository objectTypesRepository;
  private final ExtendedModelHelper extendedModelHelper;

  private DictionaryBuilder(DIMessageHandler messageHandler, ObjectTypesRepository objectTypesRepository) {
    this.messageHandler = messageHandler;
    this.objectTypesRepository = objectTypesRepository;
    // The helper gets English and French description handlers plus the same message handler.
    this.extendedModelHelper = ExtendedModelHelper.init(BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH),
                                                        BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.FRENCH),
                                                        messageHandler);
  }

  public static DictionaryBuilder init(DIMessageHandler messageHandler, ObjectTypesRepository objectTypesRepository) {
    return new DictionaryBuilder(messageHandler, objectTypesRepository);
  }

  public FunctionnalStreamBuilder addStream(String streamType,
                                            ObjectType mainType,
                                            boolean useAutoIncrementId,
                                            Field[] autoIncrementFunctionalKey,
                                            boolean byPassSearchDoubles,
                                            boolean allowsParallelRuns) {
    // A repeated stream type only warns; the put below then replaces the earlier builder.
    if (streamBuilders.containsKey(streamType)) {
      messageHandler.addMessage(null, Message.warning("msg.di.duplicateStream").set("STREAM", streamType));
    }

    // An auto-increment id needs exactly one key column: a type with two key fields gets a
    // warning, and the flag is forced to false before the builder is created.
    if (useAutoIncrementId && mainType.getKeyFields().size() != 1) {
      messageHandler.addMessage(null, Message.warning("msg.di.dictionaryAutoIncrementNotAllowed").set("STREAM", streamType));
      useAutoIncrementId = false; // deactivation
    }

    // The shared helper is cleared at every new stream, so external object types for a stream must
    // be added after its addStream call and before the next one.
    extendedModelHelper.clear();

    FunctionnalStreamBuilder functionnalStreamBuilder =
        new FunctionnalStreamBuilder(streamType, mainType, useAutoIncrementId, autoIncrementFunctionalKey, byPassSearchDoubles, allowsParallelRuns, messageHandler, objectTypesRepository);
    streamBuilders.put(streamType, functionnalStreamBuilder);
    return functionnalStreamBuilder;
  }

  public void addExternalObjectTypeInStream(FunctionnalStreamBuilder functionnalStreamBuilder, ObjectType mainType) {
    extendedModelHelper.addExternalObjectTypeInStream(functionnalStreamBuilder, mainType);
  }


  /**
   * Each call builds a new dictionary from the current builders and runs all checks again, so the
   * messages are repeated.
   */
  public Dictionary get() {
    DictionaryImpl dictionary = new DictionaryImpl(streamBuilders, objectTypesRepository);
    performChecks(dictionary);
    return dictionary;
  }

  private void performChecks(DictionaryImpl dictionary) {
    String[] streamNames = dictionary.getStreamNames();
    for (String streamName : streamNames) {
      Dictionary.Stream stream = dictionary.getStream(streamName);
      String tableName = dictionary.getObjectType(streamName).getTableName();
      checkStreamLength(tableName);
      checkTranslation(stream, streamName, NodeType.STREAM);

      // The set removes duplicates, so each object type targeted by several fields has its keys
      // checked only once.
      Set<ObjectType> objectTypes = new HashSet<>();
      StreamField[] fields = stream.getFields();
      for (StreamField field : fields) {
        Field[] targetedDrimFields = field.getTargetedDrimFields();
        for (Field targetedDrimField : targetedDrimFields) {
          objectTypes.add(targetedDrimField.getObjectType());
        }
      }
      for (ObjectType objectType : objectTypes) {
        checkKeysAreComplete(objectType, stream);
      }

      for (StreamField field : fields) {
        Field formattedDataField = field.getFormattedDataField();
        String columnName = formattedDataField.getColumnName();
        checkFieldLength(columnName);
        checkTranslation(stream, field.getName(), NodeType.FIELDS);
        checkDefaultValues(stream, field);
      }

      RuleKey[] availableRules = stream.getRulesSettings().getAvailableRules();
      for (RuleKey availableRule : availableRules) {
        // The checker is chosen by rule name; the translation key is the rule name, a dot and the
        // table name, for example automatic.creation.T, used without a prefix because the node
        // type is RULE.
        getRuleChecker(availableRule.getRuleName()).checkRule(availableRule, stream);
        checkTranslation(stream, availableRule.getRuleName() + "." + availableRule.getDrimObjectType().getTableName(), NodeType.RULE);
      }
    }
  }

  /**
   * Only two rule names have specific checks; any other name gets the no-op NULL checker.
   */
  private RuleChecker getRuleChecker(String availableRuleName) {
    if ("automatic.creation".equals(availableRuleName)) {
      return (availableRule, stream) -> {
        ObjectType drimObjectType = availableRule.getDrimObjectType();
        List<Field> keyFields = drimObjectType.getKeyFields();
        // Multi-column keys are accepted for automatic creation only on the types listed in
        // isMultipleKeyGetNextIdSupported; for any other type they produce a warning.
        if (keyFields.size() > 1 && !isMultipleKeyGetNextIdSupported(drimObjectType)) {
          messageHandler.addMessage(null, Message.warning("msg.di.dictionaryInvalidRule")
                                                 .set("STREAM", stream.getName())
                                                 .set("RULE", availableRule.getRuleName())
                                                 .set("OBJECT", drimObjectType.getTableName()));
        }
      };

    } else if ("cancel.and.replace".equals(availableRuleName)) {
      return (availableRule, stream) -> {
        ObjectType drimObjectType = availableRule.getDrimObjectType();
        OptimisationBlock activatedBlock = stream.getBlocksSettings().getActivatedBlock(drimObjectType);
        // Unlike the other checks this throws, which ends get and skips the remaining checks.
        if (activatedBlock == null) {
          throw new InvalidCodeException(Message.warning("msg.di.dictionaryInvalidUseCancelAndReplaceRule").set("STREAM", stream.getName()));
        }
      };
    }
    return RuleChecker.NULL;
  }

  private boolean isMultipleKeyGetNextIdSupported(ObjectType drimObjectType) {
    return TTypogenValueType.INSTANCE.equals(drimObjectType) ||
           RatingType.INSTANCE.equals(drimObjectType);
  }

  private void checkKeysAreComplete(ObjectType objectType, Stream stream) {
    // A copy, because the removals below would otherwise change the object type's own key list.
    List<Field> keyFields = new ArrayList<>(objectType.getKeyFields());
    // Single-key types need no check; with zero keys the loop still runs and finds nothing
    // missing.
    if (keyFields.size() == 1) {
      return;
    }
    StreamField[] fields = stream.getFields();
    for (StreamField field : fields) {
      Field[] targetedDrimFields = field.getTargetedDrimFields();
      for (Field targetedDrimField : targetedDrimFields) {
        // Removes every key field that some stream field targets; whatever remains has no source
        // in the stream.
        keyFields.remove(targetedDrimField);
      }
    }

    if (!keyFields.isEmpty()) {
      // Lists the missing columns, for example A and B gives "A, B, " with a trailing separator.
      StringBuilder buffer = new StringBuilder();
      for (Field field : keyFields) {
        buffer.append(field.getColumnName()).append(", ");
      }
      messageHandler.addMessage(null, Message.error("msg.di.dictionaryMultipleKeyError").set("TABLE", objectType.getTableName()).set("FIELDS", buffer.toString()).set("STREAM", stream.getName()));
    }
  }

  private void checkStreamLength(String tableName) {
    if (tableName.length() >= MAX_DB_LENGTH) {
      messageHandler.addMessage(null,
                                Message.error("msg.di.dictionaryTooLongTableName")
                                       .set("TABLE", tableName)
                                       .set("MAX", MAX_DB_LENGTH));
    }
  }

  private void checkFieldLength(String columnName) {
    if (columnName.length() >= MAX_DB_LENGTH) {
      messageHandler.addMessage(null,
                                Message.error("msg.di.dictionaryTooLongFieldName")
                                       .set("FIELD", columnName)
                                       .set("MAX", MAX_DB_LENGTH));
    }
  }

  private void checkDefaultValues(Stream stream, StreamField field) {
    if (field.getDefaultField() != null) {
      // The default is looked up among the stream's own fields by name; an unknown name only
      // warns.
      StreamField defaultField = stream.getField(field.getDefaultField());
      if (defaultField == null) {
        messageHandler.addMessage(null, Message.warning("msg.di.dictionaryDefaultFieldUnknown").set("STREAM", stream.getName()).set("FIELD", field.getName()).set("DEFAULT", field.getDefaultField()));
      } else {
        Field fieldType = field.getFormattedDataField();
        Field defaultFieldType = defaultField.getFormattedDataField();
        // The two formatted-data fields must have matching types for the default value to be
        // usable.
        if (!FieldTypeComparatorVisitor.sameTypes(fieldType, defaultFieldType)) {
          messageHandler.addMessage(null, Message.warning("msg.di.dictionaryDefaultFieldError").set("STREAM", stream.getName()).set("FIELD", field.getName()).set("DEFAULT", field.getDefaultField()));
        }
      }
    }
  }

  private void checkTranslation(Stream stream, String key, NodeType nodeType) {
    // A missing translation only warns and never stops the build.
    if (!stream.getI18N().hasTranslation(key, nodeType)) {
      messageHandler.addMessage(null, Message.warning("msg.di.dictionaryMissingTranslation").set("STREAM", stream.getName()).set("VALUE", key));
    }
  }

  private interface RuleChecker {
    /**
     * No-op checker returned for rule names without specific requirements.
     */
    RuleChecker NULL = (availableRule, stream) -> {};

    void checkRule(RuleKey availableRule, Stream stream);
  }
}
