/*
 * Requests security codes matching a Constraint, with max sent alongside. The reply is decoded
 * into managed objects plus a hasMore flag. Arguments writes max as an int and then the
 * constraint, and the byte constructor reads them in the same order. serializeResults writes the
 * flag first and then the objects, using the InstrExternalCodeType fields. processOperationResult
 * reads the reply in that same order, so the layouts on both sides must stay in step.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;

import java.io.IOException;
import java.util.List;

public class SecurityCodesOperationContext extends AbstractMoOperationContext {

  private final Constraint constraint;
  private final int max;

  private final MoList securityCodeMos = new MoList();
  private boolean hasMore;

  public SecurityCodesOperationContext(Constraint constraint, int max, MoOperationErrorCallback errorCallback) {
    super(OperationConstants.SECURITY_CODES, errorCallback);
    this.constraint = constraint;
    this.max = max;
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return new Arguments(constraint, max).serialise();
  }

  @Override
  public void processOperationResult(byte[] result) {
    // The list is filled by deserialize, so clearing it first stops a second result from being
    // added to the first.
    securityCodeMos.clear();
    SerializationUtils.deserializeFromByteArray(result, inputStream -> {
      // The boolean must be read before the objects because serializeResults writes it first.
      hasMore = inputStream.readBoolean();
      MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), securityCodeMos);
    });
  }

  /**
   * Returns the live list, not a copy, so caller changes affect this context.
   */
  public List<ManagedObject> getResultMos() {
    return this.securityCodeMos;
  }

  public boolean hasMore() {
    return hasMore;
  }

  public static class Arguments {

    private Constraint constraint;
    private int max;

    public Arguments(byte[] data) throws InvalidDataException {
      SerializationUtils.deserializeFromByteArray(data, inputStream -> {
        // Must stay in step with serialise: int first, then the constraint.
        Arguments.this.max = inputStream.readInt();
        Arguments.this.constraint = ConstraintSerializer.deserializeConstraint(inputStream, BrabetorTypesRepository.get());
      });
    }

    public Arguments(Constraint constraint, int max) {
      this.constraint = constraint;
      this.max = max;
    }

    byte[] serialise() throws IOException {
      return SerializationUtils.serializeInByteArray(outputStream -> {
        outputStream.writeInt(Arguments.this.max);
        ConstraintSerializer.serialize(Arguments.this.constraint, outputStream);
      });
    }

    public Constraint getConstraint() {
      return this.constraint;
    }

    public int getMax() {
      return this.max;
    }

  }

  /**
   * The objects are written with InstrExternalCodeType and all its fields, so the reader must
   * deserialize them with a repository that knows that type.
   */
  public static byte[] serializeResults(List<ManagedObject> mos, boolean hasMore) {
    return SerializationUtils.serializeInByteArray(outputStream -> {
      outputStream.writeBoolean(hasMore);
      MoSerializer.serialize(outputStream, InstrExternalCodeType.INSTANCE, InstrExternalCodeType.INSTANCE.getFields(), mos,
          false);
    });
  }

}
