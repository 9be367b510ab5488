/*
 * Turns a map of stream builders into a dictionary. The constructor creates every stream, then
 * builds for each one a database object type holding a key, the stream's own fields, fixed
 * session, parallel and hash columns, and their indexes. Both maps are filled only in the
 * constructor and are only read afterwards. Each type is tagged with its stream name, and
 * getStreamField reads a field name from the field under the same key, so a formatted-data field
 * can be traced back to its stream field. getFormatedDataRepository merges these types with the
 * repository passed in.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.utils.DatabaseNamesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one formatted-data object type per stream, named "DIS_" plus the stream name, and keeps
 * them by stream name.
 */
public class DictionaryImpl implements Dictionary {

  /**
   * Keyed by the builder map's keys; getStream and getStreamNames both use these keys.
   */
  private final Map<String, Dictionary.Stream> streams = new HashMap<>();
  /**
   * Keyed by stream.getName(), not by the builder map key.
   */
  private final Map<String, ObjectType> objectTypesByStream = new HashMap<>();
  private final ObjectTypesRepository objectTypesRepository;

  /**
   * Links object types and fields back to their stream and stream field names.
   */
  private static final KeyInfo<String> FIELD_TO_STREAMFIELD = TypeKeyInfoGenerator.createKey();

  /**
   * Each builder's create is called exactly once, in HashMap iteration order, which is
   * unspecified, so streams must not depend on each other's creation order.
   */
  public DictionaryImpl(HashMap<String, FunctionnalStreamBuilder> streamBuilders, ObjectTypesRepository objectTypesRepository) {
    this.objectTypesRepository = objectTypesRepository;
    for (Map.Entry<String, FunctionnalStreamBuilder> entry : streamBuilders.entrySet()) {
      FunctionnalStreamBuilder functionnalStreamBuilder = entry.getValue();
      streams.put(entry.getKey(), functionnalStreamBuilder.create());
    }
    // Must run after all streams are created, since each type is built from its stream's fields.
    createObjectTypes();
  }

  private void createObjectTypes() {
    for (Dictionary.Stream stream : streams.values()) {
      objectTypesByStream.put(stream.getName(), createObjectType(stream));
    }
  }

