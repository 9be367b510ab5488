/*
 * Requests the list of available DI dictionaries without sending arguments, and keeps the returned
 * names as a string array.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

public class DIDictionaryLoadOpContext extends AbstractMoOperationContext {

  private String[] dictionaries;

  private DIDictionaryLoadOpContext(MoOperationErrorCallback errorCallback) {
    super(OperationConstants.DI_LOAD_DICTIONARY_OPERATION, errorCallback);
  }

  public static DIDictionaryLoadOpContext init(MoOperationErrorCallback errorCallback) {
    return new DIDictionaryLoadOpContext(errorCallback);
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return new byte[0];
  }

  @Override
  public void processOperationResult(byte[] result) {
    // Starts from an empty array, so a reply whose count is never read leaves an empty array
    // rather than null.
    dictionaries = new String[0];
    SerializationUtils.deserializeFromByteArray(result, inputStream -> {
      // Reply layout is an int count followed by that many serialized strings; a count of 0 gives
      // an empty array.
      int size = inputStream.readInt();
      dictionaries = new String[size];

      for (int i = 0; i < dictionaries.length; i++) {
        dictionaries[i] = (String)inputStream.readObject();
      }
    });
  }

  /**
   * Null until processOperationResult has run.
   */
  public String[] getDictionary() {
    return dictionaries;
  }
}
