/*
 * Sends an instrument id and a date as the arguments of the operation that updates a
 * corporate-action flag. The reply is ignored. Arguments writes the id and then the date with
 * writeObject, and its byte constructor reads them back in that order. Because they go through
 * writeObject, null values for either are carried through as nulls.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;

public class UpdateCorpActionFlagForShareNetValueContext extends AbstractMoOperationContext {

  private final Integer instrId;
  private final Date date;


  public UpdateCorpActionFlagForShareNetValueContext(Integer instrId, Date date,
      MoOperationErrorCallback errorCallback) {
    super(OperationConstants.UPDATE_CORP_ACTION_FLAG_FOR_SHARE_NET_VALUE, errorCallback);
    this.instrId = instrId;
    this.date = date;
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return serializeArguments(instrId, date);
  }

  @Override
  public void processOperationResult(byte[] result) {

  }

  /**
   * gioId is the instrument id and is placed first.
   */
  private static byte[] serializeArguments(Integer gioId, Date date) {
    return new Arguments(gioId, date).serialize();
  }


  public static class Arguments {

    private Integer instrId;

    private Date date;

    public Arguments(byte[] data) throws InvalidDataException {
      SerializationUtils.deserializeFromByteArray(data, inputStream -> {
        // The casts rely on the id being written before the date, as in serialize.
        Arguments.this.instrId = (Integer) inputStream.readObject();
        Arguments.this.date = (Date) inputStream.readObject();
      });
    }

    /**
     * Package-private, so outside this package Arguments can only be built from bytes.
     */
    Arguments(Integer instrId, Date date) {
      this.instrId = instrId;
      this.date = date;
    }


    public Integer getInstrId() {
      return instrId;
    }

    public Date getDate() {
      return date;
    }

    byte[] serialize() throws InvalidDataException {
      return SerializationUtils.serializeInByteArray(outputStream -> {
        outputStream.writeObject(Arguments.this.instrId);
        outputStream.writeObject(Arguments.this.date);
      });
    }
  }
}
