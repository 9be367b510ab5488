package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.multiviews.EventObjectTypeSourceDescription;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.rules.TranscoRule;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.FieldOperationUpdater;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ParameterFunctor;
import com.brabetor.di.operation.Parameters.SessionIdFunctor;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.utils.TypedFieldVisitor;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class will be used only internally to build streams before interpretation.
 */
public class FunctionnalStreamBuilder
{

  private static final String DESCRIPTION = "description";

  private final String type;
  private final ObjectType mainType;

  /**
   * Stamped on each new field at creation; changing it later does not affect fields already added.
   */
  private String currentSectionName;

  private final Map<String, StreamFieldImpl> fields = new HashMap<>();

  private TranspositionImpl transposition;

  private int count = 0; // index of fields

  /**
   * Indicate the functional key is an auto increment number in data base.
   */
  private final boolean useAutoIncrementId;

  /**
   * When set to true, the strategy to find the id of the modified object will not include any search of doubles.
   */
  private final boolean byPassSearchDoubles;

  private final DIMessageHandler messageHandler;

  private final ObjectTypesRepository objectTypesRepository;

  /**
   * When the functional key isn't an auto increment, we need to know what are the field that make the functional key.
   * This is require to load the previous instances of the objects.
   */
  private final Field[] autoIncrementFunctionalKey;

  /**
   * If the stream has specific index to find double, this list contains the field names concerned. Can be null, the
   * default index aren't created, they already exists.
   */
  private List<String> uniqueKeyFields;
  private final RulesSettingsImpl rulesSettings = new RulesSettingsImpl();
  private final I18NImpl i18N;
  private final BlocksSettingsImpl blocksSettings;
  /**
   * Also passed to the blocks settings, which receive the main type as well.
   */
  private final boolean allowsParallelRuns;

  // this set store in instance of object type who was an event trigger fo which we already add the matching rule
  private final Set<ObjectType> isInstrumentEventCreationRuleAlreadyAdded = new HashSet<>();

  /**
   * @param type                       Stream type
   * @param mainType                   main type of the stream (more precise type mapped in the stream)
   * @param useAutoIncrementId         indicate the main key of the stream is an auto-increment id
   * @param autoIncrementFunctionalKey the fields making the main functional key of the stream
   * @param byPassSearchDoubles        indicate the stream mustn't search double before processing.
   * @param allowsParallelRuns         indicate that this streams allows parallel execution
   * @param messageHandler
   * @param objectTypesRepository
   */
  public FunctionnalStreamBuilder(String type, ObjectType mainType, boolean useAutoIncrementId,
      Field[] autoIncrementFunctionalKey, boolean byPassSearchDoubles, boolean allowsParallelRuns,
      DIMessageHandler messageHandler, ObjectTypesRepository objectTypesRepository)
  {
    this.type = type;
    this.mainType = mainType;
    this.useAutoIncrementId = useAutoIncrementId;
    this.autoIncrementFunctionalKey = autoIncrementFunctionalKey;
    this.byPassSearchDoubles = byPassSearchDoubles;
    this.allowsParallelRuns = allowsParallelRuns;
    this.messageHandler = messageHandler;
    this.objectTypesRepository = objectTypesRepository;
    this.i18N = new I18NImpl(type, messageHandler);
    this.blocksSettings = new BlocksSettingsImpl(allowsParallelRuns, mainType);
  }

  public void setCurrentSectionName(String currentSectionName)
  {
    this.currentSectionName = currentSectionName;
  }

  /**
   * Add in the stream a field with a direct assignment operation.
   *
   * @param fieldName   name of the field
   * @param drimField field to set
   * @return
   */
  public FieldOperationUpdater addField(String fieldName, Field drimField)
  {
    return addField(fieldName, drimField, false, false);
  }

