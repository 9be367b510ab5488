/*
 * Previews data produced by a source format. It sends the format name, the formatted-data flag and
 * the sub-query mode, then reads the reply in one of two layouts chosen by that same flag. With
 * formatted data, the reply holds objects of the dictionary's formatted-data types plus erroneous
 * field names and messages. Otherwise it holds raw string rows, which become objects of a type
 * built on the fly with an id and one string column per position. processOperationResult stores
 * the parts and reports an error when no rows arrived.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.sources.factories.sql.SubQueryMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DITestSourceOpContext extends AbstractMoOperationContext {

  private final String format;
  private final boolean viewFormattedData;
  private final Dictionary dictionary;
  private final SubQueryMode isSubQuery;
  private List<ManagedObject> mos;
  private Set<String> fields;
  private List<Message> messages;
  /**
   * Generated field names are this prefix plus the zero-based position; the table column names use
   * COLUMN_ with the same index.
   */
  public static final String COLUMN_PREFIX = "column_";

  private DITestSourceOpContext(MoOperationErrorCallback errorCallback, String format, boolean viewFormatedData, Dictionary dictionary, SubQueryMode isSubQuery) {
    super(OperationConstants.DI_TEST_SOURCE_OPERATION, errorCallback);
    this.format = format;
    this.viewFormattedData = viewFormatedData;
    this.dictionary = dictionary;
    this.isSubQuery = isSubQuery;
  }

  public static DITestSourceOpContext init(MoOperationErrorCallback errorCallback, String format, boolean viewFormatedData, Dictionary dictionary, SubQueryMode isSubQuery) {
    return new DITestSourceOpContext(errorCallback, format, viewFormatedData, dictionary, isSubQuery);
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return SerializationUtils.serializeInByteArray(objectOutputStream -> {
      objectOutputStream.writeObject(format);
      objectOutputStream.writeBoolean(viewFormattedData);
      objectOutputStream.writeObject(isSubQuery);
    });
  }

  @Override
  public void processOperationResult(byte[] result) {
    Result data = deserialiseResult(result);
    this.mos = data.mos;
    this.fields = data.fields;
    this.messages = data.messages;
    // An empty preview is reported to the error callback while the empty data is still stored, so
    // the getters return empty collections.
    if (mos.isEmpty()) {
      getErrorCallback().errorOccured(new BsmApplicationException(Message.error("msg.di.noDataForPreview")));
    }
  }

  public List<ManagedObject> getMos() {
    return mos == null ? Collections.<ManagedObject>emptyList() : mos;
  }

  public Set<String> getFields() {
    return fields == null ? Collections.<String>emptySet() : fields;
  }

  public List<Message> getMessages() {
    return messages == null ? Collections.<Message>emptyList() : messages;
  }

  private Result deserialiseResult(byte[] result) {
    ObjectTypesRepository formatedDataRepository = dictionary.getFormatedDataRepository();

    return SerializationUtils.deserializeFromByteArrayWithOutput(
            result,
            objectInputStream -> {
              // The branch must match the flag sent in the arguments, because the two reply
              // layouts differ.
              if (viewFormattedData) {
                return getFormattedData(formatedDataRepository, objectInputStream);
              } else {
                return getNotFormattedData(objectInputStream);
              }
            }
    );
  }

  @NotNull
  private Result getNotFormattedData(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
    int maxColumnCount = 0;
    List<String[]> values = new ArrayList<>();

    // Raw layout: each row is a true flag, an int column count and that many strings. A false flag
    // ends the rows, so a reply with no rows is a single false.
    while (true) {
      boolean hasNext = objectInputStream.readBoolean();
      if (!hasNext) {
        break;
      }
      int columnCount = objectInputStream.readInt();
      // Rows may differ in length, and the widest one sets the column count. For example, rows of
      // 2 and 3 strings give maxColumnCount 3 and fields column_0 to column_2, and the shorter row
      // leaves column_2 unset.
      maxColumnCount = Math.max(maxColumnCount, columnCount);

      String[] columns = new String[columnCount];

      for (int col = 0; col < columnCount; col++) {
        columns[col] = (String)objectInputStream.readObject();
      }
      values.add(columns);
    }
    ObjectType objectType = createObjectTypeFromRowData(maxColumnCount);
    IntegerField idField = (IntegerField)objectType.getIdField();
    // Ids run from 1 in arrival order, giving each row a unique key in the generated type.
    int id = 1;
    List<ManagedObject> resultsMos = new ArrayList<>();
    for (String[] columns : values) {
      ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(objectType);
      managedObjectBuilder.set(idField, id++);
      for (int i = 0; i < columns.length; i++) {
        String column = columns[i];
        managedObjectBuilder.set(objectType.getField(COLUMN_PREFIX + i), column);
      }
      resultsMos.add(managedObjectBuilder.getMo());
    }

    // Raw rows carry no erroneous fields or messages, so both are empty.
    return new Result(Collections.<String>emptySet(), Collections.<Message>emptyList(), resultsMos);
  }

  @NotNull
  private Result getFormattedData(ObjectTypesRepository formatedDataRepository, ObjectInputStream objectInputStream)
          throws ClassNotFoundException, IOException {
    MoList moValues = new MoList();
    MoSerializer.deserialize(objectInputStream, formatedDataRepository, moValues);
    // The objects are followed by a set of erroneous field names and then a list of messages, read
    // in that order with unchecked casts.
    Set<String> erroneousFields = (Set<String>)objectInputStream.readObject();
    List<Message> errorMessages = (List<Message>)objectInputStream.readObject();
    return new Result(erroneousFields, errorMessages, moValues);
  }

  /**
   * Builds a type named sourceData on table SOURCE_DATA, with an integer key id and columnNumber
   * string fields; zero gives a type with only the id.
   */
  public static ObjectType createObjectTypeFromRowData(int columnNumber) {
    ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("sourceData").setTableName("SOURCE_DATA");
    IntegerField idField = FieldFactory.init(objectTypeBuilder, "id", "ID").asInteger();
    objectTypeBuilder.addKey(idField);
    for (int i = 0; i < columnNumber; i++) {
      FieldFactory.init(objectTypeBuilder, COLUMN_PREFIX + i, "COLUMN_" + i).asString();
    }

    return objectTypeBuilder.getObjectType();
  }

  /**
   * Carries the three parts of a decoded reply from deserialiseResult to processOperationResult.
   */
  public static class Result {
    final List<Message> messages;
    final List<ManagedObject> mos;
    final Set<String> fields;

    Result(Set<String> fields, List<Message> messages, List<ManagedObject> mos) {
      this.fields = fields;
      this.messages = messages;
      this.mos = mos;
    }
  }

}
