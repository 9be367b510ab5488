package com.brabetor.di.engine.transcos;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.providers.TranscodedValueProvider;
import com.brabetor.di.engine.transcos.transposition.TransposedEntityTypeMapper;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.followup.DefaultValueHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

/**
 * this class is the central element that is used by transcos engine and transfosengine.
 * it helps the application of corrections and transformations by giving the following info :
 * - previous values of the object being read
 * - target values of the object
 * - the dictionary
 * - the dictionary stream
 * - the dictionary transposition
 */
public final class TransformationsContext {
  private static final Log LOG = LogFactory.getLog(TransformationsContext.class);

  /**
   * The transcoded fields cache. It is convenient to store the value of transcoded fields because they can be used directly in transformation formulas
   * instead of using non transcoded fields
   */
  private final TranscoValuesHolder internalTranscoValuesHolder;
  private final Dictionary dictionary;
  private final ExternalTranscoManager transcoManager;
  private final FollowupHandler followupHandler;
  private final Db db;
  // values read on the database
  private final Map<Field, MutableAccessorHolder> readAccessorsByField = new HashMap<Field, MutableAccessorHolder>();
  // formulas of the impacted stream fields
  private Map<Field, Expression> formulasByField;
  // the updatable accessors of the modified values, used to update the database
  private Map<Field, UpdatableObjectAccessor> modifiedValuesAccessorsByField;
  private Map<Field, UpdatableGenericAccessor<Integer>> transcodedIdsAccessorsByField;
  private ParametersProvider parametersProvider;
  private FormattedDataFields formattedDataFields;
  private BatchUpdater updater;
  private MoStream moStream;
  private ValueOperand<Long> formatedDataIdOperand;
  private Dictionary.Stream dictionaryStream;
  private final TransposedEntityTypeMapper transposedEntityTypeMapper;

  TransformationsContext(FollowupHandler followupHandler, Db db, Dictionary dictionary,
                         ExternalTranscoManager transcoManager) {
    this.followupHandler = followupHandler;
    this.db = db;
    this.dictionary = dictionary;
    this.transcoManager = transcoManager;
    this.internalTranscoValuesHolder = new TranscoValuesHolder(followupHandler, db);
    this.transposedEntityTypeMapper = new TransposedEntityTypeMapper(db);
  }

  /**
   * Returns the dictionary used by the engine.
   */
  public Dictionary getDictionary() {
    return dictionary;
  }

  /**
   * Returns the key field of the formatted table.
   */
  private LongField getKeyField() {
    return formattedDataFields.getKeyField();
  }

  /**
   * Initializes the context with :
   *  - datas retrieved from a query on the table corresponding to the streamName
   *  - transcos
   */
  public void init(Dictionary.StreamField[] impactedStreamFields, ParametersProvider parametersProvider, String streamName, Integer sessionId,
                   Integer blockId) {
    this.parametersProvider = parametersProvider;
    internalTranscoValuesHolder.initTranscos(impactedStreamFields);
    ObjectType formatedDataType = this.dictionary.getObjectType(streamName);
    this.dictionaryStream = this.dictionary.getStream(streamName);
    this.formattedDataFields = new FormattedDataFields(formatedDataType);
    this.formatedDataIdOperand = new ValueOperand<Long>(getKeyField());
    // The update statement is keyed on the formatted data id; the key value is supplied per entry
    // through this operand, which must be set before each update.
    UpdateBuilder updateBuilder = db.getUpdateBuilder(formatedDataType, Constraints.equal(getKeyField(), formatedDataIdOperand));
    // Transcoded ids must be registered in the update builder before the batch updater is created
    // from it, otherwise those columns are left out of the statement.
    this.transcodedIdsAccessorsByField = completeWithTranscos(updateBuilder);
    // This call also fills formulasByField and the default values of the follow-up handler, so
    // formulas are only available after init.
    this.modifiedValuesAccessorsByField = completeWithUpdatableFields(impactedStreamFields, updateBuilder);
    // When nothing is to be written back, the null updater stands in, so update, applyAll and
    // close can be called without checking for an empty update.
    if (transcodedIdsAccessorsByField.isEmpty() && modifiedValuesAccessorsByField.isEmpty()) {
      this.updater = BatchUpdater.NULL;
    } else {
      this.updater = updateBuilder.getBatchUpdater();
    }
    LOG.info("Initialization of Modifications Engine complete");
    // Every field of the formatted type is retrieved before the query runs, so each read accessor
    // holds the current entry's value as the stream advances.
    QueryBuilder qb = db.getQueryBuilder(formatedDataType, this.formattedDataFields.getConstraint(sessionId, blockId));
    this.retrieveAllFields(qb, formatedDataType);
    // Entries are read in key order.
    qb.orderBy(this.getKeyField());
    // The stream is opened last, after all retrieved fields are registered on the query builder.
    this.moStream = qb.getQuery().executeAsStream();
  }

