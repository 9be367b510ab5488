/*
 * Sends a single instrument id as the argument of the external-codes updater operation, written
 * with writeInt and read back with readInt by the byte constructor of Arguments.
 * processOperationResult ignores the reply, so getMos always returns the empty MoList created with
 * the context.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

public class OneInstrExternalCodeUpdaterOperationContext extends AbstractMoOperationContext {

  private final int instrId;
  private final MoList resultMos = new MoList();

  public OneInstrExternalCodeUpdaterOperationContext(int instrId, MoOperationErrorCallback errorCallback) {
    super(OperationConstants.INSTRUMENT_EXTERNAL_CODES_UPDATER, errorCallback);
    this.instrId = instrId;
  }

  /**
   * Same as calling the constructor directly.
   */
  public static OneInstrExternalCodeUpdaterOperationContext init(int instrId, MoOperationErrorCallback errorCallback) {
    return new OneInstrExternalCodeUpdaterOperationContext(instrId, errorCallback);
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return new Arguments(instrId).serialise();
  }

  /**
   * The result bytes are discarded; resultMos is never filled.
   */
  @Override
  public void processOperationResult(byte[] result) {
  }

  public MoList getMos() {
    return this.resultMos;
  }

  public static class Arguments {

    private int instrId;

    public Arguments(byte[] data) throws InvalidDataException {
      // Reads one int, matching the single writeInt in serialise.
      SerializationUtils.deserializeFromByteArray(data, inputStream -> Arguments.this.instrId = inputStream.readInt());
    }

    public Arguments(int instrId) {
      this.instrId = instrId;
    }

    byte[] serialise() throws InvalidDataException {
      return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeInt(Arguments.this.instrId));
    }

    public int getInstrId() {
      return instrId;
    }
  }

}