  /**
   * Add in the stream a field with a direct assignment operation.
   *
   * @param fieldName          name of the field
   * @param drimField          field to set
   * @param atCreationOnly     indicate if the target field will be updated only in creation
   * @param isTransposedOutput indicate if the target field is in a transposed row
   * @return
   */
  public FieldOperationUpdater addField(String fieldName, Field drimField, boolean atCreationOnly, boolean isTransposedOutput)
  {
    DirectAssignementOperation fieldOperation = new DirectAssignementOperation(drimField, atCreationOnly);
    addInternalOperation(fieldName, fieldOperation, true, isTransposedOutput);
    // Order matters: addInternalOperation must create the stream field first so the extended-table
    // copy is appended to it.
    copyDirectValueInExtendedTable(fieldName, drimField);
    addInstrumentEventCreationRuleForField(drimField);
    // Direct assignment returns FieldOperationUpdater.NULL, unlike the transco methods, which
    // return the operation itself.
    return FieldOperationUpdater.NULL;
  }

  /**
   * Set the default value for a field.
   *
   * @param fieldName
   * @param drimField      field to set
   * @param defaultValue a value to set in case of creation when the field is empty
   */
  public void setDefaultValue(String fieldName, Field drimField, String defaultValue)
  {
    // Settings on an unknown field name are silently ignored; fields must be added before their
    // defaults, flags or groups are set.
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      Object typedDefaultValue = getTypedValue(drimField, defaultValue);
      streamField.setDefaultValue(typedDefaultValue);
    }
  }

  /**
   * Set the default field name for a field.
   *
   * @param fieldName
   * @param defaultFieldName name of another field which value will be used if this field value is empty
   */
  public void setDefaultFieldName(String fieldName, String defaultFieldName)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setDefaultField(defaultFieldName);
    }
  }

  /**
   * Set a flag to determine if a field must be present for the source line to be correctly saved.
   *
   * @param fieldName
   * @param isMandatory
   */
  public void setMandatory(String fieldName, boolean isMandatory)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setMandatory(isMandatory);
    }
  }


  /**
   * Set the group to a field that must be present for the source line to be correctly saved.
   * This field must be mandatory (and maybe not twice the same).
   *
   * @param fieldName
   * @param oneOfMany
   */
  public void setOneOfMany(String fieldName, String oneOfMany)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setOneOfMany(oneOfMany);
    }
  }


  /**
   * Set a flag for the field to also use the default value or default field in update mode. This default value will only be
   * used if the field is in unknown state
   *
   * @param fieldName              field to set
   * @param isDefaultFieldUsedOnUpdate if default field of value is set, apply in update mode also
   */
  public void setDefaultFieldUsedOnUpdate(String fieldName, boolean isDefaultFieldUsedOnUpdate)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setDefaultFieldUsedOnUpdate(isDefaultFieldUsedOnUpdate);
    }
  }


  /**
   * Set a flag to determine if we preload cache of linked types before the stream run.
   *
   * @param fieldName
   * @param preloadCache
   */
  public void setPreloadCacheIfPossible(String fieldName, boolean preloadCache)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setPreloadCacheIfPossible(preloadCache);
    }
  }


  /**
   * Set a flag to determine if the streamfield keys mean that this stream isn't a creator or updater of the given
   * object type.
   *
   * @param fieldName
   * @param doNotImpactTableObjectType
   */
  public void setDoNotImpactTableObjectType(String fieldName, ObjectType doNotImpactTableObjectType)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setDoNotImpactTableObjectType(doNotImpactTableObjectType);
    }
  }

  /**
   * If the ObjectType of the field is an event trigger table, tag it with the rule `instrument.event.creation`.
   */
  private void addInstrumentEventCreationRuleForField(Field drimField)
  {
    ObjectType objectType = drimField.getObjectType();
    // Boolean.TRUE.equals treats a missing or null additional-data entry as "not an event trigger
    // table".
    if (Boolean.TRUE.equals(objectType.getAdditionalData(EventObjectTypeSourceDescription.IS_EVENT_TRIGGER_TABLE)))
    {
      addInstrumentEventCreationRule(objectType);
    }
  }

  private void addInstrumentEventCreationRule(ObjectType objectType)
  {
    // Rule and its four translations are registered once per object type; the set guards against
    // repeating them for every field of the same event trigger table.
    if (!isInstrumentEventCreationRuleAlreadyAdded.contains(objectType))
    {
      // Registered as enabled by default and mandatory; addRule itself ignores a rule key already
      // present.
      addRule("instrument.event.creation", objectType.getTableName(), true, true);
      // The translation key is the rule name followed by the table name, e.g. table T gives
      // "instrument.event.creation.T", and its description key appends ".description".
      final String key = "instrument.event.creation." + objectType.getTableName();
      final String descriptionEn = "Instrument Events creation rule";
      addTranslation(key, "en", descriptionEn, Dictionary.NodeType.RULE);
      final String descriptionFr = "Création des événements des instruments";
      addTranslation(key, "fr", descriptionFr, Dictionary.NodeType.RULE);
      final String descriptionKey = key + "." + DESCRIPTION;
      addTranslation(descriptionKey, "en", descriptionEn, Dictionary.NodeType.RULE);
      addTranslation(descriptionKey, "fr", descriptionFr, Dictionary.NodeType.RULE);
      isInstrumentEventCreationRuleAlreadyAdded.add(objectType);
    }
  }

  /**
   * Get a typed value from a string
   *
   * @param drimField   field the value is currently for
   * @param defaultFieldValue the string to convert in value
   * @return the converted value, or null if the string is empty
   */
  private Object getTypedValue(Field drimField, String defaultFieldValue)
  {
    // An empty default string gives a null default rather than a typed value.
    if (StringUtils.isEmptyString(defaultFieldValue))
    {
      return null;
    }
    TypedFieldVisitor visitor = new TypedFieldVisitor(defaultFieldValue);
    // The visitor converts the string according to the field's concrete type.
    drimField.safeVisitField(visitor);
    return visitor.getTypedValue();
  }

  /**
   * Retrieve the field from its code name.
   */
  public Dictionary.StreamField getStreamField(String name)
  {
    return fields.get(name);
  }

  /**
   * Add a mapping operation for a given field. Mapping operation set the value read in file in the good field in target
   * table.
   *
   * @param mappingFieldName field real name
   * @param type             field type
   * @param mandatory        indicate if the field is mandatory in file
   */
  public void addMappingField(String mappingFieldName, String type, boolean mandatory)
  {
    FieldOperation fieldOperation = new MappingFieldOperation(mappingFieldName, type);
    addInternalOperation(mappingFieldName, fieldOperation, true, false);
    // Called after addInternalOperation so the field exists; otherwise setMandatory would do
    // nothing.
    setMandatory(mappingFieldName, mandatory);
  }

  /**
   * Add a block to the dictionary.
   *
   * @param blockKeyFields the key field of the block
   * @param enableCache    indicate if the cache is enabled for the block
   */
  public void addBlock(List<String> blockKeyFields, boolean enableCache)
  {
    blocksSettings.addBlock(blockKeyFields, enableCache);
  }

  /**
   * Add a parallel block to the dictionary.
   *
   * @param parallelBlock: list of the main fields with the number of parallel runs
   */
  public void addParallelBlock(List<String> parallelBlock)
  {
    blocksSettings.addParallelBlock(parallelBlock);
  }

  /**
   * Add a unique key that will be used to search doubles.
   *
   * @param uniqueKeyFields
   */
  public void addUniqueKey(List<String> uniqueKeyFields)
  {
    // Replaces any previously given key rather than merging with it; an empty list counts as no
    // custom key.
    this.uniqueKeyFields = uniqueKeyFields;
  }

  /**
   * Add a new transcription operation in the stream for the field.
   *
   * @param fieldName
   * @param drimTranscodedField    field to transcode
   * @param transcoRule
   * @param createDisable          true if the creation of a new instance of the transcoded value is disabled
   * @param isTransposedOutput     indicate if the target field is in a transposed row
   * @return
   */
  public FieldOperationUpdater addTranscoRule(String fieldName, Field drimTranscodedField, TranscoRule transcoRule,
      boolean createDisable, boolean isTransposedOutput)
  {
    RuleBasedTranscoOperation ruleBasedTranscoOperation = new RuleBasedTranscoOperation(drimTranscodedField, transcoRule, createDisable);
    addInternalOperation(fieldName, ruleBasedTranscoOperation, true, isTransposedOutput);
    return ruleBasedTranscoOperation;
  }

  /**
   * Add a new transcription operation in the stream for the field.
   *
   * @param fieldName
   * @param transcodedField  field to transcode
   * @param externalField    field used to transcode the first one
   * @param createDisable    true if the creation of a new instance of the transcoded value is disabled
   * @param isTransposedOutput indicate if the target field is in a transposed row
   * @return
   */
  public FieldOperationUpdater addTransco(String fieldName, Field transcodedField, Field externalField, boolean createDisable,
      boolean isTransposedOutput)
  {
    FieldOperationUpdater fieldOperation;
    // Same object type on both sides means the value is transcoded within one table; otherwise the
    // lookup goes through a distant table.
    if (transcodedField.getObjectType().equals(externalField.getObjectType()))
    {
      fieldOperation = new SelfTableTranscoOperation(transcodedField, externalField, createDisable);
      addTranscoOperation(fieldName, transcodedField, (FieldOperation) fieldOperation, isTransposedOutput);
      copyTranscodedValueInExtendedTable(fieldName, transcodedField, isTransposedOutput);
      // Only the self-table branch registers the event rule for the external field; the distant
      // branch registers it only through the transcoded field.
      addInstrumentEventCreationRuleForField(externalField);
    }
    else
    {
      fieldOperation = new DistantTableTranscoOperation(transcodedField, externalField, createDisable);
      addTranscoOperation(fieldName, transcodedField, (FieldOperation) fieldOperation, isTransposedOutput);
      copyTranscodedValueInExtendedTable(fieldName, transcodedField, isTransposedOutput);
    }
    return fieldOperation;
  }

  private void addTranscoOperation(String fieldName, Field transcodedField, FieldOperation fieldOperation, boolean isTransposed)
  {
    addInternalOperation(fieldName, fieldOperation, true, isTransposed);
    addInstrumentEventCreationRuleForTranscodedField(transcodedField);
  }

  private void addInstrumentEventCreationRuleForTranscodedField(Field transcodedField)
  {
    // A link field pointing at instruments also triggers the rule for the instrument type itself,
    // in addition to the check on the field's own object type.
    if (transcodedField instanceof LinkField && InstrumentType.INSTANCE.equals(((LinkField) transcodedField).getTargetType()))
    {
      addInstrumentEventCreationRule(InstrumentType.INSTANCE);
    }
    addInstrumentEventCreationRuleForField(transcodedField);
  }

  /**
   * Find the transcoded field on the extended table, and copy into it the value.
   *
   * @param fieldName
   * @param transcodedField
   * @param isTransposed
   */
  public void copyTranscodedValueInExtendedTable(String fieldName, Field transcodedField, boolean isTransposed)
  {
    // The extended-table copy applies only to key fields of the main type that have a column of
    // the same name on the extended type; any failed check leaves the stream unchanged.
    if (!(transcodedField.getObjectType().equals(mainType)))
    {
      return;
    }
    if (!mainType.containsKeyField(transcodedField))
    {
      return;
    }
    ObjectType extendedType = ExtendedModel.getExtendedType(transcodedField.getObjectType());
    if (extendedType == null)
    {
      return;
    }
    Field distantKeyField = extendedType.getFieldForColumn(transcodedField.getColumnName());
    if (distantKeyField == null)
    {
      return;
    }
    // "false" is passed as atCreationOnly, so the copied key is written on update as well as on
    // creation.
    copyTranscodedValue(fieldName, distantKeyField, "false", isTransposed);
  }

  /**
   * Find the field on the extended table, and copy into it the value.
   *
   * @param fieldName
   * @param field
   */
  public void copyDirectValueInExtendedTable(String fieldName, Field field)
  {
    if (!(field.getObjectType().equals(mainType)))
    {
      return;
    }
    if (!mainType.containsKeyField(field))
    {
      return;
    }
    ObjectType extendedType = ExtendedModel.getExtendedType(field.getObjectType());
    if (extendedType == null)
    {
      return;
    }
    Field distantKeyField = extendedType.getFieldForColumn(field.getColumnName());
    if (distantKeyField == null)
    {
      return;
    }
    // The same field name gets a second operation here, added without a duplicate warning because
    // copyDirectValue uses atCreation=false.
    copyDirectValue(fieldName, distantKeyField, "false", false);
  }

  /**
   * Find the field on the extended table, and copy into it the constant value.
   *
   * @param fieldName
   * @param field
   * @param constantValue
   */
  public void directConstantInExtendedTable(String fieldName, Field field, String constantValue)
  {
    if (!(field.getObjectType().equals(mainType)))
    {
      return;
    }
    if (!mainType.containsKeyField(field))
    {
      return;
    }
    ObjectType extendedType = ExtendedModel.getExtendedType(field.getObjectType());
    if (extendedType == null)
    {
      return;
    }
    Field distantKeyField = extendedType.getFieldForColumn(field.getColumnName());
    if (distantKeyField == null)
    {
      return;
    }
    directConstant(fieldName, distantKeyField, constantValue, "false", false);
  }

  private void addInternalOperation(String fieldName, FieldOperation fieldOperation, boolean atCreation, boolean isTransposedOutput)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField == null)
    {
      // Field order comes from first registration: count is taken and then incremented only when a
      // name is new, so the first field gets 0, the second 1, and so on; a later operation on an
      // existing name keeps the original index.
      streamField = new StreamFieldImpl(fieldName, currentSectionName, count++, isTransposedOutput);
      fields.put(fieldName, streamField);
    }
    else if (atCreation)
    {
      messageHandler.addMessage(fieldName,
          Message.warning("msg.di.duplicateField").set("STREAM", type).set("FIELD", fieldName));
    }
    // A field can hold several operations; each call appends one, so a duplicate declaration still
    // appends its operation after warning rather than replacing the earlier one.
    streamField.add(fieldOperation);
  }

  /**
   * Create all interpreted elements of the Stream.
   *
   * @return a functional representation of the Stream built
   */
  public Dictionary.Stream create()
  {
    // The map has no order, so fields are sorted by their registration index; create() can be
    // called several times and each call builds a new StreamImpl over the current state of the
    // builder.
    List<StreamFieldImpl> sortedFields = new ArrayList<>(fields.values());
    sortedFields.sort(Comparator.comparingInt(StreamFieldImpl::getIndex));
    return new StreamImpl(sortedFields, blocksSettings);
  }

  /**
   * Add a new operation for the field that will set the value to the field with the same name in the target table.
   *
   * @param fieldName
   * @param targetField
   * @param atCreationOnly     indicate if the target field will be updated only in creation
   * @param isTransposedOutput
   */
  public void copyDirectValue(String fieldName, Field targetField, String atCreationOnly, boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new CopyFromDirectValue(targetField, atCreationOnly), false, isTransposedOutput);
    addInstrumentEventCreationRuleForField(targetField);
  }

  /**
   * Add a new operation for the field that will set the transcoded value of the field with the same name in the target
   * table.
   *
   * @param fieldName
   * @param targetField
   * @param atCreationOnly     indicate if the target field will be updated only in creation
   * @param isTransposedOutput
   */
  public void copyTranscodedValue(String fieldName, Field targetField, String atCreationOnly, boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new CopyFromTranscodedValue(targetField, atCreationOnly), false, isTransposedOutput);
  }

  /**
   * Add a new operation for the field that will set the constant value to the field in the target table.
   *
   * @param fieldName
   * @param targetField
   * @param constantValue      constant to use for the field
   * @param atCreationOnly     indicate if the target field will be updated only in creation
   * @param isTransposedOutput
   */
  public void directConstant(String fieldName, Field targetField, String constantValue, String atCreationOnly,
      boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new DirectConstantValue(targetField, constantValue, atCreationOnly), false,
        isTransposedOutput);
    // Only the non-transcoded direct copy and constant operations register the event-creation rule
    // for their target field; copyTranscodedValue, transcodedConstant, directParameter and
    // providedByRule never do.
    addInstrumentEventCreationRuleForField(targetField);
  }

  /**
   * Add a new operation for the field that will set the constant value to the field in the target table.
   *
   * @param fieldName
   * @param targetedField
   * @param constantValue    constant to use for the field, transcoded with the external field
   * @param externalField    field used to transcoded the constant_value
   * @param atCreationOnly
   * @param isTransposedOutput
   */
  public void transcodedConstant(String fieldName, Field targetedField, String constantValue, Field externalField,
      String atCreationOnly, boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new TranscodedConstantValue(targetedField, constantValue, externalField, atCreationOnly),
        false, isTransposedOutput);
  }

  /**
   * Add a new operation for the field that will set the constant value to the field in the target table.
   *
   * @param fieldName
   * @param targetedField
   * @param fromField        the literal of the field used as the constant value, listed by its stream name
   * @param externalField    field used to transcoded the constant_value
   * @param atCreationOnly
   * @param isTransposedOutput
   */
  public void transcodedConstant(String fieldName, Field targetedField, Dictionary.StreamField fromField, Field externalField,
      String atCreationOnly, boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new TranscodedConstantValue(targetedField, fromField, externalField, atCreationOnly),
        false, isTransposedOutput);
  }

  /**
   * Add a new operation for the field that will set the value of a parameter to the field in the target table. The
   * transcription of the parameter is made with the field given.
   *
   * @param fieldName
   * @param lgField
   * @param param
   * @param isTransposedOutput
   */
  public void directParameter(String fieldName, Field lgField, ParameterFunctor param, boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new DirectParameterValue(lgField, param), false, isTransposedOutput);
  }

  /**
   * Dynamically read the session id and set it.
   *
   * @param fieldName
   * @param field
   * @param isTransposedOutput
   */
  public void sessionIdConstant(String fieldName, Field field, boolean isTransposedOutput)
  {
    // Only link fields pointing at DI sessions receive the session id; any other field is ignored
    // without a message.
    if (!(field instanceof LinkField linkField))
    {
      return;
    }
    if (!((LinkField) field).getTargetType().equals(DISessionType.INSTANCE))
    {
      return;
    }
    addInternalOperation(fieldName, new DirectParameterValue(field, new SessionIdFunctor()), false, isTransposedOutput);
  }

  /**
   * Add a new operation for the field that will set the value by applying the rule on the target table.
   *
   * @param fieldName
   * @param field
   * @param isTransposedOutput
   */
  public void providedByRule(String fieldName, Field field, boolean isTransposedOutput)
  {
    addInternalOperation(fieldName, new ProvidedByRuleOperation(field), false, isTransposedOutput);
  }

  /**
   * Add a rule on a table to the stream. An unknown rule or a missing table name is reported as a warning and ignored.
   *
   * @param ruleName
   * @param tableName      sqlTableName
   * @param defaultEnabled indicate if the rule is enabled by default
   * @param mandatory      indicate if the rule is mandatory
   */
  public FunctionnalStreamBuilder addRule(String ruleName, String tableName, boolean defaultEnabled, boolean mandatory)
  {
    // Unknown rules and missing table names produce a warning and leave the settings unchanged, so
    // the builder can keep chaining.
    if (!RulesRepository.exist(ruleName))
    {
      messageHandler.addMessage(null, Message.warning("msg.di.dictionaryUnknownRule").set("STREAM", type).set("RULE", ruleName));
      return this;
    }
    if (tableName == null)
    {
      messageHandler.addMessage(null, Message.warning("msg.di.dictionaryNoRuleTable").set("STREAM", type).set("RULE", ruleName));
      return this;
    }
    ObjectType objectTypeFromTable = objectTypesRepository.getObjectTypeFromTable(tableName);
    RuleKey ruleKey = new RuleKey(objectTypeFromTable, ruleName);
    // A rule key already present keeps its first enabled and mandatory flags; later calls cannot
    // change them.
    if (rulesSettings.rules.contains(ruleKey))
    {
      return this;
    }
    rulesSettings.rules.add(ruleKey);
    if (defaultEnabled)
    {
      rulesSettings.defaultEnabledRules.add(ruleKey);
    }
    if (mandatory)
    {
      rulesSettings.mandatoryRules.add(ruleKey);
    }
    return this;
  }

  /**
   * Add a parameter to a rule of the stream.
   *
   * @param ruleName
   * @param tableName
   * @param paramName
   * @param paramValue
   */
  public FunctionnalStreamBuilder addParameter(String ruleName, String tableName, String paramName, String paramValue,
      String paramField, boolean userModifEnabled)
  {
    if (!RulesRepository.exist(ruleName))
    {
      messageHandler.addMessage(null, Message.warning("msg.di.dictionaryUnknownRule").set("STREAM", type).set("RULE", ruleName));
      return this;
    }
    if (tableName == null)
    {
      messageHandler.addMessage(null, Message.warning("msg.di.dictionaryNoRuleTable").set("STREAM", type).set("RULE", ruleName));
      return this;
    }
    ObjectType objectTypeFromTable = objectTypesRepository.getObjectTypeFromTable(tableName);
    RuleKey ruleKey = new RuleKey(objectTypeFromTable, ruleName);
    // Parameters are stored even when the rule itself was never added with addRule, and repeated
    // calls append duplicates.
    List<Rule.RuleParameter> paramList = rulesSettings.parametersByRuleKey.computeIfAbsent(ruleKey, k -> new ArrayList<>());
    paramList.add(new Rule.RuleParameter(paramName, paramValue, paramField, userModifEnabled));
    return this;
  }

  /**
   * Add a translation of @key in the iso language into @trad.
   *
   * @param key      key used to access the translation
   * @param iso      language to use
   * @param trad     translation
   * @param nodeType type of the node for trad
   */
  public void addTranslation(String key, String iso, String trad, Dictionary.NodeType nodeType)
  {
    i18N.addTranslation(key, iso, trad, nodeType);
  }

  /**
   * Add a translation of @key in the iso language into @trad.
   *
   * @param key            key used to access the translation
   * @param iso            language to use
   * @param translatedDesc translation
   * @param nodeType       type of the node for trad
   */
  public void addTranslatedDescription(String key, String iso, String translatedDesc, Dictionary.NodeType nodeType)
  {
    i18N.addTranslatedDescription(key, iso, translatedDesc, nodeType);
  }

  public String getName()
  {
    return this.type;
  }

  /**
   * Remove a field from the dictionary.
   *
   * @param fieldName
   */
  public void remove(String fieldName)
  {
    // Removing a field does not renumber the others, and the count is not decremented.
    fields.remove(fieldName);
  }

  /**
   * Add an audit rule on the stream.
   *
   * @param type         type to set Create and update date
   * @param creationDate if null, the creation date won't be set
   * @param updateDate   if null, the update date won't be set
   */
  public void addAuditRule(ObjectType type, String creationDate, String updateDate)
  {
    this.rulesSettings.addAuditRule(type, creationDate, updateDate);
  }

  /**
   * Return true if the sheet allow to start without waiting for the previous one to finish
   *
   * @return true is the flag is set, false otherwise
   */
  public boolean allowParallelRun()
  {
    return allowsParallelRuns;
  }

  /**
   * Flag a field in the stream in order to exclude it from display in web ui.
   *
   * @param fieldName the name of the field to hide
   */
  public void hideField(String fieldName)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    if (streamField != null)
    {
      streamField.setHidden(true);
    }
  }

  public void addTransposition(String name)
  {
    // Only one transposition per stream; a second declaration fails the build.
    if (transposition != null)
    {
      throw new InvalidCodeException("A stream can have only one Transposition");
    }
    // The transposition records the section current at the time of the call, like the fields.
    transposition = new TranspositionImpl(name, currentSectionName);
  }

  public void addTranspositionInput(String fieldName)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    // addTransposition must be called first or transposition is null; an unknown field name passes
    // null to the transposition.
    transposition.addInput(streamField);
  }

  public void setTranspositionOutput(String fieldName)
  {
    StreamFieldImpl streamField = fields.get(fieldName);
    transposition.addOutput(streamField);
  }

  private class StreamImpl implements Dictionary.Stream
  {
    private final List<StreamFieldImpl> sortedFields;

    private final BlocksSettingsImpl blocksSettings;

    private StreamImpl(List<StreamFieldImpl> sortedFields, BlocksSettingsImpl blocksSettings)
    {
      this.sortedFields = sortedFields;
      this.blocksSettings = blocksSettings;
      // The blocks settings get a back reference to the stream; since create() passes the same
      // blocksSettings each time, the last StreamImpl created is the one it points to.
      this.blocksSettings.setStream(this);
    }

    @Override
    public String getName()
    {
      return FunctionnalStreamBuilder.this.type;
    }

    @Override
    public ObjectType getMainDrimType()
    {
      return FunctionnalStreamBuilder.this.mainType;
    }

    @Override
    public boolean isAutoIncrementId()
    {
      return FunctionnalStreamBuilder.this.useAutoIncrementId;
    }

    @Override
    public Field[] getAutoIncrementFunctionKey()
    {
      return FunctionnalStreamBuilder.this.autoIncrementFunctionalKey;
    }

    @Override
    public Dictionary.StreamField getField(String name)
    {
      // Lookup goes to the builder's map, so a field removed after create() is no longer found
      // here even though getFields() still returns it.
      return FunctionnalStreamBuilder.this.fields.get(name);
    }

    @Override
    public int getFieldsCount()
    {
      // Counts the live map, not sortedFields, so fields added or removed after create() change
      // this count but not getFields().
      return FunctionnalStreamBuilder.this.fields.keySet().size();
    }

    @Override
    public Dictionary.StreamField[] getFields()
    {
      return sortedFields.toArray(new Dictionary.StreamField[]{});
    }

    @Override
    public Dictionary.RulesSettings getRulesSettings()
    {
      return FunctionnalStreamBuilder.this.rulesSettings;
    }

    @Override
    public Dictionary.I18N getI18N()
    {
      return FunctionnalStreamBuilder.this.i18N;
    }

    @Override
    public Dictionary.BlocksSettings getBlocksSettings()
    {
      return blocksSettings;
    }

    @Override
    public boolean hasCustomUniqueKey()
    {
      return FunctionnalStreamBuilder.this.uniqueKeyFields != null && !FunctionnalStreamBuilder.this.uniqueKeyFields.isEmpty();
    }

    @Override
    public Set<Field> getUniqueKeyFields()
    {
      // Returns null, not an empty set, when no custom unique key is defined; callers must
      // null-check.
      if (!hasCustomUniqueKey())
      {
        return null;
      }
      HashSet<Field> uniqueKeyFieldList = new HashSet<>();
      for (String uniqueKeyField : uniqueKeyFields)
      {
        Dictionary.StreamField streamField = getField(uniqueKeyField);
        // Unique key names that match no field are skipped silently.
        if (streamField == null)
        {
          continue;
        }
        FieldOperation[] operations = streamField.getOperations();
        // Every operation of a key field contributes its targeted field, so one stream field with
        // a direct assignment and an extended-table copy adds two fields to the unique key.
        for (FieldOperation operation : operations)
        {
          uniqueKeyFieldList.add(operation.getTargetedField());
        }
      }

      return uniqueKeyFieldList;
    }

    @Override
    public Dictionary.Transposition getTransposition()
    {
      return transposition;
    }

    @Override
    public boolean byPassDoublesSearch()
    {
      return FunctionnalStreamBuilder.this.byPassSearchDoubles;

    }
  }
}
