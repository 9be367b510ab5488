/*
 * Builds the request for the DI audit operation and turns its reply into managed objects. The
 * static init factory captures a session id, a status id and a row limit. getArgumentsImpl packs
 * them through the nested Argument in that order. processOperationResult reads the reply into one
 * shared list, which the two getters split by object type, so both getters only see data after
 * processOperationResult has run.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISourceType;

public class DIAuditOpContext extends AbstractMoOperationContext {

  private final int sessionId;
  private final int statusId;
  private final int maxRowCount;
  /**
   * Holds objects of both types from the reply; they are separated only when a getter filters by
   * type.
   */
  private final MoList results = new MoList();

  private DIAuditOpContext(MoOperationErrorCallback errorCallback, int sessionId, int statusId, int maxRowCount) {
    super(OperationConstants.DI_AUDIT_OPERATION, errorCallback);
    this.sessionId = sessionId;
    this.statusId = statusId;
    this.maxRowCount = maxRowCount;
  }

  public static DIAuditOpContext init(MoOperationErrorCallback errorCallback, int sessionId, int statusId, int maxRowCount) {
    return new DIAuditOpContext(errorCallback, sessionId, statusId, maxRowCount);
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return new Argument(sessionId, statusId, maxRowCount).serialise();
  }

  @Override
  public void processOperationResult(byte[] result) {
    // Both types must be registered, or the serializer could not rebuild audit or source objects
    // from the reply.
    ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(DIAuditType.INSTANCE).add(DISourceType.INSTANCE).getRepository();

    SerializationUtils.deserializeFromByteArray(result, inputStream -> {
      // Two serialized blocks are read in sequence from the same stream into results; the list is
      // created once with the context and is not reset here.
      MoSerializer.deserialize(inputStream, repository, results);
      MoSerializer.deserialize(inputStream, repository, results);
    });
  }

  public MoList getAuditMos() {
    return results.filter(DIAuditType.INSTANCE);
  }

  public MoList getDISourceMos() {
    return results.filter(DISourceType.INSTANCE);
  }

  public static class Argument {
    public int sessionId;
    public int statusId;
    public int maxRowCount;

    public Argument(int sessionId, int statusId, int maxRowCount) {
      this.sessionId = sessionId;
      this.statusId = statusId;
      this.maxRowCount = maxRowCount;
    }

    /**
     * Inverse of serialise: reads the three ints in the order sessionId, statusId, maxRowCount, so
     * both methods must change together.
     */
    public Argument(byte[] arguments) throws InvalidDataException {
      SerializationUtils.deserializeFromByteArray(arguments, inputStream -> {
        sessionId = inputStream.readInt();
        statusId = inputStream.readInt();
        maxRowCount = inputStream.readInt();
      });
    }

    /**
     * Writes three 4-byte ints in a fixed order that the byte-array constructor relies on.
     */
    public byte[] serialise() throws InvalidDataException {
      return SerializationUtils.serializeInByteArray(outputStream -> {
        outputStream.writeInt(sessionId);
        outputStream.writeInt(statusId);
        outputStream.writeInt(maxRowCount);
      });
    }
  }

}
