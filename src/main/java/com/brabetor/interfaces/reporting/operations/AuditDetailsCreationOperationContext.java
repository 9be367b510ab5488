package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.reporting.types.NewValuesDataStructure;

/**
 * This class stores the arguments and the result of the auditDetailsCreationOperation.
 * created new audit details.
 */
public class AuditDetailsCreationOperationContext extends AbstractMoOperationContext {

    private final Argument argument;
    private int auditId;

    public AuditDetailsCreationOperationContext(NewValuesDataStructure newValuesDataStructure, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.AUDIT_DETAILS_CREATION_OPERATION, errorCallback);
        this.argument = new Argument(newValuesDataStructure);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return argument.serialise();
    }

    @Override
    public void processOperationResult(byte[] result)
    {
        SerializationUtils.deserializeFromByteArray(result, inputStream -> auditId = inputStream.readInt());
    }

    /**
     * Getter of the audit id created. This method should be called after processOperationResult is computed.
     * @return the audit id that was created by the operation.
     */
    public int getAuditId() {
        return auditId;
    }

    /**
     * Static method to serialize the data.
     *
     * @param data the data to be serialized
     * @return the binary form in byte of the data.
     * @throws InvalidDataException
     */
    public static byte[] serializeData(int data) throws InvalidDataException {
        return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeInt(data));
    }

    /**
     * Class to contain all arguments in order to manage easily them between client and server.
     */
    public static class Argument {

        private final NewValuesDataStructure newValuesDataStructure;

        private Argument(NewValuesDataStructure newValuesDataStructure) {
            this.newValuesDataStructure = newValuesDataStructure;
        }

        public Argument(byte[] data) throws InvalidDataException {
            newValuesDataStructure = (NewValuesDataStructure) SerializationUtils.deserializeFromByteArray(data);
        }

        public NewValuesDataStructure getNewValuesDataStructure() {
            return newValuesDataStructure;
        }

        private byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(newValuesDataStructure);
        }
    }
}