  /**
   * Only impacted fields whose format parameters carry an expression are kept; fields without a
   * formula are absent from the map rather than mapped to null.
   */
  private Map<Field, Expression> initFormulaValues(Dictionary.StreamField[] impactedStreamFields, ParametersProvider parametersProvider) {
    Map<Field, Expression> formulaValuesByField = new HashMap<Field, Expression>();
    for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
      ParametersProvider.FieldFormatParameters parameters = parametersProvider.getParameters(impactedStreamField);
      Expression formula = parameters.getExpression();
      if (formula != null) {
        formulaValuesByField.put(impactedStreamField.getFormattedDataField(), formula);
      }
    }
    return formulaValuesByField;
  }

  /**
   * Creates an updatable accessor for each transcoded field and registers it in the update builder
   * to write the transcoded id.
   */
  private Map<Field, UpdatableGenericAccessor<Integer>> completeWithTranscos(UpdateBuilder updateBuilder) {
    Map<Field, UpdatableGenericAccessor<Integer>> accessorByField = new HashMap<Field, UpdatableGenericAccessor<Integer>>();
    Collection<StringField> formatedDataFields = internalTranscoValuesHolder.getFormatedDataFields();
    for (StringField formatedDataField : formatedDataFields) {
      UpdatableGenericAccessor<Integer> accessor = new UpdatableGenericAccessor<Integer>();
      accessorByField.put(formatedDataField, accessor);
      Dictionary.StreamField streamField = internalTranscoValuesHolder.getStreamField(formatedDataField);
      // The transcoded id is written to the transcoded field of the stream field, not to the
      // formatted data string column used as the map key.
      updateBuilder.updateWithAccessor((Field) streamField.getTranscodedField(), accessor);
    }
    return accessorByField;
  }

  // All fields of the formatted data type are retrieved and a mutable accessor is kept for each of them
  private void retrieveAllFields(QueryBuilder qb, ObjectType formatedDataType) {
    Collection<Field> fields = formatedDataType.getFields();
    for (Field field : fields) {
      @SuppressWarnings({"unchecked"})
      AccessorHolder accessorHolder = qb.retrieve(field);
      this.readAccessorsByField.put(field, new MutableAccessorHolder(accessorHolder));
    }
  }

  /**
   * Creates updatable accessors for impacted stream fields having a default value, a formula or an external transco,
   * and registers them in the update builder.
   */
  private Map<Field, UpdatableObjectAccessor> completeWithUpdatableFields(Dictionary.StreamField[] impactedStreamFields,
                                                                          UpdateBuilder updateBuilder) {
    DefaultValueHandler defaultValueHandler = followupHandler.getDefaultValueHandler();
    defaultValueHandler.initDefaultValues(impactedStreamFields, parametersProvider);
    formulasByField = initFormulaValues(impactedStreamFields, parametersProvider);
    Map<Field, UpdatableObjectAccessor> accessorByField = new HashMap<Field, UpdatableObjectAccessor>();
    for (Dictionary.StreamField streamField : impactedStreamFields) {
      Field<?> formatedDataField = streamField.getFormattedDataField();
      Object defaultValue = defaultValueHandler.getDefaultValue(formatedDataField);
      Expression expression = formulasByField.get(formatedDataField);
      ExternalTranscoManager.ExternalTransco transco = transcoManager.getTransco(streamField);
      // An accessor is created only when the field can receive a new value from a default, a
      // formula or an external transco; other impacted fields are not written back.
      if (defaultValue != null || expression != null || transco != null) {
        // A field that is the transposed output of a transposition with several outputs gets no
        // default value, since one default cannot be correct for every output column; formulas and
        // transcos still apply.
        defaultValue = hasMultipleOutputTransposition(streamField) ? null : defaultValue;
        UpdatableObjectAccessor accessor = new UpdatableObjectAccessor(defaultValue, followupHandler, streamField, dictionaryStream);
        accessorByField.put(formatedDataField, accessor);
        updateBuilder.updateWithAccessor(formatedDataField, accessor);
      }
    }
    return accessorByField;
  }

  /**
   * True only for a transposed output field when the stream's transposition declares more than one
   * output field.
   */
  private boolean hasMultipleOutputTransposition(Dictionary.StreamField streamField) {
    return streamField.isTransposedOutput() && dictionaryStream.getTransposition().getOutputFields().size() > 1;
  }

  /**
   * Updates Db
   */
  public void update() {
    updater.update();
  }

  /**
   * Applies all pending updates.
   */
  public void applyAll() {
    updater.applyAll();
  }

  /**
   * Closes the updater.
   */
  public void close() {
    updater.close();
  }

  /**
   * Returns the current resultSet which is being transfo/transco.
   */
  public MoStream getMoStream() {
    return moStream;
  }

  /**
   * Returns the transcoded values holder.
   */
  TranscoValuesHolder getInternalTranscoValuesHolder() {
    return internalTranscoValuesHolder;
  }

  /**
   * Returns the accessors of fields retrieved from db for the current entry
   */
  Map<Field, MutableAccessorHolder> getReadAccessorsByField() {
    return readAccessorsByField;
  }

  /**
   * Returns all valued formulas for the active TransformationsContext.
   */
  Map<Field,Expression> getFormulasByField() {
    return formulasByField;
  }

  /**
   * Returns a map of accessors, updatable during the updateTable processing. Keys are the formatted data fields.
   */
  public Map<Field, UpdatableObjectAccessor> getModifiedValuesAccessorsByField() {
    return modifiedValuesAccessorsByField;
  }

  /**
   * Returns a map of transcoded accessors, updatable during the updateTable processing. Keys are the formatted data fields.
   */
  Map<Field, UpdatableGenericAccessor<Integer>> getTranscodedIdsAccessorsByField() {
    return transcodedIdsAccessorsByField;
  }

  ValueOperand<Long> getFormatedDataIdOperand() {
    return formatedDataIdOperand;
  }

  /**
   * Returns a mutable accessor to update the current entry or null if not available.
   */
  public MutableAccessorHolder<Long> getIdAccessor() {
    // Unchecked cast; the key field is a long field, so its read accessor is assumed to hold a
    // Long. Returns null if the key field was not retrieved.
    return (MutableAccessorHolder<Long>) readAccessorsByField.get(getKeyField());
  }

  @Override
  public String toString() {
    // Only non-null values are listed, both for the read entry and for the modified entry.
    StringBuilder debugInfo = new StringBuilder("**** READ ENTRY :");
    for (Map.Entry<Field, MutableAccessorHolder> entry : readAccessorsByField.entrySet()) {
      Object value = entry.getValue().getAccessor().get();
      if (value != null) {
        debugInfo.append("\n").append(entry.getKey().getName()).append("=").append(value);
      }
    }
    debugInfo.append("**** MODIFY ENTRY : ");
    for (Map.Entry<Field, UpdatableObjectAccessor> entry : modifiedValuesAccessorsByField.entrySet()) {
      Object value = entry.getValue().get();
      if (value != null) {
        debugInfo.append("\n").append(entry.getKey().getName()).append("=").append(value);
      }
    }
    return debugInfo.toString();
  }

  /**
   * Returns null when the stream has no field with this name; a known name resolves through its
   * formatted data field.
   */
  Object getStreamValue(String name) {
    Dictionary.StreamField field = dictionaryStream.getField(name);
    if (field == null) {
      return null;
    }
    Field formattedDataField = field.getFormattedDataField();
    return getStreamValue(formattedDataField);
  }

  // retrieves the formatted data field having the specified name in the current stream
  private StringField getFormattedDataField(String name) {
    Dictionary.StreamField field = dictionaryStream.getField(name);
    if (field == null) {
      return null;
    }
    return (StringField) field.getFormattedDataField();
  }

  /**
   * Returns the value read for the specified Field
   */
  Object getStreamValue(Field field) {
    // Throws a NullPointerException if the field is not one of the retrieved fields of the
    // formatted data type.
    MutableAccessorHolder accessorHolder = readAccessorsByField.get(field);
    return accessorHolder.getAccessor().get();
  }

  /**
   * returns a MutableObject target value for the engine. Transposition target is used to know where to inject the value coming from the input transposed
   * field.
   *
   * @return : the column name if transposition, or an empty String if the output is not available for the transposed input within the current
   *         transfo object (this is the case when the input of the transposition is null for example).
   */
  public String getTargetTranspositionFieldColumnName() {
    Field field = getTargetTranspositionField();
    if (field != null) {
      return field.getColumnName();
    }
    // An empty string, never null, so callers may compare or test it without a null check.
    return "";
  }

  @Nullable
  private Field getTargetTranspositionField() {
    Field field = null;
    Dictionary.Transposition transposition = dictionaryStream.getTransposition();
    if (transposition != null) {
      // Only the first input field of the transposition is considered.
      Dictionary.StreamField inputField = transposition.getInputFields().get(0);
      String inputFieldName = inputField.getName();
      Dictionary.StreamField streamField = dictionaryStream.getField(inputFieldName);
      StringField formattedDataField = getFormattedDataField(inputFieldName);
      TranscodedValueProvider values = internalTranscoValuesHolder.getValues(formattedDataField);
      AccessorHolder accessorHolder = (AccessorHolder) getReadAccessorsByField().get(formattedDataField);
      Object value = accessorHolder.getAccessor().get();
      // With a null input value no target can be determined and null is returned.
      if (value != null) {
        ObjectType mainDrimType = dictionaryStream.getMainDrimType();
        // The transco operands are set from the current read accessors before transcoding, so the
        // transcoded value depends on the entry being read.
        values.setOperands(new TransformationsEngine.TranscoOperandsAccessorImpl(dictionaryStream, getReadAccessorsByField()), db, streamField,
                           followupHandler);
        // For typogen streams the target column depends on the transcoded type of the input value;
        // for other streams it is always the first output field.
        if (InstrumentTypogenType.INSTANCE.equals(mainDrimType)) {
          // The transcoded value is expected to be an Integer type id here.
          Integer typogenTypeId = (Integer) values.getTranscodedValue(value);
          TTypogenCharacteristicType.FieldValue fieldValue =
                  mainDrimType.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
          // for the given type, we get the corresponding characteristic
          if (fieldValue != null) {
            TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic =
                    transposedEntityTypeMapper.getTypogenCharacteristic(typogenTypeId);
            field = typogenCharacteristic.getField(fieldValue);
          }
        } else {
          field = transposition.getOutputFields().get(0).getFormattedDataField();
        }
      }
    }
    return field;
  }

  /**
   * The DictionaryStream used by the context when it is initialized.
   */
  Dictionary.Stream getDictionaryStream() {
    return dictionaryStream;
  }

  /**
   * returns true if the target of the transposition is the typogen link value column
   * or the event integer value column, whose values are transcodable
   */
  boolean isTranscodableTypogen() {
    // The target column is computed twice here, each time transcoding the input value again.
    return InstrumentTypogenType.LINK_VALUE.getColumnName().equals(getTargetTranspositionFieldColumnName()) ||
           InstrumentEventType.INTEGER_VALUE.getColumnName().equals(getTargetTranspositionFieldColumnName());
  }


  /**
   * @return the inputCode of the transposition if defined or null
   */
  public String getTransposedInputCode() {
    Dictionary.Transposition transposition = dictionaryStream.getTransposition();
    if (transposition == null) {
      return null;
    }
    // Only the first input field is read, and its value is cast to String.
    Dictionary.StreamField transposedInputField = transposition.getInputFields().get(0);
    return (String) getStreamValue(transposedInputField.getFormattedDataField());
  }

  public Object getTransposedOutputValue() {
    String targetTranspositionColumnName = getTargetTranspositionFieldColumnName();
    // No resolvable target column gives a null output value.
    if (targetTranspositionColumnName.isEmpty()) {
      return null;
    }
    // The column name is looked up as a stream field name; if no stream field has that name,
    // getField returns null and a NullPointerException follows.
    return getStreamValue(dictionaryStream.getField(targetTranspositionColumnName).getFormattedDataField());
  }
}