  /**
   * Columns are added in a fixed order: key, then stream fields, then the fixed columns, and only
   * then the indexes, which need all of those fields to exist.
   */
  private ObjectType createObjectType(Dictionary.Stream stream) {
    String name = "DIS_" + stream.getName();
    String tableName = DatabaseNamesUtils.getDatabaseString(name);
    ObjectTypeBuilder objectTypeBuilder = ObjectTypeBuilder.init(name).setTableName(tableName);
    // The key is created here but registered as primary key only at addKey below, once all columns
    // are in place.
    LongField key = FieldFactory.init(objectTypeBuilder, "FORMATED_DATA_ID", "FORMATED_DATA_ID").setNullAllowed(false).asLong();

    Dictionary.StreamField[] fields = stream.getFields();
    // Every stream field must be a StreamFieldImpl, or the cast below throws ClassCastException;
    // each one adds its own column to the builder under FIELD_TO_STREAMFIELD.
    for (Dictionary.StreamField field : fields) {
      FieldOperation transco = field.getMainOperation();
      ((StreamFieldImpl) field).createField(transco, objectTypeBuilder, FIELD_TO_STREAMFIELD);
    }

    IntegerField sessionField = FieldFactory.init(objectTypeBuilder, "SESSION_ID", "SESSION_ID").setNullAllowed(false).asInteger();
    IntegerField parallelField =
        FieldFactory.init(objectTypeBuilder, "PARALLEL_BLOCK_ID", "PARALLEL_BLOCK_ID").setNullAllowed(true).asInteger();
    // -1 is the default so the column is never null before a hash is computed.
    IntegerField keyHashField =
        FieldFactory.init(objectTypeBuilder, "KEY_HASH", "KEY_HASH").setNullAllowed(false).setDefaultValue(-1).asInteger();
    IntegerField fullhashField =
        FieldFactory.init(objectTypeBuilder, "FULL_HASH", "FULL_HASH").setNullAllowed(false).setDefaultValue(-1).asInteger();
    // addKey runs before createIndexFromPk, which builds an index from the key just registered.
    objectTypeBuilder.addKey(key);
    objectTypeBuilder.createIndexFromPk();
    objectTypeBuilder.createIndex("IDX_" + stream.getName() + "_SESSION_ID").add(sessionField);
    // Each secondary index leads with SESSION_ID, so lookups are scoped to one session.
    objectTypeBuilder.createIndex("IDX_" + stream.getName() + "_PARALLEL_BLOCK_ID").add(sessionField).add(parallelField);
    objectTypeBuilder.createIndex("IDX_" + stream.getName() + "_KEY_HASH").add(sessionField).add(keyHashField);
    objectTypeBuilder.createIndex("IDX_" + stream.getName() + "_FULL_HASH").add(sessionField).add(fullhashField);

    // Extra indexes for this stream are added only when all the columns they use exist in the
    // dictionary.
    if ("REPO_STAGING".equals(stream.getName())) {

      // hasField checks the type built so far, so these indexes depend on which stream fields the
      // loop above added.
      if (objectTypeBuilder.getObjectType().hasField("CONFIG_CODE")) {
        // SESSION_ID is descending and CONFIG_CODE ascending in this index.
        objectTypeBuilder.createIndex("IDX_REPO_STG_SESSION_CFG").addDesc(sessionField).addAsc(objectTypeBuilder.getObjectType().getField("CONFIG_CODE"));
      }

      if (objectTypeBuilder.getObjectType().hasField("CONFIG_CODE") && objectTypeBuilder.getObjectType().hasField("GROUPING_DEF") &&
          objectTypeBuilder.getObjectType().hasField("GROUP_LEVEL")) {
        objectTypeBuilder.createIndex("IDX_REPO_STG_SESSION_CFG_GRP").addDesc(sessionField).addAsc(objectTypeBuilder.getObjectType().getField("CONFIG_CODE")).
            addAsc(objectTypeBuilder.getObjectType().getField("GROUPING_DEF")).addAsc(objectTypeBuilder.getObjectType().getField("GROUP_LEVEL"));
      }
      //index pour les instru
      if (objectTypeBuilder.getObjectType().hasField("GROUPING_DEF") && objectTypeBuilder.getObjectType().hasField("BEGIN_DATE") &&
          objectTypeBuilder.getObjectType().hasField("END_DATE") && objectTypeBuilder.getObjectType().hasField("CALCUL_DATE") &&
          objectTypeBuilder.getObjectType().hasField("INSTR_CODE") && objectTypeBuilder.getObjectType().hasField("FCT_PERM_R_CODE") &&
          objectTypeBuilder.getObjectType().hasField("FCT_PERM_S_CODE") && objectTypeBuilder.getObjectType().hasField("INSTR_NAME")) {
        // Only SESSION_ID and GROUPING_DEF are index keys; the other seven fields are added as
        // included columns.
        objectTypeBuilder.createIndexWithInclude("IDX_REPO_STAGING_INSTR").addDesc(sessionField).addAsc(objectTypeBuilder.getObjectType().getField("GROUPING_DEF")).
            addInclude(objectTypeBuilder.getObjectType().getField("BEGIN_DATE")).addInclude(objectTypeBuilder.getObjectType().getField("END_DATE")).
            addInclude(objectTypeBuilder.getObjectType().getField("CALCUL_DATE")).addInclude(objectTypeBuilder.getObjectType().getField("INSTR_CODE")).
            addInclude(objectTypeBuilder.getObjectType().getField("FCT_PERM_S_CODE")).addInclude(objectTypeBuilder.getObjectType().getField("FCT_PERM_R_CODE")).
            addInclude(objectTypeBuilder.getObjectType().getField("INSTR_NAME"));
      }
    }
    // A stream with both an active block and a parallel block names the parallel index
    // "_PARALLEL_ORDER" so it stays distinct from the "_ORDER" one.
    if (stream.getBlocksSettings().isBlockActivated(stream.getMainDrimType())) {
      Dictionary.OptimisationBlock activatedBlock = stream.getBlocksSettings().getActivatedBlock(stream.getMainDrimType());
      createOrderingIndex(stream, objectTypeBuilder, activatedBlock.getOrderByFields());
    }
    if (stream.getBlocksSettings().isParallelBlockSet()) {
      // For a stream "S" with both blocks set, this yields "IDX_S_ORDER" from the active block's
      // order-by fields and "IDX_S_PARALLEL_ORDER" from the parallel block; with only a parallel
      // block it yields just "IDX_S_ORDER".
      String suffix = stream.getBlocksSettings().isBlockActivated(stream.getMainDrimType()) ? "_PARALLEL_ORDER" : "_ORDER";
      createOrderingIndex(stream, objectTypeBuilder, stream.getBlocksSettings().getParallelBlock(), suffix);
    }

    ObjectType objectType = objectTypeBuilder.getObjectType();
    // Tags the type with its stream name so getStreamField can map a field back.
    objectType.registerAdditionalData(FIELD_TO_STREAMFIELD, stream.getName());
    return objectType;
  }

