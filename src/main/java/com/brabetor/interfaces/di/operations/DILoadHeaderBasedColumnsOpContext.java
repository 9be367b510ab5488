/*
 * Asks the server for the column names taken from a format's header and stores the returned list
 * of strings. The request holds the format name and the formatted-data flag.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.di.dictionaries.Dictionary;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DILoadHeaderBasedColumnsOpContext extends AbstractMoOperationContext {

  private final String format;
  private final boolean viewFormattedData;
  private final Dictionary dictionary;
  private List<ManagedObject> mos;
  private Set<String> fields;
  private List<Message> messages;
  public static final String COLUMN_PREFIX = "column_";

  private List<String> headerBasedColumns;

  private DILoadHeaderBasedColumnsOpContext(MoOperationErrorCallback errorCallback, String format, boolean viewFormatedData, Dictionary dictionary) {
    super(OperationConstants.DI_LOAD_HEADER_BASED_COLUMNS_OPERATION, errorCallback);
    this.format = format;
    this.viewFormattedData = viewFormatedData;
    this.dictionary = dictionary;
  }

  public static DILoadHeaderBasedColumnsOpContext init(MoOperationErrorCallback errorCallback, String format, boolean viewFormatedData, Dictionary dictionary) {
    return new DILoadHeaderBasedColumnsOpContext(errorCallback, format, viewFormatedData, dictionary);
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    // Sends the format and then the view flag, an order the server must read in. The dictionary is
    // kept by the context but not sent.
    return SerializationUtils.serializeInByteArray(objectOutputStream -> {
      objectOutputStream.writeObject(format);
      objectOutputStream.writeBoolean(viewFormattedData);
    });
  }

  /**
   * Falls back to an empty list when no messages are held, so callers need no null check.
   */
  public List<Message> getMessages() {
    return messages == null ? Collections.emptyList() : messages;
  }

  @Override
  public void processOperationResult(byte[] result) {
    SerializationUtils.deserializeFromByteArray(result, inputStream -> {
      // The reply is one serialized object cast to a list of strings without element checks, so a
      // wrong element type shows up only when an element is used.
      headerBasedColumns = (List<String>) inputStream.readObject();
    });

  }

  /**
   * Null until processOperationResult has run.
   */
  public List<String> getHeaderBasedColumns() {
    return headerBasedColumns;
  }
}