  private void createOrderingIndex(Stream stream, ObjectTypeBuilder objectTypeBuilder, List<Field> orderByFields) {
    createOrderingIndex(stream, objectTypeBuilder, orderByFields, "_ORDER");
  }

  private void createOrderingIndex(Stream stream, ObjectTypeBuilder objectTypeBuilder, List<Field> orderByFields, String suffix) {
    // Columns are added in list order, so the order-by order becomes the index column order; an
    // empty list still creates the named index, with no columns.
    ObjectTypeBuilder.IndexBuilder builder = objectTypeBuilder.createIndex("IDX_" + stream.getName() + suffix);
    for (Field orderByField : orderByFields) {
      builder.add(orderByField);
    }
  }

  @Override
  public Dictionary.Stream getStream(String name) {
    return streams.get(name);
  }

  @Override
  public ObjectType getObjectType(String stream) {
    return objectTypesByStream.get(stream);
  }

  @Override
  public String[] getStreamNames() {
    // A new array is built on each call, in HashMap key order, which is unspecified.
    return streams.keySet().toArray(new String[0]);
  }

  /**
   * Stream types are added before the base repository's types.
   */
  @Override
  public ObjectTypesRepository getFormatedDataRepository() {
    ObjectTypeRepositoryBuilder objectTypeRepositoryBuilder = ObjectTypeRepositoryBuilder.init();
    // getStreamNames is called again on each pass, so each pass builds a new array; stream types
    // are added in HashMap key order.
    for (int i = 0; i < getStreamNames().length; i++) {
      String s = getStreamNames()[i];
      objectTypeRepositoryBuilder.add(getObjectType(s));
    }
    // Base repository types follow the stream types, in the repository's iteration order.
    for (ObjectType objectType : objectTypesRepository) {
      objectTypeRepositoryBuilder.add(objectType);
    }
    return objectTypeRepositoryBuilder.getRepository();
  }

  @Override
  public Dictionary.StreamField getStreamField(Field formatedDataField) {
    // The same key is read in two places: on the field's owner type it gives the stream name set
    // in createObjectType, and on the field itself it gives the stream field name. A field whose
    // type was not tagged here has no stream name and yields null.
    String streamName = formatedDataField.getObjectType().getAdditionalData(FIELD_TO_STREAMFIELD);
    String fieldName = FIELD_TO_STREAMFIELD.getAdditionalData(formatedDataField);
    if (StringUtils.isEmptyString(streamName)) {
      return null;
    }
    if (StringUtils.isEmptyString(fieldName)) {
      return null;
    }

    // The tagged name is stream.getName(), but getStream looks it up among the builder map keys,
    // so the lookup finds the stream only when those two names are the same.
    Dictionary.Stream stream = this.getStream(streamName);
    if (stream == null) {
      return null;
    }
    return stream.getField(fieldName);
  }
}
